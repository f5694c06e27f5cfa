package sellerio.chartviewer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Timestamp;
import java.util.Date;

import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.PreprocInfo;
import sellerio.util.internal.DateTime;

/**
 * This Class is responsible for providing time series data options
 * for the time chart.	It provides information on whether a time
 * series chart should be preprocessed depending on the Upper Bound, Lower
 * Bound, and Scaling of the data.<br>
 * This class is basically the entry point for the Time Series data
 * that the user wants to be graphed.
 *
 * @see ChartViewer
 */
public class ZoomOptions extends PanelAction implements ItemListener 
{

	SpinBox spinYear1 = null;
  	SpinBox spinYear2 = null;
  	SpinBox spinMonth1 = null;
  	SpinBox spinMonth2 = null;
  	SpinBox spinDay1 = null;
  	SpinBox spinDay2 = null;
  	SpinBox spinHour1 = null;
  	SpinBox spinHour2 = null;
  	SpinBox spinMin1 = null;
  	SpinBox spinMin2 = null;
  	SpinBox spinSec1 = null;
  	SpinBox spinSec2 = null;
  	OurPanel rangePanel;
  	OurPanel buttonPanel;
  	OurPanel labelPanel;
  	OurPanel southPanel;
  	public OurCheckbox enableZoom = null;
  	public OurCheckbox disableLowerBound = null;
  	public OurCheckbox disableUpperBound = null;
  	public OurButton aggregateButton = null;
  	boolean enableAggregate = false;
  	public OurButton okButton;
  	public OurButton cancelButton;
  	OurChoice unitChoice = null;
  	OurTextField scaleValue = null;
  	private int categoryType = 0;
  	OurChoice linearChoice = null;
  	boolean undoZoom = false;
  	boolean isForDrillDown = false;
  	boolean isLinearEnabled = true;

  	public ZoomOptions(String message, int type, boolean enableAggregate) 
  	{
    	this(message, type, enableAggregate, false);
  	}

  	public ZoomOptions(String message, int type, boolean enableAggregate, boolean isForDrillDown) 
  	{
    	this(message, type, enableAggregate, isForDrillDown, true);
  	}

  	/**
  	 * This constructor creates the Time Options selections panel based on
  	 * the time window and the scale.
  	 */
  	public ZoomOptions(String message, int type, boolean enableAggregate,
  					   	boolean isForDrillDown, boolean isLinearEnabled) 
  	{
      	super();

      	/*
      	 * Upper panel with intervals for time series data
      	 */
      	rangePanel = new OurPanel();

      	/*
      	 * Lower Panel with OK and Cancel buttons for exiting the
      	 * Options panel
      	 */
      	buttonPanel = new OurPanel();

      	/*
      	 * Label Panel
      	 */
      	labelPanel = new OurPanel();

      	/*
      	 * South Panel
      	 */
      	southPanel = new OurPanel();

      	categoryType = type;
      	this.enableAggregate = enableAggregate;
      	this.isForDrillDown = isForDrillDown;
      	this.isLinearEnabled = isLinearEnabled;

      	// Parent options panel containing the time series panel and the
      	// button panel
      	OurPanel centerPanel = new OurPanel();
      	centerPanel.setLayout(new BorderLayout());

      	// Layout for OK and Cancel button at the bottom of the screen
      	buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

      	// Layout for the south panel
      	southPanel.setLayout(new FlowLayout());

      	// initialize objects
      	initializeDialog(type);

      	// Display options RangePanel and OK and Cancel Buttons
      	centerPanel.add("Center", rangePanel);
      	centerPanel.add("South", southPanel);
      	setLayout(new BorderLayout());
      	add("Center", centerPanel);
      	add("South", buttonPanel);

  	}//end ZoomOptions()


  	/**
	 * Returns the current data type that is graphed
	 * 
	 * @return categoryType - the category type of the chart
	 */
  	public int getCategoryType() 
  	{
    	return categoryType;
  	}//end getCategoryType()


  	/**
   	 * Validates the lower and upper bound for time objects
   	 * 
   	 * @return <code>true</code> when the user has successfully set the lower
   	 * 						and upper bound of the time chart
   	 *		   <code>false</code> when the lower bound is bigger than the 
   	 *							upper bound
   	 */
  	public boolean checkBounds() 
  	{
      	if (!disableLowerBound.getState() && !disableUpperBound.getState()) 
      	{
          	Timestamp lowerTime = getRangeValue(0);
          	Timestamp upperTime = getRangeValue(1);
          	long lTime = lowerTime.getTime();
          	long uTime = upperTime.getTime();
          	if (lTime > uTime) 
          	{
              	return false;
          	}
      	}

      	return true;

  	}//end checkBounds()

