/*
 * Hosts a ChartOption panel in a modal dialog for choosing how chart data maps into a drill-down
 * level. The target chart is ChartMain's parentChart once drill-down is defined, otherwise the
 * chart shown in its chart panel. init resolves that chart again, picks the column data and lays
 * out the panel. actionPerformed reacts to the panel's cancel and done buttons. On done with at
 * least one drill-down entry, it marks ChartMain as drill-down enabled, reloads the parent chart's
 * data when its drill number is 0, and asks ChartMain to move to the next drill-down level.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.ReloadChart;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**
 *
 * A dialog to set drill-down mapping
 */
public class DrillDownDialog extends QbDialog 
{
	boolean bcompute=true;

	Chart parentChart = null;
	Chart chart;
	ChartType chartTypePanel; 
	ChartOption chartOptionPanel;	
	ChartOption newPanel=null;
	Dimension screensize;
	ChartMain chartMain;
	boolean changeType=true;
	boolean isChartType=false;
    ColData[] colData=null;

	/**
	*  Constructor
	*/
	public DrillDownDialog(ChartMain charmain)
	{
		super(charmain, LanguageEncoder.getText("Drill-Down Data Mapping..."), true);
		this.chartMain=charmain;
		if(chartMain.isDrillDownDefined)
		{
			parentChart=chartMain.parentChart;
		}
		else
			parentChart=chartMain.chartPanel.chart;
		// The panel is built once, with the parent chart's parameters and ChartMain's current
		// level, and this dialog listens to its buttons.
		chartOptionPanel=new ChartOption(parentChart,parentChart.parameters, false, true, chartMain.currentLevel); 
		chartOptionPanel.addActionListener(this);
	}

	
	/**
	*  Initialize this dialog
	*/
	public void init()
	{
		// Resolved on every init by the same rule as the constructor, so the panel is set up
		// against the chart ChartMain holds at that moment.
		if(chartMain.isDrillDownDefined)
		{
			parentChart=chartMain.parentChart;
		}
		else
			parentChart=chartMain.chartPanel.chart;
		isChartType = false;
		int cType = 0;
		setDefaultTitle();
		// Once drill-downs exist, ChartMain's original column data is used instead of the parent
		// chart's own.
		if(parentChart.drillDownVector != null && parentChart.drillDownVector.size() > 0)
		{
			colData = chartMain.getOriginalColData();
		}
		else
		{
			colData = parentChart.colData;
		}
		chartOptionPanel.initialize(cType, parentChart.is2DChart,colData);
		chartOptionPanel.chartPanel.progressiveDraw=true;
		changeType=false;
		chartOptionPanel.chartPanel.setDialog(this);
		
		JPanel cop = (JPanel)this.getContentPane();
		cop.setLayout(new BorderLayout());
		cop.add("Center",chartOptionPanel);
		screensize = getToolkit().getScreenSize ();
		// Centres the dialog using the size reported by the option panel.
		this.setBounds ((screensize.width -chartOptionPanel.width)/2,(screensize.height-chartOptionPanel.height)/2,chartOptionPanel.width,chartOptionPanel.height);
	}

	private void setDefaultTitle()
	{
		setTitle(LanguageEncoder.getText("Select Drill-Down Data Mapping"));
	}

	/**
	*  Event handler
	*/
    public void actionPerformed(ActionEvent e) 
	{

		Object target = e.getSource();
		
		if(target == chartOptionPanel.butcancel) 
		{
			// Cancel turns off time-chart mode on the displayed chart before going back to the
			// current level.
			if(chartMain.chartPanel.chart.isTimeChart())
			{
				chartMain.chartPanel.chart.setTimeChart(false);
			}
			chartMain.backToCurrentLevel();		
			this.setVisible(false);
			return;
		}
		
		if(target == chartOptionPanel.butdone) 
		{
			setTitle(LanguageEncoder.getText("Please wait..."));
			chartMain.setModified();
			chartMain.chartPanel.chart.resetDrillNumber();
			// With no drill-down entries, done only hides the dialog.
			if(parentChart.drillDownVector.size()>0)
			{				
				chartMain.isDrillDownDefined=true;
				chartMain.enableNonDrillDownMenu(true);
				parentChart.usedColumns=null;
				parentChart.summaryChart=true;
				chartMain.enableZoomHistOptions(false);
				// At drill number 0, every data column gets ordering 3 and the parent chart is
				// replaced by the reloaded chart.
				if(parentChart.drillNumber == 0)
				{
					for(int j = 0; j < parentChart.dataDim; j++)
					{
						parentChart.setDataOrdering(j, 3);
					}
					parentChart=ReloadChart.reloadData(parentChart,true);
				}
				// Stored back so ChartMain keeps the reloaded parent chart.
				chartMain.parentChart=parentChart;				
				this.setVisible(false);
				chartMain.backToCurrentLevel();		
				chartMain.isNewDrillLevel=true;				
				chartMain.nextDrillDown();
				chartMain.setModified();
			}
			this.setVisible(false);
		}
	}
	
}
