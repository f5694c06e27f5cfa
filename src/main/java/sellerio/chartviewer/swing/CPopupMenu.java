/*
 * Builds the right-click menu for a Viewer3DPanel's chart and handles its items. addMenu adds a
 * 2D/3D submenu, a chart type submenu and a zoom axis submenu of checkbox items, each only when
 * the chart and panel state allow it, then a drill-down menu and plain command items. Plain items
 * are routed by label to the view panel. Checkbox changes end in changeChartType, which either
 * rebuilds the chart through Chart.createChart or rewrites the current drill-down step and builds
 * the chart from the drill history. typeMap is shared by addTypeMenu, setChartTypeMenu and
 * findChartType, and isReady makes both listeners ignore events until the menu is fully built.
 */
package sellerio.chartviewer.swing;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import sellerio.chart.Chart;
import sellerio.chart.DrillDownInfo;
import sellerio.chart.GraphicsTable;
import sellerio.chart.PreprocInfo;
import sellerio.chart.ValueTable;
import sellerio.common.util.internal.LanguageEncoder;

class CPopupMenu extends OurPopupMenu implements ActionListener,ItemListener{
 
    Viewer3DPanel panel3d;
    OurMenu dimMenu;
    OurMenu chartTypeMenu;
    OurMenu zoomScrollMenu;
    /**
     * Item i of chartTypeMenu stands for chart type typeMap[i]; addTypeMenu fills it in the same
     * order the items are added.
     */
    int[] typeMap;
    DrillDownMenu drillMenu;
    /**
     * Cleared while addMenu runs, so listener callbacks arriving during construction are dropped.
     */
    private boolean isReady=false;
    
    /**
     * The menu is built at once from the chart currently shown in the view panel.
     */
    public CPopupMenu(Viewer3DPanel vp){
        super();
        panel3d = vp;
        addMenu(vp.viewPanel.chart);
    }
    /**
     * The order of the add calls fixes the order of entries in the popup.
     */
    public void addMenu(Chart chart)
    {
	  isReady = false;
      if (isDimMenuEnabled(chart))
          addDimMenu(chart);
      if (isTypeMenuEnabled(chart))
          addTypeMenu(chart);
      if(isZoomScrollMenuEnabled(chart))
          addZoomScrollMenu(chart);
      
      drillMenu = new DrillDownMenu(panel3d);
      if(drillMenu.addDrillDownMenu())
          add(drillMenu);
      
      addQueryMenuItem(chart);
      addZoomMenuItem(chart);
      addRefreshMenuItem();
      addBackMenuItem();
      // If only one entry ended up in the menu, a separator is placed after it.
      if(getItemCount()==1) addSeparator();
      isReady = true;
  }
    /**
     * True for types 2, 9, 10, 12, 13 and 18. These are skipped in the type menu's first and last
     * branches, and a chart of one of these types gets no type menu at all.
     */
    boolean isNonChangedType(int i) {
        if (i==10 || i==9 || i==2 || i==12 || i==13 || i==18)
            return true;
        return false;
    }
    /**
     * The type menu is hidden while category or value zoom is on or when the current type is a
     * non-changeable one; otherwise the chart's own flag decides.
     */
    boolean isTypeMenuEnabled(Chart chart) {
        if(chart.isCatZoom() || chart.isValueZoom())
            return false;
        if(isNonChangedType(chart.getChartType()))
            return false;
        return (chart.isTypeMenuEnabled());
    }
    /**
     * The eight listed types never get the 2D/3D submenu; for other types the chart's own flag
     * decides.
     */
    boolean isDimMenuEnabled(Chart chart) {
        if (chart.chartType==14 || chart.chartType==15 || chart.chartType==17 || chart.chartType==16 || 
        		chart.chartType==13 || chart.chartType==12 || chart.chartType==18 || chart.chartType==19)
            return false;
        return (chart.isDimMenuEnabled());
    }
    boolean isZoomScrollMenuEnabled(Chart chart) {
		return chart.isZoomScrollEnabled();
	}
    