  	/**
   	 * This method builds a Timestamp named tsValue from the spin boxes
   	 * of the bound at the index location.
   	 *</p><p> 
   	 * This method will return the value stored within tsValue based on 
   	 * its date and time values
   	 * 
   	 * @param index 	The current index of bound (0 or 1) of the
   	 *    				time chart, where 0 indicates the lower bound
   	 *					and 1 indicates the upper bound of the time chart
   	 *					The value of index is limited to two values:
   	 *					0 &nsdp; Lower bound 
   	 *					1 &nsdp; Upper bound
   	 */
  	public Timestamp getRangeValue(int index) 
  	{
      	Timestamp tsValue = null;
      	if (categoryType == 93
          		|| categoryType == 91 || categoryType == 92) 
      	{
          	switch (categoryType) 
          	{
              	case 91:
                  	if (index == 0) 
                  	{
                      	// The deprecated Timestamp constructor takes the year minus 1900 and a
                      	// zero-based month, so a spin box showing 2024 / 3 / 15 becomes new
                      	// Timestamp(124, 2, 15, ...). The spin box days run 1 to 31 without
                      	// checking the month, and Timestamp rolls an impossible day forward, so
                      	// February 31 becomes early March.
                      	tsValue = new Timestamp(spinYear1.getValue() - 1900, spinMonth1.getValue() - 1, spinDay1.getValue(), 0, 0, 0, 0);
                  	} 
                  	else 
                  	{
                      	tsValue = new Timestamp(spinYear2.getValue() - 1900, spinMonth2.getValue() - 1, spinDay2.getValue(), 0, 0, 0, 0);
                  	}
                  	break;
              	case 92:
                  	if (index == 0) 
                  	{
                      	// A time-only chart has no date spin boxes, so the date is pinned to year
                      	// 70, month 0, day 1, which is January 1, 1970 in local time. Keeping both
                      	// bounds on the same day lets checkBounds compare only the time of day.
                      	tsValue = new Timestamp(70, 0, 1, spinHour1.getValue(), spinMin1.getValue(), spinSec1.getValue(), 0);
                  	} 
                  	else 
                  	{
                      	tsValue = new Timestamp(70, 0, 1, spinHour2.getValue(), spinMin2.getValue(), spinSec2.getValue(), 0);
                  	}
                  	break;
              	case 93:
                  	if (index == 0) 
                  	{
                      	tsValue = new Timestamp(spinYear1.getValue() - 1900, spinMonth1.getValue() - 1,
                              	spinDay1.getValue(), spinHour1.getValue(), spinMin1.getValue(), spinSec1.getValue(), 0);
                  	} 
                  	else 
                  	{
                      	tsValue = new Timestamp(spinYear2.getValue() - 1900, spinMonth2.getValue() - 1,
                              	spinDay2.getValue(), spinHour2.getValue(), spinMin2.getValue(), spinSec2.getValue(), 0);
                  	}
                  	break;
              	default:
                  	System.out.println("Category Type: " + 
                  			categoryType + " not yet supported");
          	}
      	}
      	return tsValue;

  	}//end getRangeValue()

  	/**
  	 * This method resets the upper and lower bounds of the timestamp
  	 * objects
  	 */
  	public void resetRangeValues() 
  	{
      	// Year 70 is 1970 and year 150 is 2050, so the reset covers the whole range offered by the
      	// year spin boxes, from 1970-01-01 00:00:00 to 2050-12-31 23:59:59.
      	Timestamp ts1 = new Timestamp(70, 0, 1, 0, 0, 0, 0);
      	Timestamp ts2 = new Timestamp(150, 11, 31, 23, 59, 59, 0);
      	setRangeValue(0, ts1);
      	setRangeValue(1, ts2);
  	}//end resetRangeValues()


  	/**
   	 * This method will determine the current value for a scale
   	 * 
   	 * @return The current value of the scale
   	 */
  	public String getScaleValue() 
  	{
      	return scaleValue.getText();
  	}//end getScaleValue()

  	/**
   	 * This method will get the unit selected for the scale
   	 * 
   	 * @return The value of the unit (i.e.years, days, months)
   	 */
  	public int getScaleUnit() 
  	{
      	String unitValue = unitChoice.getSelectedItem();
      	// The returned codes run from 0 for seconds to 6 for years, and setScaleUnit and
      	// getStringScale must use the same mapping. Seven means the text is not a known unit.
      	if (unitValue.equalsIgnoreCase("years")) 
      	{
          	return 6;
      	} 
      	else if (unitValue.equalsIgnoreCase("months")) 
      	{
          	return 5;
      	} 
      	else if (unitValue.equalsIgnoreCase("weeks")) 
      	{
          	return 4;
      	} 
      	else if (unitValue.equalsIgnoreCase("days")) 
      	{
          	return 3;
      	} 
      	else if (unitValue.equalsIgnoreCase("hours")) 
      	{
          	return 2;
      	} 
      	else if (unitValue.equalsIgnoreCase("minutes")) 
      	{
          	return 1;
      	} 
      	else if (unitValue.equalsIgnoreCase("seconds")) 
      	{
          	return 0;
      	} 
      	else 
      	{
          	//If the unit is not one of the special units return unknown
          	return 7;
      	}

  	}//end getScaleUnit()

  	/**
   	 * This method will select the given scale unit in the unit choice.
   	 * 
   	 * @param unit
   	 * 
   	 */
  	public void setScaleUnit(int unit) 
  	{
      	// An unknown unit leaves target null. The equals call below then returns false for every
      	// item, so the current selection is kept.
      	String target = null;
      	switch (unit) 
      	{
          	case 0:
              	target = "seconds";
              	break;
          	case 1:
              	target = "minutes";
              	break;
          	case 2:
              	target = "hours";
              	break;
          	case 3:
              	target = "days";
              	break;
          	case 4:
              	target = "weeks";
              	break;
          	case 5:
              	target = "months";
              	break;
          	case 6:
              	target = "years";
              	break;
          	default:
              	break;
      	}
      	int count = unitChoice.getItemCount();
      	for (int i = 0; i < count; i++) 
      	{
          	// The match is exact and case-sensitive, but getScaleUnit compares ignoring case.
          	// Items are only ever added here in lower case, so both agree.
          	if (unitChoice.getItem(i).equals(target)) 
          	{
              	unitChoice.select(i);
              	break;
          	}
      	}
  	}//end setScaleUnit()

