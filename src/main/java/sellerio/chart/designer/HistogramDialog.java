package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;

/**
 * 
 * <p>
 * Title: HistogramDialog Description: Display a histogram dialog to architect histogram.
 * </p>
 * 
 */

public class HistogramDialog extends QbDialog implements ItemListener {
	/**
	 * The chart main class.
	 */
	ChartMain chartMain = null;

	/**
	 * The main panel of this dialog.
	 */
	JPanel mainPanel = null;

	/**
	 * The button panel of this dialog.
	 */
	JPanel buttonPanel = null;

	/**
	 * Check box to draw the chart as a histogram.
	 */
	JCheckBox checkHistogram = null;

	JCheckBox showPercentage =null;
	/**
	 * Use "checkboxPanel" This is a check box panel.
	 */
	JPanel checkboxPanel = null;

	/**
	 * Use "okButton" This is an "OK" button.
	 */
	JButton okButton = null;

	/**
	 * Use "cancelButton" This is a "Cancel" button.
	 */
	JButton cancelButton = null;

	JButton optionButton = null;

	/**
	 * Use "enabledItemStateChanged" This is a variable to check whether a checking box is enabled to apply listener or not.
	 */
	boolean enabledItemStateChanged = true;

	/**
	 * Use "histOptions" this is a HistogramOptions object, created on first use.
	 */
	HistogramOptions histOptions = null;

	/**
	 * 
	 * @param chart
	 *            The chart main frame.
	 */
	public HistogramDialog(ChartMain chart) {
		super(chart, LanguageEncoder.getText("Draw Histogram"),true);
		chartMain = chart;

		init();

		JPanel Phistogram = (JPanel) getContentPane();

		Phistogram.add("Center", mainPanel);
		Phistogram.add("South", buttonPanel);

		// Sizes the dialog to fit the check box and button panels.
		pack();
		setSize(getPreferredSize());

	}

