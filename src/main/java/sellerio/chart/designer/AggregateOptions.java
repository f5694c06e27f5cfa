/*
 * Builds the Swing panel that collects aggregation settings: a primary and an optional secondary
 * aggregate function, plus minimum and maximum scale increments, each with a unit. Unit and
 * function choices are held as translated label text in combo boxes. The get and set methods
 * convert them to and from integer codes by matching the selected text against LanguageEncoder
 * labels. extractPreprocInfo loads a chart's PreprocInfo into the controls, and the getters expose
 * the current input to the owning dialog. The constructor flags decide which rows are shown and
 * must be set before initializeDialog runs; button presses are passed on through fireEvent to
 * listeners such as AggregateDialog.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sellerio.chart.Chart;
import sellerio.chart.PreprocInfo;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.PanelAction;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * AggregateOptions defines (part of) the User interface for collecting
 * aggregation options.
 */
public class AggregateOptions extends PanelAction
{
	/**
	 * Used only to warn when a chart has no PreprocInfo to load.
	 */
	private static final Logger LOGGER = 
	    Logger.getLogger(AggregateOptions.class.getName());

    // different types of aggregations that can be supported
    public static final int MIN_AGGREGATE  = 0;
    /**
     * getAggregateFunction and setAggregateFunction use these names for maximum, sum, first, last,
     * sumsquare, variance, stddev and countdistinct, while minimum, average and count are mapped
     * to the literal codes 2, 4 and 0.
     */
    public static final int MAX_AGGREGATE  = 1;
    public static final int AVG_AGGREGATE  = 2;
    public static final int SUM_AGGREGATE  = 3;
    public static final int COUNT_AGGREGATE = 4;
    public static final int FIRST_AGGREGATE = 5;
    public static final int LAST_AGGREGATE  = 6;
    public static final int SUMSQUARE_AGGREGATE = 7;
    public static final int VARIANCE_AGGREGATE = 8;
    public static final int STDDEV_AGGREGATE  = 9;
    public static final int COUNTDISTINCT_AGGREGATE =  10;

    /**
     * Unit lists for the minimum and maximum scale increments; their items depend on the type
     * passed to the constructor.
     */
    JComboBox unitChoiceMin = null;
    JComboBox unitChoiceMax = null;
    JComboBox primaryAggregateChoice = null;
    /**
     * Created only when a secondary axis exists and otherwise left null, so reading or setting
     * option 1 requires secondaryAxisExists.
     */
    JComboBox secondaryAggregateChoice = null;
    JButton okButton = null;
    JButton cancelButton = null;
    /**
     * optionsPanel holds label and control pairs in two grid columns; buttonPanel holds OK and,
     * when enabled, Cancel.
     */
    JPanel optionsPanel = null;
    JPanel buttonPanel = null;
    boolean secondaryAxisExists = false;
    /**
     * On a hi-low chart the primary aggregate row is hidden and getAggregateFunction returns fixed
     * codes.
     */
    boolean isHiLowChart = false;
    boolean showCancelButton = true;
    /**
     * Drill-down mode drops the scale increment rows and the grid gaps.
     */
    boolean isForDrillDown = false;
    /**
     * Scale increment inputs, both starting at "1"; they hold free text that the owning dialog
     * parses.
     */
    JTextField minScaleIncrement = null;
    JTextField maxScaleIncrement = null;

    /**
     * Constructor
     * 
     * To add a component to this panel, call add.
     */
    public AggregateOptions(String message, boolean isSecondaryAxis, int Type)
    {
	    // Defaults: Cancel shown, not drill-down, not hi-low.
	    this(message, isSecondaryAxis, Type, true, false, false);
    }