  	/**
   	 * This method will disable the specified bound
   	 * 
   	 * @param index   0 for the lower bound, 1 for the upper bound
   	 * @param disable <code>true</code> disables the boundary
   	 */
  	public void disableBound(int index, boolean disable) 
  	{
      	// Types 91 and 93 fall through the date block. Type 91 breaks out before the time block
      	// because it has no hour, minute or second spin boxes. Type 93 continues into case 92 so
      	// that both its date and its time fields are switched. Any other type changes nothing.
      	switch (categoryType) 
      	{
          	case 91:
          	case 93:
              	if (index == 0) 
              	{
                  	spinYear1.setEnabled(!disable);
                  	spinMonth1.setEnabled(!disable);
                  	spinDay1.setEnabled(!disable);
              	} 
              	else 
              	{
                  	spinYear2.setEnabled(!disable);
                  	spinMonth2.setEnabled(!disable);
                  	spinDay2.setEnabled(!disable);
              	}
              
              	if (categoryType == 91) 
              	{
                  	break;
              	}
          	case 92:
              	if (index == 0) 
              	{
                  	spinHour1.setEnabled(!disable);
                  	spinMin1.setEnabled(!disable);
                  	spinSec1.setEnabled(!disable);
              	} 
              	else 
              	{
                  	spinHour2.setEnabled(!disable);
                  	spinMin2.setEnabled(!disable);
                  	spinSec2.setEnabled(!disable);
              	}
              	break;
      	}
  	}//end disableBound()

  	/**
   	 * This method indicates whether the chart will be plotted linearly or not
   	 * 
   	 * @return <code>true</code> if the value returned from the Linear text area
   	 *							is the string "true"
   	 *		   <code>false</code> if the value returned from the Linear text area 
   	 *							is false.
   	 */
  	public boolean isLinearScale() 
  	{
      	String linearValue = linearChoice.getSelectedItem();
      	// The choice is filled with "false" at index 0 and "true" at index 1, and setLinearScale
      	// relies on that order.
      	if (linearValue.equalsIgnoreCase("true")) 
      	{
          	return true;
      	} 
      	else 
      	{
          	return false;
      	}

  	}//end isLinearScale()

  	/**
  	 * This method indicates whether the chart will be linear or not based on 
  	 * the parameterized value.
   	 * 
   	 * @param linearValue   This will indicate whether the Linear text area 
   	 * 						should be set to true.
   	 */
  	public void setLinearScale(boolean linearValue) 
  	{
      	if (linearValue) 
      	{
          	// Index 1 is "true" and index 0 is "false", the order used in initializeDialog.
          	linearChoice.select(1);
      	} 
      	else 
      	{
          	linearChoice.select(0);
      	}
  	}//end setLinearScale()

  	public void actionPerformed(ActionEvent e) 
  	{
      	Object target = e.getSource();
      	if (target instanceof OurButton) 
      	{
          	// The 1 passed to fireEvent is the same for OK, Cancel and Advanced, so listeners must
          	// tell the buttons apart by the source.
          	fireEvent((OurButton) target, 1);
      	}
  	}//end actionPerformed()


  	/**
   	 * This method indicates what should happen given an item - namely 
   	 * the state of the item
   	 */
  	public void itemStateChanged(ItemEvent e) 
  	{
      	Object target = e.getSource();
	
      	// This is an item listener for both bound checkboxes: a checked box greys out that bound's
      	// spin boxes and an unchecked box enables them again. It is not called when setState is
      	// used in extractPreprocInfo, so that method calls disableBound itself.
      	if (target == disableLowerBound) 
      	{
          	if (disableLowerBound.getState()) 
          	{
	
              	disableBound(0, true);
              	if (disableUpperBound.getState()) 
              	{
              	}
          	} 
          	else 
          	{
              	disableBound(0, false);
          	}
      	}
      	if (target == disableUpperBound) 
      	{
          	if (disableUpperBound.getState()) 
          	{
              	disableBound(1, true);
              	if (disableLowerBound.getState()) 
              	{
              	}
          	} 
          	else 
          	{
              	disableBound(1, false);
          	}
      	}
  	}//end itemStateChanged()


