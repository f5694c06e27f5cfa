/*
 * Builds a modal tabbed dialog for editing how chart values and axis labels are formatted, and
 * writes the edited settings back into the chart when OK is pressed. For non-circular charts, the
 * constructor calls setAxisFormat once per axis slot to build a format panel and a label-placement
 * panel, and records in map which tab shows each slot. Circular charts get fixed Percent, Value
 * and Label tabs instead. actionPerformed calls restoreValues, which reads the same slot indexes
 * back into the axes, their column data and chart-wide options, so the panels built here must stay
 * in step with the slots read later.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import sellerio.chart.Axis;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.common.swing.DateTimeSamplePanel;
import sellerio.common.swing.LogicalPanel;
import sellerio.common.swing.NumericSamplePanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.DateTimeFormat;
import sellerio.util.LogicalFormat;

public class FormatValueDialog extends QbDialog {
	// define a dialog to set up chart data format.
	ChartMain chartmain;
	JTabbedPane tabPanel;
	JButton butcancel, butOK;
	Chart chart;
	static final short width = 550,
	height = 600;
	JPanel[] formatPanel;
	LabelPlacementPanel[] labelPanel;
	/**
	 * Set to 3 when the chart has no secondary axis and 4 otherwise; slot 3 gets a tab only when
	 * this is 4.
	 */
	int axislimit;
	/**
	 * Slot count: the four fixed axes plus one per colDataAxis entry for chart type 14 or a
	 * multi-axis radar; it sizes map, formatPanel and labelPanel.
	 */
	int axCt = 4;
	/**
	 * Tab index of each axis slot, or -1 when setAxisFormat added no tab for it; show reads it to
	 * pick the tab.
	 */
	int[] map;
	/**
	 * Tab-title prefixes for slots 0 to 3; slots 4 and up take their titles from field names
	 * instead.
	 */
	static final String[] axischar = {
		LanguageEncoder.getText("X"), 
		LanguageEncoder.getText("Y"), 
		LanguageEncoder.getText("Z"), 
		LanguageEncoder.getText("2nd")
	};
	
	/**
		Constructs a FormatValueDialog.
		@param frame the parent ChartMain frame.
		@param title the title of this dialog.
	*/
	public FormatValueDialog(ChartMain frame, String title) {
		super(frame, title, true);
		
		chartmain = frame;
		chart = chartmain.chart;
		setBackground(Color.lightGray);
		tabPanel = new JTabbedPane();
		
		axislimit = frame.chart.showSecAxis() ? 4 : 3;
		
		// axCt stands for axis count
		boolean isMultiAxisRadar = chart.getChartType() == 16 &&
				!chart.isSynchronizeRadarAxis();
		// Example: chart type 14 with two column-data axes gives axCt 6, and slots 4 and 5 take
		// colDataAxis[0] and colDataAxis[1]. When colDataAxis is null, axCt stays 4 and the second
		// loop below never runs.
		if ((chart.getChartType() == 14 || isMultiAxisRadar) && 
				chart.colDataAxis != null) 
		{
			axCt += chart.colDataAxis.length;
		}
		
		map = new int[axCt];
		formatPanel = new JPanel[axCt];
		labelPanel = new LabelPlacementPanel[axCt];
				
		// Circular charts take the else branch, which leaves map all zeros, so show(i) opens the
		// first tab for any i.
		if (!chart.isCircularChart()) {
			int i;
			for (i = 0 ; i < 4 ; i++) {
				//Multi-Axis Radar Chart skips axis 1
				if (isMultiAxisRadar && i==1)
					continue;
				// Because slot 1 of a multi-axis radar is skipped, its map entry stays 0 and its
				// panels stay null, and restoreValues then finds nothing to apply for it.
				setAxisFormat(chart.axis[i], i);
			}
			//set up separate axes from colDataAxis
			for (i = 4 ; i < axCt ; i++) {
				setAxisFormat(chart.colDataAxis[i - 4], i);
			}
		} else {
			// 0= mNum percent, 1= mNum value, 2= mStr. 
			// 0, 1, and 2 assume only one string and only one value.
			formatPanel[0] = 
				new NumericSamplePanel(chartmain, chart.getSpecNumericFormat());
			formatPanel[1] = new NumericSamplePanel(chartmain, 
					chart.colData[chart.valueCol].dataFormat);
			// Only one mStr, so use 0 for index.
			tabPanel.add(LanguageEncoder.getText("Percent"),formatPanel[0]);
			tabPanel.add(LanguageEncoder.getText("Value"), formatPanel[1]);
			ColData cd = chart.colData[chart.mDataMap[0]];
			
			// Only these four column types get a Label tab; for any other type formatPanel[2]
			// stays null and restoreValues keeps the existing label format.
			if (cd.axisType == 9) {
				formatPanel[2] = new DateTimeSamplePanel(chartmain,
					cd.dataFormat, false, true, true);
				tabPanel.add(LanguageEncoder.getText("Label"), formatPanel[2]);
			} else if (cd.axisType == 8) {
				formatPanel[2] = new DateTimeSamplePanel(chartmain,
					cd.dataFormat, true, false, true);
				tabPanel.add(LanguageEncoder.getText("Label"), formatPanel[2]);
			} else if (cd.axisType == 10) {
				formatPanel[2] = new DateTimeSamplePanel(chartmain,
					cd.dataFormat, true, true, true);
				tabPanel.add(LanguageEncoder.getText("Label"), formatPanel[2]);
			} else if (cd.axisType == 0) {
				formatPanel[2] = new LogicalPanel();
				((LogicalPanel)formatPanel[2]).setFormat(
					((LogicalFormat)cd.dataFormat).getformat());
				tabPanel.add(LanguageEncoder.getText("Label"), formatPanel[2]);
			}
		}
		// The tabs fill the center and the right-aligned OK/Cancel row sits at the bottom; pack
		// then sizes the dialog to fit its content.
		JPanel cop = (JPanel) getContentPane();
		cop.setLayout(new BorderLayout());
		cop.add("Center", tabPanel);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		butOK = new JButton(LanguageEncoder.getText("OK"));
		butOK.addActionListener(this);
		butcancel = new JButton(LanguageEncoder.getText("Cancel"));
		butcancel.addActionListener(this);
		buttonPanel.add(butOK);
		buttonPanel.add(butcancel);
		cop.add("South", buttonPanel);
		pack();
		setSize(getPreferredSize());
	}
	
	/**
	 * Builds the format and label-placement panels for one axis slot and, unless a later check
	 * skips it, adds them as a tab and records that tab's index in map. The return for an
	 * orientation-0 axis on chart type 17 comes before map[i] is set to -1, so that slot keeps its
	 * earlier map value.
	 */
	private void setAxisFormat(Axis ax, int i) {
		// Filter out those unnecessary cases
		if (ax != null && (ax.orient == 0) && 
				chart.chartType == 17) 
		{
			// No format tab for an axis with orientation 0 on this chart type.
			return;
		}
		
		map[i] = -1;
		if (ax == null) {
			return;
		}
		
		// Assume we need column field
		ColData cd = ax.columnField;
		boolean showXZAxis = false;
		int limit = chart.is2DChart ? 2 : 3;
		// showXZAxis is true only for the X slot of a 3D chart whose Z axis has no column field,
		// and it is passed on to the label panel.
		if (i == 0 && chart.axis[2].columnField == null && !chart.is2DChart) {
			showXZAxis = true;
		}
		if (cd == null) {
			return;
		}

		// Axis Z is not available for 2D chart
		if (i == 2  && chart.is2DChart) {
			return;
		}

		// X axis of this chart type may be displayed as date/time regardless of its column type
	    boolean isGanttAxisFormattedAsDateTime = chart.getChartType() == 18 && (i == 0) && chart.isLabelDateTimeDisplay(0);

	    // Type 99 normally gets a numeric panel, but a Gantt X axis shown as date/time falls
	    // through to the combined date/time branch, which uses a new DateTimeFormat(true) instead
	    // of the column's own format.
	    if (cd.axisType == 99 && !isGanttAxisFormattedAsDateTime) {
			formatPanel[i] = new NumericSamplePanel(chartmain, cd.dataFormat);
		} else if (cd.axisType == 9) {
			formatPanel[i] = new DateTimeSamplePanel(chartmain,
				cd.dataFormat, false, true, true);
		} else if (cd.axisType == 8) {
			formatPanel[i] = new DateTimeSamplePanel(chartmain,
				cd.dataFormat, true, false, true);
		} else if (cd.axisType == 10 || isGanttAxisFormattedAsDateTime) {
			formatPanel[i] = new DateTimeSamplePanel(chartmain, isGanttAxisFormattedAsDateTime? new DateTimeFormat(true) : cd.dataFormat, true, true, true);
		} else if (cd.axisType == 0) {
			formatPanel[i] = new LogicalPanel();
			((LogicalPanel)formatPanel[i]).setFormat(
				((LogicalFormat)cd.dataFormat).getformat());
		} else {
			//otherwise, formatPanel has no value
			formatPanel[i] = null;
		}
		// The label panel is created before the tab checks below, so a secondary axis with no tab
		// still has a panel that restoreValues reads back.
		labelPanel[i] = new LabelPlacementPanel(i, formatPanel[i], 
				chart, cd, showXZAxis);
		
		// This reads the axis passed in, so slots 4 and above check their column-data axis.
		if (limit == 3 && ax.columnField == null) {
			return;
		}
		// Skip second axis if it is not in use...
		if (i == 3 && axislimit < 4) {
			return;
		}
		
		String panelTitle = "";
		// Default for a regular chart
		int dataMap = chart.mDataMap[0];
		// Chart type 16 names its extra axes from the column of the last data dimension; other
		// types use the first.
		if (chart.getChartType() == 16) {
			dataMap = chart.mDataMap[chart.dataDim - 1];
		}
		if (i < 4) {
			panelTitle = axischar[i];
		} else {
			// Example: slot 5 is titled with getFieldName()[1] of that column, followed by the
			// translated word for axis.
			panelTitle = chart.colData[dataMap]
			    .getFieldName()[i - 4].toString();
		}
		
		tabPanel.add(panelTitle + " " + LanguageEncoder.getText("axis"),
				labelPanel[i]);
		// This is set after the add, so it holds the index of the tab just appended.
		map[i] = tabPanel.getTabCount() - 1;
	}
	
	/**
		Shows the dialog.
		@param i the particular tab to show.
	*/
	public void show(int i) {
		// A map value of -1 clears the tab selection instead of choosing a tab.
		tabPanel.setSelectedIndex(map[i]);
		setVisible(true);
	}
	
	/**
	 * Copies panel state back into the chart. Per-slot settings go through restoreValues(Axis,
	 * int) for every slot. Chart-wide options follow, each read from one panel: X-axis options
	 * from labelPanel[0], Y-axis and chart type 17 ticker options from labelPanel[1], and swap and
	 * double-value options from labelPanel[3]. Each optional control is checked for null before
	 * use.
	 */
	private void restoreValues() {
		if (!chart.isCircularChart()) {
			int i;
			
			for (i = 0 ; i < 4 ; i++) {
				restoreValues(chart.axis[i], i);
			}
			
			for (i = 4 ; i < axCt ; i++) {
				restoreValues(chart.colDataAxis[i - 4], i);
			}
			
			// Axis thickness, arrows, wall frame, label rows and the related options are taken
			// only from the X panel, and only when the X axis has a column field.
			if (labelPanel[0] != null && chart.axis[0].columnField != null &&
					chart.chartType != 17) 
			{
				// Only Axis 0 can change the axis thickness
				chart.setAxisThickness(labelPanel[0].getAxisThickness());
				chart.setArrowState(labelPanel[0].chArrow.isSelected());
				chart.setWallFrame(labelPanel[0].chFrame.isSelected());
				if (labelPanel[0].chXTop != null)
					chart.setXAxisAtTop(labelPanel[0].chXTop.isSelected());
				chart.xlabelrow = labelPanel[0].getLabelRowSize();
				// X Axis label outside the plot area
				chart.axis[0].setLabelOutsidePlotArea(labelPanel[0].chLabelOnTheSide.isSelected());
				if (chart.is2DimChart()) {
					chart.setGridInFront(labelPanel[0].chGridToFront.isSelected());
				}
			}
			// Y axis
			if (labelPanel[1] != null) {
				if(chart.axis[1].columnField != null) {
					chart.axis[1].setLabelOutsidePlotArea(labelPanel[1].chLabelOnTheSide.isSelected());
				}
				if (labelPanel[1].chAutoAxisPos != null) {
					chart.setAutoAxisPosition(labelPanel[1].chAutoAxisPos
					    .isSelected());
				}
				if (labelPanel[1].spinAxisGap != null) {
					chart.setAxisGapOffset(labelPanel[1].spinAxisGap
					    .getValue());
				}
				
				if (chart.getChartType() == 17) {
					if (labelPanel[1].spinTickLen != null) {
						chart.setTickerLength(labelPanel[1].spinTickLen
						    .getValue());
					}
					if (labelPanel[1].spinSubTickLen != null) {
						chart.setSubTickerLength(labelPanel[1].spinSubTickLen
						    .getValue());
					}
					if (labelPanel[1].spinSubTickCt != null) {
						// The spinner shows one less than the stored count: a spinner value of 3
						// sets a sub-ticker count of 4.
						chart.setSubTickerCount(
						    labelPanel[1].spinSubTickCt.getValue() + 1
						);
					}
					if (labelPanel[1].spinSubTickThickness != null) {
						chart.setSubTickerThickness(labelPanel[1]
						    .spinSubTickThickness.getValue());
					}
					if (labelPanel[1].ch3DShadowForTicker != null) {
						chart.set3DShadowForTickerOn(labelPanel[1]
						    .ch3DShadowForTicker.isSelected());
					}
				}
			}
			// Swap axis option
			if (labelPanel[3] != null && labelPanel[3].chSwapYS != null) {
				chart.setSwapAxis(labelPanel[3].chSwapYS.isSelected());
			}
			// Double value option for line
			if (labelPanel[3] != null && labelPanel[3].chDoubleValue != null) {
				chart.setShowDoubleValueForLine(labelPanel[3].chDoubleValue.isSelected());
			}
			// XZ Axis option
			if (labelPanel[0] != null && labelPanel[0].chXZAxis != null) {
				chart.setAxisState(2, labelPanel[0].chXZAxis.isSelected());
			}
		} else {
			// Both casts hold because the constructor always builds formatPanel[0] and
			// formatPanel[1] as numeric panels. formatPanel[2] may be null, which matches neither
			// instanceof test, so the label format is then left unchanged.
			chart.setSpecNumericFormat(
					((NumericSamplePanel) formatPanel[0]).getformat());
			chart.colData[chart.valueCol].dataFormat =
					((NumericSamplePanel) formatPanel[1]).getformat();
			if (formatPanel[2] instanceof DateTimeSamplePanel) {
				chart.colData[chart.mDataMap[0]].dataFormat =
					((DateTimeSamplePanel) formatPanel[2]).getFormat();
			} else if (formatPanel[2] instanceof LogicalPanel) {
				chart.colData[chart.mDataMap[0]].dataFormat =
					new LogicalFormat(((LogicalPanel) formatPanel[2])
					    .getFormatInt());
			}
		}
	}
	
	/**
	 * Writes one slot's panels into its axis and column data, and returns with no change when the
	 * axis, its label panel or its column field is missing.
	 */
	private void restoreValues(Axis ax, int i) {
		if (ax == null) {
			return;
		}
		if (labelPanel[i] == null) {
			return;
		}
		ColData cd = ax.columnField; 
		if (cd == null) {
			return;
		}
		//1. for formatPanel[i]
		if (formatPanel[i] instanceof NumericSamplePanel) {
			cd.dataFormat = ((NumericSamplePanel) formatPanel[i]).getformat();
		} else if (formatPanel[i] instanceof
				DateTimeSamplePanel) { 
			cd.dataFormat = ((DateTimeSamplePanel) formatPanel[i]).getFormat();
		} else if (formatPanel[i] instanceof LogicalPanel) {
			// LOGICAL
			cd.dataFormat = new LogicalFormat(
					((LogicalPanel) formatPanel[i]).getFormatInt()); 
		}
		//2. for labelPanel[i]
		cd.sepSize = labelPanel[i].getSep();
		cd.sepUnit = labelPanel[i].getScaleUnit();
		// A scale unit of -1 skips sort direction, range and field order. Otherwise an ascending
		// axis takes its starting value and a descending one its ending value.
		if (cd.sepUnit != -1) {
			cd.isAscending = labelPanel[i].isAsc();
			if (cd.isAscending) {
				// string or number or date/time(already catenated)
				cd.setStartingDate(labelPanel[i].getRangeValue()); 
			} else {
				// string or number or date/time(already catenated)
				cd.setEndingDate(labelPanel[i].getRangeValue2()); 
			}
			// apply new SortingOrder!
			for (int k = 0 ; k < chart.dataDim ; k++) {
				// Columns are matched by identity, so every data dimension mapped to this same
				// column object gets the new sort order.
				if (chart.colData[chart.mDataMap[k]] == cd) { 
					Object[] name = cd.getSortOrder(cd.isAscending);
					// Also set plane order
					chart.setFieldOrder(k, name);
				}
			}
		}
		cd.tickerSepSize = labelPanel[i].getTickerSep();
		cd.maxNumOfTickerAndLabel = labelPanel[i].getMaxNumOfLabelAndTicker();
		                                                         
		//3. Axis gridline scale (labels, ticks, axisvisible)
		ax.showTicker = labelPanel[i].chlabel.isSelected();
		ax.ticker.showline = labelPanel[i].chtic.isSelected();
		ax.ticker.tickerInward = labelPanel[i].chTickDir.isSelected();
		
		if (ax.isSubTickersOptionEnabled()) {
			ax.setShowSubTickers(labelPanel[i].chLogSubTickers.isSelected());
		}
		
		// Axis visibility, grid thickness and grid state are set for every slot index, including
		// slots 4 and up.
		chart.setAxisState(i, labelPanel[i].chAxis.isSelected());
		chart.setGridThickness(i, labelPanel[i].getGridThickness());
		// Grid line style is not set for the secondary axis.
		if (i != 3) {
			chart.setGridLineStyle(i, labelPanel[i].getGridLineStyle());
		}
		chart.setGridState(i, labelPanel[i].chGrid.isSelected());
		if (labelPanel[i].chGridAlignWithTicker != null) {
			chart.setGridAlignedWithTicker(labelPanel[i].chGridAlignWithTicker.isSelected());
		}
	}
	
	/**
		@see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	*/
	public void actionPerformed(ActionEvent e) {
		// Any other source, including Cancel, just closes the dialog and leaves the chart
		// unchanged. restoreValues runs before newSurface so that the redrawn surface uses the new
		// formats.
		if (e.getSource() == butOK) {
			chartmain.setModified();
			chartmain.invalidateLegend();
			restoreValues();
			chart.newSurface();
			chartmain.qbrepaint();
		}
		dispose();
	}
}