    /**
     * Constructor
     * 
     * To add a component to this panel, call add.
     * 
     * @param message  the border text
     */
    public AggregateOptions(String message, boolean isSecondaryAxis, int type, 
            boolean showCancel, boolean isForDrillDown, boolean isHiLowChart)
    {
        // The flags and both inner panels are set up before initializeDialog, because it reads the
        // flags and adds components into these panels.
        secondaryAxisExists = isSecondaryAxis;
        optionsPanel = new JPanel();
        buttonPanel = new JPanel();
        showCancelButton = showCancel;
        this.isForDrillDown = isForDrillDown;	
        this.isHiLowChart = isHiLowChart;
        initializeDialog(type);

        // The options grid goes into a BorderPanel built from message, with the buttons along the
        // bottom.
        JPanel centerPanel = new BorderPanel(message);
        centerPanel.setLayout(new BorderLayout());
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        centerPanel.add("Center", optionsPanel);
        setLayout(new BorderLayout());
        add("Center", centerPanel);
        add("South", buttonPanel);
    }

    private void initializeDialog(int type)
    {
	    setBackground(Color.lightGray);
	    okButton = new JButton(LanguageEncoder.getText("OK"));
	    // Both buttons report to this panel, which passes them on through fireEvent. Cancel is
	    // created even when it is hidden, so the owner can still compare event sources against it.
	    okButton.addActionListener(this);
	    cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
	    cancelButton.addActionListener(this);
	
	    buttonPanel.add(okButton);

	    if (showCancelButton)
	    {
    	    buttonPanel.add(cancelButton);
	    }
        
        // Each call returns a new combo, so the min and max lists are independent and can hold
        // different selections.
        unitChoiceMin = fillUnitChoice(unitChoiceMin, type);
        unitChoiceMax = fillUnitChoice(unitChoiceMax, type);

	    // Both combos list the same items in the same order and default to sum; the selection is
	    // later read back by label text, not by position.
	    primaryAggregateChoice = new JComboBox();
        primaryAggregateChoice.addItem(LanguageEncoder.getText("minimum"));
        primaryAggregateChoice.addItem(LanguageEncoder.getText("maximum"));
        primaryAggregateChoice.addItem(LanguageEncoder.getText("average"));
        primaryAggregateChoice.addItem(LanguageEncoder.getText("sum"));
        primaryAggregateChoice.addItem(LanguageEncoder.getText("count"));
        primaryAggregateChoice.addItem(LanguageEncoder.getText("first"));
        primaryAggregateChoice.addItem(LanguageEncoder.getText("last"));
        primaryAggregateChoice.addItem(LanguageEncoder.getText("sumsquare"));
        primaryAggregateChoice.addItem(LanguageEncoder.getText("variance"));
        primaryAggregateChoice.addItem(LanguageEncoder.getText("stddev"));
        primaryAggregateChoice.addItem(LanguageEncoder.getText("countdistinct"));
        primaryAggregateChoice.setSelectedItem(LanguageEncoder.getText("sum"));
        if( secondaryAxisExists ) {
            secondaryAggregateChoice = new JComboBox();
            secondaryAggregateChoice.addItem(LanguageEncoder.getText("minimum"));
            secondaryAggregateChoice.addItem(LanguageEncoder.getText("maximum"));
            secondaryAggregateChoice.addItem(LanguageEncoder.getText("average"));
            secondaryAggregateChoice.addItem(LanguageEncoder.getText("sum"));
            secondaryAggregateChoice.addItem(LanguageEncoder.getText("count"));
            secondaryAggregateChoice.addItem(LanguageEncoder.getText("first"));
            secondaryAggregateChoice.addItem(LanguageEncoder.getText("last"));
            secondaryAggregateChoice.addItem(LanguageEncoder.getText("sumsquare"));
            secondaryAggregateChoice.addItem(LanguageEncoder.getText("variance"));
            secondaryAggregateChoice.addItem(LanguageEncoder.getText("stddev"));
            secondaryAggregateChoice.addItem(LanguageEncoder.getText("countdistinct"));
            secondaryAggregateChoice.setSelectedItem(LanguageEncoder.getText("sum"));
        }

        // Drill-down uses a gapless grid because only the aggregate rows are shown.
        if (!isForDrillDown) {
    	    optionsPanel.setLayout(new GridLayout(0, 2, 5, 5));
        } else {
            optionsPanel.setLayout(new GridLayout(0, 2, 0, 0));
        }
        
        // These defaults of 1 remain when extractPreprocInfo finds a zero interval.
        minScaleIncrement = new JTextField("1", 4);
        maxScaleIncrement = new JTextField("1", 4);

        // The combo exists even when this row is hidden, so setAggregateFunction(0, ...) still has
        // a target.
        if (!isHiLowChart) {
            optionsPanel.add(new JLabel(LanguageEncoder.getText("Primary Aggregate:")));
            JPanel tmpPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            tmpPanel.add(primaryAggregateChoice);
            optionsPanel.add(tmpPanel);
        }
        if( secondaryAxisExists )
        {
            optionsPanel.add(new JLabel(LanguageEncoder.getText("Secondary Aggregate:")));
            JPanel tmpPanel2 = new JPanel(new FlowLayout(FlowLayout.CENTER));
            tmpPanel2.add(secondaryAggregateChoice);
            optionsPanel.add(tmpPanel2);
        }
        JPanel scalePanel1 = new JPanel();
        scalePanel1.setLayout(new FlowLayout(FlowLayout.LEFT));
        // In drill-down mode the text fields and unit combos are still built and filled, only not
        // added, so getScaleValue and getScaleUnit keep working.
        if (!isForDrillDown) {
            optionsPanel.add(new JLabel(
                    LanguageEncoder.getText("Min. Scale Increment:")));
        }
        scalePanel1.add(minScaleIncrement);
        scalePanel1.add(unitChoiceMin);
        if (!isForDrillDown) {
            optionsPanel.add(scalePanel1);
        }

        JPanel scalePanel2 = new JPanel();
        scalePanel2.setLayout(new FlowLayout(FlowLayout.LEFT));
        if (!isForDrillDown) {
            optionsPanel.add(new JLabel(
                    LanguageEncoder.getText("Max. Scale Increment:")));
        }
        scalePanel2.add(maxScaleIncrement);
        scalePanel2.add(unitChoiceMax);
        if (!isForDrillDown) {
            optionsPanel.add(scalePanel2);
        }
	    
    }