  	/**
  	 * Intializes the Time Options dialog boxes.<br>
	 * The initializer will set the components of the Time Options and connect
	 * the components with listeners<br>
	 * Called from the ZoomOptions constructor
	 * 
	 * @param type	The category type of the chart
	 * 
	 * @see ZoomOptions
	 */
  	private void initializeDialog(int type) 
  	{
      	int totalRow = 0;

      	okButton = new OurButton("OK");
      	okButton.addActionListener(this);
      	cancelButton = new OurButton("Cancel");
      	cancelButton.addActionListener(this);
      	// enableZoom exists only when aggregation is enabled. Every later use of enableZoom,
      	// including addItemListener, must be guarded by enableAggregate or it will throw a
      	// NullPointerException.
      	if (enableAggregate) 
      	{
          	aggregateButton = new OurButton("Advanced");
          	aggregateButton.addActionListener(this);
          	buttonPanel.add(aggregateButton);
          	enableZoom = new OurCheckbox("Enable Zooming");
          	// In drill-down mode the checkbox is created but not shown, so its state stays
          	// whatever extractPreprocInfo sets.
          	if (!isForDrillDown) 
          	{
              	southPanel.add(enableZoom);
          	}
      	}

      	disableLowerBound = new OurCheckbox("Disable Lower Bound");
      	disableUpperBound = new OurCheckbox("Disable Upper Bound");
	
      	disableLowerBound.addItemListener(this);
      	disableUpperBound.addItemListener(this);

      	southPanel.add(disableLowerBound);
      	southPanel.add(disableUpperBound);

      	/*
      	 * ********************Buttons
      	 */
      	buttonPanel.add(okButton);
      	buttonPanel.add(cancelButton);

      	unitChoice = new OurChoice();
      	scaleValue = new OurTextField("", 4);
      	linearChoice = new OurChoice();
      	linearChoice.add("false");
      	linearChoice.add("true");
	
      	switch (type) 
      	{
          	case 91:
              	unitChoice.add("years");
              	unitChoice.add("months");
              	unitChoice.add("weeks");
              	unitChoice.add("days");
	
              	// The grid has three base rows: the header, the lower bound and the upper bound.
              	// One row is added for Scale when this is not drill-down, and one for Linear when
              	// it is enabled. For example, with neither option there are 3 rows, and with both
              	// there are 5.
              	totalRow = 3;
              	if (!isForDrillDown) 
              	{
                  	totalRow++;
              	}
              	if (isLinearEnabled) 
              	{
                  	totalRow++;
              	}
	
              	// days
              	rangePanel.setLayout(new GridLayout(totalRow, 4, 5, 5));
              	// An empty label fills the corner cell so the column headers line up above the
              	// spin boxes.
              	rangePanel.add(new Label(null));
              	rangePanel.add(new Label("year  "));
              	rangePanel.add(new Label("month  "));
              	rangePanel.add(new Label("day  "));
	
              	spinYear1 = new SpinBox(1970, 2050, 1);
              	spinYear2 = new SpinBox(1970, 2050, 1);
              	spinMonth1 = new SpinBox(1, 12, 1);
              	spinMonth2 = new SpinBox(1, 12, 1);
	
              	spinDay1 = new SpinBox(1, 31, 1);
              	spinDay2 = new SpinBox(1, 31, 1);
              	rangePanel.add(new Label("Lower Bound: "));
              	rangePanel.add(spinYear1);
              	rangePanel.add(spinMonth1);
              	rangePanel.add(spinDay1);

              	rangePanel.add(new Label("Upper Bound: "));
              	rangePanel.add(spinYear2);
              	rangePanel.add(spinMonth2);
              	rangePanel.add(spinDay2);
              	if (!isForDrillDown) 
              	{
                  	rangePanel.add(new Label("Scale: "));
                  	rangePanel.add(scaleValue);
                  	rangePanel.add(unitChoice);
                  	// GridLayout fills cells row by row, so each row must add exactly as many
                  	// components as there are columns (4 here). Otherwise the following rows
                  	// shift.
                  	rangePanel.add(new Label(null));
              	}
              	if (isLinearEnabled) 
              	{
                  	rangePanel.add(new Label("Linear: "));
                  	rangePanel.add(linearChoice);
                  	rangePanel.add(new Label(null));
                  	rangePanel.add(new Label(null));
              	}
              	selectUnit("days");
              	break;
	
          	case 92:
              	unitChoice.add("hours");
              	unitChoice.add("minutes");
              	unitChoice.add("seconds");
              	totalRow = 3;
              	if (!isForDrillDown) 
              	{
                  	totalRow++;
              	}
              	if (isLinearEnabled) 
              	{
                  	totalRow++;
              	}

              	// hours
              	rangePanel.setLayout(new GridLayout(totalRow, 4, 5, 5));
              	rangePanel.add(new Label(null));
              	rangePanel.add(new Label("hour  "));
              	rangePanel.add(new Label("minute  "));
              	rangePanel.add(new Label("second  "));
	
              	spinHour1 = new SpinBox(0, 23, 1);
              	spinHour2 = new SpinBox(0, 23, 1);
              	spinMin1 = new SpinBox(0, 59, 1);
              	spinMin2 = new SpinBox(0, 59, 1);
              	spinSec1 = new SpinBox(0, 59, 1);
              	spinSec2 = new SpinBox(0, 59, 1);
              	rangePanel.add(new Label("Lower Bound: "));
              	rangePanel.add(spinHour1);
              	rangePanel.add(spinMin1);
              	rangePanel.add(spinSec1);

              	rangePanel.add(new Label("Upper Bound: "));
              	rangePanel.add(spinHour2);
              	rangePanel.add(spinMin2);
              	rangePanel.add(spinSec2);
              	if (!isForDrillDown) 
              	{
                  	rangePanel.add(new Label("Scale: "));
                  	rangePanel.add(scaleValue);
                  	rangePanel.add(unitChoice);
                  	rangePanel.add(new Label(null));
              	}
              	if (isLinearEnabled) 
              	{
                  	rangePanel.add(new Label("Linear: "));
                  	rangePanel.add(linearChoice);
                  	rangePanel.add(new Label(null));
                  	rangePanel.add(new Label(null));
              	}
              	selectUnit("hours");
              	break;
	
          	case 93:
              	unitChoice.add("years");
              	unitChoice.add("months");
              	unitChoice.add("weeks");
              	unitChoice.add("days");
              	unitChoice.add("hours");
              	unitChoice.add("minutes");
              	unitChoice.add("seconds");

              	totalRow = 3;
              	if (!isForDrillDown) 
              	{
                  	totalRow++;
              	}
              	if (isLinearEnabled) 
              	{
                  	totalRow++;
              	}

              	rangePanel.setLayout(new GridLayout(totalRow, 7, 5, 5));
              	rangePanel.add(new Label(null));
              	rangePanel.add(new Label("year  "));
              	rangePanel.add(new Label("month  "));
              	rangePanel.add(new Label("day  "));
              	rangePanel.add(new Label("hour  "));
              	rangePanel.add(new Label("minute  "));
              	rangePanel.add(new Label("second "));
	
              	spinYear1 = new SpinBox(1970, 2050, 1);
              	spinYear2 = new SpinBox(1970, 2050, 1);
              	spinMonth1 = new SpinBox(1, 12, 1);
              	spinMonth2 = new SpinBox(1, 12, 1);
              	spinDay1 = new SpinBox(1, 31, 1);
              	spinDay2 = new SpinBox(1, 31, 1);
              	spinHour1 = new SpinBox(0, 23, 1);
              	spinHour2 = new SpinBox(0, 23, 1);
              	spinMin1 = new SpinBox(0, 59, 1);
              	spinMin2 = new SpinBox(0, 59, 1);
              	spinSec1 = new SpinBox(0, 59, 1);
              	spinSec2 = new SpinBox(0, 59, 1);
              	rangePanel.add(new Label("Lower Bound: "));
              	rangePanel.add(spinYear1);
              	rangePanel.add(spinMonth1);
              	rangePanel.add(spinDay1);
              	rangePanel.add(spinHour1);
              	rangePanel.add(spinMin1);
              	rangePanel.add(spinSec1);

              	rangePanel.add(new Label("Upper Bound: "));
              	rangePanel.add(spinYear2);
              	rangePanel.add(spinMonth2);
              	rangePanel.add(spinDay2);
              	rangePanel.add(spinHour2);
              	rangePanel.add(spinMin2);
              	rangePanel.add(spinSec2);
	
              	if (!isForDrillDown) 
              	{
                  	rangePanel.add(new Label("Scale: "));
                  	rangePanel.add(scaleValue);
                  	rangePanel.add(unitChoice);
                  	// The combined layout has 7 columns, so the Scale and Linear rows are each
                  	// padded with four empty labels.
                  	rangePanel.add(new Label(null));
                  	rangePanel.add(new Label(null));
                  	rangePanel.add(new Label(null));
                  	rangePanel.add(new Label(null));
              	}
              	if (isLinearEnabled) 
              	{
                  	rangePanel.add(new Label("Linear: "));
                  	rangePanel.add(linearChoice);
                  	rangePanel.add(new Label(null));
                  	rangePanel.add(new Label(null));
                  	rangePanel.add(new Label(null));

                  	rangePanel.add(new Label(null));
                  	rangePanel.add(new Label(null));
              	}
              	selectUnit("days");
              	break;
      	}

      	// Upper bound defaults to the end of the selectable range
      	if (spinYear2 != null) 
      	{
          	spinYear2.setValue(2050);
      	}	
      	if (spinMonth2 != null) 
      	{
          	spinMonth2.setValue(12);
      	}
      	if (spinDay2 != null) 
      	{
          	spinDay2.setValue(31);
      	}
      	if (spinHour2 != null) 
      	{
          	spinHour2.setValue(23);
      	}	
      	if (spinMin2 != null) 
      	{
          	spinMin2.setValue(59);
      	}
      	if (spinSec2 != null) 
      	{
          	spinSec2.setValue(59);
      	}
  	}//end initializeDialog()

