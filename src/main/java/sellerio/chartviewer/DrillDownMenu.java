package sellerio.chartviewer;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import sellerio.chart.Chart;
import sellerio.chart.ColMetaData;
import sellerio.chart.DrillDownInfo;
import sellerio.chart.ReloadChart;
import sellerio.common.util.internal.DataType;

/**
 * Builds the drill-down submenu for the panel's chart: a type menu plus series, category and sumby
 * menus listing only columns the chart does not already use. Selections update map and dim and are
 * pushed back to parentChart.
 */
class DrillDownMenu extends OurMenu implements ItemListener {

	Viewer3DPanel panel3d;
	int unusedCol = -1;		// This stores the number of the columns that have not been used in the chart.
	int[] typeMap;
	int cType = -1;
	int[] map;
	int dim = -1;
	boolean dType;
	int currentType = 0;
	String selectedSeries = "None";
	String selectedCategory = "None";
	String selectedSumby = "None";
	String[] name;
	OurMenu drillTypeMenu, seriesMenu, categoryMenu, sumbyMenu;

	private boolean isReady = false;

	public DrillDownMenu(Viewer3DPanel vp) {
		super("Drill-Down ");
		panel3d = vp;
	}

	/**
	 * Rebuilds the menu from scratch each time. It returns false, leaving the menu empty, when
	 * drill-down is off, metadata is unavailable or no column is left unused.
	 */
	public boolean addDrillDownMenu() {
		// Events fired while items are being created and checked are ignored until the menu is
		// complete.
		isReady = false;
		removeAll();
		if (!panel3d.parentChart.isDynamicDrillDown)		return false;
		if (init() != true)	return false;

		if (unusedCol <= 0)			return false;

		addDrillTypeMenu();
		addingMenu();
		disableMenu();
		
		isReady = true;
		return true;
	}

	/**
	 * Reads column names and any drill-down already defined at this level, then asks the chart to
	 * mark used columns and count the rest.
	 */
	boolean init() {
		if (panel3d.originalMetaData == null)
			panel3d.originalMetaData = ReloadChart.getMetaDataInfo(panel3d.parentChart);
		if (panel3d.originalMetaData == null) 
			return false;

		name = new String[panel3d.originalMetaData.size()];
		for (int i = 0; i < name.length; i++) {
			ColMetaData cData = (ColMetaData) panel3d.originalMetaData.elementAt(i);
			name[i] = cData.getColumnName();
		}

		// Without a defined drill-down, cType, map and dim keep their defaults, so only the
		// category menu starts with a real selection source.
		if (panel3d.parentChart.isDrillDownDefined()) {
			cType = panel3d.parentChart.getDrillDownType();
			map = panel3d.parentChart.getDrillDownMap();
			dim = panel3d.parentChart.getDrillDownDimension();
			dType = panel3d.parentChart.isDrillDown2D();
		} else dType = panel3d.parentChart.is2DimChart();

		panel3d.parentChart.fillUsedColumns2(panel3d.originalMetaData, panel3d.parentChart.getDrillNumber());
		unusedCol = panel3d.parentChart.countUnusedCol;
		
		return true;
	}

	/**
	 * Until a category is chosen the first drill level does not exist, so only the category menu
	 * stays usable.
	 */
	void disableMenu() {
		if (selectedCategory.equals("None")) {
			drillTypeMenu.setEnabled(false);
			seriesMenu.setEnabled(false);
			sumbyMenu.setEnabled(false);
		}
	}

	void addDrillTypeMenu() {

		//for the default setting of the drill-down
		if (cType !=-1) {
			currentType = cType;
		}

		drillTypeMenu = new OurMenu("Type:     " + Chart.stypeName[currentType]);

		Vector typeVec = new Vector();
		int i;
		for (i = 0; i < Chart.stypeName.length; i++) {
			// When dType is false, types 14, 16 and 17 are not offered.
			if (!dType && (i == 14 || i == 16
				|| i == 17)) continue;
			if (DrillDownInfo.checkDrillDownType(i)){
				if (unusedCol < 2 && isStack(i)) continue;	//stacked types need at least two unused columns
				typeVec.addElement(new Integer(i));
				drillTypeMenu.add(newCheckboxMenuItem(Chart.stypeName[i]));
			}
		}
		// typeMap[k] is the chart type of the k-th offered item. findChartType only searches these
		// types.
		typeMap = new int[typeVec.size()];
		for (i=0; i < typeVec.size(); i++) typeMap[i] = ((Integer)typeVec.elementAt(i)).intValue();

		setDrillTypeMenu();
		add(drillTypeMenu);
	}
	
