package sellerio.chartviewer.swing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Timestamp;
import java.util.Date;

import javax.swing.JLabel;

import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.PreprocInfo;
import sellerio.util.internal.DateTime;

/**
 * The ZoomOptions is the Zoom Options dialog that allows the user to configure options used by
 * ChartViewer to perform simple dynamic zoom.  These options allow adjusting the bounds of the data
 * set as well as the level of aggregation performed.  If enableAggregate is not enabled in the constructor,
 * the advanced button is omitted, and the Enable Zoom checkbox is omitted.  If isForDrillDown is true,
 * the Scale option is not used.  If isLinearEnabled is false, then the Linear option is not
 * enabled in the Zoom Options dialog.
 */
public class ZoomOptions extends PanelAction implements ItemListener {

    // Support for spinning controls
    private SpinBox  spinYear1 = null;
    private SpinBox  spinYear2 = null;
    private SpinBox  spinMonth1 = null;
    private SpinBox  spinMonth2 = null;
    private SpinBox  spinDay1 = null;
    private SpinBox  spinDay2 = null;
    private SpinBox  spinHour1 = null;
    private SpinBox  spinHour2 = null;
    private SpinBox  spinMin1 = null;
    private SpinBox  spinMin2 = null;
    private SpinBox  spinSec1 = null;
    private SpinBox  spinSec2 = null;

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
    /**
     * Constructs a ZoomOptions object.
     *@param message a String containing the message to show in the new ZoomOptions.
     *@param type an int containing the type of the ZoomOptions.
     *@param enableAggregate a boolean specifying if aggregation triggered from the ZoomOptions can be performed.
     */
    public ZoomOptions(String message, int type, boolean enableAggregate) {
        this(message, type, enableAggregate, false);
    }

    /**
     * Constructs a ZoomOptions object.
     *@param message a String containing the message to show in the new ZoomOptions.
     *@param type an int containing the type of the ZoomOptions.
     *@param enableAggregate a boolean specifying if aggregation triggered from the ZoomOptions can be performed.
     *@param isForDrillDown a boolean specifying if this ZoomOptions is enabled for drill down.
     */
    public ZoomOptions(String message, int type, boolean enableAggregate, boolean isForDrillDown) {
        this(message, type, enableAggregate, isForDrillDown, true);
    }

    /**
     * Constructs a ZoomOptions object.
     *@param message a String containing the message to show in the new ZoomOptions.
     *@param type an int containing the type of the ZoomOptions.
     *@param enableAggregate a boolean specifying if aggregation triggered from the ZoomOptions can be performed.
     *@param isForDrillDown a boolean specifying if this ZoomOptions is enabled for drill down.
     *@param isLinearEnabled a boolean specifying if the option Linear is visible for ZoomOptions.
     */
    public ZoomOptions(String message, int type, boolean enableAggregate, boolean isForDrillDown, boolean isLinearEnabled) {
        rangePanel = new OurPanel();
        buttonPanel = new OurPanel();
        labelPanel = new OurPanel();
        southPanel = new OurPanel();

        categoryType = type;
        this.enableAggregate = enableAggregate;
        this.isForDrillDown = isForDrillDown;
        this.isLinearEnabled = isLinearEnabled;
        OurPanel centerPanel = new OurPanel();
        centerPanel.setLayout(new BorderLayout());
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        southPanel.setLayout(new FlowLayout());

        initializeDialog(type);
 		centerPanel.add("Center", rangePanel);
        centerPanel.add("South", southPanel);
         setLayout(new BorderLayout());
        add("Center", centerPanel);
        add("South", buttonPanel);
    }

    /**
     * Get the category type of the Timestamp dimension.
     *@return an int containing the category type this dialog was built for.
     */
    public int getCategoryType() {
        return categoryType;
    }

    /**
     * Determine if the upper bound supplied for the Timestamp dimension is greater than the lower bound.
     *@return a boolean indicating if the upper bound is greater than the lower bound.
     */
    public boolean checkBounds() {
        if(disableLowerBound.getState() || disableUpperBound.getState()) {
            return true;
        }
        else {
            // Both values are non-null only for category types 91, 92 and 93. For any other type
            // this throws NullPointerException unless a bound is disabled.
            Timestamp lowerTime = getRangeValue(0);
            Timestamp upperTime = getRangeValue(1);
            long lTime = lowerTime.getTime();
            long uTime = upperTime.getTime();
            if(lTime <= uTime) {
				return true;
            }
            else {
				return false;
            }
        }
    }