  	/**
   	 * This method will set the current value for a specified index to be value
   	 * 
   	 * @param index The current index which indicates whether the column
   	 *              is the lowerbound (0) or upperbound (1)
   	 * @param value The current value that must be displayed
   	 */
  	public void setYear(int index, int value) 
  	{
      	if (index == 0) 
      	{
          	spinYear1.setValue(value);
      	} 
      	else 
      	{
          	spinYear2.setValue(value);
      	}
  	}//end setYear()

  	/**
  	 * This method will set the month of the timestamp for the column 
  	 * designated by index.
   	 * 
   	 * @param index     The current index which indicates whether the 
   	 * 					column should be the lowerbound (0) or upperbound (1)
   	 * @param value     The new value for the month.
   	 */
  	public void setMonth(int index, int value) 
  	{
      	if (index == 0) 
      	{
          	spinMonth1.setValue(value);
      	} 
      	else 
      	{
          	spinMonth2.setValue(value);
      	}
  	}//end setMonth()

  	/**
  	 * This method will set the day of the timestamp for the column 
  	 * designated by index.
   	 * 
   	 * @param index      The current index which indicates whether 
   	 * 					 the column should be the lowerbound (0) or 
   	 * 					 upperbound (1)
   	 * @param value      The new day value
   	 */
  	public void setDay(int index, int value) 
  	{
      	if (index == 0) 
      	{
          	spinDay1.setValue(value);
      	} 
      	else 
      	{
          	spinDay2.setValue(value);
      	}
  	}//end setDay()

  	/**
   	 * This method will set the value for the hour of the timestamp
   	 * at the value passed in as an index
   	 * 
   	 * @param index     The current index which indicates whether the 
   	 * 					column should be the lowerbound (0) or upperbound (1)
   	 * @param value     The new Hour value
   	 */
  	public void setHour(int index, int value) 
  	{
      	if (index == 0) 
      	{
          	spinHour1.setValue(value);
      	} 
      	else 
      	{
          	spinHour2.setValue(value);
      	}
  	}//end setHour()

  	/**
 	 * This method will set the value for the minute of the timestamp object
 	 * at the value passed in as index
 	 *  
 	 * @param index     The current index which indicates whether 
 	 * 					the column should be the lowerbound (0) or upperbound (1)
 	 * @param value     The current value to set the minute with.
 	 */
  	public void setMinute(int index, int value) 
  	{
      	if (index == 0) 
      	{
          	spinMin1.setValue(value);
      	} 
      	else 
      	{
          	spinMin2.setValue(value);
      	}
  	}//end setMinute()

  	/**
  	 * This method sets the value for the second of the timestamp object 
  	 * to value given the index of the timestamp object.
   	 * 
   	 * @param index      The column index of the timestamp object 
   	 * 					that should be chosen (0) - lowerBound
   	 *                      (1) - upperBound
   	 * @param value      The value to set the spinSec object
   	 */
  	public void setSecond(int index, int value) 
  	{
      	if (index == 0) 
      	{
          	spinSec1.setValue(value);
      	} 
      	else 
      	{
          	spinSec2.setValue(value);
      	}
  	}//end setSecond()


