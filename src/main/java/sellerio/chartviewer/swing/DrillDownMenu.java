/*
 * Builds a submenu that lets the user define or change one drill-down level of the parent chart: a
 * chart type plus which unused columns serve as series, category and sumby. addDrillDownMenu first
 * runs init to load column metadata and any existing drill-down, then builds the type menu and the
 * column menus, whose checkbox items all report to itemStateChanged. The shared state is the
 * column-index array map with its length dim; one slot holds the category, two hold category and
 * sumby for a stack type or series and category otherwise, and three hold series, category and
 * sumby. Each change is written back to the parent chart through modifyDrillDown or
 * insertDrillDownAt.
 */
package sellerio.chartviewer.swing;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import sellerio.chart.Chart;
import sellerio.chart.ColMetaData;
import sellerio.chart.DrillDownInfo;
import sellerio.chart.ReloadChart;
import sellerio.common.util.internal.DataType;

class DrillDownMenu extends OurMenu implements ItemListener{
	Viewer3DPanel panel3d;
	/**
	 * Count of columns the chart does not use yet, taken from the chart after fillUsedColumns2; it
	 * decides which submenus appear and whether stack types are offered.
	 */
	int unusedCol = -1;
	/**
	 * Maps a position in the type menu to its chart type index; filled by addDrillTypeMenu.
	 */
	int[] typeMap;
	/**
	 * Chart type of the defined drill-down, or -1 while none is defined.
	 */
	int cType = -1;
	/**
	 * Column indexes into name and the metadata, laid out by dim, the number of used slots; dim
	 * stays -1 until a drill-down exists.
	 */
	int[] map;
	int dim = -1;
	boolean dType;
	int currentType = 0;
	String selectedSeries = "None";
	String selectedCategory = "None";
	String selectedSumby = "None";
	String[] name; // col name
	OurMenu drillTypeMenu;
	OurMenu seriesMenu;
	OurMenu categoryMenu;
	OurMenu sumbyMenu;
	/**
	 * Keeps itemStateChanged inert until the menu is fully built.
	 */
	private boolean isReady = false;

	public DrillDownMenu(Viewer3DPanel vp){
		super("Drill-Down ");
		panel3d = vp;
	}
	// return true, only if the drillDowm-menu has been successfully added.
	public boolean addDrillDownMenu(){
		// The flag is cleared and old items removed first, so a rebuild starts from an empty menu
		// and events arriving meanwhile are ignored.
		isReady = false;
		this.removeAll();
		if(!panel3d.parentChart.isDynamicDrillDown)
			return false;
		if(!init())
			return false;
		// With no unused column there is nothing to choose, so the menu stays empty.
		if(unusedCol <= 0){
			return false;
		}
		addDrillTypeMenu();
		addingMenu();
		disableMenu();
		isReady = true;
		return true;
	}

	/**
	 * Loads the column metadata once and caches it on the panel for later calls and getMetaType;
	 * returns false only when it cannot be obtained.
	 */
	boolean init(){
		if(panel3d.originalMetaData == null){
			panel3d.originalMetaData = ReloadChart.getMetaDataInfo(panel3d.parentChart);
		}
		if(panel3d.originalMetaData == null) return false;

		name = new String[panel3d.originalMetaData.size()];

		for(int i=0;i<name.length;i++){
			ColMetaData cData = (ColMetaData)panel3d.originalMetaData.elementAt(i);
			name[i] = cData.getColumnName();
		}

		// An existing drill-down at this level supplies its type, map, dimension and 2D flag so
		// the menus show the current choice; otherwise only the 2D flag comes from the chart.
		if(panel3d.parentChart.isDrillDownDefined()){
			cType = panel3d.parentChart.getDrillDownType();
			map = panel3d.parentChart.getDrillDownMap();
			dim = panel3d.parentChart.getDrillDownDimension();
			dType = panel3d.parentChart.isDrillDown2D();
		} else
			dType = panel3d.parentChart.is2DimChart();

		// Marks the columns the chart already uses in usedColumns, which addingMenuItem relies on
		// to offer only the others.
		panel3d.parentChart.fillUsedColumns2(panel3d.originalMetaData, panel3d.parentChart.getDrillNumber());
		unusedCol = panel3d.parentChart.countUnusedCol;

		return true;
	}
	/**
	 * Until a category is chosen only the category menu stays enabled, so the first choice goes
	 * through the branch of itemStateChanged that creates the drill-down.
	 */
	void disableMenu(){
		if(selectedCategory.equals("None")){
			drillTypeMenu.setEnabled(false);
			seriesMenu.setEnabled(false);
			sumbyMenu.setEnabled(false);
		}
	}
	void addDrillTypeMenu(){
		if(cType != -1)   // -1 means no drill-down defined yet.
			currentType = cType;
		drillTypeMenu = new OurMenu("Type:     "+Chart.stypeName[currentType]);
		// mapping array from the popupMenu index to the real chart type.
		Vector typeVec = new Vector();
		for(int i=0;i<Chart.stypeName.length;i++){
			if(dType || (i!=14 && i!=16 && i!=17)){  // these chart types are only available for 2D charts
				if(DrillDownInfo.checkDrillDownType(i)){
					// Stack types need two free columns, category and sumby, so they are left out
					// when fewer than two are unused.
					if(!(unusedCol<2 && isStack(i))){
						typeVec.addElement(i);  // add drillDownable chartType to typeVec.
						drillTypeMenu.add(newCheckboxMenuItem(Chart.stypeName[i]));
					}
				}
			}
		}
		// typeMap mirrors the menu order: if types 0, 3 and 5 pass the filters, typeMap is {0, 3,
		// 5} and menu position 1 stands for type 3.
		typeMap = new int[typeVec.size()];
		for(int i=0;i<typeVec.size();i++)
			typeMap[i] = (Integer)typeVec.elementAt(i);

		setDrillTypeMenu();
		add(drillTypeMenu);
	}