    /**
     * Get a value corresponding to the dimension that the ZoomOptions dialog applies to.
     *@param index an int specifying the bound to read.  If the index is 0, read the lower
     bound.  If the index is anything other than 0, read the upper bound.
     *@return a Timestamp built from the dialog values, or null if the category type is not a date or time type.
     */
    public Timestamp getRangeValue(int index) {

        Timestamp tsValue = null;
        // 91 = date, 92 = time, 93 = timestamp
        if(categoryType == 93 || categoryType == 92 || categoryType == 91) {

            switch (categoryType) {
                case 91:
                    if(index == 0) {
                        // Timestamp's deprecated field constructor takes the year offset from 1900
                        // and a 0-based month. For example, spinner year 2020 and month 3 become
                        // 120 and 2, which is March 2020. Day values are passed through unchanged,
                        // so day 31 in a 30-day month rolls over into the next month.
                        tsValue = new Timestamp(spinYear1.getValue()-1900, spinMonth1.getValue() -1, spinDay1.getValue(), 0, 0, 0, 0);
                    }
                    else {
                        tsValue = new Timestamp(spinYear2.getValue()-1900, spinMonth2.getValue() -1, spinDay2.getValue(), 0, 0, 0, 0);
                    }
                    break;

                case 92:
                    if(index == 0) {
                        // Time-only bounds are pinned to Jan 1 1970 (year 70, month 0, day 1), so
                        // two time values compare only by their hour, minute and second.
                        tsValue = new Timestamp(70, 0, 1, spinHour1.getValue(),
                                                spinMin1.getValue(), spinSec1.getValue(), 0);
                    }
                    else {
                        tsValue = new Timestamp(70, 0, 1, spinHour2.getValue(),
                                                spinMin2.getValue(), spinSec2.getValue(), 0);
                    }
                    break;

                case 93:
                    if(index == 0) {
                        tsValue = new Timestamp(spinYear1.getValue()-1900, spinMonth1.getValue() -1, spinDay1.getValue(),
                                                spinHour1.getValue(), spinMin1.getValue(), spinSec1.getValue(), 0);
                    }
                    else {
                        tsValue = new Timestamp(spinYear2.getValue()-1900, spinMonth2.getValue() -1, spinDay2.getValue(),  // Subtract 1900 from year
                                                spinHour2.getValue(), spinMin2.getValue(), spinSec2.getValue(), 0);
                    }
                    break;

                default:
                    System.out.println("Category Type: " + categoryType + " not yet supported");
                    break;
            }

            return tsValue;
        }

        else {
            return null;
        }

    }

    /**
     * Reset the upper and lower time stamp range values, making the range as large as it can be.
     */
    public void resetRangeValues() {
        // Jan 1 1970 and Dec 31 2050 23:59:59 match the outer limits of the year spinners (1970 to
        // 2050), so the reset covers the whole range the dialog can show.
        Timestamp ts1 = new Timestamp(70, 0, 1, 0, 0, 0,0); // Jan 1 0:00 1970
        Timestamp ts2 = new Timestamp(150, 11, 31, 23, 59, 59,0); // Dec 31 23:59:59 2050 with nanos = 0
        setRangeValue(0, ts1);
        setRangeValue(1, ts2);
    }
    /**
     * Get the scale applied to the Timestamp data range by the ZoomOptions dialog.
     *@return a String containing the scale of the zoom range.
     */
    public String getScaleValue() {
        return scaleValue.getText();
    }

    /**
    * Get the scale unit for the value supplied for the Timestamp dimension range.
    *@return an int containing the value representing the scale unit of the zoom range.
    */
    public int getScaleUnit() {
        String unitValue = unitChoice.getSelectedItem().toString();
        // The returned codes must stay in step with setScaleUnit, fillPreprocInfo and
        // getStringScale: 0 is seconds, 1 minutes, 2 hours, 3 days, 4 weeks, 5 months, 6 years.
        // Any unrecognised label maps to 7.
        if(unitValue.equalsIgnoreCase("years"))
            return 6;
        else if(unitValue.equalsIgnoreCase("months"))
            return 5;
        else if(unitValue.equalsIgnoreCase("weeks"))
            return 4;
        else if(unitValue.equalsIgnoreCase("days"))
            return 3;
        else if(unitValue.equalsIgnoreCase("hours"))
            return 2;
        else if(unitValue.equalsIgnoreCase("minutes"))
            return 1;
        else if(unitValue.equalsIgnoreCase("seconds"))
            return 0;
       	else
            return 7;

    }
    /**
     * Set the Timestamp scale displayed in the ZoomOptions dialog.
     *@param unit an int containing the value representing the chosen scale unit.
     */
    public void setScaleUnit(int unit) {
        String target = null;
        // An unknown unit leaves target null. The loop below then matches no item and keeps the
        // current selection.
        switch(unit) {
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
        }
        int count = unitChoice.getItemCount();
        for(int i=0; i<count; i++) {
            if(unitChoice.getItem(i).equals(target)) {
                unitChoice.select(i);
                break;
            }
        }
    }