	//Initialize the 'Type' menu with the correct chart type check box
	void setDrillTypeMenu () {
		for (int i=0; i<drillTypeMenu.getItemCount(); i++) {
			if (((OurCheckboxMenuItem)drillTypeMenu.getItem(i)).getLabel().equals(Chart.stypeName[currentType]))
				((OurCheckboxMenuItem) drillTypeMenu.getItem(i)).setState(true);
			else ((OurCheckboxMenuItem) drillTypeMenu.getItem(i)).setState(false);
		}
	}

	/**
	 * Restores the saved selections from map. For stacked types with dim 2 the order is category
	 * then sumby; otherwise it is series, category, sumby. For example, dim 3 with map {4,1,6}
	 * gives series=name[4], category=name[1], sumby=name[6].
	 */
	void addingMenu() {
		//for Default settings of the series, category and sumby
		if (dim == 1) {
			selectedCategory = ((ColMetaData)panel3d.originalMetaData.elementAt(map[0])).getColumnName();
		} else if (dim == 2){
			if (isStack(cType)) {
				selectedCategory = ((ColMetaData)panel3d.originalMetaData.elementAt(map[0])).getColumnName();
				selectedSumby = ((ColMetaData)panel3d.originalMetaData.elementAt(map[1])).getColumnName();
			} else {
				selectedSeries = ((ColMetaData)panel3d.originalMetaData.elementAt(map[0])).getColumnName();
				selectedCategory = ((ColMetaData)panel3d.originalMetaData.elementAt(map[1])).getColumnName();
			}
		} else if (dim == 3) {
			selectedSeries = ((ColMetaData)panel3d.originalMetaData.elementAt(map[0])).getColumnName();
			selectedCategory = ((ColMetaData)panel3d.originalMetaData.elementAt(map[1])).getColumnName();
			selectedSumby = ((ColMetaData)panel3d.originalMetaData.elementAt(map[2])).getColumnName();
		}

		seriesMenu = new OurMenu("Series:   "+ selectedSeries);
		categoryMenu = new OurMenu("Category: "+ selectedCategory);
		sumbyMenu = new OurMenu("Sumby:    " + selectedSumby);
		
		addingMenuItem();
		
		//add according to the current unused columns
		if (unusedCol == 1) {
			add(categoryMenu);
		} else if (isStack(currentType)) {			//Current drilled chart is 3 dimensional
			if (unusedCol == 2) {
				add(categoryMenu);
				add(sumbyMenu);
			} else if (unusedCol > 2) {		//more than two columns are left
				add(categoryMenu);
				add(seriesMenu);
				add(sumbyMenu);
			}
		} else { 								//Current drilled chart either 2D or pie
			if (currentType == 17) {
				add(categoryMenu);
			} else if (unusedCol > 1) {	//more than one column is left
				add(categoryMenu);
				add(seriesMenu);
			}
		}
	}

	/**
	 * Only unused columns are listed. Series and sumby accept non-numeric or integer columns,
	 * while category accepts any column type.
	 */
	void addingMenuItem() {

		int mType =-1;
		for (int i=0; i<name.length; i++) {
			mType = getMetaType(i);
			if (mType == -1) continue;
			if (panel3d.parentChart.usedColumns[i]) continue;
			
			if (!DataType.isNumeric(mType) || DataType.isInt(mType)) {
				seriesMenu.add(newCheckboxMenuItem(name[i], "SER"));
				sumbyMenu.add(newCheckboxMenuItem(name[i], "SUM"));
			}
			categoryMenu.add(newCheckboxMenuItem(name[i], "CAT"));
		}
		// This runs before "None" is inserted, so the three menus still have equal item counts,
		// which setMenuItem relies on.
		setMenuItem();

		//Add "None" which enables the users to go back to the default view of the chart
		seriesMenu.insert(newCheckboxMenuItem("None", "SER"), 0);
		if (((OurCheckboxMenuItem)seriesMenu.getItem(0)).getLabel().equals(selectedSeries))
			((OurCheckboxMenuItem)seriesMenu.getItem(0)).setState(true);
	}