    /**
     * Builds a fresh combo for the given type. Type 91 lists years to days with days selected, and
     * 92 lists hours to seconds with seconds selected. Type 93 lists all seven units with seconds
     * selected, and any other type lists only "units", which getScaleUnit maps to 7.
     */
    private JComboBox fillUnitChoice(JComboBox choiceBox, int type) {
        choiceBox = new JComboBox();
        switch (type) {
            case 91:
                choiceBox.addItem(LanguageEncoder.getText("years"));
                choiceBox.addItem(LanguageEncoder.getText("months"));
                choiceBox.addItem(LanguageEncoder.getText("weeks"));
                choiceBox.addItem(LanguageEncoder.getText("days"));
                choiceBox.setSelectedItem(LanguageEncoder.getText("days"));
	        break;
	    
            case 92:
                choiceBox.addItem(LanguageEncoder.getText("hours"));
                choiceBox.addItem(LanguageEncoder.getText("minutes"));
                choiceBox.addItem(LanguageEncoder.getText("seconds"));
                choiceBox.setSelectedItem(LanguageEncoder.getText("seconds"));
	        break;
	    
            case 93:
                choiceBox.addItem(LanguageEncoder.getText("years"));
                choiceBox.addItem(LanguageEncoder.getText("months"));
                choiceBox.addItem(LanguageEncoder.getText("weeks"));
                choiceBox.addItem(LanguageEncoder.getText("days"));
                choiceBox.addItem(LanguageEncoder.getText("hours"));
                choiceBox.addItem(LanguageEncoder.getText("minutes"));
                choiceBox.addItem(LanguageEncoder.getText("seconds"));
                choiceBox.setSelectedItem(LanguageEncoder.getText("seconds"));
                break;
            
            
            default:
            choiceBox.addItem(LanguageEncoder.getText("units"));
            break;
	    
	    
	    }
        return choiceBox;
    }
    