    /**
     * Disable or enable the Timestamp range bound at index.
     *@param index an int containing the index of the range bound in the category axis.
     *@param disable a boolean value indicating if the range bound should be disabled.
     */
     public void disableBound(int index, boolean disable) {
        switch(categoryType) {
            // Timestamp (93) deliberately falls through into the date case and then, past the
            // check below, into the time case. This way it toggles all six spinners, while date
            // (91) stops after the date spinners.
            case 93:

            case 91:
                if(index ==0) {
                    spinYear1.setEnabled(!disable);
                    spinMonth1.setEnabled(!disable);
                    spinDay1.setEnabled(!disable);
                }
                else {
                    spinYear2.setEnabled(!disable);
                    spinMonth2.setEnabled(!disable);
                    spinDay2.setEnabled(!disable);
                }
                // Only date types stop here. Timestamp (93) continues into the time spinners
                // below.
                if(categoryType == 91) {
                    break;
                }
            case 92:
                if(index == 0) {
                    spinHour1.setEnabled(!disable);
                    spinMin1.setEnabled(!disable);
                    spinSec1.setEnabled(!disable);
                }
                else {
                    spinHour2.setEnabled(!disable);
                    spinMin2.setEnabled(!disable);
                    spinSec2.setEnabled(!disable);
               }
                break;
        }
    }

    /**
     * Get whether the Linear scale is chosen.
     *@return a boolean value indicating if the Linear scale is chosen.
     */
    public boolean isLinearScale() {
        // The choice holds only the literal strings "false" and "true", so the selected text is
        // compared rather than an index.
        String linearValue = linearChoice.getSelectedItem().toString();
        if(linearValue.equalsIgnoreCase("true"))
            return true;
        else
            return false;
    }

    /**
     * Set whether the Timestamp dimension is displayed linear scale.
     *@param linearValue a boolean value indicating whether the linear scale is chosen.
     */
    public void setLinearScale(boolean linearValue) {
        // This relies on the order the items were added in initializeDialog: index 0 is "false"
        // and index 1 is "true".
        if(linearValue)
            linearChoice.select(1);
        else
            linearChoice.select(0);
    }

    /**
     * Handles action events triggered by this ZoomOptions object.
     *@param e an action event from this ZoomOptions object.
     */
    public void actionPerformed(ActionEvent e) {
        Object target = e.getSource();
        if (target instanceof OurButton) {
           // Any button event (OK, Cancel or Advanced) is passed on with the same code 1.
           // Listeners tell the buttons apart by their source.
           fireEvent((OurButton)target, 1);
        }
    }

    /**
     * Handles item events on this ZoomOptions object.
     *@param e an item event from this ZoomOptions object.
     */
    public void itemStateChanged(ItemEvent e) {
        Object target = e.getSource();
        if(target == disableLowerBound) {
            if(disableLowerBound.getState()) {
                disableBound(0, true);
                // The empty branches below have no effect. Each checkbox toggles only its own
                // bound's spinners.
                if(disableUpperBound.getState()) {
                }
            }
            else {
                disableBound(0, false);
            }
        }
        if(target == disableUpperBound) {
            if(disableUpperBound.getState()) {
                disableBound(1, true);
                if(disableLowerBound.getState()) {
                }
            }
            else {
                disableBound(1, false);
            }
        }
    }