    /**
     * With no drill-down, no dynamic drill-down and no zoom history, types are filtered by
     * isNonChangedType and data dimension, and types 14 to 19 are dropped on 3D charts. Under
     * drill-down with no zoom history and a non-time chart, only types accepted by
     * DrillDownInfo.checkDrillDownType are offered. In every other case a fixed exclusion list is
     * applied before the first branch's filters.
     */
    void addTypeMenu(Chart chart)
    {
    	chartTypeMenu = new OurMenu("Type");
        Vector typeVec = new	Vector();
        if(panel3d.viewPanel.isDrillDownDefined==false && panel3d.parentChart.isDynamicDrillDown==false && panel3d.zoomHistVector.size()==0)
        {
	        for(int i = 0; i< Chart.stypeName.length;i++)
	        {
	            if(isNonChangedType(i))
	                continue;
	            if(!chart.is2DimChart() && (i==14 || i==15 || i==16 || i==17 || i==18 || i==19))
	                continue;
	            // With one data dimension stack types are dropped; above two, only stack types
	            // other than 8 remain.
	            if(chart.dataDim==1 && Chart.stackType(i))
	                continue;
	            else if(chart.dataDim>2 && (!Chart.stackType(i) || i==8))
	                continue;
	            typeVec.addElement(i);
	            chartTypeMenu.add(newCheckboxMenuItem(Chart.stypeName[i]));
	        }
        }else if(panel3d.zoomHistVector.size()==0 && !chart.isTimeChart()) {
        	// Inside a drill-down step every drill-down type is offered, except 14, 16, 17 and 19
        	// on 3D charts.
        	if(panel3d.parentChart.getDrillNumber()>0)
            {
		        for(int i = 0; i< Chart.stypeName.length;i++)
		        {
		        	if(!chart.is2DimChart() && (i==14 || i==16 || i==17 || i==19))
		                continue;
		        	if(DrillDownInfo.checkDrillDownType(i))
                	{
	                    typeVec.addElement(i);
                    	chartTypeMenu.add(newCheckboxMenuItem(Chart.stypeName[i]));
                	}
		        }
	        }else if(panel3d.parentChart.dataDim==1){
	            for(int i = 0; i< Chart.stypeName.length;i++)
	            {
	            	if(!chart.is2DimChart() && (i==14 || i==16 || i==17 || i==19))
		                continue;
	                // At drill level zero with one data dimension, stack types are left out.
	                if(DrillDownInfo.checkDrillDownType(i) && !Chart.stackType(i))
                	{
		                typeVec.addElement(i);
		                chartTypeMenu.add(newCheckboxMenuItem(Chart.stypeName[i]));
	                }
	            }
	        }else if(panel3d.parentChart.dataDim==2)
            {
	        	for(int i = 0; i< Chart.stypeName.length;i++)
                {
		        	if(!chart.is2DimChart() && (i==14 || i==16 || i==17 || i==19))
		                continue;
                    // With two data dimensions, type 17 is left out.
                    if(DrillDownInfo.checkDrillDownType(i) && i!=17){
		                typeVec.addElement(i);
		                chartTypeMenu.add(newCheckboxMenuItem(Chart.stypeName[i]));
                    }
		        }
	        }else if(panel3d.parentChart.dataDim==3)
	        {
	        	for(int i = 0; i< Chart.stypeName.length;i++)
                {
		        	if(!chart.is2DimChart() && (i==14 || i==16 || i==17 || i==19))
		                continue;
		        	// With three data dimensions, only stack types are offered.
		        	if(DrillDownInfo.checkDrillDownType(i) && Chart.stackType(i))
                	{
                		typeVec.addElement(i);
		                chartTypeMenu.add(newCheckboxMenuItem(Chart.stypeName[i]));
                	}
		        }
	        }
        }else{
            for(int i = 0; i< Chart.stypeName.length;i++)
            {
                // Zoom history or a time chart under drill-down excludes these types and circular
                // types outright.
                if(i==1 || i==5 || Chart.isCircularChart(i) || i==8 ||
                       		i==2 || i==15 || i==17 || i==16 || i==18 || i==19)
                continue;
                
                if(!chart.is2DimChart() && i==14)
                	continue;
                	
                if(isNonChangedType(i))
                    continue;
                if(chart.dataDim==1 && Chart.stackType(i))
                    continue;
                else if(chart.dataDim>2 && (!Chart.stackType(i) || i==8))
                    continue;
                typeVec.addElement(i);
                chartTypeMenu.add(newCheckboxMenuItem(Chart.stypeName[i]));
            }
        }
        // Unboxes the collected indices in menu order, so item i maps to typeMap[i].
        typeMap = new int[typeVec.size()];
        for(int i =0;i<typeVec.size();i++) {
            typeMap[i] =((Integer)typeVec.elementAt(i)).intValue();
        }
        // Ticks the current type's item; if the current type was filtered out, every item is left
        // unticked.
        setChartTypeMenu(Chart.stypeName[chart.chartType]);
        add(chartTypeMenu);
    }