  	/**
   	 * This method will set the current value for the specified index 
   	 * to be tsValue.
   	 * 
   	 * @param index         The current index which indicates whether the 
   	 * 						lowerbound (0 or 1) is the column being
   	 *                      examined.<br>
   	 *               		The value of index is limited to two values:
   	 *                      0 - Lower bound 
   	 *                      1 - Upper bound
   	 * @param tsValue       The value to be set
   	 */
  	public void setRangeValue(int index, Timestamp tsValue) 
  	{
      	String tsString = null;
      	switch (index) 
      	{
          	case 0:
	
              	if (categoryType == 93
                      	|| categoryType == 91) 
              	{
                  	// getYear and getMonth undo the constructor offsets, so 2024-03-15 is shown as
                  	// year 124 + 1900 and month 2 + 1. Years outside 1970 to 2050 depend on how
                  	// SpinBox handles them.
                  	spinYear1.setValue(tsValue.getYear() + 1900);
                  	spinMonth1.setValue(tsValue.getMonth() + 1);
                  	spinDay1.setValue(tsValue.getDate());
              	}	
	
              	if (categoryType == 93
                      	|| categoryType == 92) 
              	{
                  	spinHour1.setValue(tsValue.getHours());
                  	spinMin1.setValue(tsValue.getMinutes());
                  	spinSec1.setValue(tsValue.getSeconds());
              	}
              	break;
	
          	case 1:
              	if (categoryType == 93
                      	|| categoryType == 91) 
              	{
                  	spinYear2.setValue(tsValue.getYear() + 1900);
                  	spinMonth2.setValue(tsValue.getMonth() + 1);
                  	spinDay2.setValue(tsValue.getDate());
              	}
              	if (categoryType == 93
                      	|| categoryType == 92) 
              	{
                  	spinHour2.setValue(tsValue.getHours());
                  	spinMin2.setValue(tsValue.getMinutes());
                  	spinSec2.setValue(tsValue.getSeconds());
              	}
              	break;
          	// An index other than 0 or 1 is ignored.
          	default:
      	}
  	}//end setRangeValue()


  	/**
   	 * This method will set the interval text field to be equal to value
   	 * 
   	 * @param value The string value to set the interval to.
   	 */
  	public void setScaleValue(String value) 
  	{
      	scaleValue.setText(value);
  	}//end setScaleValue()


  	/**
  	 * This method creates and returns a timestamp object that is related 
   	 * by the string value to an object within the chart's array of column data
  	 * 
   	 * @param chart     The graph whose data the caller desires to 
   	 * 					manipulate.
   	 * @param value     The value to find the column of data to be 
   	 * 					compared with
   	 * @return ts       A graph object that is equivalent to a column of data
   	 */
  	public Timestamp getTimestamp(Chart chart, String value) 
  	{
      	Timestamp ts = null;
      	// Each non-null field name is matched by its toString text and then cast to Date. A name
      	// that matches but is not a Date throws ClassCastException. When several names match, the
      	// last one wins, and when none match the result is null.
      	ColData coldata = chart.colData[chart.getCategoryIndex()];
      	Object[] fName = coldata.getFieldName();

      	for (int i = 0; i < fName.length; i++) 
      	{
          	if (fName[i] != null) 
          	{
              	if (value.equals(fName[i].toString())) 
              	{
                  	ts = new Timestamp(((Date) fName[i]).getTime());
              	}
          	}
      	}
      	return ts;

  	}//end getTimestamp()


  	/**
   	 * This method will extract the preprocessing information from the current
   	 * values of chart
   	 * 
   	 * @param chart     The current chart that must be processed
   	 */
  	public void extractPreprocInfo(Chart chart) 
  	{
      	PreprocInfo tsInfo = chart.getPreprocInfo();
      	chart.getCategoryType();
      	ColData coldata = chart.colData[chart.getCategoryIndex()];
      	Object[] fName = coldata.getFieldName();

      	long lowerBound = 0;
      	long upperBound = 0;

      	// Scanning for the earliest and latest Date is done only when a stored bound is missing.
      	// Bounds that are not found stay 0, so the missing bound is shown as the epoch.
      	if (fName != null && (tsInfo.lBound == null || tsInfo.uBound == null)) 
      	{
          	Date min = null;
          	Date max = null;
          	for (int i = 0; i < fName.length; i++) 
          	{
              	if (fName[i] != null && fName[i] instanceof Date) 
              	{
                  	if (min == null || min.after((Date) fName[i])) 
                  	{
                      	min = (Date) fName[i];
                  	}
                  	if (max == null || max.before((Date) fName[i])) 
                  	{
                      	max = (Date) fName[i];
                  	}
              	}
          	}
          	String lowerVal = null;
          	String upperVal = null;
          	if (min != null) 
          	{
              	// max cannot be null here, because it is set in the same iteration that first sets
              	// min.
              	lowerVal = min.toString();
              	upperVal = max.toString();
          	}
          	for (int i = 0; i < fName.length; i++) 
          	{
              	if (fName[i] != null && !fName[i].equals("") && fName[i] instanceof Date) 
              	{
                  	if (lowerVal != null && lowerVal.equals(fName[i].toString())) 
                  	{
                      	lowerBound = ((Date) fName[i]).getTime();
                  	}
                  	if (upperVal != null && upperVal.equals(fName[i].toString())) 
                  	{
                      	upperBound = ((Date) fName[i]).getTime();
                  	}
              	}
          	}
      	}
      
      	if (tsInfo.lBound != null) 
      	{
          	setRangeValue(0, (Timestamp) tsInfo.lBound);
      	} 
      	else 
      	{
          	// lowerBound may be 0, the epoch, when no Date field is found, and it is then checked
          	// as disabled further down.
          	setRangeValue(0, new Timestamp(lowerBound));
      	}
      	if (tsInfo.uBound != null) 
      	{
          	setRangeValue(1, (Timestamp) tsInfo.uBound);
      	} 
      	else 
      	{
          	setRangeValue(1, new Timestamp(upperBound));
      	}

      	// A negative unit means no unit was chosen, and the stored upper unit is used instead.
      	if (tsInfo.unit >= 0) 
      	{
          	setScaleUnit(tsInfo.unit);
      	} 
      	else 
      	{
          	setScaleUnit(tsInfo.uUnit);
      	}
	
      	if (tsInfo.intervalNum.intValue() != 0) 
      	{
          	scaleValue.setText(tsInfo.intervalNum.toString());
      	} 
      	else 
      	{
          	scaleValue.setText(Integer.toString(tsInfo.uInterval));
      	}

      	setLinearScale(tsInfo.isLinear);

      	if (enableAggregate) 
      	{
          	enableZoom.setState(chart.isTimeChart());
      	}

      	// A missing stored bound is shown as disabled, so the placeholder value set above is not
      	// used by fillPreprocInfo.
      	if (tsInfo.lBound == null) 
      	{
          	disableLowerBound.setState(true);
          	disableBound(0, true);
      	}

      	if (tsInfo.uBound == null) 
      	{
          	disableUpperBound.setState(true);
          	disableBound(1, true);
      	}
  	}//end extractPreprocInfo()