    private void initializeDialog(int type) {
        okButton = new OurButton("OK");
		okButton.addActionListener(this);
        cancelButton = new OurButton("Cancel");
		cancelButton.addActionListener(this);
        if(enableAggregate) {
            aggregateButton = new OurButton("Advanced");
		    aggregateButton.addActionListener(this);
            buttonPanel.add(aggregateButton);
            // enableZoom is created only when aggregation is enabled. Every other use of it is
            // guarded by enableAggregate, except addItemListener.
            enableZoom = new OurCheckbox("Enable Zooming");
            // The Enable Zooming checkbox is created but never shown in drill-down mode, though
            // its state is still read.
            if(!isForDrillDown)
                southPanel.add(enableZoom);
        }

        disableLowerBound = new OurCheckbox("Disable Lower Bound");
        disableUpperBound = new OurCheckbox("Disable Upper Bound");
        disableLowerBound.addItemListener(this);
        disableUpperBound.addItemListener(this);

        southPanel.add(disableLowerBound);
        southPanel.add(disableUpperBound);

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        unitChoice = new OurChoice();
        scaleValue = new OurTextField("", 4);
        linearChoice = new OurChoice();
        linearChoice.add("false");
        linearChoice.add("true");

        switch (type) {

            case 91: // date
                unitChoice.add("years");
                unitChoice.add("months");
                unitChoice.add("weeks");
                unitChoice.add("days");
                // Rows are the header, the lower bound and the upper bound, plus the optional
                // Scale and Linear rows. This count must match the number of rows actually added
                // below, or GridLayout will reflow the cells. For example, a non-drilldown dialog
                // with Linear enabled has 5 rows of 4 cells.
                int totalRow = 3;
                if(!isForDrillDown) totalRow++;
                if(this.isLinearEnabled) totalRow++;
                rangePanel.setLayout(new GridLayout(totalRow, 4, 5, 5));

                // The empty label fills the corner cell above the "Lower Bound:" and "Upper
                // Bound:" labels in the first column.
                rangePanel.add(new JLabel(""));
                rangePanel.add(new JLabel("year  "));
                rangePanel.add(new JLabel("month  "));
                rangePanel.add(new JLabel("day  "));

                spinYear1 = new SpinBox(1970, 2050, 1);
                spinYear2 = new SpinBox(1970, 2050, 1);
                spinMonth1 = new SpinBox(1, 12, 1);
                spinMonth2 = new SpinBox(1, 12, 1);
                spinDay1 = new SpinBox(1, 31, 1);
                spinDay2 = new SpinBox(1, 31, 1);

                rangePanel.add(new JLabel("Lower Bound: "));
                rangePanel.add(spinYear1);
                rangePanel.add(spinMonth1);
                rangePanel.add(spinDay1);

                rangePanel.add(new JLabel("Upper Bound: "));
                rangePanel.add(spinYear2);
                rangePanel.add(spinMonth2);
                rangePanel.add(spinDay2);


                if(!isForDrillDown) {
                    rangePanel.add(new JLabel("Scale: "));
                    rangePanel.add(scaleValue);
                    rangePanel.add(unitChoice);
                    // The Scale row is padded with empty labels so it fills exactly 4 grid cells.
                    rangePanel.add(new JLabel(""));

                }
                if(this.isLinearEnabled) {
                    rangePanel.add(new JLabel("Linear: "));
                    rangePanel.add(linearChoice);
                    rangePanel.add(new JLabel(""));
                    rangePanel.add(new JLabel(""));
                }

                selectUnit("days");  // Select the default unit
                break;


            case 92: // time
                unitChoice.add("hours");
                unitChoice.add("minutes");
                unitChoice.add("seconds");

                totalRow = 3;
                if(!isForDrillDown) totalRow++;
                if(this.isLinearEnabled) totalRow++;
                rangePanel.setLayout(new GridLayout(totalRow, 4, 5, 5));
                rangePanel.add(new JLabel(""));

                rangePanel.add(new JLabel("hour  "));
                rangePanel.add(new JLabel("minute  "));
                rangePanel.add(new JLabel("second  "));

                spinHour1 = new SpinBox(0, 23, 1);
                spinHour2 = new SpinBox(0, 23, 1);
                spinMin1 = new SpinBox(0, 59, 1);
                spinMin2 = new SpinBox(0, 59, 1);
                spinSec1 = new SpinBox(0, 59, 1);
                spinSec2 = new SpinBox(0, 59, 1);

                rangePanel.add(new JLabel("Lower Bound: "));
                rangePanel.add(spinHour1);
                rangePanel.add(spinMin1);
                rangePanel.add(spinSec1);

                rangePanel.add(new JLabel("Upper Bound: "));
                rangePanel.add(spinHour2);
                rangePanel.add(spinMin2);
                rangePanel.add(spinSec2);

                if(!isForDrillDown) {
                    rangePanel.add(new JLabel("Scale: " ));
                    rangePanel.add(scaleValue);
                    rangePanel.add(unitChoice);
                    rangePanel.add(new JLabel(""));
                }
                if(this.isLinearEnabled) {
                    rangePanel.add(new JLabel("Linear: " ));
                    rangePanel.add(linearChoice);
                    rangePanel.add(new JLabel(""));
                    rangePanel.add(new JLabel(""));
                }
                selectUnit("hours"); // Select the default unit

                break;

            case 93: // timestamp
                unitChoice.add("years");
                unitChoice.add("months");
                unitChoice.add("weeks");
                unitChoice.add("days");
                unitChoice.add("hours");
                unitChoice.add("minutes");
                unitChoice.add("seconds");

                totalRow = 3;
                if(!isForDrillDown) totalRow++;
                if(this.isLinearEnabled) totalRow++;
                rangePanel.setLayout(new GridLayout(totalRow, 7, 5, 5));
                rangePanel.add(new JLabel(""));

                rangePanel.add(new JLabel("year  "));
                rangePanel.add(new JLabel("month  "));
                rangePanel.add(new JLabel("day  "));
                rangePanel.add(new JLabel("hour  "));
                rangePanel.add(new JLabel("minute  "));
                rangePanel.add(new JLabel("second "));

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

                rangePanel.add(new JLabel("Lower Bound: "));
                rangePanel.add(spinYear1);
                rangePanel.add(spinMonth1);
                rangePanel.add(spinDay1);
                rangePanel.add(spinHour1);
                rangePanel.add(spinMin1);
                rangePanel.add(spinSec1);

                rangePanel.add(new JLabel("Upper Bound: "));
                rangePanel.add(spinYear2);
                rangePanel.add(spinMonth2);
                rangePanel.add(spinDay2);
                rangePanel.add(spinHour2);
                rangePanel.add(spinMin2);
                rangePanel.add(spinSec2);

                if(!isForDrillDown) {
                    rangePanel.add(new JLabel("Scale: "));
                    rangePanel.add(scaleValue);
                    rangePanel.add(unitChoice);
                    rangePanel.add(new JLabel(""));
                    // The timestamp grid has 7 columns, so the Scale row needs four padding labels
                    // after its three real cells.
                    rangePanel.add(new JLabel(""));
                    rangePanel.add(new JLabel(""));
                    rangePanel.add(new JLabel(""));
                }
                if(this.isLinearEnabled) {
                    rangePanel.add(new JLabel("Linear: "));
                    rangePanel.add(linearChoice);
                    rangePanel.add(new JLabel(""));
                    rangePanel.add(new JLabel(""));
                    rangePanel.add(new JLabel(""));
                    rangePanel.add(new JLabel(""));
                    rangePanel.add(new JLabel(""));
                }

                selectUnit("days");  // Select the default unit

                break;
        }
   		// The upper-bound spinners start at their maximum so the initial range spans everything.
   		// The null checks are needed because each category type creates only some of the spinners.
   		if (spinYear2 != null) spinYear2.setValue(2050);
		if (spinMonth2 != null) spinMonth2.setValue(12);
		if (spinDay2 != null) spinDay2.setValue(31);
		if (spinHour2 != null) spinHour2.setValue(23);
		if (spinMin2 != null) spinMin2.setValue(59);
		if (spinSec2 != null) spinSec2.setValue(59);
    }