	void setDrillTypeMenu(){
		for(int i=0;i<drillTypeMenu.getItemCount();i++){
		  if(((OurCheckboxMenuItem)drillTypeMenu.getItem(i)).getLabel().equals(Chart.stypeName[currentType]))
			  ((OurCheckboxMenuItem)drillTypeMenu.getItem(i)).setState(true);
		  else
			  ((OurCheckboxMenuItem)drillTypeMenu.getItem(i)).setState(false);
		}
	}

	/**
	 * Reads the selected column names out of map using the slot layout for dim and the type, then
	 * adds only the submenus that the free column count allows.
	 */
	void addingMenu(){
		if(dim == 1){
			selectedCategory = ((ColMetaData)panel3d.originalMetaData.elementAt(map[0])).getColumnName();
		} else if(dim == 2){
			if(isStack(cType)){
				selectedCategory = ((ColMetaData)panel3d.originalMetaData.elementAt(map[0])).getColumnName();
				selectedSumby = ((ColMetaData)panel3d.originalMetaData.elementAt(map[1])).getColumnName();
			} else {
				selectedSeries = ((ColMetaData)panel3d.originalMetaData.elementAt(map[0])).getColumnName();
				selectedCategory = ((ColMetaData)panel3d.originalMetaData.elementAt(map[1])).getColumnName();
			}
		} else if(dim == 3){
			selectedSeries = ((ColMetaData)panel3d.originalMetaData.elementAt(map[0])).getColumnName();
			selectedCategory = ((ColMetaData)panel3d.originalMetaData.elementAt(map[1])).getColumnName();
			selectedSumby = ((ColMetaData)panel3d.originalMetaData.elementAt(map[2])).getColumnName();
		}

		seriesMenu = new OurMenu("Series:   "+selectedSeries);
		categoryMenu = new OurMenu("Category: "+selectedCategory);
		sumbyMenu = new OurMenu("Sumby:    "+selectedSumby);

		addingMenuItem();

		// One free column fits only a category; a stack type with two gets category and sumby, and
		// with more also a series.
		if(unusedCol == 1){
			this.add(categoryMenu);
		} else if(isStack(currentType)){
          if(unusedCol == 2){
			  this.add(categoryMenu);
			  this.add(sumbyMenu);
		  } else if(unusedCol >2){
			  this.add(categoryMenu);
			  this.add(seriesMenu);
			  this.add(sumbyMenu);
		  }
		} else if(currentType == 17){
			this.add(categoryMenu);
		} else if(unusedCol > 1){
			this.add(categoryMenu);
			this.add(seriesMenu);
		}
	}
	void addingMenuItem(){
        int mType = -1;
		for(int i=0;i<name.length;i++){
			mType = getMetaType(i);
			if(mType != -1){
				if(!panel3d.parentChart.usedColumns[i]){
					// Every unused column can be a category, but only non-numeric or integer
					// columns are offered as series or sumby, so the category menu can hold more
					// items than the other two.
					if(!DataType.isNumeric(mType) || DataType.isInt(mType)){
						seriesMenu.add(newCheckboxMenuItem(name[i], "SER"));
						sumbyMenu.add(newCheckboxMenuItem(name[i], "SUM"));
					}
					categoryMenu.add(newCheckboxMenuItem(name[i], "CAT"));
				}
			}
		}
		setMenuItem();
		// None is inserted after setMenuItem, so during that call the series and sumby menus hold
		// the same columns at the same positions.
		seriesMenu.insert(newCheckboxMenuItem("None", "SER"), 0);
		if(((OurCheckboxMenuItem)seriesMenu.getItem(0)).getLabel().equals(selectedSeries))
		    ((OurCheckboxMenuItem)seriesMenu.getItem(0)).setState(true);
	}