    /**
     * Matches by display name: each item whose type name equals newType is ticked and all others
     * are cleared.
     */
    void setChartTypeMenu(String newType) {
        for( int i = 0; i< typeMap.length; i++) {
            if(newType.equals(Chart.stypeName[typeMap[i]]))
                ((OurCheckboxMenuItem)chartTypeMenu.getItem(i)).setState(true);
            else
                ((OurCheckboxMenuItem)chartTypeMenu.getItem(i)).setState(false);
        }
    }
    /**
     * Maps a clicked label back to its type index, e.g. typeMap {0,3,7} and the name of type 7
     * give 7; an unmatched label yields 0.
     */
    int findChartType(String newType) {
        for( int i = 0; i< typeMap.length; i++) {
            if(newType.equals(Chart.stypeName[typeMap[i]]))
                return typeMap[i];
        }
        return 0;
    }
    void addDimMenu(Chart chart)
    {
        dimMenu=new OurMenu("2D/3D");
        dimMenu.add(newCheckboxMenuItem("2D"));
        dimMenu.add(newCheckboxMenuItem("3D"));
        // Item 0 is 2D and item 1 is 3D, so exactly one of them is ticked.
        setDimMenu(chart.is2DimChart());
        add(dimMenu);
    }
    void setDimMenu(boolean is2DChart) {
            ((OurCheckboxMenuItem)dimMenu.getItem(0)).setState(is2DChart);
            ((OurCheckboxMenuItem)dimMenu.getItem(1)).setState(!is2DChart);
    }

    void addZoomScrollMenu(Chart chart)
    {
        zoomScrollMenu=new OurMenu("Enable Zoom");
        zoomScrollMenu.add(newCheckboxMenuItem("X-Axis"));
        zoomScrollMenu.add(newCheckboxMenuItem("Y-Axis"));
        zoomScrollMenu.add(newCheckboxMenuItem("Both Axis"));
        setZoomScrollMenu(chart.getZoomOption());
        add(zoomScrollMenu);
    }
    /**
     * Option 0, 1 or 2 ticks X, Y or Both respectively; any other value, such as -1 from unticking
     * in itemStateChanged, clears all three.
     */
    void setZoomScrollMenu(int option) {
        ((OurCheckboxMenuItem)zoomScrollMenu.getItem(0)).setState(option==0);
        ((OurCheckboxMenuItem)zoomScrollMenu.getItem(1)).setState(option==1);
        ((OurCheckboxMenuItem)zoomScrollMenu.getItem(2)).setState(option==2);
    }
    void addQueryMenuItem(Chart chart)
    {
        // Without query file info the chart gets no Query Parameter item.
        if(chart.getQueryFileInfo()==null)
            return;
        add(newMenuItem("Query Parameter"));
    }