    /**
     * Set the year value chosen for the index specified.
     *@param index an int containing the index of the range bound in the category axis.
     *@param value an int containing the year value for the Timestamp dimension.
     */
    public void setYear(int index, int value) {
        if(index ==0)
            spinYear1.setValue(value);
        else
            spinYear2.setValue(value);
    }

    /**
     * Set the month value chosen for the index specified.
     *@param index an int containing the index of the range bound in the category axis.
     *@param value an int corresponding to the month value for the Timestamp dimension 1 = January, 12 = December.
     */
     public void setMonth(int index, int value) {
         if(index ==0)
            spinMonth1.setValue(value);
         else
            spinMonth2.setValue(value);
     }

    /**
     * Set the day value chosen for the index specified.
     *@param index an int containing the index of the range bound in the category axis.
     *@param value an int corresponding to the day of the month for the Timestamp dimension.
     */
     public void setDay(int index, int value) {
         if(index ==0)
            spinDay1.setValue(value);
         else
            spinDay2.setValue(value);
     }

    /**
     * Set the hour value chosen for the index specified.
     *@param index an int containing the index of the range bound in the category axis.
     *@param value an int containing the hour value to supply for the range value specified.
     */
    public void setHour(int index, int value) {
        if(index ==0)
            spinHour1.setValue(value);
        else
            spinHour2.setValue(value);
    }

    /**
     * Set the minute for the bound indicated for the Timestamp dimension.
     *@param index an int containing the 0 based bound number of the minute value to set
     *@param value an int representing the number of minutes for the bound indicated
     */
    public void setMinute(int index, int value) {
        if(index ==0)
            spinMin1.setValue(value);
        else
            spinMin2.setValue(value);
    }

    /**
     * Set the second for the bound indicated for the Timestamp dimension.
     *@param index an int containing the 0 based bound number of the second value to set
     *@param value an int representing the number of seconds for the bound indicated
     */
    public void setSecond(int index, int value) {
        if(index ==0)
            spinSec1.setValue(value);
        else
            spinSec2.setValue(value);
    }

    /**
     * Set the interval range values displayed in the ZoomOptions dialog.
     *@param index an int containing the index of the upper or lower range Timestamp value to set.
     *@param tsValue a Timestamp containing the new range Timestamp value in the zoom range.
    */
    public void setRangeValue(int index, Timestamp tsValue) {
        String tsString = null;
        switch (index) {
            case 0:
                if(categoryType == 93 || categoryType == 91) {
                    // This reverses the offsets used in getRangeValue. For example, getYear() 120
                    // becomes 2020 and getMonth() 2 becomes 3. The spinners must already exist for
                    // the category type, or this throws NullPointerException.
                    spinYear1.setValue(tsValue.getYear()+ 1900);  // Compensate for Timestamp function's offset in year
                    spinMonth1.setValue(tsValue.getMonth() +1);  // Compensate for Timestamp function's offset in month
                    spinDay1.setValue(tsValue.getDate());
                }
                if(categoryType == 93 || categoryType == 92) {
                    spinHour1.setValue(tsValue.getHours());
                    spinMin1.setValue(tsValue.getMinutes());
                    spinSec1.setValue(tsValue.getSeconds());
                }
                break;
            case 1:
                if(categoryType == 93 || categoryType == 91) {
                    spinYear2.setValue(tsValue.getYear()+ 1900);  // Compensate for Timestamp function's offset in year
                    spinMonth2.setValue(tsValue.getMonth() +1);  // Compensate for Timestamp function's offset in month
                    spinDay2.setValue(tsValue.getDate());
                }
                if(categoryType == 93 || categoryType == 92) {
                    spinHour2.setValue(tsValue.getHours());
                    spinMin2.setValue(tsValue.getMinutes());
                    spinSec2.setValue(tsValue.getSeconds());
                }
			// Case 1 falls through to default, which only breaks, so the missing break before it
			// changes nothing. Any index other than 0 or 1 is ignored.
			default:
				break;
        }
    }
    /**
     * Set the value of the scale in the chart.
     *@param value a String representing the scale value.
     */
    public void setScaleValue(String value) {
        scaleValue.setText(value);

    }
    /**
     * Get the java.sql.Timestamp containing date time values. The tsValue is obtained from
     * the value String passed in by obtaining a Date element name having that String.
     *@param chart a Chart reference from which to obtain date information.
     *@param value a String identifying a Date name from the chart.
     *@return a Timestamp object.
     */
     public Timestamp getTimestamp(Chart chart, String value) {
        Timestamp ts = null;
        ColData coldata;
        // Uses the chart's category column. Only the last entry whose text equals value is kept,
        // and null is returned if none matches. A matching entry that is not a Date throws
        // ClassCastException.
        coldata = chart.colData[chart.getCategoryIndex()];
        Object[] fName =coldata.getFieldName();
        for(Object element : fName) {
            if(element != null && value.equals(element.toString())) {
                ts = new Timestamp(((java.util.Date)element).getTime());
            }
        }
        return ts;
   }