	int getMetaType(int i) {
		if (panel3d.originalMetaData == null)
			panel3d.originalMetaData = ReloadChart.getMetaDataInfo(panel3d.parentChart);
		
		ColMetaData cData = (ColMetaData) panel3d.originalMetaData.elementAt(i);
		if(cData!= null){
			return DataType.mapType(cData.getSQLType());
		}
		return -1;
	}

	void setMenuItem() {
		for (int i=0; i<seriesMenu.getItemCount() ; i++) {
			((OurCheckboxMenuItem) seriesMenu.getItem(i)).setState(false);
			((OurCheckboxMenuItem) categoryMenu.getItem(i)).setState(false);
			((OurCheckboxMenuItem) sumbyMenu.getItem(i)).setState(false);
			if (((OurCheckboxMenuItem) seriesMenu.getItem(i)).getLabel().equals(selectedSeries))
				((OurCheckboxMenuItem) seriesMenu.getItem(i)).setState(true);
			if (((OurCheckboxMenuItem) categoryMenu.getItem(i)).getLabel().equals(selectedCategory))
				((OurCheckboxMenuItem) categoryMenu.getItem(i)).setState(true);
			if (((OurCheckboxMenuItem) sumbyMenu.getItem(i)).getLabel().equals(selectedSumby))
				((OurCheckboxMenuItem) sumbyMenu.getItem(i)).setState(true);
		}
	}

	OurCheckboxMenuItem newCheckboxMenuItem(String s) {
		return newCheckboxMenuItem(s, null);
	}

	OurCheckboxMenuItem newCheckboxMenuItem(String s, String c) {
		OurCheckboxMenuItem m = new OurCheckboxMenuItem(s);
		if(c != null)
			m.setActionCommand(c);
		
		m.addItemListener(this);
		return m;
	}

	//Get the index of a column specified by a string
	int findColIndex(String c) {
		for (int i=0; i<name.length; i++)
			if (c.equals(name[i]))
				return i;
		return -1;
	}

	/**
	 * Falls back to type 0 when the label is not among the offered types.
	 */
	int findChartType(String newType) {
		for (int element : typeMap) {
			if (newType.equals(Chart.stypeName[element]))
				return element;
		}
		return 0;
	}

	boolean isStack(int i) {
		return Chart.stackType(i);
	}