    void addZoomMenuItem(Chart chart)
    {
    	int categoryType = chart.getCategoryType();
        // Zoom is offered only for time charts with category type 91, 92 or 93, and never under
        // drill-down or dynamic drill-down.
        if((categoryType != 91 && categoryType != 92 && categoryType != 93) || chart.isTimeChart()==false)
            return;
        if(panel3d.viewPanel.isDrillDownDefined || panel3d.parentChart.isDynamicDrillDown)
            return;
        add(newMenuItem("Zoom"));
    }
    void addBackMenuItem()
    {
        // Back appears, after a separator, when there is a drill-down step, link history or zoom
        // history to return to.
        if((((panel3d.viewPanel.isDrillDownDefined && panel3d.parentChart.getDrillNumber()>0) || panel3d.linkhistory.size()>0 || panel3d.zoomHistVector.size()>0))){
            addSeparator();
            add(newMenuItem("Back"));
        }
    }
    void addRefreshMenuItem()
    {
        if(panel3d.viewPanel.refreshData){
            addSeparator();
            add(newMenuItem("Refresh"));
        }
    }
    /**
     * Registering this menu as listener routes every plain item click to actionPerformed.
     */
    OurMenuItem newMenuItem(String s) {
        OurMenuItem m = new OurMenuItem(s);
        m.addActionListener(this);
        return m;
    }
    /**
     * Every checkbox change is routed to itemStateChanged.
     */
    OurCheckboxMenuItem newCheckboxMenuItem(String s) {
        OurCheckboxMenuItem m = new OurCheckboxMenuItem(s);
        m.addItemListener(this);
        return m;
    }
    void changeChartType(int newchartType,boolean isnew2DChart) {
		// Confirmation is asked only when the type really changes and the old or new type is
		// circular or 17; a No answer leaves everything untouched.
		if(newchartType != panel3d.viewPanel.chart.chartType && (Chart.isCircularChart(newchartType) ||
				Chart.isCircularChart(panel3d.viewPanel.chart.chartType) || newchartType==17 || panel3d.viewPanel.chart.chartType==17)) {
			if(!OurMessageDialog.showYesNoDialog(panel3d.viewPanel,true,LanguageEncoder.getText("Warning"),"Attributes of chart may be lost, continue?"))
				return;
		}
		// These are set on the old chart's table, and that old chart is then passed to
		// Chart.createChart as the previous chart.
		panel3d.viewPanel.chart.gt.keepPosition=true;
		panel3d.viewPanel.chart.gt.cBorder=null;
		if(panel3d.viewPanel.isDrillDownDefined && panel3d.parentChart.getDrillNumber()>0)
			changeDrillDownChartType(newchartType,isnew2DChart);
		else								
		{
try{
			// The old value table is kept and re-wrapped for the new chart at the end of the try
			// block.
			ValueTable valueTableSave = panel3d.viewPanel.chart.valueTable;
			GraphicsTable.recoverTableSize(panel3d.viewPanel.chart);
			// w and h hold the table size produced by createChart and are put back after setData
			// and the paint below.
			int w = 0, h = 0;
			panel3d.viewPanel.chart=Chart.createChart(panel3d.viewPanel,newchartType,isnew2DChart,panel3d.viewPanel.chart,null,panel3d.viewPanel.chart.usedColumns);
			w = panel3d.viewPanel.chart.gt.tableWidth;
			h = panel3d.viewPanel.chart.gt.tableHeight;
			if(panel3d.viewPanel.chart.showTable()) {
			// The chart size is captured before the table is repainted and then reapplied to both
			// the panel and the chart.
			Dimension k = panel3d.viewPanel.chart.getSize();
			panel3d.viewPanel.chart.gt.clear = true;
               panel3d.viewPanel.chart.gt.shift=false;	
               panel3d.viewPanel.chart.gt.select_axis=0;
               	  panel3d.viewPanel.chart.gt.setData(panel3d.viewPanel.chart,panel3d.viewPanel.chart.mData);
               	  // Direction 2 sets the table height to 10000; any other direction sets the width
               	  // to 10000.
               	  if(panel3d.viewPanel.chart.gt.direction==2)
               	  	panel3d.viewPanel.chart.gt.height=10000;
               	  else
               	  	panel3d.viewPanel.chart.gt.width=10000;
          			  	 panel3d.viewPanel.chart.gt.tableWidth = w;
          			  	 panel3d.viewPanel.chart.gt.tableHeight = h;
                	   // The table is painted once with draw off and firstShown on, then draw is
                	   // turned back on.
                	   panel3d.viewPanel.chart.gt.draw=false; 
                	   panel3d.viewPanel.chart.gt.firstShown=true;
			   panel3d.viewPanel.chart.gt.paint();
			   panel3d.viewPanel.chart.gt.draw=true;
               panel3d.viewPanel.setSize(k);
               panel3d.viewPanel.chart.setSize(k);
}
			if(valueTableSave!=null) {
				panel3d.viewPanel.chart.valueTable=new ValueTable(panel3d.viewPanel.chart,valueTableSave);
			}
}catch(IllegalArgumentException e) {
				String message=e.getMessage()==null?"Not enough data to plot":e.getMessage();
				OurMessageDialog.showWarning(panel3d.viewPanel,true,message);
				return;
			}
			// The rebuilt chart becomes the parent chart, is handed to any chart holder and is
			// opened in the panel.
			panel3d.parentChart=panel3d.viewPanel.chart;
			if(panel3d.chartHolder!=null)
				panel3d.chartHolder.setChartHolder(panel3d.viewPanel.chart);
			panel3d.do_openChart(panel3d.viewPanel.chart);
		}
		panel3d.viewPanel.repaint();
	}