   /**
    * Loads the chart's preprocessing settings into this dialog.
    * @param chart the Chart whose preprocessing settings are shown.
    */
    public void extractPreprocInfo(Chart chart) {
        PreprocInfo tsInfo = chart.getPreprocInfo();
        chart.getCategoryType();
        ColData coldata;
        coldata = chart.colData[chart.getCategoryIndex()];
        Object[] fName =coldata.getFieldName();

        long lowerBound = 0;
        long upperBound = 0;
        // Bounds are derived from the data only when at least one preprocessing bound is missing.
        // Otherwise lowerBound and upperBound stay 0, which is the epoch.
        if(fName != null && (tsInfo.lBound == null || tsInfo.uBound == null)) {
            Date min = null;
            Date max = null;
            for(Object element : fName) {
                if(element != null && element instanceof Date) {
                    // Scans the category field names for the earliest and latest Date values.
                    // Entries that are null or not Dates are skipped.
                    if(min == null || min.after((java.util.Date)element)) {
                        min = (java.util.Date)element;
                    }
                    if(max == null || max.before((java.util.Date)element)) {
                        max = (java.util.Date)element;
                    }
                }
            }
            String lowerVal = null;
            String upperVal = null;
            // The min and max are found independently, so max is non-null whenever min is. Their
            // toString forms are matched again below to recover the epoch-millisecond times.
            if (min != null) {
                lowerVal = min.toString();
                upperVal = max.toString();
            }

            for(int i = 0; i < fName.length; i++) {
                // Calling equals("") on a Date is always false, so that test never excludes a Date
                // entry.
                if(fName[i] != null && !fName[i].equals("") && fName[i] instanceof Date) {
                    if(lowerVal != null && lowerVal.equals(fName[i].toString())) {
                        lowerBound = ((java.util.Date)fName[i] ).getTime();
                    }
                    if(upperVal != null && upperVal.equals(fName[i].toString())) {
                        upperBound = ((java.util.Date)fName[i] ).getTime();
                    }
                }
            }
        }
        if(tsInfo.lBound != null) {
            setRangeValue(0, (Timestamp)tsInfo.lBound);
        }
        else {
            setRangeValue(0, new Timestamp(lowerBound));
        }
        if(tsInfo.uBound != null) {
            setRangeValue(1, (Timestamp)tsInfo.uBound);
        }
        else {
            setRangeValue(1, new Timestamp(upperBound));
        }
        // A negative unit means none is stored, so the dialog falls back to the upper aggregation
        // unit.
        if(tsInfo.unit >= 0) {
            setScaleUnit(tsInfo.unit);
        }
        else {
            setScaleUnit(tsInfo.uUnit);
        }
        if(tsInfo.intervalNum.intValue() != 0) {
            // Calling toString() on intervalNum requires that it is an object type. Reading its
            // int value first means a null intervalNum throws here.
            scaleValue.setText(tsInfo.intervalNum.toString());
        }
        else {
            scaleValue.setText(Integer.toString(tsInfo.uInterval));
        }
        setLinearScale(tsInfo.isLinear);
        // enableZoom exists only when aggregation is enabled, hence the guard.
        if(enableAggregate) {
            enableZoom.setState(chart.isTimeChart());
        }
        // A missing bound ticks its Disable checkbox and greys out its spinners. This runs after
        // setRangeValue, so the spinners still show the value derived from the data.
        if(tsInfo.lBound == null) {
            disableLowerBound.setState(true);
            disableBound(0,true);
        }
        if(tsInfo.uBound == null) {
            disableUpperBound.setState(true);
            disableBound(1,true);
        }
   }