	/**
	 * Returns the mapped data type of column i, or -1 when the metadata has no entry there, which
	 * keeps that column out of every menu.
	 */
	int getMetaType(int i){
		if(panel3d.originalMetaData == null){
			panel3d.originalMetaData = ReloadChart.getMetaDataInfo(panel3d.parentChart);
		}
        ColMetaData cData = (ColMetaData)panel3d.originalMetaData.elementAt(i);
        if(cData != null)
			return DataType.mapType(cData.getSQLType());

		return -1;
	}

	/**
	 * Walks the positions of the series menu, unchecks the item at each position in all three
	 * menus and rechecks any whose label matches the stored selection.
	 */
	void setMenuItem(){
		for(int i=0;i<seriesMenu.getItemCount();i++){
		  ((OurCheckboxMenuItem)seriesMenu.getItem(i)).setState(false);
		  ((OurCheckboxMenuItem)categoryMenu.getItem(i)).setState(false);
		  ((OurCheckboxMenuItem)sumbyMenu.getItem(i)).setState(false);
		  if(((OurCheckboxMenuItem)seriesMenu.getItem(i)).getLabel().equals(selectedSeries))
			  ((OurCheckboxMenuItem)seriesMenu.getItem(i)).setState(true);
		  if(((OurCheckboxMenuItem)categoryMenu.getItem(i)).getLabel().equals(selectedCategory))
			  ((OurCheckboxMenuItem)categoryMenu.getItem(i)).setState(true);
		  if(((OurCheckboxMenuItem)sumbyMenu.getItem(i)).getLabel().equals(selectedSumby))
			  ((OurCheckboxMenuItem)sumbyMenu.getItem(i)).setState(true);
		}
	}
	OurCheckboxMenuItem newCheckboxMenuItem(String s) {
		return newCheckboxMenuItem(s,null);
	}
	OurCheckboxMenuItem newCheckboxMenuItem(String s, String c) {
		OurCheckboxMenuItem m=new OurCheckboxMenuItem(s);
		if(c != null)
		   m.setActionCommand(c);
		m.addItemListener(this);
		return m;
	}
	//find the index of column name in column array.
	int findColIndex(String c){
		// Returns -1 when no column has the given name.
		for(int i=0;i<name.length;i++){
			if(c.equals(name[i]))
				return i;
		}
		return -1;
	}
	/**
	 * Resolves a type label by searching only the types in typeMap; an unknown label yields type
	 * 0.
	 */
	int findChartType(String newType){
		for(int element: typeMap){
			if(newType.equals(Chart.stypeName[element]))
				return element;
		}
		return 0; // not found
	}
	boolean isStack(int i){
		return Chart.stackType(i);
	}
	@Override
	public void itemStateChanged(ItemEvent e){
		if(!isReady)
			return;
		int newIndex = 0;
		// An item is identified by its label and by the command SER, SUM or CAT given to its
		// submenu; type items are built without a command.
		String menustr = ((OurCheckboxMenuItem)e.getSource()).getLabel();
		String command = ((OurCheckboxMenuItem)e.getSource()).getActionCommand();
        // Once a category exists, a choice edits the current level in place.
        if(!selectedCategory.equals("None")){
		    if(command.equals("SER")){
          		if(selectedSeries.equals(menustr))   // no change.
         		   return;
         		// Dropping the series removes slot 0: {4, 2, 7} with dim 3 becomes {2, 7} with dim
         		// 2.
         		if(menustr.equals("None")){
         		    dim -= 1;
         		    int[] map2 = new int[dim];
         		    for(int i=0;i<dim;i++){
         			  map2[i] = map[i+1];
         		    }
         		    map = map2;
         		} else {
         		    // Adding a series where none was set prepends it, so {2} becomes {5, 2} and
         		    // {2, 7} becomes {5, 2, 7}; otherwise slot 0 is simply replaced.
         		    if(selectedSeries.equals("None")){
          			  newIndex = findColIndex(menustr);
         			 dim = dim+1;
	           		 int[] map2 = new int[dim];
    	      		 map2[0] = newIndex;
         			   map2[1] = map[0];
         			   if(dim == 3)
     		       		map2[2] = map[1];
         		       map = map2;
          		  } else {
          			newIndex = findColIndex(menustr);
    			    map[0] = newIndex;
         		    }
           		}
    	     } else if(command.equals("SUM")){
    		     if(selectedSumby.equals(menustr))   // no change.
             	     return;
          		 newIndex = findColIndex(menustr);
    	 		 // Sumby is kept in the last slot of the map.
    	 		 map[dim-1] = newIndex;   // dim-1 is the last
 	         } else if(command.equals("CAT")){
    		   if(selectedCategory.equals(menustr))
          	      return;
           		// The category sits at slot 0 in a one-slot map or a two-slot stack map, and at
           		// slot 1 otherwise.
           		newIndex = findColIndex(menustr);
    	    	if(isStack(currentType)){
           		   if(dim == 2)
           			   map[0] = newIndex;
           		   else if(dim == 3)
           			   map[1] = newIndex;
   	   	        } else {
           			if(dim == 1)
           			  map[0] = newIndex;
    	    		else
    		    		map[1] = newIndex;
   	    	    }
   		    } else {
        		newIndex = findChartType(menustr);
           		if(cType == newIndex)   // no change
    	        	return;

        		// The new map keeps only the category, taken from slot 0 of a two-slot stack map
        		// and from slot 1 otherwise.
        		if(newIndex == 17 && dim != 1){   // has no series
           			int[] map2 = new int[1];
               		if(isStack(cType)){
               			if(dim == 2){
         				 dim = 1;
                 		 map2[0] = map[0];
               			} else if(dim == 3){
               				dim = 1;
                 			map2[0] = map[1];
               			}
               		} else {
       				   dim = 1;
           	     	   map2[0] = map[1];
               		}
           			map = map2;
        		} else if(!isStack(newIndex)){
               		// Leaving a stack type reinterprets the map: {category 2, sumby 7} is swapped
               		// to {7, 2} so the sumby column becomes the series, while a three-slot map
               		// drops sumby and keeps series and category.
               		if(isStack(cType)){
               			if(dim == 2){
             				int tempMap = map[0];
               		      	map[0] = map[1];
               		       	map[1] = tempMap;
               			} else if(dim == 3){
               				dim = 2;
              			   	int[] map2 = new int[2];
             				map2[0] = map[0];
             				map2[1] = map[1];
             				map = map2;
               			}
               		} else {
   	    	     	    if(dim == 1){
       	    		    	int[] map2 = new int[1];
           	    		   	map2[0] = map[0];
           	       			map = map2;
               	 		}
               		}
          		} else {   // new type is a stack type
             		// Entering a stack type from a one-slot map reuses the category as sumby, {2}
             		// becoming {2, 2}; from a non-stack type the first two slots swap, so {series
             		// 5, category 2} becomes {2, 5}.
             		if(dim == 1){
             			dim = 2;
              			int[] map2 = new int[2];
               			map2[0] = map[0];
                 		map2[1] = map[0];
             		    map = map2;
        	    	} else if(!isStack(cType)){
       			    	int tempMap = map[0];
           	       		map[0] = map[1];
               		   	map[1] = tempMap;
               		}
            	}
            	cType = newIndex;
      		}
            // The edited type and map are written back to the level at the current drill number.
            panel3d.parentChart.reAssignDrillDownMap(panel3d.parentChart.getDrillNumber());
            panel3d.parentChart.modifyDrillDown(panel3d.parentChart.getDrillNumber(), cType, map, dim, dType);
            // remove the drill-down levels after the current one
            for(int i = panel3d.parentChart.getDrillNumber()+1; i < panel3d.parentChart.drillDownVector.size(); i++)
                panel3d.parentChart.removeDrillDown(i);
        }else { // currently selectedCategory == None
        	// First choice: the chosen column becomes the category of a new one-slot drill-down of
        	// the type shown in the type menu; a label that names no column, such as None, changes
        	// nothing.
        	newIndex = findColIndex(menustr);
        	if(newIndex == -1)
        		return;
        	dim = 1;
        	map = new int[1];
        	map[0] = newIndex;
        	cType = currentType;
        	dType = panel3d.parentChart.is2DimChart();
        	// The column is marked as used before the new level is inserted at the current drill
        	// number.
        	panel3d.parentChart.fillUsedColumns(map, dim);
        	panel3d.parentChart.reAssignDrillDownMap(panel3d.parentChart.getDrillNumber());
        	panel3d.parentChart.insertDrillDownAt(panel3d.parentChart.getDrillNumber(), cType, map, dim, dType);
        	panel3d.viewPanel.isDrillDownDefined = true;
        }
	}
}