	// This function changes the chart type of a drill down chart
	void changeDrillDownChartType(int newchartType,boolean isnew2DChart) {
		// The drill number is stepped back so modifyDrillDown rewrites the step now shown; it is
		// stepped forward again on both the failure and success paths.
		panel3d.parentChart.decrementDrillNumber();
		int map[]=panel3d.parentChart.getDrillDownMap();
		// The old map, dimension, type and 2D flag are read separately so they can be restored if
		// the new chart has too little data.
		int[] oldMap=panel3d.parentChart.getDrillDownMap();
		int dim=panel3d.parentChart.getDrillDownDimension();
		int oldDim=panel3d.parentChart.getDrillDownDimension();
		int oldType=panel3d.parentChart.getDrillDownType();
		boolean isDrillDown2D=panel3d.parentChart.isDrillDown2D();
		String tplName=null;
		if(newchartType!=panel3d.viewPanel.chart.chartType) {
			// Moving a one-dimension step to a stack type: three or more map columns give
			// dimension 3, and two give dimension 2, swapped when leaving type 17. One column {c}
			// becomes {c,c} with dimension 2.
			if(dim==1 && Chart.stackType(newchartType)) {
				if(map.length>=3) dim=3;
				else if(map.length==2) {
					dim=2;
					if(panel3d.viewPanel.chart.chartType==17) {
						int tempMap=map[0];
						map[0]=map[1];
						map[1]=tempMap;
					}
				}
				else {
					dim=2;
					int[] map2=new int[2];
					map2[0]=map[0];
					map2[1]=map[0];
					map=map2;
				}
			}
			else if(newchartType==17) {
				dim=1;
				if(panel3d.viewPanel.chart.isStackType() && map.length==2) {
					if(map[0]==map[1]) {
						int[] map2=new int[1];
						map2[0]=map[0];
						map=map2;
					}
					else {
						int tempMap=map[0];
						map[0]=map[1];
						map[1]=tempMap;
					}
				}
			}
			else if(panel3d.viewPanel.chart.isStackType()!=Chart.stackType(newchartType)) {
			if(dim==2 && map.length>=3 && !panel3d.viewPanel.chart.isStackType()) {
				dim=3;
			}
			else if(dim==2) {
				if(map[0]==map[1]) {
					dim=1;
					int[] map2=new int[1];
					map2[0]=map[0];
					map=map2;
				}
				else {
					int tempMap=map[0];
					map[0]=map[1];
					map[1]=tempMap;
				}
			}
			else if(dim==3) dim=2;
		}
			else if(dim==1 && map.length>=2) dim=2;
		}
		panel3d.parentChart.modifyDrillDown(panel3d.parentChart.getDrillNumber(),newchartType,map,dim,isnew2DChart);
		int cType=newchartType;
		boolean dType=isnew2DChart;
		// For summary charts the value and sub-value columns are translated through originalMap; a
		// negative sub-value column is left as is.
		int valCol=panel3d.parentChart.getValueMap();
		int subvalCol=panel3d.parentChart.getSubValueMap();
		if(panel3d.parentChart.summaryChart) {
			valCol=panel3d.parentChart.originalMap[valCol];
			if(subvalCol>=0) subvalCol=panel3d.parentChart.originalMap[subvalCol];
		}
		PreprocInfo tsInfo=panel3d.drillHistory.createPreprocInfo(map,dim,valCol,subvalCol,cType,dType,panel3d.parentChart.primaryAggregate,panel3d.parentChart.secondaryAggregate);
		ValueTable valueTableSave=panel3d.viewPanel.chart.valueTable;
		Chart tempChart=Chart.createChart(panel3d.viewPanel,cType,dType,null,panel3d.drillHistory.currentDrill(tsInfo),null);
		tempChart.setSubFilesTable(panel3d.parentChart.getSubFilesTable());
		// When there is too little data, a warning is shown, the old step and drill number are
		// restored, and the current chart stays displayed.
		if(tempChart.notEnoughData()) {
			OurMessageDialog.showWarning(panel3d.viewPanel,true,"Not enough data available to plot");
			panel3d.parentChart.modifyDrillDown(panel3d.parentChart.getDrillNumber(),oldType,oldMap,oldDim,isDrillDown2D);
			panel3d.parentChart.incrementDrillNumber();
			return;
		}
		// On success the new chart is installed, its type is recorded in the drill history and the
		// drill number is restored.
		panel3d.viewPanel.chart=tempChart;
		panel3d.drillHistory.setChartType(panel3d.viewPanel.chart,tsInfo);
		panel3d.parentChart.incrementDrillNumber();
		if(valueTableSave!=null) {
			panel3d.viewPanel.chart.valueTable=new ValueTable(panel3d.viewPanel.chart,valueTableSave);
		}
		// If a template file exists for this drill step it is loaded; otherwise the chart is
		// opened directly.
		tplName=panel3d.viewPanel.createDrillTemplateName();
		if(panel3d.viewPanel.doesTemplateFileExist(tplName))
			panel3d.viewPanel.do_loadTemplate(tplName);
		else
			panel3d.do_openChart(panel3d.viewPanel.chart);
	}
	/**
	 * Dispatches on the item label. Back first leaves a drill-down step, then undoes a zoom, and
	 * finally follows link history.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
        if(!isReady) return;
        String menustr = ((OurMenuItem)e.getSource()).getLabel();
        if (menustr.equals("Back")) {
            if(panel3d.parentChart.getDrillNumber()>0)
            {
                panel3d.isBack = true;
                panel3d.viewPanel.previousDrillDown();
                panel3d.viewPanel.paint();
            }else if(panel3d.zoomHistVector.size()>0)
            {
                panel3d.viewPanel.zoomUndo();
            }else if(panel3d.linkhistory.size()>0)
                panel3d.viewPanel.goBackHyperLink();
        }else if(menustr.equals("Zoom")){
            panel3d.viewPanel.do_Zoom();
        }else if(menustr.equals("Query Parameter")){
            panel3d.viewPanel.do_Query();
        } else if(menustr.equals("Refresh")){
            panel3d.viewPanel.do_Refresh();
        }
    }
    /**
     * Every checkbox change ends in changeChartType. 2D and 3D keep the type and switch the
     * dimension, and other unmatched labels are treated as type names. The zoom items set option
     * 0, 1 or 2 when ticked and -1 when unticked, then rebuild the chart with its type and
     * dimension unchanged. Y-Axis also resets the back image, and Y-Axis and Both set ticker width
     * 1,15 when ticked.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        if(!isReady) return;
        String menustr = ((OurCheckboxMenuItem)e.getSource()).getLabel();
        int chartType=panel3d.viewPanel.chart.chartType;
        boolean is2D=panel3d.viewPanel.chart.is2DimChart();
        boolean menuState=((OurCheckboxMenuItem)e.getSource()).getState();
        
        if(menustr.equals("2D")) {
            is2D=true;
        }
        else if(menustr.equals("3D")) {
            is2D=false;
        } 
        else if(menustr.equals("X-Axis")) {
            panel3d.viewPanel.chart.setZoomOption(menuState?0:-1);
        }else if(menustr.equals("Y-Axis")) {
            panel3d.viewPanel.chart.setZoomOption(menuState?1:-1);
            panel3d.viewPanel.initBackImage(false);
            if(menuState)
                panel3d.viewPanel.chart.setTickerWidth(1,15);
        }else if(menustr.equals("Both Axis")) {
            panel3d.viewPanel.chart.setZoomOption(menuState?2:-1);
            if(menuState)
                panel3d.viewPanel.chart.setTickerWidth(1,15);
        }
        else
            chartType = findChartType(menustr);
        changeChartType(chartType,is2D);
    }
}