    /**
     * Returns the scale unit value for the lower axis. It is 0, 1, 2, 3, 4, 5,
     * 6 or 7, depending upon whether the lower axis Scale unit is seconds, 
     * minutes, hours, days, weeks, months, years or unknown, respectively.
     * 
     * @param option whether the MIN or MAX scale 
     * @return int                     
     */
    public int getScaleUnit(int option) 
    {
        // Matching is case-insensitive against the translated labels, so the result follows the
        // current LanguageEncoder text; for example a selected "minutes" yields 1, and the lone
        // "units" item yields 7.
        String unitValue = null;
        if (option == 0) {
            unitValue = unitChoiceMin.getSelectedItem().toString();
        } else {
            unitValue = unitChoiceMax.getSelectedItem().toString();
        }
        
        if (unitValue.equalsIgnoreCase(LanguageEncoder.getText("years")))
        {
            return 6;
        }
        else if (
                unitValue.equalsIgnoreCase(LanguageEncoder.getText("months")))
        {
            return 5;
        }
        else if (unitValue.equalsIgnoreCase(LanguageEncoder.getText("weeks")))
        {
            return 4;
        }
        else if (unitValue.equalsIgnoreCase(LanguageEncoder.getText("days")))
        {
            return 3;
        }
        else if (unitValue.equalsIgnoreCase(LanguageEncoder.getText("hours")))
        {
            return 2;
        }
        else if (unitValue.equalsIgnoreCase(LanguageEncoder.getText("minutes")))
        {
            return 1;
        }
        else if (unitValue.equalsIgnoreCase(LanguageEncoder.getText("seconds")))
        {
            return 0;
        }
        else
        {
            return 7;
        }
    }

    /**
     * Sets the scale unit value for the lower axis/upper axis. 
     * It is 0, 1, 2, 3, 4, 5, 6, depending upon whether the lower axis/upper 
     * axis scale unit is seconds, minutes, hours, days, weeks, months or 
     * years respectively.
     * 
     * @param option whether the MIN or MAX scale
     * @param unit the scale unit.
     */
    public void setScaleUnit(int option, int unit) 
    {
        JComboBox minMaxChoice;
        if (option == 0) {
            minMaxChoice = unitChoiceMin;
        } else {
            minMaxChoice = unitChoiceMax;
        }
        // Codes outside 0 to 6, such as 7 for units, select nothing new. A unit missing from this
        // combo's list, for example years on a type 92 list, also leaves the selection unchanged,
        // because the combo is not editable.
        switch (unit) {
            case 0:
                minMaxChoice.setSelectedItem(LanguageEncoder.getText("seconds"));
                break;
            case 1:
                minMaxChoice.setSelectedItem(LanguageEncoder.getText("minutes"));
                break;
            case 2:
                minMaxChoice.setSelectedItem(LanguageEncoder.getText("hours"));
                break;
            case 3:
                minMaxChoice.setSelectedItem(LanguageEncoder.getText("days"));
                break;
            case 4:
                minMaxChoice.setSelectedItem(LanguageEncoder.getText("weeks"));
                break;
            case 5:
                minMaxChoice.setSelectedItem(LanguageEncoder.getText("months"));
                break;
            case 6:
                minMaxChoice.setSelectedItem(LanguageEncoder.getText("years"));
                break;
        }   
    }
    
    /**
     * Extract the PreprocInfo specified in the Chart for initializing AggregateOptions GUI.
     * @param chart
     */
    public void extractPreprocInfo(Chart chart)
    {
        // With no PreprocInfo the controls keep their defaults: sum, increments of 1 and the
        // default units.
        PreprocInfo tsInfo = chart.getPreprocInfo();
        if (tsInfo == null) {
            LOGGER.warning("AggregateOptions.extractPreprocInfo: Null");
            return;
        }
        // -1 means no stored function; on a hi-low chart the primary slot is skipped, since its
        // row is hidden and its code is fixed.
        if ((!chart.isHiLow()) && ((tsInfo.aggrOp[0] != -1))) {
            setAggregateFunction(0, tsInfo.aggrOp[0]);
        }
        // Slot 1 is applied only when this panel built a secondary combo.
        if( (tsInfo.aggrOp[1] != -1) && secondaryAxisExists )
            setAggregateFunction(1, tsInfo.aggrOp[1]);
        // Zero intervals leave the default text of 1.
        if (tsInfo.lInterval != 0) {
            minScaleIncrement.setText(Integer.toString(tsInfo.lInterval));
        }
        if (tsInfo.uInterval != 0) {
            maxScaleIncrement.setText(Integer.toString(tsInfo.uInterval));
        }
        // Units are applied in every case; codes that setScaleUnit does not match leave the
        // default selection.
        setScaleUnit(0,tsInfo.lUnit);
        setScaleUnit(1,tsInfo.uUnit);
    } 
    
