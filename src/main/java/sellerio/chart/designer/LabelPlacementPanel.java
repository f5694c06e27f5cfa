/*
 * Builds a Swing settings panel for one chart axis. The constructor reads the current axis, grid,
 * ticker and label settings from a Chart and a ColData, creates the matching check boxes, spin
 * boxes and combo boxes, and pre-fills them. Which controls exist depends on the axis index, the
 * chart type, whether the chart is two-dimensional, and the data type. For data types 91, 92 and
 * 93 it also adds a date or time range editor with ascending and descending rows. The panel is the
 * listener for its own controls, and itemStateChanged keeps dependent controls enabled or
 * disabled. Callers read the edits back through getters, several of which need their widget to
 * have been created for this axis and chart type.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Timestamp;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.SpinBox;
import sellerio.common.util.internal.LanguageEncoder;

public class LabelPlacementPanel extends JPanel implements ItemListener {
	private static final Logger LOGGER = Logger.getLogger(LabelPlacementPanel.class.getName());
	/**
	 * Label step interval, filled from ColData.sepSize and created for every axis.
	 */
	SpinBox spinSep;
	/**
	 * Grid step interval; created for every axis, but shown and filled only when the axis is not
	 * 3.
	 */
	SpinBox spinTicker; 
	SpinBox spinLabelRow;
	SpinBox spinGrid;
	SpinBox spinAxis;
	SpinBox spinAxisGap;
	/**
	 * These four spin boxes exist only on axis 1 of chart type 17, and their getters need that
	 * case.
	 */
	SpinBox spinTickLen;
	SpinBox spinSubTickLen;
	SpinBox spinSubTickCt;
	SpinBox spinSubTickThickness;
	SpinBox spinMaxLabel;
	
	/**
	 * chAxis, chGrid, chlabel, chtic, chTickDir, chLogSubTickers, ch3DShadowForTicker and
	 * chEnableMaxLabel are always created. Every other check box is created only when placed on
	 * the panel and stays null otherwise.
	 */
	JCheckBox chAxis;
	JCheckBox chArrow;
	JCheckBox chGrid;
	JCheckBox chFrame;
	JCheckBox chXTop;
	JCheckBox chSwapYS;
	JCheckBox chXZAxis;		
	JCheckBox chLabelOnTheSide;
	JCheckBox chDoubleValue;
	JCheckBox chGridToFront;
	JCheckBox chGridAlignWithTicker;
	JCheckBox chlabel;
	JCheckBox chtic;
	JCheckBox chTickDir;		
	JCheckBox chAutoAxisPos;
	JCheckBox chLogSubTickers;
	JCheckBox ch3DShadowForTicker;
	JCheckBox chEnableMaxLabel;
		
	/**
	 * Both stay null unless the data type is 91, 92 or 93. In their ButtonGroup, the selected one
	 * also enables its own row of range spin boxes.
	 */
	JRadioButton ascValue; 			// radio button for ascending
	JRadioButton desValue;			// radio button for descending
	
	/**
	 * Original data type from ColData; 91, 92 and 93 select the range editor layout and drive
	 * enableStartingBound and the range accessors.
	 */
	int type = -1;
	/**
	 * Null unless the data type is 91, 92 or 93, which is why getScaleUnit checks for null.
	 */
	JComboBox unitChoice = null; 
	/**
	 * Created only when the axis is not 3; its item index is the chart's grid line style code: 0
	 * Solid, 1 Dotted, 2 Dash.
	 */
	JComboBox gridLineStyle = null;
	
	/**
	 * Start-bound fields on the ascending row. The date parts exist for types 91 and 93 and the
	 * time parts for 92 and 93; the rest stay null.
	 */
	SpinBox spinYear1 = null;
	SpinBox spinMonth1 = null;
	SpinBox spinDay1 = null;
	SpinBox spinHour1 = null;
	SpinBox spinMin1 = null;
	SpinBox spinSec1 = null;
	
	/**
	 * End-bound fields on the descending row, created under the same type rules as the start-bound
	 * ones.
	 */
	SpinBox spinYear2 = null;
	SpinBox spinMonth2 = null;
	SpinBox spinDay2 = null;
	SpinBox spinHour2 = null;
	SpinBox spinMin2 = null;
	SpinBox spinSec2 = null;

	/**
	 * All settings are read first, then the check-box rows, spin grid, max-label row and range
	 * editor are built, and only then are most values set, because each setter needs its widget to
	 * exist. Only axis 0 gets the arrow, frame, top-position, axis-thickness and label-rows
	 * controls, and axis 3 loses the grid controls. A non-null centerPanel fills the centre of the
	 * layout.
	 */
	public LabelPlacementPanel(int axis, JPanel centerPanel, Chart chart, ColData cd, boolean showXZAxis) {
		boolean is2DChart = chart.is2DimChart();	

        int sepsize= cd.sepSize;
		int unit= cd.sepUnit;
		boolean isAsc = cd.isAscending;
		Date startingDate = cd.getStartingDate();
		Date endingDate = cd.getEndingDate();
		this.type = cd.getOriginalDataType();
		int tickersize= cd.tickerSepSize;
		int maxNumOfTickerAndLabel = cd.maxNumOfTickerAndLabel;
		// Label rows apply only to axis 0; the 0 used for other axes is never written, since the
		// spin box is set only for axis 0.
		int labelrow= (axis!=0) ? 0 : chart.xlabelrow;

		int gridThickness = chart.getGridThickness(axis);
		int gridStyle = chart.getGridLineStyle(axis);
		int axisThickness = chart.getAxisThickness();
		boolean showlabel = chart.getTickerLabelState(axis);
		boolean showtic = chart.getTickerLineState(axis);
		boolean tickerInward = chart.isTickerDrawInward(axis);
		boolean showLogSubTickers = chart.getLogSubTickersState(axis);
		
		boolean showAxis = chart.getAxisState(axis);
		boolean showArrow = chart.getArrowState();
		boolean showGrid = chart.getGridState(axis);
		boolean showFrame = chart.getWallFrameState(); 
		boolean shiftXTop = chart.isXAxisAtTop(); 
		boolean isSwapAxis = chart.isSwapAxis(); 
		// Axis index 2 is read whatever axis is being edited; it only feeds the XZ axis check box.
		boolean xzAxis = chart.getAxisState(2);
		boolean labelOnTheSide = chart.isLabelOutsidePlotArea(axis);
		boolean showDoubleValue = chart.isShowDoubleValueForLine();
		int chartType = chart.getChartType();		
		boolean autoAxisPos = chart.isAutoAxisPosition();
		int axisGapOffset=chart.getAxisGapOffset();

		setLayout(new BorderLayout());
		//checkbox panel
		
		JPanel chpanel1 = new JPanel();
		chpanel1.setLayout( new FlowLayout( FlowLayout.LEFT));
		chpanel1.add( chlabel= new JCheckBox(LanguageEncoder.getText("Show labels")) );
		chpanel1.add( chtic= new JCheckBox(LanguageEncoder.getText("Show ticker")));
		chpanel1.add( chTickDir= new JCheckBox(LanguageEncoder.getText("Draw ticker inward")));

		chLogSubTickers= new JCheckBox(LanguageEncoder.getText("Show sub-tickers"));
		ch3DShadowForTicker= new JCheckBox(LanguageEncoder.getText("Show Shadow for Ticker"));
		ch3DShadowForTicker.setSelected(chart.is3DShadowForTickerOn());
		
		// The ticker shadow box is always created and pre-set, so is3DShadowForTickerOn works on
		// any chart, but it is shown only for chart type 17.
		if(chart.getChartType()==17) {
			chpanel1.add(ch3DShadowForTicker);
		}
		// The sub-ticker box is shown only when the axis allows the option, yet it is still
		// pre-selected from the chart below.
		if(chart.getAxis(axis).isSubTickersOptionEnabled()) {
			chpanel1.add(chLogSubTickers);
		}
		chGrid = new JCheckBox(LanguageEncoder.getText("Show grid"));
		if (axis!=3) 	
			chpanel1.add( chGrid );
		if (axis==0 && is2DChart)
			chpanel1.add( chGridToFront = new JCheckBox(LanguageEncoder.getText("Grid to front"))); 
		if (axis==3 && is2DChart)		
			chpanel1.add( chSwapYS= new JCheckBox(LanguageEncoder.getText("Swap Y-axis position")));
		
		// This three-part condition is repeated where chDoubleValue is pre-selected; the two must
		// stay identical because the field is null otherwise.
		if(axis==3 && chartType==3 && is2DChart) 
			chpanel1.add(chDoubleValue=new JCheckBox(LanguageEncoder.getText("Show using primary axis")));
		
		if (axis==0)  
			chpanel1.add( chArrow= new JCheckBox(LanguageEncoder.getText("Show 2D arrow")));

		JPanel chpanel2 = new JPanel();
        chpanel2.setLayout( new FlowLayout( FlowLayout.LEFT));
        	
		chAxis = new JCheckBox(LanguageEncoder.getText("Show axis"));
		// chAxis is always created, so its setSelected below runs even when it is not on screen
		// (axis 3 of a non-2D chart).
		if (is2DChart || axis != 3) 
			chpanel2.add(chAxis);

		if ( axis == 0) {	   
			chpanel2.add( chFrame= new JCheckBox(LanguageEncoder.getText("Show 3D frame")));
			chpanel2.add( chXTop = new JCheckBox(LanguageEncoder.getText("Draw X axis at top")));
			// Top placement is offered only on 2D charts that are not a stack type and not one of
			// the excluded chart types. Otherwise the box is shown disabled but still
			// pre-selected.
			boolean enable = chart.is2DimChart() && !Chart.stackType(chartType) && chartType!=15 && 
								chartType!=3 && chartType!=17 && chartType!=16 
								&& chartType!=14 && chartType!=7;
			
			chXTop.setEnabled(enable);
		}
		
		if (axis==0 || axis==1)
			chpanel2.add(chLabelOnTheSide= new JCheckBox(LanguageEncoder.getText("Label outside plot area")));
					
		// Axis 0 offers this option for one set of chart types and axis 1 for another. Both read
		// the same chart-wide isGridAlignedWithTicker flag.
		if(axis==0 && (chartType==0 || chartType==4 ||
				chartType==9 || chartType==10 ||
				chartType==11 || chartType==14))
		{
			chpanel2.add( chGridAlignWithTicker = new JCheckBox(LanguageEncoder.getText("Align grid with ticker")));
			chGridAlignWithTicker.setSelected(chart.isGridAlignedWithTicker());	
		}else if((axis==1) && (chartType==1 || chartType==5 || chartType==15))
		{
			chpanel2.add( chGridAlignWithTicker = new JCheckBox(LanguageEncoder.getText("Align grid with ticker")));
			chGridAlignWithTicker.setSelected(chart.isGridAlignedWithTicker());
		}
		
		// Same condition as the one guarding spinAxisGap further down.
		if(axis==1 && chart.getChartType()==14 && chart.colDataAxis!=null)
		chpanel2.add( chAutoAxisPos = new JCheckBox(LanguageEncoder.getText("Auto axis position"),autoAxisPos));
		
		if(showXZAxis)
			chpanel2.add(chXZAxis=new JCheckBox("Show XZ axis"));
				
        // GridLayout with 0 rows and 1 column stacks the two flow rows vertically, one row per
        // added component.
        JPanel checkPanel=new JPanel();
        checkPanel.setLayout( new GridLayout(0,1,0,0) );
        checkPanel.add(chpanel1);
        checkPanel.add(chpanel2);
		// Pre-selection runs only after all boxes exist; the axis and chart guards below mirror
		// the creation guards so no null field is touched.
		chlabel.setSelected(showlabel);		
		chtic.setSelected(showtic);
		chTickDir.setSelected(tickerInward);
		chLogSubTickers.setSelected(showLogSubTickers);
		chAxis.setSelected(showAxis);
		
		if(axis==0) {
			chArrow.setSelected(showArrow);	
			chFrame.setSelected(showFrame);
			if(chXTop!=null)
			chXTop.setSelected(shiftXTop);
			chLabelOnTheSide.setSelected(labelOnTheSide);
			if(is2DChart)
			chGridToFront.setSelected(chart.isGridInFront());			
		}
		
		if(axis==1)
			chLabelOnTheSide.setSelected(labelOnTheSide);
		
		//the grid check box only exists for axes other than 3
		if (axis != 3) 
			chGrid.setSelected(showGrid);
		
		// Only a true flag is written; false already matches a new check box.
		if(axis==3 && isSwapAxis)
			chSwapYS.setSelected(isSwapAxis);
		
		if(axis==3 && chartType==3 && is2DChart)
			chDoubleValue.setSelected(showDoubleValue);
		
		if(showXZAxis)
			chXZAxis.setSelected(xzAxis);
				
		JPanel spinPanel=new JPanel();
		// Four columns hold label/control pairs, two per row; blank labels below pad rows so the
		// pairs stay aligned.
		spinPanel.setLayout( new GridLayout(0,4,0,0) );
		spinGrid = new SpinBox(1,30); 
		spinTicker = new SpinBox(1,9999); 
		
		if (axis != 3) {
			// On axis 1 of chart type 17 the first spin box is labelled as ticker thickness, but
			// it still feeds getGridThickness.
			if(axis==1 && chart.getChartType()==17)
				spinPanel.add(new JLabel(LanguageEncoder.getText("Ticker thickness :")));
			else				
				spinPanel.add( new JLabel(LanguageEncoder.getText("Grid thickness :"))); 
			spinPanel.add( spinGrid );	

			spinPanel.add( new JLabel(LanguageEncoder.getText("Grid step interval :"))); 
			spinPanel.add( spinTicker );	
			
			spinPanel.add( new JLabel(LanguageEncoder.getText("Grid line style :")));
			gridLineStyle = new JComboBox();
			gridLineStyle.addItem(LanguageEncoder.getText("Solid"));
			gridLineStyle.addItem(LanguageEncoder.getText("Dotted"));
			gridLineStyle.addItem(LanguageEncoder.getText("Dash"));
			spinPanel.add(gridLineStyle);
			// Two blank cells finish the row after the grid line style pair, so the next label
			// starts in column one.
			spinPanel.add( new JLabel(" ")) ;
			spinPanel.add( new JLabel(" ")) ;
		}
		// Created for every axis so getLabelRowSize never meets null, but shown and set from the
		// chart only for axis 0.
		spinLabelRow = new SpinBox(1,9999);
		if (axis == 0 ) {
			spinPanel.add( new JLabel(LanguageEncoder.getText("Label rows :"))); 
			spinPanel.add(spinLabelRow );
			spinLabelRow.setValue(labelrow);
		}		
		if (axis == 0 ) {
			spinPanel.add( new JLabel(LanguageEncoder.getText("Axis thickness :"))); 
			spinPanel.add( spinAxis = new SpinBox(1,30));		
		}
		spinPanel.add( new JLabel(LanguageEncoder.getText("Label step interval :"))); 
		spinPanel.add( spinSep = new SpinBox(1,9999));
		spinSep.setValue(sepsize);
		
		if(axis==1 && chart.getChartType()==14 && chart.colDataAxis!=null) {
			spinPanel.add(new JLabel(LanguageEncoder.getText("Axis Gap Offset :")));
			spinPanel.add(spinAxisGap=new SpinBox(1,9999)); 
			spinAxisGap.setValue(axisGapOffset);
		}
		
        if(axis==1 && chart.getChartType()==17) {
            spinPanel.add(new JLabel(LanguageEncoder.getText("Ticker Length :")));
            spinPanel.add(spinTickLen=new SpinBox(1,30));
            spinTickLen.setValue(chart.getTickerLength());
            
            spinPanel.add( new JLabel(LanguageEncoder.getText("SubTicker Length :")));
            spinPanel.add(spinSubTickLen=new SpinBox(1,30));
            spinSubTickLen.setValue(chart.getSubTickerLength());
            
            spinPanel.add(new JLabel(LanguageEncoder.getText("SubTicker Count :")));
            spinPanel.add(spinSubTickCt=new SpinBox(0,30));
            // The chart's count is shown one lower: a count of 5 displays as 4, and getTickerCount
            // adds the 1 back.
            spinSubTickCt.setValue(chart.getSubTickerCount()-1);
            
            spinPanel.add(new JLabel(LanguageEncoder.getText("SubTicker Thickness :")));
            spinPanel.add(spinSubTickThickness=new SpinBox(1,30));
            spinSubTickThickness.setValue(chart.getSubTickerThickness());            
        }
        // Created before the range editor because setting its radio buttons fires
        // itemStateChanged, which reads spinMaxLabel and chEnableMaxLabel.
        spinMaxLabel = new SpinBox(1,9999);
        chEnableMaxLabel=new JCheckBox(LanguageEncoder.getText("Enable"));
        JPanel maxLabelPanel = new JPanel();
        maxLabelPanel.setLayout( new GridLayout(0,4,0,0) );
        maxLabelPanel.add(new JLabel(LanguageEncoder.getText("Max number of labels :")));
        maxLabelPanel.add(spinMaxLabel);
        maxLabelPanel.add(chEnableMaxLabel);
		maxLabelPanel.add( new JLabel(""));
        // A stored maximum below 1 means the limit is off. The spin box then shows 25, which
        // becomes the limit if Enable is ticked without editing it, and getMaxNumOfLabelAndTicker
        // reports -1.
        if(maxNumOfTickerAndLabel<1) {//disabled
        	chEnableMaxLabel.setSelected(false);
        	spinMaxLabel.setEnabled(false);
        	spinMaxLabel.setValue(25);
        }
        else {
        	chEnableMaxLabel.setSelected(true);
        	spinMaxLabel.setEnabled(true);
        	spinMaxLabel.setValue(maxNumOfTickerAndLabel);
        }
        // Added after the initial setSelected, so the pre-fill fires no event; the final
        // itemStateChanged(null) syncs the spin box instead.
        chEnableMaxLabel.addItemListener(this);
        
		JPanel rangePanel = null;
		// Switches on the data type field, not on the chart type.
		switch (type) {
		
		case 91:
		case 92:
		case 93:
			unitChoice = new JComboBox();
			rangePanel = new JPanel();
			//Ascending or Descending
			ascValue = new JRadioButton(LanguageEncoder.getText("Asc"), true);
			desValue = new JRadioButton(LanguageEncoder.getText("Desc"), false);
			ButtonGroup cg = new ButtonGroup();
			cg.add(ascValue);
			cg.add(desValue);
			// Listeners are attached before the setSelected calls further down, so those calls
			// already run itemStateChanged.
			ascValue.addItemListener(this);
			desValue.addItemListener(this);
			// Each layout has a header row, then the ascending radio with the start-bound fields,
			// then the descending radio with the end-bound fields. Each unit list begins with
			// tickers and ends with dynamic.
			switch (this.type) {
			case 91:
				unitChoice.addItem(LanguageEncoder.getText("tickers"));
				unitChoice.addItem(LanguageEncoder.getText("years"));
				unitChoice.addItem(LanguageEncoder.getText("months"));
				unitChoice.addItem(LanguageEncoder.getText("days"));
				unitChoice.addItem(LanguageEncoder.getText("dynamic"));
				rangePanel.setLayout(new GridLayout(3, 4, 0, 0));
				rangePanel.add(new JLabel(LanguageEncoder.getText("Starting at :")));
				rangePanel.add(new JLabel(LanguageEncoder.getText("year")));
				rangePanel.add(new JLabel(LanguageEncoder.getText("month")));
				rangePanel.add(new JLabel(LanguageEncoder.getText("day")));				
				spinYear1 = new SpinBox(1970,2050,1);
				spinMonth1 = new SpinBox(1,12,1);
				spinDay1 = new SpinBox(1,31,1);				
				rangePanel.add(ascValue);
				rangePanel.add(spinYear1);				
				rangePanel.add(spinMonth1);		
				rangePanel.add(spinDay1);	
				
				spinYear2 = new SpinBox(1970,2050,1);
				spinMonth2 = new SpinBox(1,12,1);
				spinDay2 = new SpinBox(1,31,1);				
				rangePanel.add(desValue);
				rangePanel.add(spinYear2);				
				rangePanel.add(spinMonth2);		
				rangePanel.add(spinDay2);		
				break;
			case 93:
				unitChoice.addItem(LanguageEncoder.getText("tickers"));
				unitChoice.addItem(LanguageEncoder.getText("years"));
				unitChoice.addItem(LanguageEncoder.getText("months"));
				unitChoice.addItem(LanguageEncoder.getText("days"));
				unitChoice.addItem(LanguageEncoder.getText("hours"));
				unitChoice.addItem(LanguageEncoder.getText("minutes"));
				unitChoice.addItem(LanguageEncoder.getText("seconds"));
				unitChoice.addItem(LanguageEncoder.getText("dynamic"));
				rangePanel.setLayout(new GridLayout(3, 7, 0, 0));
				rangePanel.add(new JLabel(LanguageEncoder.getText("Starting at :")));
				rangePanel.add(new JLabel(LanguageEncoder.getText("year")));
				rangePanel.add(new JLabel(LanguageEncoder.getText("month")));
				rangePanel.add(new JLabel(LanguageEncoder.getText("day")));
				rangePanel.add(new JLabel(LanguageEncoder.getText("hour")));
				rangePanel.add(new JLabel("minute"));
				rangePanel.add(new JLabel("second"));
				spinYear1 = new SpinBox(1970,2050,1);
				spinMonth1 = new SpinBox(1,12,1);
				spinDay1 = new SpinBox(1,31,1);
				spinHour1 = new SpinBox(0,23,1);
				spinMin1 = new SpinBox(0,59,1);
				spinSec1 = new SpinBox(0,59,1);
				rangePanel.add(ascValue);	
				rangePanel.add(spinYear1);				
				rangePanel.add(spinMonth1);		
				rangePanel.add(spinDay1);	
				rangePanel.add(spinHour1);
				rangePanel.add(spinMin1);
				rangePanel.add(spinSec1);
				
				spinYear2 = new SpinBox(1970,2050,1);
				spinMonth2 = new SpinBox(1,12,1);
				spinDay2 = new SpinBox(1,31,1);
				spinHour2 = new SpinBox(0,23,1);
				spinMin2 = new SpinBox(0,59,1);
				spinSec2 = new SpinBox(0,59,1);
				rangePanel.add(desValue);
				rangePanel.add(spinYear2);				
				rangePanel.add(spinMonth2);		
				rangePanel.add(spinDay2);	
				rangePanel.add(spinHour2);
				rangePanel.add(spinMin2);
				rangePanel.add(spinSec2);
				break;
			case 92:
				unitChoice.addItem(LanguageEncoder.getText("tickers"));
				unitChoice.addItem(LanguageEncoder.getText("hours"));
				unitChoice.addItem(LanguageEncoder.getText("minutes"));
				unitChoice.addItem(LanguageEncoder.getText("seconds"));
				unitChoice.addItem(LanguageEncoder.getText("dynamic"));
				rangePanel.setLayout(new GridLayout(3, 4, 0, 0));	
				rangePanel.add(new JLabel(LanguageEncoder.getText("starting_at")));
				rangePanel.add(new JLabel(LanguageEncoder.getText("hour")));
				rangePanel.add(new JLabel(LanguageEncoder.getText("minute")));
				rangePanel.add(new JLabel(LanguageEncoder.getText("second")));								
				spinHour1 = new SpinBox(0,23,1);
				spinMin1 = new SpinBox(0,59,1);
				spinSec1 = new SpinBox(0,59,1);	
				rangePanel.add(ascValue);
				rangePanel.add(spinHour1);				
				rangePanel.add(spinMin1);		
				rangePanel.add(spinSec1);	
				
				spinHour2 = new SpinBox(0,23,1);
				spinMin2 = new SpinBox(0,59,1);
				spinSec2 = new SpinBox(0,59,1);				
				rangePanel.add(desValue);
				rangePanel.add(spinHour2);				
				rangePanel.add(spinMin2);		
				rangePanel.add(spinSec2);	
				break;
			}
			// JComboBox ignores items missing from a non-editable list, so a unit the type lacks
			// (years on type 92, say) leaves the first item, tickers, selected.
			setScaleUnit(unit);
			unitChoice.addItemListener(this); 

			// Both ColData dates must be present; otherwise the bounds come from axis 0's scale
			// limits, taken as epoch milliseconds after truncation to long.
			if (startingDate != null && endingDate != null) {	
				setRangeValue(new Timestamp(startingDate.getTime()));
				setRangeValue2(new Timestamp(endingDate.getTime()));
			}			 
			else {
				setRangeValue(new Timestamp((long)chart.axis[0].minScale));
				setRangeValue2(new Timestamp((long)chart.axis[0].maxScale));
			}
			// Ascending enables the start row and descending the end row, so exactly one row stays
			// editable.
			ascValue.setSelected(isAsc);
			enableStartingBound(0, isAsc);
			desValue.setSelected(!isAsc);
			enableStartingBound(1, !isAsc);
			// Chart type 18 hides the unit picker; the range panel is hidden for it as well below.
			if (chart.getChartType()!=18) {
			spinPanel.add( new JLabel(LanguageEncoder.getText("Label interval unit :")));
			spinPanel.add(unitChoice);
			}
			break;
		// Other data types pad the spin grid row with two blank cells.
		default:				
				spinPanel.add( new JLabel(""));
				spinPanel.add( new JLabel(""));	
		}
		// Mirrors the axis check that created gridLineStyle. The chart's style code is used
		// directly as the index, so a value outside 0 to 2 makes setSelectedIndex throw
		// IllegalArgumentException.
		if (axis != 3) {
			spinTicker.setValue(tickersize);
			spinGrid.setValue(gridThickness);
			gridLineStyle.setSelectedIndex(gridStyle);
		}
			
		if (axis == 0 ) {	
			spinAxis.setValue(axisThickness);
		}
		JPanel panel = new BorderPanel(LanguageEncoder.getText("Axis elements"));
		panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
		panel.add(spinPanel);
		// This local type is the chart type and shadows the field type, which holds the data type;
		// every check below uses the chart type.
		int type = chart.getChartType();
		if(type!=2 && type!=6 && type!=12 
		   && type!=13 && type!=16 && type!=17
		   && type!=19 && type!=20)
		panel.add(maxLabelPanel);	
		
		// For chart type 18 the range editor is left off screen, though its controls still exist
		// and feed the range getters.
		if ((type != 18) && (rangePanel != null) )
			panel.add(rangePanel);
		panel.add(checkPanel);

		// On chart type 17 with a dial background image the whole settings block is left off the
		// panel, but its widgets are still built and readable.
		if(type!=17 || !chart.getDialPlotBGImageState())
		add(BorderLayout.NORTH, panel);
		
		if(centerPanel!=null)
        add(BorderLayout.CENTER,centerPanel);		
		
		// Null is accepted because the handler ignores its event; this call matches the range rows
		// and max-label spin box to the initial selections.
		itemStateChanged(null); // enable / disable container
	}

	@Override 
	public void itemStateChanged(ItemEvent e) {
		if (ascValue!=null)
			enableStartingBound(0, ascValue.isSelected());
		if (desValue!=null)
		enableStartingBound(1, desValue.isSelected());
		spinMaxLabel.setEnabled(chEnableMaxLabel.isSelected());
}
    
	/**
	 * Index 0 is the start row tied to ascending, and any other index the end row. Data types
	 * other than 91 to 93 do nothing, since those spin boxes do not exist.
	 */
	private void enableStartingBound(int index, boolean enable) {
		switch (type) {
			case 91:
			case 93:
				if( index == 0) {
					spinYear1.setEnabled(enable); 
					spinMonth1.setEnabled(enable); 
					spinDay1.setEnabled(enable);
				}
				else {
					spinYear2.setEnabled(enable); 
					spinMonth2.setEnabled(enable); 
					spinDay2.setEnabled(enable);
				}		
				// date-only types stop here; date-time falls through to the time fields
				if (type == 91)
					break;
			case 92:
				if( index == 0) {
					spinHour1.setEnabled(enable); 
					spinMin1.setEnabled(enable); 
					spinSec1.setEnabled(enable);
				} 
				else{
					spinHour2.setEnabled(enable); 
					spinMin2.setEnabled(enable); 
					spinSec2.setEnabled(enable);
				}			
				break;
			default:
				break;
			}
	}
	
	/**
	 * Needs a data type of 91, 92 or 93, since ascValue is null otherwise.
	 */
	public boolean isAsc() {
		return ascValue.isSelected();
	}
	
	public int getSep() {
		return spinSep.getValue();
	}
	public int getTickerSep() {
		return spinTicker.getValue();
	}

	
	public int getMaxNumOfLabelAndTicker()
	{
		if(chEnableMaxLabel.isSelected())
			return spinMaxLabel.getValue();
		else
			return -1;
	}
	
	public int getLabelRowSize() {
		return spinLabelRow.getValue();
	}
	/**
	 * Needs axis 0, the only axis that creates spinAxis.
	 */
	public int getAxisThickness() {
		return spinAxis.getValue();
	}
	
	public int getGridThickness() {
		return spinGrid.getValue();
	}
	
	/**
	 * Needs an axis other than 3, the only case that creates gridLineStyle.
	 */
	public int getGridLineStyle(){
		return gridLineStyle.getSelectedIndex();
	}
	
    public int getTickerLength(){
        return spinTickLen.getValue();
    }
    
    public int getSubTickerLength(){
        return spinSubTickLen.getValue();
    }
    
    /**
     * Adds back the 1 the constructor subtracted, so the spin box range 0 to 30 yields counts 1 to
     * 31.
     */
    public int getTickerCount(){
        return spinSubTickCt.getValue()+1;
    }
    
    public int getSubTickerThickness(){
        return spinSubTickThickness.getValue();
    }
    
    public boolean is3DShadowForTickerOn()
    {
    	return ch3DShadowForTicker.isSelected();
    }
    
	/**
	 * Maps the displayed, localized unit name back to its code by comparing it case-insensitively
	 * with the same LanguageEncoder texts. A missing combo, tickers, or anything unmatched gives
	 * -1.
	 */
	public int getScaleUnit() {
		if(unitChoice==null)
			return -1;			
		
		 String unitValue = unitChoice.getSelectedItem().toString();
		 
		 if (unitValue.equalsIgnoreCase(LanguageEncoder.getText("years")))
			 return 6;
		 else if (unitValue.equalsIgnoreCase(LanguageEncoder.getText("months"))) 
			 return 5;
		 else if(unitValue.equalsIgnoreCase(LanguageEncoder.getText("days")))
			 return 3;
		 else if(unitValue.equalsIgnoreCase(LanguageEncoder.getText("hours")))
			 return 2;
		 else if(unitValue.equalsIgnoreCase(LanguageEncoder.getText("minutes")))
			 return 1;
		 else if (unitValue.equalsIgnoreCase(LanguageEncoder.getText("seconds")))
			 return 0;
		 else if (unitValue.equalsIgnoreCase(LanguageEncoder.getText("dynamic")))
			 return 7;
		 else
			 return -1; 
     }

	/**
	 * Inverse of getScaleUnit; any code without a case, including -1 and 4, selects tickers. It
	 * needs unitChoice, so it works only for data types 91 to 93.
	 */
	public void setScaleUnit(int unit) {
		switch (unit) {
			case 0: 
				unitChoice.setSelectedItem(LanguageEncoder.getText("seconds"));
				break;
			case 1: 
				unitChoice.setSelectedItem(LanguageEncoder.getText("minutes"));
				break;
			case 2: 
				unitChoice.setSelectedItem(LanguageEncoder.getText("hours"));
				break;
			case 3: 
				unitChoice.setSelectedItem(LanguageEncoder.getText("days"));
				break;
			case 5: 
				unitChoice.setSelectedItem(LanguageEncoder.getText("months"));
				break;
			case 6: 
				unitChoice.setSelectedItem(LanguageEncoder.getText("years"));
				break;
			case 7: 
				unitChoice.setSelectedItem(LanguageEncoder.getText("dynamic"));
				break;
		
			default:
				unitChoice.setSelectedItem(LanguageEncoder.getText("tickers"));
				break;
		}
	}
	
	// begin: methods for setting and getting the ranges values for the chart
	public void setRangeValue(Timestamp tsValue) {
		// Timestamp's deprecated getters give years since 1900 and zero-based months, so both are
		// shifted to calendar numbers; all parts follow the default time zone.
		if (type==93 || type==91){
			spinYear1.setValue(tsValue.getYear() + 1900);
			spinMonth1.setValue(tsValue.getMonth() + 1);	
			spinDay1.setValue(tsValue.getDate());
		}
		if (type == 93 || type == 92) {
			spinHour1.setValue(tsValue.getHours());
			spinMin1.setValue(tsValue.getMinutes());
			spinSec1.setValue(tsValue.getSeconds());
		}
	}
	
	/**
	 * Rebuilds the start bound from the first-row spin boxes with the deprecated local-time Date
	 * constructor, undoing the offsets setRangeValue applied. It returns null for any data type
	 * outside 91 to 93.
	 */
	public Date getRangeValue() {
		Date tsValue = null;
		if (type != 93 &&
				type != 91 &&
				type != 92 )
			return null;
		switch( type) {
		case 93:
			// The Date constructor is lenient, so a day past the month's end rolls over: month 2
			// with day 31 gives a day early in the following month.
			tsValue = new Date(spinYear1.getValue() - 1900,spinMonth1.getValue() - 1, spinDay1.getValue(), 
					spinHour1.getValue(), spinMin1.getValue(), spinSec1.getValue());								
			break;
		case 91:
			// Date-only type, so the time is set to local midnight.
			tsValue = new Date(spinYear1.getValue() - 1900,spinMonth1.getValue() - 1, spinDay1.getValue(),0,0,0);
			break;
		case 92:
			// Type 92 has no date fields, so the time is placed on year 70, month 0, day 1 in
			// local time.
			tsValue = new Date(70,0,1,spinHour1.getValue(), spinMin1.getValue(), spinSec1.getValue());
			break;
		default:
			LOGGER.warning("Category Type: " + type + " not supported");
		}
		return tsValue;
	}

	/**
	 * Same as setRangeValue, but fills the end-bound row.
	 */
	public void setRangeValue2(Timestamp tsValue) {
		if (type==93 || type==91){
			spinYear2.setValue(tsValue.getYear() + 1900);
			spinMonth2.setValue(tsValue.getMonth() + 1);	
			spinDay2.setValue(tsValue.getDate());
		}
		if (type == 93 || type == 92) {
			spinHour2.setValue(tsValue.getHours());
			spinMin2.setValue(tsValue.getMinutes());
			spinSec2.setValue(tsValue.getSeconds());
		}
	}

	/**
	 * End-bound counterpart of getRangeValue, with the same offsets and data type rules.
	 */
	public Date getRangeValue2() {
		Date tsValue = null;
		if (type != 93 &&
		    type != 91 &&
		    type != 92 )
			return null;
		switch( type) {
		case 93:
			tsValue = new Date(spinYear2.getValue() - 1900,spinMonth2.getValue() - 1, spinDay2.getValue(), 
						spinHour2.getValue(), spinMin2.getValue(), spinSec2.getValue());								
			break;
		case 91:
			tsValue = new Date(spinYear2.getValue() - 1900,spinMonth2.getValue() - 1, spinDay2.getValue(),0,0,0);
			break;
		case 92:
			tsValue = new Date(70,0,1,spinHour2.getValue(), spinMin2.getValue(), spinSec2.getValue());
			break;
		default:
			LOGGER.warning("Category Type: " + type + " not supported");
		}		
		return tsValue;
	}
}