	/**
	 * Create the main panel and the button panel.
	 */
	private void init() {
		setBackground(Color.lightGray);

		mainPanel = new BorderPanel(LanguageEncoder.getText("Draw Histogram"));
		mainPanel.setLayout(new BorderLayout());
		/**
		 * Check box panel
		 */
		checkboxPanel = new JPanel();
		checkboxPanel.setLayout(new FlowLayout(FlowLayout.LEADING));

		checkHistogram = new JCheckBox(LanguageEncoder.getText("Draw Histogram"));
		checkHistogram.setSelected(chartMain.chart.isHistogram());
		checkHistogram.addItemListener(this);
		
		showPercentage = new JCheckBox(LanguageEncoder.getText("Show probability"));
		// Percentage and Options only make sense for a histogram, so they follow the Draw
		// Histogram box.
		showPercentage.setEnabled(checkHistogram.isSelected());
		showPercentage.setSelected(chartMain.chart.isShowPercentage());
		showPercentage.addItemListener(this);

		checkboxPanel.add(checkHistogram);
		checkboxPanel.add(showPercentage);

		mainPanel.add("Center", checkboxPanel);

		/**
		 * Button panel
		 */
		buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

		optionButton = new JButton(LanguageEncoder.getText("Options"));
		optionButton.setEnabled(checkHistogram.isSelected());
		optionButton.addActionListener(this);

		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);

		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);

		buttonPanel.add(optionButton);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		
		if (chartMain.chart.isHistogram()) {
			int type=chartMain.chart.getCategoryType();
			// options are only available for category types other than these
			if(type!=12 && type!=-1 && type!=1 && type!=-7 && type!=16){
				optionButton.setEnabled(true);
			}else{
				optionButton.setEnabled(false);
			}
		} else {
			optionButton.setEnabled(false);
		}
	}

	/**
	 * Cancel hides this dialog, Options shows the histogram options dialog, and OK applies the
	 * histogram settings to the chart, reloads it and hides this dialog.
	 * 
	 * @param e
	 *            The action event.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		if (source == cancelButton) {
			setVisible(false);
		} else {
			if (source == optionButton) {
				displayHistogramOptions();
			}
			if (source == okButton) {
				// The bar width ratio is reset only when switching from a non-histogram chart, so
				// a width already tuned on a histogram survives OK.
				if (!chartMain.chart.isHistogram()) {
					chartMain.chart.barwidthRatio = 0.0;
				}
				chartMain.chart.setHistogram(checkHistogram.isSelected());
				chartMain.chart.setShowPercentage(this.showPercentage.isSelected());
				// Cleared and shift reset before do_Reload, so the reload does not reuse layout
				// from the previous chart form.
				chartMain.chart.gt.clear();

				chartMain.chart.gt.shift = false;

				chartMain.do_Reload();
				chartMain.setModified();

				setVisible(false);
			}
		}

	}

	/**
	 * Shows the histogram options dialog, creating it on first use.
	 */
	private void displayHistogramOptions() {
		if (histOptions != null) {
			histOptions.setVisible(true);
		} else {
			// Created once and reused on later clicks. It keeps the category type from first use
			// even if the chart changes later.
			histOptions = new HistogramOptions(chartMain, chartMain.chart.getCategoryType());
			histOptions.setVisible(true);
		}
	}

	/**
	 * When the user checks "Draw Histogram", the chart is switched to a histogram with an initial bin
	 * number and scale; unchecking it disables the histogram options.
	 * 
	 * @param e
	 *            The item event.
	 */
	public void itemStateChanged(ItemEvent e) {

		// Re-entrancy guard: the handler itself calls setSelected on the check boxes, which fires
		// itemStateChanged again; while the flag is false those nested events are ignored. Every
		// exit path must set it back to true, or the dialog stops reacting to clicks.
		if (!enabledItemStateChanged)
			return;
		enabledItemStateChanged = false;
		
		Object source = e.getSource();
		// Percentages cannot be shown while a data series is mapped (series index 0 or more), so
		// the error is shown and the method returns early. The check box is unchecked again.
		if (source == showPercentage  && showPercentage.isSelected() && chartMain.chart.getSeriesIndex()>=0) {
			MessageDialog.showError(this, true, LanguageEncoder.getText("Before this action, please remove data series from data mapping!"));
			showPercentage.setSelected(false);
			enabledItemStateChanged = true;
			return ;
		}
		
		if (source == checkHistogram) {
			if (checkHistogram.isSelected()) {
				int type=chartMain.chart.getCategoryType();
				
				if(chartMain.chart.getSeriesIndex() >=0){
					MessageDialog.showError(this, true, LanguageEncoder.getText("Can't display histogram for chart with data series!"));
					checkHistogram.setSelected(false);
					enabledItemStateChanged = true;
					return;
				}
				// The same category type codes are excluded in init(). Keep both lists in step, or
				// the Options button state will disagree between opening the dialog and toggling
				// the box.
				if(type!=12 && type!=-1 && type!=1 && type!=-7 && type!=16){
				chartMain.chart.setHistogram(checkHistogram.isSelected());
				chartMain.chart.setShowPercentage(this.showPercentage.isSelected());

				chartMain.chart.barwidthRatio = 0.0;
				chartMain.chart.gt.clear();

				chartMain.chart.gt.shift = false;

				chartMain.do_Reload();
				chartMain.setModified();
				
				optionButton.setEnabled(true);
				
				chartMain.chart.getPreprocInfo().bRounded=true;
					chartMain.chart.getPreprocInfo().isLinear=true;
					chartMain.chart.colDataHasChangedBecauseOfAggrHistZoom=true;
					// Keeps the current column data so it can be restored after histogram binning
					// replaces it.
					chartMain.chart.originalColDataFromMemSource=chartMain.chart.colData;   
				// Bin count is read before setBinNumber so the scale is derived from the same
				// count.
				int binnumber=this.getInitialBinNumber();
				chartMain.chart.setBinNumber(binnumber);
				chartMain.chart.getPreprocInfo().intervalNum=getScaleValue(binnumber);
				}
				else{
					optionButton.setEnabled(false);
				}
				
				// Runs with the guard off, so it does not fire the handler again. The box stays
				// checked even when the category type disallows options.
				checkHistogram.setSelected(true);
				this.showPercentage.setEnabled(true);
			} else {
				optionButton.setEnabled(false);
				this.showPercentage.setEnabled(false);
				this.showPercentage.setSelected(false);
			}
		}
		enabledItemStateChanged = true;
	}

	/**
	 * Number of rows in the category column, capped at 10. For example, 25 rows give 10 bins and 4
	 * rows give 4. An empty column gives 0.
	 */
	private int getInitialBinNumber(){
		int colIndex=chartMain.chart.getCategoryIndex();

		int rowCount=chartMain.chart.colData[colIndex].getSize();
		if(rowCount>10) return 10;
		return rowCount;
	}
	private double getScaleValue(int binNumber){
		
		int colIndex=chartMain.chart.getCategoryIndex();
	// Every row is parsed and the largest is treated as the maximum. A non-numeric value throws
	// NumberFormatException.
	double maxValue=Double.parseDouble(chartMain.chart.getColData()[colIndex].getData(0).toString());
	for(int i=1;i<chartMain.chart.getColData()[colIndex].getSize();i++){
		maxValue=Math.max(maxValue,Double.parseDouble(chartMain.chart.getColData()[colIndex].getData(i).toString()));
	}
		
		
	double minValue=0;
	// Above 10, the lower bound is floored to the value's leading power of ten. For example, 347
	// has 3 digits, so len is 2 and it floors to a multiple of 100, giving 300. At 10 or below,
	// the lower bound stays 0 and lBound is not set.
	if(maxValue>10){
		int len=QbUtil.countDigits((int)maxValue)-1;
		minValue=QbUtil.floor(maxValue,Math.pow(10,len));
		chartMain.chart.getPreprocInfo().lBound=minValue;
	}
		
		return QbUtil.getScaleValue(binNumber,chartMain.chart.getColData()[colIndex],true,Double.valueOf(minValue),null,true);
	
	}

}