    /**
     * Return the interval entered by the user. 
     * 
     * @param option the MIN or MAX option
     * @return String
     */
    public String getScaleValue(int option) 
    {
        // Returns raw text that may be empty or non-numeric; AggregateDialog.checkIntervals does
        // the parsing and rejects bad input.
        if (option == 0) {
            return minScaleIncrement.getText();
        }
        else {
            return maxScaleIncrement.getText();
        }
    }
    
    /**
     * Return the aggregate function set by the user. 
     * 
     * @param option
     * @return int
     */
    public int getAggregateFunction(int option)
    {
        String aggFunction = null;
        // On a hi-low chart these slots map to fixed codes instead of a combo: 0 gives 1 (the
        // maximum code), 2 gives 2 (the minimum code), 3 gives 5 (first) and 4 gives 6 (last).
        // Option 1 and any other option fall through to the combos.
        if (isHiLowChart) {
            if (option == 0) {
                return 1;
            } else if (option == 2) {
                return 2;
            } else if (option == 3) {
                return 5;
            } else if (option == 4) {
                return 6;
            }
        }
        
        // Any option other than 0 reads the secondary combo, which exists only with a secondary
        // axis, so callers pass 1 only in that case.
        if (option == 0) {
            aggFunction = primaryAggregateChoice.getSelectedItem().toString();
        } else {
            aggFunction = secondaryAggregateChoice.getSelectedItem().toString();
        }

        // The returned codes are the same ones setAggregateFunction accepts, so storing a result
        // in PreprocInfo and loading it back reselects the same label; -1 is returned when no
        // label matches.
        if (aggFunction.equalsIgnoreCase(LanguageEncoder.getText("minimum")))
        {
            return 2;
        }
        else if (aggFunction.equalsIgnoreCase(LanguageEncoder.getText("maximum")))
        {
            return MAX_AGGREGATE;
        }
        else if (aggFunction.equalsIgnoreCase(LanguageEncoder.getText("average")))
        {
            return 4;
        }
        else if (aggFunction.equalsIgnoreCase(LanguageEncoder.getText("sum")))
        {
            return SUM_AGGREGATE;
        }
        else if (aggFunction.equalsIgnoreCase(LanguageEncoder.getText("count")))
        {
            return 0;
        }
        else if (aggFunction.equalsIgnoreCase(LanguageEncoder.getText("first")))
        {
            return FIRST_AGGREGATE;
        }
        else if (aggFunction.equalsIgnoreCase(LanguageEncoder.getText("last")))
        {
            return LAST_AGGREGATE;
        }
        else if (aggFunction.equalsIgnoreCase(LanguageEncoder.getText("sumsquare")))
        {
            return SUMSQUARE_AGGREGATE;
        }
        else if (aggFunction.equalsIgnoreCase(LanguageEncoder.getText("variance")))
        {
            return VARIANCE_AGGREGATE;
        }
        else if (aggFunction.equalsIgnoreCase(LanguageEncoder.getText("stddev")))
        {
            return STDDEV_AGGREGATE;
        }
        else if (aggFunction.equalsIgnoreCase(
                LanguageEncoder.getText("countdistinct")))
        {
            return COUNTDISTINCT_AGGREGATE;
        }
        
        else { 
            return -1;
        }
    }

