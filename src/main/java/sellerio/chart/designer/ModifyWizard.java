/*
 * A ChartWizard that reopens on an existing chart so its data source can be changed while the
 * chart keeps its column assignments. The constructors copy the registry and data-source
 * identifiers from the current chart, and the step builders prefill the old query or file. When
 * new data arrives, displayResult finishes at once if the columns are identical. Otherwise
 * redoDataMapping reprocesses the data and tries to reuse or translate the chart's column indices
 * through getColDataMapping. It then either finishes the wizard or falls back to the chart-type
 * preview for manual remapping. Finishing reloads a .tpl template when the chart came from one.
 */
package sellerio.chart.designer;

import java.awt.Color;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.DBAccess;
import sellerio.chart.HiLowMap;
import sellerio.common.swing.MessageDialog;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class ModifyWizard extends ChartWizard 
{
	private static final Logger LOGGER = Logger.getLogger(ModifyWizard.class.getName());
	
	/**
	 * Strictness levels for equals. CHECKALL needs a compatible type, the same name ignoring case
	 * and, when both are known, the same table name; the other two test only the type or only the
	 * name.
	 */
	private static int CHECKALL = 0;
	private static int CHECKTYPEONLY = 1;
	private static int CHECKNAMEONLY = 2;
	
	/**
	 * Unlike the other constructor, this one neither sets the background nor calls newChart.
	 */
	public  ModifyWizard (ChartMain f, boolean updateQuery) 
	{
		super(f, LanguageEncoder.getText("Modify Wizard"));

		registryID = f.chart.registryID;
		dataSourceID = f.chart.dataSourceID;
		dataSourceLoc = f.chart.dataSourceLoc;

		screensize = getToolkit().getScreenSize();

		setModifyWizard(true);
	}

	public  ModifyWizard (ChartMain f) 
	{
		super(f, LanguageEncoder.getText("Modify Wizard"));

		registryID = f.chart.registryID;
		dataSourceID = f.chart.dataSourceID;
		dataSourceLoc = f.chart.dataSourceLoc;

		screensize = getToolkit().getScreenSize();

		setBackground(Color.lightGray);

		setModifyWizard(true);
		
		newChart(true, null, false);
	}

	void getFromDB()
	{
		// The step panel is built once and prefilled from the chart's stored database info and
		// query file only when sourceData is 1. Later calls reuse it with whatever the user
		// entered.
		if(step3 == null)
		{
			step3 = new WizardStep3(this);

			DBPanel dbpanel = step3.getDBPanel();
			Chart chart = chartmain.chart;
			if(chart.sourceData == 1)
			{
				dbpanel.setDBInfo(chart.dbInfo);
				dbpanel.filenameText.setText(chart.queryFilename);
			}
		}

		super.getFromDB();
	}

	void getFromFile()
	{
		if(step31 == null)
		{
			step31 = new WizardStep31(this);

			Chart chart = chartmain.chart;

			// The previous source file is offered again only for sourceData 2, 4 or 6.
			if(chart.sourceData == 2 || chart.sourceData == 6 ||
				chart.sourceData == 4)
				step31.tf.setText(chart.sourceFile);
		}

		super.getFromFile();
	}

    void newchartType(boolean fromdb, JPanel prevPanel)
    {		
		// Of its arguments only prevPanel is used; the preview is rebuilt from the chart's current
		// type and dimension.
		newPreview(chartmain.chart.chartType, chartmain.chart.is2DChart, prevPanel);
    }
    
    /**
     * Returns true when the new columns cannot stand in for the old ones: new or old column data
     * is missing, the column count differs, or some position has incompatible original SQL types.
     * Names are not compared. As a side effect, fills the chart field from chartmain if it is
     * still null.
     */
    private boolean isRedoDataMapping() 
    {
    	if(colData == null) return true;
    	if(chart == null) chart = chartmain.chart;
    	if(chart.colData == null) return true;
    	if(chart.colData.length != colData.length) return true;
    	for(int i=0; i<chart.colData.length; i++) 
    	{
    		if(!sameType(chart.colData[i], colData[i])) 
    		{
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * Returns true when the user still has to map columns or an error was shown, and false when
     * the wizard finished. For processed charts, the raw result set is first run through the same
     * processing again. Time-series info is passed when the chart uses time, histogram,
     * aggregation or drill-down, so the new columns get the shape the chart expects.
     */
    boolean redoDataMapping(JPanel prevPanel)
    {	
    	if(chart == null) 
    		chart = chartmain.chart;
    	
		if(chart.processedChart) 
		{
			try 
			{			
				colData = ColData.getColData(DBAccess.processResultSet(
						ColData.getResultSet(colData), false, false, null, null, 
						(chart.isTimeChart() || chart.isHistogram() || chart.isAggregationChart() || chart.isDynamicDrillDown || 
								(chart.drillDownVector!=null&&chart.drillDownVector.size()>0)) ? 
										chart.tsInfo : null, chart.isDrawNullColumn(), chart.getNullColumnName()));
			}
			catch (Exception ex) 
			{
				// The message comes from the first matching chart state, checked in this fixed
				// order. The dialog is shown and true is returned without opening the preview.
				String errMsg = null;
				if (chartmain.isFieldDrillDownChart()) 
				{
					errMsg = LanguageEncoder.getText("Please undo field drill-down before modify data source!");
				}
				else if(chartmain.isDrillDownEnabled()) 
				{
					errMsg = LanguageEncoder.getText("Please remove drill-down layer before modify data source!");
				}
				else if(chart.isTimeChart()) 
				{
					errMsg = LanguageEncoder.getText("Please undo zooming before modify data source!");
				}
				else if(chart.isHistogram()) 
				{
					errMsg = LanguageEncoder.getText("Please remove histogram before modify data source!");
				}
				else if(chart.isAggregationChart()) 
				{
					errMsg = LanguageEncoder.getText("Please remove aggregation before modify data source!");
				}
				
				LOGGER.log(Level.FINEST, "Cannot map data column: " + errMsg, ex);
				
		    	new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Cannot map data column.") + " " + errMsg);
		    	return true;
			}
		}

		boolean redoMapping = isRedoDataMapping();
		
		if(!redoMapping) // old column set is contained in new column set 
    	{ 
			// Reuses the chart's existing column objects, so its index fields stay valid
			// unchanged.
			colData = chart.colData; 
    	} 
    	else // Need to find out the mapping between old/new column sets
    	{ 
    		// A successful remap copies every translated index field into the chart at once. A
    		// null result leaves the chart untouched and keeps redoMapping true.
    		MappingInfo mInfo = remapColInfo();
    		
			if(mInfo != null) 
			{
				chart.mDataMap = mInfo.mDataMap;
				chart.coordCol = mInfo.coordCol;
				chart.hilowCol = mInfo.hilowCol;
				chart.subvalueCol = mInfo.subvalueCol;
				chart.valueCol = mInfo.valueCol;
				redoMapping = false;
			}
    	}
    	
		if(!redoMapping) 
		{
			super.doneWizard(chart);
			chartmain.do_Refresh();
			// The chart is refreshed before the template is reloaded onto it.
			if(chartmain.filename != null && chartmain.filename.endsWith(".tpl")) 
				chartmain.do_loadTemplate(chartmain.filename); 
		}
		else 
		{
			// Falls back to the preview step, replacing prevPanel, so the user can remap by hand.
			newchartType(true, prevPanel);
		}
		return redoMapping;
	}
    
    /**
     * Tries the strictest matching first, then type-only, then name-only, and stops at the first
     * level that yields a mapping. The result maps each old column index to a new one. The first
     * dataDim entries of mDataMap and every non-negative value, subvalue, coordinate and hi-low
     * index are translated; later mDataMap entries and negative markers are copied as they are.
     */
    private MappingInfo remapColInfo() 
    {
    	MappingInfo mInfo = new MappingInfo();

    	int[] newMapping = getColDataMapping(chart.colData, colData, CHECKALL);
    	//if can't find complete match, just try to map the column type do mapping
    	if(newMapping == null) newMapping = getColDataMapping(chart.colData, colData, CHECKTYPEONLY);
    	//if can't find complete match, just try to map the column name do mapping
    	if(newMapping == null) newMapping = getColDataMapping(chart.colData, colData, CHECKNAMEONLY);
    	
    	if(newMapping == null) return null;
    		
    	mInfo.mDataMap = new int[ chart.mDataMap.length ];
    	
		for(int i=0; i<mInfo.mDataMap.length; i++) 
		{
			if(i < chart.dataDim) mInfo.mDataMap[i] = newMapping[ chart.mDataMap[i] ];
			else mInfo.mDataMap[i] = chart.mDataMap[i];
		}
		
		mInfo.valueCol = newMapping[ chart.valueCol ];
		mInfo.subvalueCol = -1;
		if(chart.subvalueCol >= 0) mInfo.subvalueCol = newMapping[ chart.subvalueCol ];
		
		mInfo.coordCol = null;
		if(chart.coordCol != null) 
		{
			mInfo.coordCol = new int[chart.coordCol.length];
			for(int i=0; i<mInfo.coordCol.length; i++) 
			{
				if(chart.coordCol[i] >= 0) mInfo.coordCol[i] = newMapping[ chart.coordCol[i] ];
				else mInfo.coordCol[i] = chart.coordCol[i];
			}
		}
		
    	if(chart.coordCol != null) {
    		mInfo.coordCol = new int[chart.coordCol.length];
    		for(int i=0; i<mInfo.coordCol.length; i++) 
    			if(chart.coordCol[i] >= 0) 
    				mInfo.coordCol[i] = newMapping[ chart.coordCol[i] ];
    			else 
    				mInfo.coordCol[i] = chart.coordCol[i];
    	}
    	
    		
    	mInfo.hilowCol = null;
    	
    	if(chart.hilowCol != null) 
    	{
    		mInfo.hilowCol = new HiLowMap();
    		if(chart.hilowCol.close >= 0) mInfo.hilowCol.close = newMapping[ chart.hilowCol.close ];
    		if(chart.hilowCol.hi >= 0) mInfo.hilowCol.hi = newMapping[ chart.hilowCol.hi ];
    		if(chart.hilowCol.low >= 0) mInfo.hilowCol.low = newMapping[ chart.hilowCol.low ];
    		if(chart.hilowCol.open >= 0) mInfo.hilowCol.open = newMapping[ chart.hilowCol.open ];
    	}
    	
    	return mInfo;
    }
    
    /**
     * Builds newMapping[old index] = new index and ignores the last column of both arrays. Each
     * new column claims the first free old slot it equals at this level. Unmatched new columns go
     * into slots starting at orgData.length-1, and null is returned when no slot is left. Example:
     * with 4 old and 5 new columns there are 4 slots and appending starts at 3. If new columns 0-2
     * match old 0-2, new column 3 lands in slot 3, giving [0,1,2,3]; a second unmatched column
     * would need slot 4 and return null.
     */
    private int[] getColDataMapping(ColData[] orgData, ColData newData[], int checkLevel) 
    {
		int newColIdx = orgData.length - 1;

		int[] newMapping = new int[newData.length - 1];

		for(int i=0; i<newMapping.length; i++) newMapping[i] = -1;
		
		for(int i=0; i<newData.length - 1; i++) 
		{
			boolean matched = false;
			
			for(int j=0; j<Math.min(orgData.length - 1, newData.length - 1); j++) 
			{
				// Slots already taken by an earlier new column are skipped, so no old column is
				// mapped twice.
				if(newMapping[j] == -1) 
				{
					if(equals(newData[i], orgData[j], checkLevel)) 
					{
						newMapping[j] = i;
						matched = true;
						break;
					}
				}
			}
			
			if(!matched) 
			{
				if(newColIdx >= newMapping.length) return null; 
				newMapping[ newColIdx ] = i;
				newColIdx ++;
			}
		}
		return newMapping;
	}
	
    /**
     * Compares original rather than current SQL types, using DataType's compatibility rule.
     */
    private boolean sameType(ColData colData1, ColData colData2) 
    {
		return DataType.isCompatibleSQLTypes(colData1.getOriginalDataType(), colData2.getOriginalDataType());
	}

    private boolean equals(ColData colData1, ColData colData2, int checkLevel) 
    {
    	if(checkLevel == CHECKALL || checkLevel == CHECKTYPEONLY) 
    	{
    		if(!sameType(colData1, colData2)) 
    		{
    			return false;
    		}
    		if(checkLevel == CHECKTYPEONLY) 
    			return true;
    	}
    	
    	if(checkLevel == CHECKALL || checkLevel == CHECKNAMEONLY)
    	{
	    	if(!colData1.getName().equalsIgnoreCase(colData2.getName())) 
	    	{
	    		return false;
	    	}
	    	if(checkLevel == CHECKNAMEONLY) return true;
    	}
    	
    	// At CHECKALL, table names count only when both are known; a null on either side passes.
    	if(colData1.getTableName() != null && colData2.getTableName() != null) 
    	{
    		return colData1.getTableName().equalsIgnoreCase(colData2.getTableName()); 
    	}
    	return true;
	}
    
    /**
     * After the superclass finishes, a chart loaded from a .tpl file has that template loaded
     * again.
     */
    void doneWizard(Chart chart) 
    {
		super.doneWizard(chart);
		if(chartmain.filename != null && chartmain.filename.endsWith(".tpl")) 
			chartmain.do_loadTemplate(chartmain.filename);	
    }

    //***************************************************
    // Step 4: merge query
    // get the next step panel
    void getStep4()
    {
    	// Source type 3 goes to the merge step only if that panel was already built; otherwise the
    	// multi-source step is used.
    	if( (sourceData == 3) && (stepMerge41 != null) )
    		swapPanel(step5, stepMerge41);
    	else
    		swapPanel(step5, stepMulti);
    }
    
    /**
     * If building the step fails, the wizard keeps its previous panel and only an error dialog
     * appears. Otherwise the preview replaces prevPanel while the window is hidden. pack computes
     * a size, which setBounds then overrides with a fixed 950x600 at the screen origin.
     */
    private void newPreview(int ctype, boolean is2D, JPanel prevPanel)
    {
    	try 
    	{
    		step5 = new WizardStep5(this, ctype, is2D, chartmain.chartPanel.chart); 
    	}
    	catch(Exception ex) 
    	{
    		LOGGER.log(Level.FINE, "Failed to initialize wizard step nr. 5", ex);
    		new MessageDialog(chartmain, LanguageEncoder.getText("Error")).show(ex.toString());
    		return;
    	}

    	setVisible(false);
    	remove(prevPanel);
    	
    	JPanel contentPane = (JPanel) getContentPane(); 
    	contentPane.add("Center", step5);

		pack();
		super.setBounds(0, 0, 950, 600);

		validate();
    	setVisible(true);
    }
    
    void displayResult(JPanel removedPanel)
    {		
		// Identical columns skip remapping entirely: the chart receives the new data and the
		// wizard finishes.
		if(sameColData()) doneWizard(chartmain.chart.setNewData(colData));
		else 
		{
			if(chartmain != null && chartmain.chart != null) 
			{		
				// Transposition settings are copied from the chart into the wizard's fields before
				// the superclass shows the next step.
				isTransposed = chartmain.chart.isTransposed();
				transposeCol = chartmain.chart.getTransposeColumn();
			}
			super.displayResult( removedPanel );
		}
	}

    /**
     * Stricter than equals: the same column count, the same size for the first column, and at each
     * position the same data type and exactly the same name, case included.
     */
    private boolean sameColData()
	{
		ColData set1[] = chartmain.chart.colData, set2[] = colData;
		int set1Len = set1.length, set2Len = set2.length;
		if(set1Len != set2Len) return false;
		if(set1[0].getSize() != set2[0].getSize()) return false;
		
		for(int i = 0; i < set1Len; i++)
		{
			if(set1[i].getDataType() != set2[i].getDataType() ||
				!set1[i].getName().equals(set2[i].getName()) ) return false; 
		}
		
		return true;	
	}
    
    /**
     * Holds translated indices so the chart changes only when remapping fully succeeds.
     */
    class MappingInfo 
    {
    	int[] mDataMap;
    	int valueCol;
    	int subvalueCol; 
    	int[] coordCol;
		HiLowMap hilowCol = null;
    }
}
