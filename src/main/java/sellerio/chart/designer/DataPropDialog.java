/*
 * Modal dialog that edits how a chart shows its data and value labels. The constructor reads the
 * current settings from the ChartMain's chart and adds only the panels and controls that suit the
 * chart's type, pie status and stacking. While the dialog is open, itemStateChanged keeps
 * dependent controls enabled or disabled. OK disposes the dialog, writes every control back to the
 * chart through restoreValue, then marks the frame modified and repaints it. Cancel only disposes,
 * and the color button opens a nested color chooser whose result lands in colorButton1.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.io.Serializable;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.colorchooser.AbstractColorChooserPanel;

import sellerio.chart.Chart;
import sellerio.chart.DataAttribute;
import sellerio.chart.IPieChart;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.ColorButton;
import sellerio.common.swing.JSwatchChooserPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.swing.SpinBox;
import sellerio.common.swing.color.DefaultHSBChooserPanel;
import sellerio.common.util.internal.LanguageEncoder;

public class DataPropDialog extends QbDialog
{
	ChartMain chartmain;
	/**
	 * The chart being edited, copied from chartmain.chart at construction; restoreValue writes to
	 * this same object.
	 */
	Chart chart;
	SpinBox spinWidth;
	JButton okButton,cancelButton;
	JCheckBox checkNegativeLabel1;
    /**
     * Only the initial state, true when the chart already has a negative-label color; later
     * toggling is read straight from checkNegativeLabel1.
     */
    boolean isNegativeLabelEnabled = false;
    ColorButton colorButton1;
	JCheckBox checkNullLine;
	JCheckBox checkDottedLine;
	JCheckBox checkTopLabel;
	JCheckBox checkNullInScatter;
	JCheckBox checkShowShadowOnLine;
	JCheckBox checkTopLabel2;
	JCheckBox useFlatDataPoints;
	JCheckBox showZeroAsNull;
	JCheckBox saveColorsForCategories;
	JCheckBox checkOffsetTicker;
	JRadioButton checkPositiveSide;
	JRadioButton checkNegativeSide;
	JRadioButton checkDefaultPosition;
	JCheckBox checkStackLabel;

	JComboBox primAlignCombo;
	JComboBox stackAlignCombo;

	public DataPropDialog(ChartMain frame, String title)
	{
		// The final true makes the dialog modal, so the caller blocks until OK or Cancel disposes
		// it.
		super(frame,title,true);
		chartmain=frame;
		chart = chartmain.chart;
		setBackground(Color.lightGray);
		boolean pieChart = chart instanceof IPieChart;

		JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel1.add(new JLabel(LanguageEncoder.getText("Column width :")));
		// The spinner range 1..10 is the inverse of the bar width ratio (see the value set near
		// the end of the constructor).
		panel1.add(spinWidth = new SpinBox(1,10));

		JPanel panel2= new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel2.add(checkNullLine =  new JCheckBox(LanguageEncoder.getText("Show data for nulls")));
		checkNullLine.addItemListener(this);
		panel2.add(checkDottedLine = new JCheckBox(LanguageEncoder.getText("Use dotted line for nulls")));
		// Created for every chart but added to the panel only for types 2 and 3; restoreValue
		// still reads it for all types.
		checkNullInScatter = new JCheckBox(LanguageEncoder.getText("Show null as zero"));
		if((chart.getChartType()==2) || (chart.getChartType()==3))
			panel2.add(checkNullInScatter);

		JPanel panel3= new JPanel(new FlowLayout(FlowLayout.LEFT));
	    panel3.add(checkTopLabel = new JCheckBox(LanguageEncoder.getText("Show primary")));
		panel3.add(checkStackLabel = new JCheckBox(LanguageEncoder.getText("Show stack section")));
		checkTopLabel.addItemListener(this);

		JPanel p1 = new JPanel();
		p1.setLayout(new FlowLayout(FlowLayout.LEFT));
		p1.add(new JLabel(LanguageEncoder.getText("Negative Label Color :")));
		p1.add(colorButton1 = new ColorButton(LanguageEncoder.getText("Color")));
		colorButton1.addActionListener(this);
		// A non-null stored color both enables the option and seeds the button, so a chart with no
		// negative-label color opens with the checkbox cleared.
		isNegativeLabelEnabled = (chart.topvalueNegativeLabel_color != null);
		if(isNegativeLabelEnabled)
			setColor(chart.topvalueNegativeLabel_color);
		p1.add(checkNegativeLabel1 = new JCheckBox(LanguageEncoder.getText("Enable"),isNegativeLabelEnabled));
		checkNegativeLabel1.addItemListener(this);
		// The color button needs both the Enable box and top labels on, matching the rule
		// itemStateChanged applies later.
		colorButton1.setEnabled(isNegativeLabelEnabled && chart.getTopValueState());
		checkNegativeLabel1.setEnabled(chart.getTopValueState());

		JPanel panel6= new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel6.add(checkTopLabel2 = new JCheckBox(LanguageEncoder.getText("Show secondary")));
		checkTopLabel2.addItemListener(this);

		JPanel panel5= new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel5.add(checkOffsetTicker = new JCheckBox(LanguageEncoder.getText("Draw from end to end")));
		panel5.add(checkShowShadowOnLine = new JCheckBox(LanguageEncoder.getText("Show shadow on line")));

		JPanel panel7 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		useFlatDataPoints = new JCheckBox(LanguageEncoder.getText("Use flat data points"));
		if(!pieChart)
			panel7.add(useFlatDataPoints);
		showZeroAsNull = new JCheckBox(LanguageEncoder.getText("Do not show Zero value"));
		if(chart.isStackType())
			panel7.add(showZeroAsNull);
		saveColorsForCategories = new JCheckBox(LanguageEncoder.getText("Save Colors for Categories"));
			saveColorsForCategories.setToolTipText("<html>If you enable this feature, colors of chart data points will be assigned to<br>names of categories (or series for charts with series).</html>");
		if(!chart.isStackType())
			panel7.add(saveColorsForCategories);
		// Single-color mode forces the option off and disabled, so restoreValue will save false
		// and unmap the color sets.
		if(chartmain.chart.isSingleColorForCategories())
		{
			saveColorsForCategories.setEnabled(false);
			saveColorsForCategories.setSelected(false);
			saveColorsForCategories.setToolTipText("This option is only available for charts with \"Single Color for All Categories\" feature off.");
		}

		JPanel lpanel = new JPanel();
		lpanel.setLayout(new BoxLayout(lpanel,BoxLayout.Y_AXIS));
		// The column-width row appears only for these chart types, or when the category type is
		// 15.
		if(chart.getChartType()==0
	       ||chart.getChartType()==1
	       ||chart.getChartType()==4
		   ||chart.getChartType()==5
		   ||chart.getChartType()==11
		   ||chart.getChartType()==14
		   ||chart.getChartType() == 9
		   ||chart.getChartType() == 10
		   ||chart.getCategoryType() == 15 )
		lpanel.add(panel1);
		if(!pieChart)
		{
			lpanel.add(panel2);
			lpanel.add(panel5);
		}
		lpanel.add(panel7);

		JPanel dpanel = new JPanel();
		dpanel.setLayout(new BoxLayout(dpanel,BoxLayout.Y_AXIS));
		if(!pieChart)
		{
			dpanel.add(panel3);
			dpanel.add(p1);
			dpanel.add(panel6);
		}

		JPanel linepanel = new BorderPanel(LanguageEncoder.getText("Data Properties"));
		linepanel.setLayout(new BorderLayout());
		linepanel.add("Center",lpanel);

		JPanel datapanel = new BorderPanel(LanguageEncoder.getText("Top Label Properties"));
		datapanel.setLayout(new BorderLayout());
 		datapanel.add("Center",dpanel);

		 JPanel labelPanel = new BorderPanel(LanguageEncoder.getText("Top Label Position"));
		 labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		 // Default is selected only when neither side flag is set; the ButtonGroup below keeps the
		 // three choices exclusive.
		 checkDefaultPosition = new JRadioButton(LanguageEncoder.getText("Default"),!chart.isLabelOnPositiveSide() && !chart.isLabelOnNegativeSide());
		 checkPositiveSide = new JRadioButton(LanguageEncoder.getText("Positive Side"),chart.isLabelOnPositiveSide());
		 checkNegativeSide = new JRadioButton(LanguageEncoder.getText("Negative Side"),chart.isLabelOnNegativeSide());
		 ButtonGroup bg = new ButtonGroup();
		 bg.add(checkDefaultPosition);
		 bg.add(checkPositiveSide);
		 bg.add(checkNegativeSide);
		 if(!pieChart) {
		 labelPanel.add(checkDefaultPosition);
		 labelPanel.add(checkPositiveSide);
		 labelPanel.add(checkNegativeSide);
		 }

		 JPanel alignPanel = new BorderPanel(LanguageEncoder.getText("Label Alignment"));
		 // A row count of -1 lets GridLayout add rows as needed, giving label/combo pairs in two
		 // columns.
		 alignPanel.setLayout(new GridLayout(-1,2,5,5));
		 primAlignCombo = createCombo();
		 stackAlignCombo = createStackCombo();
		 // Primary alignment is stored as a combo index; non-column charts offer one item and are
		 // pinned to index 0.
		 setSelectedIndex(chart.topLabel_Alignment,primAlignCombo);
		 setStackSelectedIndex(chart.stackLabel_Alignment);
		 alignPanel.add(new JLabel(LanguageEncoder.getText("Primary")));
		 alignPanel.add(primAlignCombo);
		 // Same condition that enables checkStackLabel: stack controls only make sense when
		 // getSumByIndex() is non-negative and the type is 4, 5 or 8.
		 if(chart.getSumByIndex()>=0 && (chart.chartType == 4 || chart.chartType==5 || chart.chartType==8)) {
			 alignPanel.add(new JLabel(LanguageEncoder.getText("Stack Section")));
			 alignPanel.add(stackAlignCombo);
		 }

		JPanel but_panel = new JPanel();
		but_panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		but_panel.add(okButton = new JButton(LanguageEncoder.getText("OK")));
		but_panel.add(cancelButton = new JButton(LanguageEncoder.getText("Cancel")));
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		JPanel cop = (JPanel) getContentPane();
		cop.setLayout(new BorderLayout());
		cop.add("North",linepanel);
		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.add("North",datapanel);
		if(!pieChart) {
		centerPanel.add("Center",labelPanel);
		centerPanel.add("South",alignPanel);
		cop.add("Center",centerPanel);
		}
		cop.add("South",but_panel);

		// Ratio and spinner value are mirrored around 10, e.g. a stored ratio of 3 shows 7, and
		// restoreValue turns 7 back into 3.
		spinWidth.setValue(10-(int)chart.getBarwidthRatio());
		checkNullLine.setSelected(chart.getNullDataLine());
		// One checkbox serves two settings: the scatter-null flag for type 2, the null-as-zero
		// flag for every other type.
		if(chart.getChartType()==2)
			checkNullInScatter.setSelected(chart.isShowNullInScatter());
		else
			checkNullInScatter.setSelected(chart.isNullDataAsZero());
		// Several checkboxes are phrased as the negation of the chart flag, so each one is
		// inverted both here and in restoreValue.
		checkDottedLine.setSelected(!chart.isApplyLineStyleToNullData());
		checkShowShadowOnLine.setSelected(chart.isShowShadowOnLine());
		useFlatDataPoints.setSelected(!chart.isShowShadowOnPoint());
		showZeroAsNull.setSelected(chart.isZeroAsNullData());
		saveColorsForCategories.setSelected(chart.isSaveColorsForCategories());
		checkOffsetTicker.setSelected(!chart.showOffsetTicker());
		checkOffsetTicker.setEnabled(supportOffsetTicker());
		checkTopLabel.setSelected(chart.getTopValueState());
		checkStackLabel.setSelected(chart.getStackLabelState());
		checkStackLabel.setEnabled(chart.getSumByIndex()>=0 && (chart.chartType == 4 || chart.chartType==5 || chart.chartType==8));
		// When stack labels are active, the "Show primary" box stands for the stack total label
		// instead of the plain top-value state, mirroring the branch in restoreValue.
		if(checkStackLabel.isEnabled() && chart.getStackLabelState())
			checkTopLabel.setSelected(chart.getStackTotalLabelState());
		checkTopLabel2.setSelected(chart.getTopValueState2());
		checkTopLabel2.setEnabled(chart.showLegend2());
		checkDefaultPosition.setEnabled(chart.getTopValueState() && supportPositiveSide());
		checkPositiveSide.setEnabled(chart.getTopValueState() && supportPositiveSide());
		checkNegativeSide.setEnabled(chart.getTopValueState() && supportPositiveSide());

        // Must run after checkNullLine is initialised, because the dotted-line box's enabled state
        // depends on its selection.
        disableComponents();
	}

        /**
         * Replaces the chooser's panels with a recent-colors swatch panel, an HSB panel and the
         * third of the default panels, so the default set must hold at least three.
         */
        private static JColorChooser getColorChooser(ChartMain chartMain, Color initColor)
        {
            JColorChooser chooser = new JColorChooser();
            AbstractColorChooserPanel[] panels = chooser.getChooserPanels();

            AbstractColorChooserPanel[] newPanels={new JSwatchChooserPanel(chartMain.getRecentColorArray()),
                                                                         new DefaultHSBChooserPanel(),panels[2]};
            chooser.setChooserPanels(newPanels);

            chooser.setColor(initColor);
            return chooser;
        }
        /**
         * Returns the chosen color on OK, or null if the dialog was cancelled or closed, because
         * ColorTracker only records a color when OK fires.
         */
        private static Color showDialog(ChartMain chartMain, String title,Color initColor)
    	{
            JColorChooser pane = getColorChooser(chartMain,initColor);

            ColorTracker ok = new ColorTracker(pane);
            JDialog dialog = JColorChooser.createDialog(chartMain,
                                                   title,
                                                   true,  //modal
                                                   pane,
                                                   ok,  //OK button handler
                                                   null); //no CANCEL button handler
            dialog.setVisible(true);
            return ok.getColor();
     	 }
	 /**
	  * Column-type charts get five alignment items whose indices are stored directly in
	  * topLabel_Alignment; other charts get only the first item.
	  */
	 private JComboBox createCombo(){
		 JComboBox combo=  new JComboBox();
		 if(isColumnType(chart.getChartType())) {
		 combo.addItem(LanguageEncoder.getText("Top Alignment"));
		 combo.addItem(LanguageEncoder.getText("Center Alignment"));
		 combo.addItem(LanguageEncoder.getText("Bottom Alignment"));
		 combo.addItem(LanguageEncoder.getText("Top Alignment Inside"));
		 combo.addItem(LanguageEncoder.getText("Bottom Alignment Inside"));
		 } else
		 combo.addItem(LanguageEncoder.getText("Top Alignment"));
		 return combo;
	}
	private JComboBox createStackCombo(){
		 JComboBox combo=  new JComboBox();
		 combo.addItem(LanguageEncoder.getText("Top Alignment"));
		 combo.addItem(LanguageEncoder.getText("Center Alignment"));
		 combo.addItem(LanguageEncoder.getText("Bottom Alignment"));
		 return combo;
	}
	/**
	 * The index must lie within the combo's items; non-column charts always select 0 whatever idx
	 * is.
	 */
	private void setSelectedIndex(int idx, JComboBox combo){
		if(isColumnType(chart.getChartType()))
			combo.setSelectedIndex(idx);
		else
			combo.setSelectedIndex(0);
	}
	private int getSelectedIndex(JComboBox combo){
		if(isColumnType(chart.getChartType()))
			return combo.getSelectedIndex();
		else
			return 0;
	}
	/**
	 * Converts the three-item stack combo index to the stored alignment value: 0→3, 1→1, 2→4.
	 */
	private int getStackSelectedIndex(){
		int[] map = {3,1,4};
		return map[stackAlignCombo.getSelectedIndex()];
	}
	/**
	 * Inverse mapping for stored values 0..4, and idx must lie in that range: 0 and 3 show Top, 1
	 * shows Center, 2 and 4 show Bottom. A stored 0 therefore comes back as 3 after OK.
	 */
	private void setStackSelectedIndex(int idx){
		int[] map = {0,1,2,0,2};
		stackAlignCombo.setSelectedIndex(map[idx]);
	}

	private boolean isColumnType(int chartType){
		return chartType==0 || chartType==1 || chartType==11
		 || chartType == 4 || chartType==5
		 || chartType == 10 || chartType == 9;
	}


	/**
	 * Non-2D charts lose the width and null-line controls entirely; for 2D charts only the
	 * dotted-line box follows the null-line selection.
	 */
	private void disableComponents()
        {
            if(!chart.is2DChart)
            {
				spinWidth.setEnabled(false);
				checkNullLine.setEnabled(false);
				checkDottedLine.setEnabled(false);
            }
            else
            {
				checkDottedLine.setEnabled(checkNullLine.isSelected());
            }
        }

        public void setVisible(boolean b)
        {
        	// Packing each time the dialog is shown sizes it to whichever panels the constructor
        	// actually added.
        	if(b)pack();
		    super.setVisible(b);
        }

	/**
	 * Writes every control back to the chart. For non-2D charts, each change that affects drawing
	 * calls newSurface so the rendered surface is rebuilt.
	 */
	private void restoreValue()
	{
		chart.setBarwidthRatio(10-spinWidth.getValue());
		chart.setNullDataLine(checkNullLine.isSelected());
		if(chart.getChartType()==2)
			chart.setShowNullInScatter(checkNullInScatter.isSelected());
		else
			chart.setNullDataAsZero(checkNullInScatter.isSelected());

		chart.applyLineStyleToNullData(!checkDottedLine.isSelected());
		// With stack labels on, top values are forced on and "Show primary" controls the stack
		// total label instead.
		if(checkStackLabel.isEnabled() && checkStackLabel.isSelected())
		{
			chart.setTopValueState(true);
			chart.setStackLabelState(checkStackLabel.isSelected());
			chart.setStackTotalLabelState(checkTopLabel.isSelected());
			if(!chart.is2DChart)chart.newSurface();
		}
		else
		{
			chart.setTopValueState(checkTopLabel.isSelected());
			chart.setStackLabelState(false);
			if(!chart.is2DChart)chart.newSurface();
		}
		if(checkNegativeLabel1.isSelected()) {
			// Compares by reference, so the setter runs whenever the button holds a different
			// Color object than the chart.
			if(getButtonColor() != chart.getTopValueColorOnNegativeSide()) {
				chart.setTopValueColorOnNegativeSide(getButtonColor());
				if(!chart.is2DChart)chart.newSurface();
			}
		}else if(chart.getTopValueColorOnNegativeSide() != null) {
			chart.setTopValueColorOnNegativeSide(null);
			if(!chart.is2DChart)chart.newSurface();
		}
		chart.setTopValueState2(checkTopLabel2.isSelected());
		chart.setShowShadowOnLine(checkShowShadowOnLine.isSelected());
		chart.setShowShadowOnPoint(!useFlatDataPoints.isSelected());
		chart.setZeroAsNullData(showZeroAsNull.isSelected());
		boolean saveColors = saveColorsForCategories.isSelected();
		chart.setSaveColorsForCategories(saveColorsForCategories.isSelected());
		// Color mapping for the primary data set follows the checkbox. When it is on, the current
		// data-point colors are taken from a fresh DataAttribute and unused attributes are
		// cleared.
		chart.chartColorSet.setDataPointsColorsMapped(saveColors);
		if(saveColors) {
			chart.chartColorSet.setChartDataPointsColors(new DataAttribute(chart.mData, false, chart.is2DChart,chart.chartType).dataColor);
			chart.clearUnusedDataAttributes();
		}
		// Dual charts have a second data set and color set, which get the same mapping flag and
		// their own colors.
		if(chart.mData2!=null && chart.chartColorSet2!=null) {  //for dual charts
			chart.chartColorSet2.setDataPointsColorsMapped(saveColors);
			if(saveColors) {
				chart.chartColorSet2.setChartDataPointsColors(new DataAttribute(chart.mData2, true, chart.is2DChart,chart.chartType).dataColor);	
			} 
		}
		
		// The checkbox is the inverse of the offset-ticker flag, as at load time.
		chart.setOffsetTicker(!checkOffsetTicker.isSelected());
		int topAlign = getSelectedIndex(primAlignCombo);
		if(topAlign != chart.topLabel_Alignment) {
			chart.topLabel_Alignment=topAlign;
			if(!chart.is2DChart)chart.newSurface();
		}
		// Uses the 0→3, 1→1, 2→4 mapping, so the stored value changes whenever a loaded value was
		// 0 or 2.
		int stackAlign = getStackSelectedIndex();
		if(stackAlign != chart.stackLabel_Alignment) {
			chart.stackLabel_Alignment=stackAlign;
			if(!chart.is2DChart)chart.newSurface();
		}
		boolean newPositiveState = checkPositiveSide.isSelected();
		if(newPositiveState != chart.isLabelOnPositiveSide()) {
			chart.setLabelOnPositiveSide(newPositiveState);
			if(!chart.is2DChart)chart.newSurface();
		}
		boolean newNegativeState = checkNegativeSide.isSelected();
		if(newNegativeState != chart.isLabelOnNegativeSide()) {
			chart.setLabelOnNegativeSide(newNegativeState);
			if(!chart.is2DChart)chart.newSurface();
		}
		
	}

	/**
	 * Only 2D charts of type 3, 7 or 8 allow the offset-ticker option; all others show it
	 * disabled.
	 */
	private boolean supportOffsetTicker()
	{
		if(chart.is2DChart) {
			if(	(chart.chartType==3) ||
				(chart.chartType==7)||
				(chart.chartType==8))
				return true;
		}
		return false;
	}

	/**
	 * Label-side radio buttons are usable only for chart types 0 and 1.
	 */
	private boolean supportPositiveSide()
	{
		int chartType = chart.chartType;
		return chartType == 0|| chartType == 1;
	}

	/**
	 * Shared handler for the null-line, top-label, secondary-label and negative-enable checkboxes;
	 * it recomputes all dependent enabled states from the current selections.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		checkNegativeLabel1.setEnabled(checkTopLabel.isSelected());
		colorButton1.setEnabled(checkNegativeLabel1.isSelected() && checkTopLabel.isSelected());

		checkDottedLine.setEnabled(checkNullLine.isEnabled() && checkNullLine.isSelected());
		// The side buttons are enabled by either primary or secondary labels here, whereas the
		// constructor checked only the chart's stored top-value state.
		checkDefaultPosition.setEnabled((checkTopLabel.isSelected() || checkTopLabel2.isSelected()) && supportPositiveSide());
		checkPositiveSide.setEnabled((checkTopLabel.isSelected() || checkTopLabel2.isSelected()) && supportPositiveSide());
		checkNegativeSide.setEnabled((checkTopLabel.isSelected() || checkTopLabel2.isSelected()) && supportPositiveSide());
		checkStackLabel.setEnabled(chart.getSumByIndex()>=0 && (chart.chartType == 4 || chart.chartType==5 || chart.chartType==8));
	}

	public void actionPerformed(ActionEvent e)
	{
		// The color button opens the chooser and keeps this dialog open; a null result from
		// cancelling is ignored by setColor, so the previous color stays.
		if(e.getSource() ==  colorButton1) {
			Color currentColor = showDialog(chartmain,LanguageEncoder.getText("Set Color ..."), getButtonColor());
			setColor(currentColor);
			return;
		}

		// Dispose runs first for both OK and Cancel; only OK then applies the values and marks the
		// frame modified.
		dispose();
		if(e.getSource()==okButton)
		{
			restoreValue();
			chartmain.setModified();
			chartmain.qbrepaint();
		}
	}

	public void setColor(Color color)
	{
		// Null is ignored, so a cancelled color choice leaves the button unchanged.
		if(color == null) return;
		setButtonColor(color);
	}
	private Color getButtonColor() {
			return colorButton1.getColor();
		}

	private void setButtonColor(Color color) {
			colorButton1.setColor(color);
		}

        /**
         * OK-button listener for the color chooser dialog; it stores the chooser's color only when
         * OK fires, so its color stays null after a cancel.
         */
        private static class ColorTracker implements ActionListener, Serializable
        {
        	JColorChooser chooser;
        	Color color;

        	public ColorTracker(JColorChooser c)
        	{
        	   chooser = c;
        	}

        	public void actionPerformed(ActionEvent e)
        	{
        	   color = chooser.getColor();
        	}

        	public Color getColor()
        	{
        	   return color;
        	}
        }

}