  	/**
   	 * This method will determine whether the zoom should be canceled
   	 * given canceled as the comparison value
   	 * 
   	 * @param cZoom boolean value to determine if the zoom should be canceled
   	 */
  	public void cancelZoom(boolean cZoom) 
  	{
      	undoZoom = cZoom;
  	}//end cancelZoom()

  	/**
   	 * This method is used to set the parameters for later data processing.
   	 *</p><p> 
   	 * The values set in this method are used once preprocessing of the 
   	 * data is necessary (ie. Aggregation, sorting, etc.).
   	 * 
   	 * @param chart     The current graph object whose information will
   	 * 					be used to determine if preprocessing is necessary
   	 * 
   	 */

  	public void fillPreprocInfo(Chart chart) 
  	{
      	fillPreprocInfo(chart, false);
  	}//end fillPreprocInfo()

  	/**
   	 * This method is used to set the parameters for later data processing.
   	 *</p><p> 
   	 * The values set in this method are used once preprocessing of the
   	 * data is necessary (ie. Aggregation, sorting, etc.). 
   	 * 
   	 * @param chart                 The current graph containing the 
   	 * 								preprocInfo that must be filled
   	 * @param performDynamicZooming boolean value to indicate whether 
   	 * dynamic zooming should be performed on the chart.
   	 * 
   	 * @see ChartViewer
   	 */

  	public void fillPreprocInfo(Chart chart, boolean performDynamicZooming) 
  	{
      	PreprocInfo tsInfo = chart.getPreprocInfo();
      	// This local value shadows the categoryType field and is read from the chart, not from the
      	// type given to the constructor.
      	int categoryType = chart.getCategoryType();

      	if (!enableAggregate) 
      	{
          	if (!undoZoom) 
          	{
              	chart.setTimeChart(true);
          	} 
          	else 
          	{
              	chart.setTimeChart(false);
          	}
      	} 
      	else 
      	{
          	if (enableZoom.getState()) 
          	{
              	chart.setTimeChart(true);
          	} 
          	else 
          	{
              	chart.setTimeChart(false);
              	chart.clearPreprocInfo();
          	}

      	}
      	// The stored column indexes are one-based: chart index 0 is stored as 1. A secondary index
      	// of -1 means no secondary column, and the earlier value is left in place.
      	tsInfo.aggrColIndex[0] = chart.getPrimaryIndex() + 1;
      	if (chart.getSecondaryIndex() != -1) 
      	{
          	tsInfo.aggrColIndex[1] = chart.getSecondaryIndex() + 1;
      	}
	
      	if (chart.getSeriesIndex() >= 0) 
      	{
          	tsInfo.groupColIndex[0] = chart.getSeriesIndex() + 1;
      	}
      	if (chart.getSumByIndex() >= 0) 
      	{
          	tsInfo.groupColIndex[1] = chart.getSumByIndex() + 1;
      	}

      	tsInfo.selectColIndex = chart.getCategoryIndex() + 1;

      	if (disableLowerBound.getState()) 
      	{
          	tsInfo.lBound = null;
      	} 
      	else 
      	{
          	tsInfo.lBound = getRangeValue(0);
      	}

      	if (disableUpperBound.getState()) 
      	{
          	tsInfo.uBound = null;
      	} 
      	else 
      	{
          	tsInfo.uBound = getRangeValue(1);
      	}

      	if (!isForDrillDown) 
      	{
          	// parseInt throws NumberFormatException on empty or non-numeric text, so isValidScale
          	// is expected to run first and reject such input. When zooming is switched off the
          	// scale text is ignored, as in isValidScale, and is not parsed.
          	if (!enableAggregate || enableZoom.getState()) 
          	{
              	tsInfo.intervalNum = Integer.parseInt(getScaleValue());
          	}
          	tsInfo.unit = getScaleUnit();
	
          	/*
           	 * Dynamic zooming uses a single interval of the selected unit
           	 */
          	if (performDynamicZooming) 
          	{
              	tsInfo.intervalNum = 1;
              	tsInfo.lInterval = 1;
              	tsInfo.uInterval = 1;
              	tsInfo.unit = getScaleUnit();
          	}
      	} 
      	else 
      	{
          	tsInfo.intervalNum = 1;
          	tsInfo.lInterval = 1;
          	tsInfo.uInterval = 1;
          	// In drill-down mode the scale is fixed at one day for type 91 and one second for any
          	// other type, the smallest unit each offers.
          	if (categoryType == 91) 
          	{
              	tsInfo.unit = 3;
              	tsInfo.lUnit = 3;
              	tsInfo.uUnit = 3;
          	} 
          	else 
          	{
              	tsInfo.unit = 0;
              	tsInfo.lUnit = 0;
              	tsInfo.uUnit = 0;
          	}
      	}
      	tsInfo.bRounded = true;

      	tsInfo.isLinear = isLinearScale();

      	if (enableAggregate) 
      	{
          	if (!enableZoom.getState()) 
          	{
              	chart.clearPreprocInfo();
          	}
      	}
      	// Undoing a zoom without aggregation removes the bounds and flags set above, so only the
      	// column indexes and intervals remain.
      	if (!enableAggregate && undoZoom) 
      	{
          	tsInfo.lBound = null;
          	tsInfo.uBound = null;
          	tsInfo.isLinear = false;
          	tsInfo.bRounded = false;
      	}
  	}//end fillPreprocInfo()