   /**
    * Define whether or not to cancel zoom performed on the chart.
    *@param cZoom a boolean indicating whether or not to undo the zoom.
    */
   public void cancelZoom(boolean cZoom) {
    undoZoom = cZoom;
   }

   /**
    * Set the Chart options that determine how the chart data is aggregated.
    */
    public void fillPreprocInfo(Chart chart) {
       fillPreprocInfo(chart, false);
   }

   /**
     * Set the Chart options that determine how the chart data is aggregated.  The operation
     * performed - zoom, undo zoom or dynamic zooming, depends on configuration of this Zoom
     * Options object.
    */
    public void fillPreprocInfo(Chart chart, boolean performDynamicZooming) {
        PreprocInfo tsInfo = chart.getPreprocInfo();
        int categoryType = chart.getCategoryType();

        // Without aggregation, the time-chart flag is driven only by undoZoom. With aggregation,
        // it follows the Enable Zooming checkbox, and an unticked checkbox also clears the
        // preprocessing info.
        if(!enableAggregate) {
            if(!undoZoom)
                chart.setTimeChart(true);
            else
                chart.setTimeChart(false);
        }
        else {
           if(enableZoom.getState()) {
                chart.setTimeChart(true);
           }
           else {
                chart.setTimeChart(false);
                chart.clearPreprocInfo();
           }
        }

    // Store the chart's column indices in the preprocessing info.
        tsInfo.aggrColIndex[0] = chart.getPrimaryIndex()+1;
        if(chart.getSecondaryIndex() != -1)
            tsInfo.aggrColIndex[1] = chart.getSecondaryIndex()+1;
        if(chart.getSeriesIndex() >= 0)
            tsInfo.groupColIndex[0] = chart.getSeriesIndex()+1;
        if(chart.getSumByIndex() >= 0)
            tsInfo.groupColIndex[1] = chart.getSumByIndex()+1;
        tsInfo.selectColIndex = chart.getCategoryIndex()+1;

        if(disableLowerBound.getState()) {
            tsInfo.lBound = null;
        }
        else
            tsInfo.lBound = getRangeValue(0);
        if(disableUpperBound.getState()) {
            tsInfo.uBound = null;
        }
        else {
            tsInfo.uBound = getRangeValue(1);
        }
        if(!isForDrillDown) {
            // Throws NumberFormatException if the scale text is empty or not an integer.
            // isValidScale catches this case, so it should be checked first.
            tsInfo.intervalNum = (new Integer(getScaleValue())).intValue();
            tsInfo.unit = getScaleUnit();
            // Dynamic zooming overrides the typed interval with 1 while keeping the chosen unit.
            if(performDynamicZooming) {
                tsInfo.intervalNum = 1;
                tsInfo.lInterval = 1;
                tsInfo.uInterval = 1;
                tsInfo.unit = getScaleUnit();
            }
        }
        else {
            // Drill-down uses a fixed interval of 1 and ignores the Scale fields. The unit is days
            // for a date category and seconds for every other type.
            tsInfo.intervalNum = 1;
            tsInfo.lInterval = 1;
            tsInfo.uInterval = 1;
            if(categoryType == 91) {
                // days
                tsInfo.unit = 3;
                tsInfo.lUnit = 3;
                tsInfo.uUnit = 3;
            }
            else {
                // seconds
                tsInfo.unit = 0;
                tsInfo.lUnit = 0;
                tsInfo.uUnit = 0;
            }
        }
        tsInfo.bRounded = true;
        tsInfo.isLinear = isLinearScale();
        // This clears the info a second time, after the fields above have been written, so a
        // disabled zoom discards everything set in this method.
        if(enableAggregate && !enableZoom.getState()) {
            chart.clearPreprocInfo();
        }
        // Undoing a zoom drops both bounds and the rounding and linear flags that were just set.
        if(!enableAggregate && undoZoom) {
            tsInfo.lBound = null;
            tsInfo.uBound = null;
            tsInfo.isLinear = false;
            tsInfo.bRounded = false;
        }

    }