	/**
	 * Translates a checkbox click into a new map, dim and type, then writes it to the current
	 * drill level. map order follows addingMenu: the series column, when present, is at index 0.
	 */
	public void itemStateChanged(ItemEvent e) {
		
		if(!isReady) return;

		int newIndex = 0;
		String menustr = ((OurCheckboxMenuItem)e.getSource()).getLabel();

		// Get the action command stored inside to determine the selected menu.
		String command = ((OurCheckboxMenuItem)e.getSource()).getActionCommand();

		if (!selectedCategory.equals("None")) {
			if (command.equals("SER")) {
				if (selectedSeries.equals(menustr)) return;
				if (menustr.equals("None")) {			//"None" option
					// Dropping the series removes map[0]. For example, map {4,1,6} with dim 3
					// becomes {1,6} with dim 2.
					dim = dim -1;
					int[] map2 = new int[dim];
					for (int i=0; i<dim; i++) 			// starting at position 1 of map when there is series selected
						map2[i] = map[i+1];
					map = map2;
				} else if (selectedSeries.equals("None")) {		//no series before
					newIndex = findColIndex(menustr);
					dim++;
					int[] map2 = new int[dim];
					map2[0] = newIndex;
					map2[1] = map[0];
					if (dim == 3) map2[2] = map[1];
					map = map2;
				} else {
					newIndex = findColIndex(menustr);
					map[0] = newIndex;
				}
			} else if (command.equals("SUM")) {
				if (selectedSumby.equals(menustr)) return;
				newIndex = findColIndex(menustr);
				// Sumby is always the last entry in map.
				map[dim-1] = newIndex;
			} else if (command.equals("CAT")) {
				if (selectedCategory.equals(menustr)) return;
				newIndex = findColIndex(menustr);
				if (isStack(currentType)) {			//Current chart is 3 dimensional
					if (dim == 2) map[0] = newIndex;
					else if (dim == 3) map[1] = newIndex;
				} else {//the current chart is 2 dimensional or pie
					if (dim == 1) map[0] = newIndex;
					else map[1] = newIndex;
				}
			} else {
				newIndex = findChartType(menustr);				//menustr is the type of the chart
				if (cType == newIndex) return;			//It is the same as the current chart type
				//Changing to a pie chart keeps only the category column
				if (newIndex == 17 && dim != 1) {
					int[] map2 = new int[1];
					if (isStack(cType)) {	//Current drilled chart is of dimension 3
						if (dim == 2) {
							dim = 1;
							map2[0] = map[0];
						} else if (dim == 3) {
							dim = 1;
							map2[0] = map[1];
						}
					} else {			//current drilled chart is of dimension 2 or pie
						dim = 1;
						map2[0] = map[1];
					}
					map = map2;
				} else {
					if (!isStack(newIndex)) {		//new chart is either 2-D or pie
						if (isStack(cType)) {	//current chart is 3-D
							// A stacked dim 2 map is ordered category,sumby, while a 2-D map is
							// ordered series,category, so the entries are swapped to keep the
							// category in place.
							if (dim == 2) {		//swap category and series order
								int tempMap = map[0];
								map[0] = map[1];
								map[1] = tempMap;
							} else if (dim == 3) {	// making it 2-D
								dim = 2;
								int[] map2 = new int[2];
								map2[0] = map[0];
								map2[1] = map[1];
								map = map2;
							}
						} else {			//current is 2-D
							if (dim == 1) {
								int[] map2 = new int[1];
								map2[0] = map[0];
								map = map2;
							}
						}
					} else {					//converting to 3-D
						// A stacked chart needs two columns, so the category is reused as the
						// second entry.
						if (dim == 1) {		//Need to add another dimension, just add the same category and make it series
							dim = 2;		
							int[] map2 = new int[2];
							map2[0] = map[0];
							map2[1] = map[0];
							map = map2;
						} else if (!isStack(cType)) {		//current chart is not dimension 3
							int tempMap = map[0];
							map[0] = map[1];			
							map[1] = tempMap;
						}
					}
				}
				// cType is only updated after map has been reshaped using the old type.
				cType = newIndex;
			}

			//Send the information back to parentChart
			panel3d.parentChart.reAssignDrillDownMap(panel3d.parentChart.getDrillNumber());
			panel3d.parentChart.modifyDrillDown(panel3d.parentChart.getDrillNumber(), cType, map, dim, dType);

			//removes the drill-down levels after the current one
			for (int i=panel3d.parentChart.getDrillNumber()+1; i<panel3d.parentChart.drillDownVector.size(); i++)
					panel3d.parentChart.removeDrillDown(i);

		} else {		//Category not chosen yet
			newIndex = findColIndex(menustr);
			if (newIndex == -1) return;

			dim = 1;							//At least one dimension
			map = new int[1];					//Give an array of size 1
			map[0] = newIndex;
			cType = currentType;				//Use the type from current one
			dType = panel3d.parentChart.is2DimChart();

			panel3d.parentChart.fillUsedColumns(map, dim);

			//drillNumber stores the current level in the drill-down. Insert the new one at that level
			//of the drill down vector.
			panel3d.parentChart.reAssignDrillDownMap(panel3d.parentChart.getDrillNumber());
			panel3d.parentChart.insertDrillDownAt(panel3d.parentChart.getDrillNumber(), cType, map, dim, dType);
			panel3d.viewPanel.isDrillDownDefined = true;
		}
	}


}