  	/**
	 * Returns <code>true</code> if the scale value selected by the user 
   	 * is valid, otherwise <code>false</code>.
	 * 
	 * @param chart The current chart that will be processed
	 * @return <code>true</code>  if the scale value is valid
	 *         <code>false</code> if the scale value is not valid
	 */
  	public boolean isValidScale(Chart chart) 
  	{
      	PreprocInfo tsInfo = chart.getPreprocInfo();
      	if (enableAggregate) 
      	{
          	// When zooming is switched off the scale text is ignored, so any value, even
          	// non-numeric, is accepted.
          	if (!enableZoom.getState()) 
          	{
              	return true;
          	}
      	}

      	long scaleVal;
      	try 
      	{
          	// Both a non-numeric scale and a failure in the conversion count as an invalid scale,
          	// not an exception for the caller. The accepted range comes from the stored lower and
          	// upper interval and unit, and both limits are inclusive.
          	scaleVal = DateTime.getTotalSeconds(Integer.parseInt(getScaleValue()), getScaleUnit());
      	} catch (Exception ex) 
      	{
          	return false;
      	}
      	long minVal = DateTime.getTotalSeconds(tsInfo.lInterval, tsInfo.lUnit);
      	long maxVal = DateTime.getTotalSeconds(tsInfo.uInterval, tsInfo.uUnit);

      	if (scaleVal >= minVal && scaleVal <= maxVal) 
      	{
          	return true;
      	} 
      	else 
      	{
          	return false;
      	}
  	}//end isValidScale()

  	/**
  	 * A unit outside 0 to 6 returns only the number. Values of 1 or less take the singular word,
  	 * so 0 gives "0  second ".
  	 */
  	public String getStringScale(int value, int unit) 
  	{
      	String output = null;
      	output = Integer.toString(value);
      	switch (unit) 
      	{
          	case 0:
              	if (value > 1) 
              	{
                  	output += "  seconds ";
              	} 
              	else 
              	{
                  	output += "  second ";
              	}
              	break;
          	case 1:
              	if (value > 1) 
              	{
                  	output += "  minutes ";
              	} 
              	else 
              	{
                  	output += "  minute ";
              	}
              	break;
          	case 2:
              	if (value > 1) 
              	{
                  	output += "  hours ";
              	} 
              	else 
              	{
                  	output += "  hour ";
              	}
              	break;
          	case 3:
              	if (value > 1) 
              	{
                  	output += "  days ";
              	} 
              	else 
              	{
                  	output += "  day ";
              	}
              	break;
          	case 4:
              	if (value > 1) 
              	{
                  	output += "  weeks ";
              	} 
              	else 
              	{
                  	output += "  week ";
              	}
              	break;
          	case 5:
              	if (value > 1) 
              	{
                  	output += "  months ";
              	} 
              	else 
              	{
                  	output += "  month ";
              	}
              	break;
          	case 6:
              	if (value > 1) 
              	{
                  	output += "  years ";
              	} 
              	else 
              	{
                  	output += "  year ";
              	}
              	break;
          	default:
              	break;
      	}
      	return output;
  	}//end getStringScale()

  	/**
  	 * This method will add to the item listeners the parameterized listener l
   	 * 
   	 * @param l     The new listener to add to the list
   	 */
  	public synchronized void addItemListener(ItemListener l) 
  	{
      	// The listener is added only to enableZoom, which is null unless aggregation was enabled.
      	enableZoom.addItemListener(l);   
  	}//end addItemListener()

  	/**
  	 * This method will select the unit passed in as target
   	 * 
   	 * @param target    The unit to be selected.
   	 */
  	private void selectUnit(String target) 
  	{
      	int count = unitChoice.getItemCount();
      	for (int i = 0; i < count; i++) 
      	{
          	if (unitChoice.getItem(i).equals(target)) 
          	{
              	unitChoice.select(i);
              	break;
          	}
      	}
  	}//end selectUnit()

  	/**
   	 * This method will determine whether the range is between the two time
   	 * values selected
   	 * 
   	 * @return true if the range is valid
   	 */

  	public boolean isValidRange() 
  	{
      	if (!disableLowerBound.getState() && !disableUpperBound.getState()) 
      	{
          	Timestamp start = getRangeValue(0);
          	Timestamp end = getRangeValue(1);
          	// This check matches checkBounds, with equal bounds allowed. It only applies when both
          	// bounds are enabled.
          	if (start.after(end)) 
          	{
              	return false;
          	}
      	}
      	return true;
  	}//end isValidRange()
}