    /**
     * Set the aggregate function set. 
     * 
     * @param option the MIN or MAX option
     */
    public void setAggregateFunction(int option, int function) 
    {
        // On a hi-low chart option 0 first falls back to maximum; the switch below can still
        // overwrite that if function matches a known code.
        if (isHiLowChart && (option == 0)) {
            primaryAggregateChoice.setSelectedItem(LanguageEncoder.getText("maximum"));
        }
        // Codes without a case leave the combo unchanged; option 0 targets the primary combo and
        // any other option the secondary one.
        switch(function) {
            case 2:
                if (option == 0)
                    primaryAggregateChoice.setSelectedItem(
                        LanguageEncoder.getText("minimum"));
                else
                    secondaryAggregateChoice.setSelectedItem(
                        LanguageEncoder.getText("minimum"));
                break;
            case MAX_AGGREGATE:
                if (option == 0)
                    primaryAggregateChoice.setSelectedItem(
                        LanguageEncoder.getText("maximum"));
                else
                    secondaryAggregateChoice.setSelectedItem(
                        LanguageEncoder.getText("maximum"));
                break;
            case 4:
                if (option == 0)
                    primaryAggregateChoice.setSelectedItem(
                        LanguageEncoder.getText("average"));
                else
                    secondaryAggregateChoice.setSelectedItem(
                        LanguageEncoder.getText("average"));
                break;
            case SUM_AGGREGATE:
                if (option == 0)
                    primaryAggregateChoice.setSelectedItem(LanguageEncoder.getText("sum"));
                else
                    secondaryAggregateChoice.setSelectedItem(LanguageEncoder.getText("sum"));
                break;
            case 0:
                if (option == 0)
                    primaryAggregateChoice.setSelectedItem(
                        LanguageEncoder.getText("count"));
                else
                    secondaryAggregateChoice.setSelectedItem(
                        LanguageEncoder.getText("count"));
                break;
            case FIRST_AGGREGATE:
                if (option == 0)
                    primaryAggregateChoice.setSelectedItem(
                        LanguageEncoder.getText("first"));
                else
                    secondaryAggregateChoice.setSelectedItem(
                        LanguageEncoder.getText("first"));
                break;
            case LAST_AGGREGATE:
                if (option == 0)
                    primaryAggregateChoice.setSelectedItem(
                        LanguageEncoder.getText("last"));
                else
                    secondaryAggregateChoice.setSelectedItem(
                        LanguageEncoder.getText("last"));
                break;
            case SUMSQUARE_AGGREGATE:
                if (option == 0)
                    primaryAggregateChoice.setSelectedItem(
                        LanguageEncoder.getText("sumsquare"));
                else
                    secondaryAggregateChoice.setSelectedItem(
                        LanguageEncoder.getText("sumsquare"));
                break;
            case VARIANCE_AGGREGATE:
                if (option == 0)
                    primaryAggregateChoice.setSelectedItem(
                        LanguageEncoder.getText("variance"));
                else
                    secondaryAggregateChoice.setSelectedItem(
                        LanguageEncoder.getText("variance"));
                break;
            case STDDEV_AGGREGATE:
                if (option == 0)
                    primaryAggregateChoice.setSelectedItem(
                        LanguageEncoder.getText("stddev"));
                else
                    secondaryAggregateChoice.setSelectedItem(
                        LanguageEncoder.getText("stddev"));
                break;
            case COUNTDISTINCT_AGGREGATE:
                if (option == 0)
                    primaryAggregateChoice.setSelectedItem(
                        LanguageEncoder.getText("countdistinct"));
                else
                    secondaryAggregateChoice.setSelectedItem(
                        LanguageEncoder.getText("countdistinct"));
                break;
                
        }
        
    }
    
    /**
     * Specifies the PanelAction to handle user initiated events.
     * 
     * @param e the dialog event
     */
    public void actionPerformed(ActionEvent e)
    {
        Object target = e.getSource();
        // Only button sources are passed to fireEvent; other sources are ignored.
        if (target instanceof JButton) {
	        fireEvent((JButton)target, 1);
        } 
        return;
    }
}