    /**
     * Get whether the scale specified by the ZoomOptions is valid for the aggregation type selected.
     * In particular, the selected scale should not exceed the minimum or maximum aggregation levels
     * for the chart.
     *@param chart a Chart from which the range of valid zoom scales is obtained
     *@return a boolean indicating if the scale is valid or not.
     */
    public boolean isValidScale(Chart chart) {
        PreprocInfo tsInfo = chart.getPreprocInfo();
        long scaleVal = 0l;
        long minVal = 0l;
        long maxVal = 0l;

        // When zooming is switched off, any scale is accepted.
        if(enableAggregate && !enableZoom.getState()) {
            return true;
        }

        try {
            // Both the scale and the limits are converted to seconds so that different units can
            // be compared. For example, 2 minutes against limits of 1 second to 1 hour gives 120,
            // which lies between 1 and 3600. Non-numeric scale text returns false.
            scaleVal = DateTime.getTotalSeconds ( (new Integer(getScaleValue())).intValue() , getScaleUnit());
        }
        catch (Exception ex) {
            return false;
        }
        minVal = DateTime.getTotalSeconds(tsInfo.lInterval, tsInfo.lUnit);
        maxVal = DateTime.getTotalSeconds(tsInfo.uInterval, tsInfo.uUnit);
        if(scaleVal >= minVal && scaleVal <= maxVal) {

            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Parses a scale value and a scale unit value that are integers representing the scale.  Returns
     * a String description of the scale.
     *@param value An integer value indicating the scale unit value.
     *@param unit An int representing the aggregation unit: 0) seconds, 1) minutes, 2) hours,
     * 3) days, 4) weeks, 5) months, 6) years
     *@return a String describing information regarding the aggregation level
     */
    public String getStringScale(int value, int unit) {
		String output = null;
		output = Integer.toString(value);
		switch (unit) {
			case 0:
                // Values of 1 or less, including 0 and negatives, get the singular label. An
                // unknown unit returns just the number.
                if(value > 1)
    				output += "  seconds ";
                else
                    output += "  second ";
				break;

            case 1:
                if(value > 1)
    				output += "  minutes ";
                else
                    output += "  minute ";
 				break;

            case 2:
                if(value > 1)
    				output += "  hours ";
                else
                    output += "  hour ";
 				break;

			case 3:
                if(value > 1)
    				output += "  days ";
                else
                    output += "  day ";
 				break;

			case 4:
                if(value > 1)
    				output += "  weeks ";
                else
                    output += "  week ";
				 break;

            case 5:
                if(value > 1)
                    output += "  months ";
                else
                    output += "  month ";
                 break;

            case 6:
                if(value > 1)
    				output += "  years ";
                else
                    output += "  year ";
				 break;

			default:
				break;
		}
		return output;

    }
    /**
     * Adds the specified item listener to receive item events from this ZoomOptions object.
     *@param l an ItemListener object.
     */
    public synchronized void addItemListener(ItemListener l) {
        // enableZoom is null unless aggregation was enabled, so this throws in that case.
        enableZoom.addItemListener(l);
    }

    private void selectUnit(String target) {
        int count = unitChoice.getItemCount();
        for(int i=0; i<count; i++) {
            if(unitChoice.getItem(i).equals(target)) {
                unitChoice.select(i);
                break;
            }
        }
    }

    /**
     * Check if the range specified by the ZoomOptions object is valid.
     *@return a boolean indicating if the range is valid or not.
     */
    public boolean isValidRange() {
        Timestamp start;
        Timestamp end;
        if(disableLowerBound.getState() || disableUpperBound.getState()) {
            return true;
        }
        else {
            start = getRangeValue(0);
            end = getRangeValue(1);
            // Returns false only when the lower bound is strictly after the upper bound, so equal
            // bounds are accepted. Either bound being disabled skips the comparison entirely.
            if(start.after(end)) {
                return false;
            }
            else {
                return true;
            }
        }
    }

    /**
     * Enable or disable all the options configured in this ZoomOptions dialog.
     */
    public void enableOptions(boolean enable) {
            // Spin boxes of a disabled bound stay disabled
        boolean lowerBoundEnabled = !disableLowerBound.isSelected();
        boolean upperBoundEnabled = !disableUpperBound.isSelected();
        if(spinYear1 != null) {
            spinYear1.setEnabled(enable && lowerBoundEnabled);
            spinYear2.setEnabled(enable && upperBoundEnabled);
        }
        if(spinMonth1 != null) {
            spinMonth1.setEnabled(enable && lowerBoundEnabled);
            spinMonth2.setEnabled(enable && upperBoundEnabled);
        }
        if(spinDay1 != null) {
            spinDay1.setEnabled(enable && lowerBoundEnabled);
            spinDay2.setEnabled(enable && upperBoundEnabled);
        }
        if(spinHour1 != null) {
            spinHour1.setEnabled(enable && lowerBoundEnabled);
            spinHour2.setEnabled(enable && upperBoundEnabled);
        }
        if(spinMin1 != null) {
            spinMin1.setEnabled(enable && lowerBoundEnabled);
            spinMin2.setEnabled(enable && upperBoundEnabled);
        }
        if(spinSec1 != null) {
            spinSec1.setEnabled(enable && lowerBoundEnabled);
            spinSec2.setEnabled(enable && upperBoundEnabled);
        }

        unitChoice.setEnabled(enable);
        disableLowerBound.setEnabled(enable);
        disableUpperBound.setEnabled(enable);
        scaleValue.setEnabled(enable);
        linearChoice.setEnabled(enable);
        // The Advanced button exists only when aggregation is enabled
        if(aggregateButton != null)
            aggregateButton.setEnabled(enable);
    }



}
