package sellerio.chart.designer;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import java.util.Vector;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

import sellerio.chart.Area;
import sellerio.chart.Axis;
import sellerio.chart.CAnnotation;
import sellerio.chart.CString;
import sellerio.chart.Chart;
import sellerio.chart.ColMetaData;
import sellerio.chart.DataAttribute;
import sellerio.chart.DataLine;
import sellerio.chart.FaceData;
import sellerio.chart.GraphicsTable;
import sellerio.chart.Grid;
import sellerio.chart.IPieChart;
import sellerio.chart.Legend;
import sellerio.chart.MultiDimData;
import sellerio.chart.Point3D;
import sellerio.chart.QbPattern;
import sellerio.chart.ReloadChart;
import sellerio.chart.Ticker;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.swing.color.ColorPanel;
import sellerio.common.swing.color.ColorSetPanel;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.util.ControlRange;
import sellerio.util.PolyLine;

public class ChartMain extends JFrame
    implements ActionListener, ItemListener, WindowListener, ComponentListener,
        ChangeListener
{

    public ChartPanel chartPanel;
    public int currentLevel = -1;
    JMenu layoutmenu;// layout menu

    Chart chart;

    ColorPanel colorpanel;
    JPanel centerPanel;
    JPanel cfpanel; // tab panel
    ColorSetPanel csPanel;
    boolean cfexist = true;
    boolean toolbarExist = false;

    SizeLabel sizelabel;

    DrillDownDialog drillDialog;
    DrillDownAggregate drillAggDialog;
    ChartToolbar toolbar;
    Chart parentChart = null;
    boolean isDrillDownDefined = false;
    Vector<ColMetaData> originalMetaData = null;
    private boolean initializing = false;

    private String createDrillTemplateName()
    {
        String drillTName = null;
        // With no parent set, this chart becomes the root of the drill-down chain and every later
        // level number is read from it.
        if(parentChart == null)
            parentChart = chart;
        if(parentChart.drillDownVector.size() > 0)
            isDrillDownDefined = true;
        else
            isDrillDownDefined = false;
        // No drill-down levels defined means there is no template to name, so callers get null.
        if(parentChart.drillDownVector.size() <= 0)
            return null;
        // The drill number counts levels from 1, so one is subtracted to get a zero-based file
        // suffix; a drill number of 0 is clamped so the suffix never goes negative.
        int num = parentChart.getDrillNumber() - 1;
        if(num < 0)
            num = 0;
        // The drill template name is built from the base drill-down name plus the level number,
        // e.g. name "sales" at drill number 3 gives "sales2.tpl"; a colon in the name is treated
        // as a path already carrying a drive or scheme, so the drill template path is not
        // prepended.
        int index = getDrillDownName().indexOf((char) 58); // 58 is ':'
        if(index < 0)
            drillTName = chart.drillTemplatePath + getDrillDownName() + num + ".tpl";
        else
            drillTName = getDrillDownName() + num + ".tpl";
        return drillTName;
    }

    private void displayAggregatesDialog(boolean displayDrillWizard)
    {
        boolean secAxisExists = false;
        // A negative secondary index means the chart has no secondary axis.
        int secAxis = chartPanel.chart.getSecondaryIndex();
        if(secAxis >= 0)
            secAxisExists = true;
        drillAggDialog = new DrillDownAggregate(this, secAxisExists, displayDrillWizard);
        drillAggDialog.pack();
        drillAggDialog.setVisible(true);
    }

    public void displayDrillDown()
    {
        String oldTitle = getTitle();
        setTitle(LanguageEncoder.getText("Please wait..."));
        pickingData();
        if(isDrillDownDefined)
        {
            // The current level is saved first so that a failed attempt, or backToCurrentLevel,
            // can walk the drill number back to where it started.
            currentLevel = parentChart.getDrillNumber();
            // Advances past every level that already has a drill-down defined, so the new level is
            // added after the last existing one.
            while(parentChart.isDrillDownDefined())
            {
                parentChart.incrementDrillNumber();
            }
            originalMetaData = ReloadChart.getMetaDataInfo(parentChart);
            boolean moreCols = parentChart.fillUsedColumns2(originalMetaData);
            if(chartPanel.chart.notEnoughData() || moreCols == false)
            {
                new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Warning")).show(LanguageEncoder.getText("No more data available to plot."));
                // Rolls the drill number back to the saved level, undoing the increments above
                // when there is nothing left to plot.
                while(parentChart.getDrillNumber() > currentLevel)
                {
                    parentChart.decrementDrillNumber();
                }
                // -1 marks that no drill-down is in progress; backToCurrentLevel returns at once
                // on this value.
                currentLevel = -1;
                setTitle(oldTitle);
                return;
            }
        } else
        {
            currentLevel = -1;
            // Used columns are cleared so fillUsedColumns rebuilds them from scratch instead of
            // adding to a previous attempt.
            chart.usedColumns = null;
            boolean moreCols = chart.fillUsedColumns();
            if(chartPanel.chart.notEnoughData() || moreCols == false)
            {
                new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Warning")).show(LanguageEncoder.getText("No more data available to plot."));
                setTitle(oldTitle);
                // Clears the partial used-column state on failure, on the parent too, so a later
                // attempt does not start from stale columns.
                chart.usedColumns = null;
                if(parentChart != null)
                    parentChart.usedColumns = null;
                return;
            }
        }
        drillDialog = new DrillDownDialog(this);
        drillDialog.init();
        setTitle(oldTitle);
        // The dialog is only shown when its init produced a chart panel; otherwise it is kept
        // hidden.
        if(drillDialog.chartOptionPanel.chartPanel != null)
        {
            drillDialog.setVisible(true);
        } else
            drillDialog.setVisible(false);
    }

    /**
     * Restores the parent's drill number to the level saved by displayDrillDown, moving down or up
     * as needed, then marks no drill-down in progress. Has no effect when no level was saved.
     */
    public void backToCurrentLevel()
    {
        if(currentLevel < 0)
            return;
        // Without a parent there is no drill number to restore, so only the saved level is
        // cleared.
        if(parentChart == null)
        {
            currentLevel = -1;
            return;
        }
        while(parentChart.getDrillNumber() > currentLevel)
        {
            parentChart.decrementDrillNumber();
        }
        while(parentChart.getDrillNumber() < currentLevel)
        {
            parentChart.incrementDrillNumber();
        }
        currentLevel = -1;
    }

    void do_3DOption()
    {
        if(chart.is2DimChart())
        {
            MessageDialog.showError(this, true, LanguageEncoder.getText("This option is only available for 3D chart."));
            return;
        }
        ApproximateDialog dialog = new ApproximateDialog(this, chart);
        dialog.setVisible(true);
    }

    void do_RenderingOption()
    {
        new RenderingDialog(this, LanguageEncoder.getText("Rendering Options...")).setVisible(true);
    }

    /**
     * for calling chart options dialog
     */
    void do_ChartOption()
    {
        // Set by branches that have no option dialog for the current chart, so one shared error
        // message is shown at the end.
        boolean showDialog = false;
        if(chart.isCircularChart())
        {
            PieOptionsDlg d = new PieOptionsDlg(this, chart);
            d.pack();
            d.setVisible(true);
        } else if(chart.is2DimChart() && chart.chartType == 10 && chart.comboType == 3)
        {
            new ChartOptionDialog(this, chart, false, true, false, true).setVisible(true);
        } else if(chart.chartType == 10)
        {
            if(chart.getComboType() == 0 && chart.is2DimChart() && chart.getSubValueMap() != -1)
            {
                new ChartOptionDialog(this, chart, false, false, false, true, true).setVisible(true);
            } else
            {
                new ChartOptionDialog(this, chart, false, false, false, true, false).setVisible(true);
            }
        } else if(chart.chartType == 2 && !chart.is2DimChart())
        {
            ChartOptionDialog optDialog = new ChartOptionDialog(this, chart, false, false, false, false, false, false, true);
            // The 3D variant of this chart type may have no options to show; in that case the
            // error message is shown instead of an empty dialog.
            if(optDialog.isNothingToShow())
            {
                showDialog = true;
            } else
                optDialog.setVisible(true);

        } else if(chart.chartType != 0 && chart.chartType != 1)
        {
            if(!chart.is2DimChart())
            {
                showDialog = true;
            } else if(chart.chartType == 13)
            {
                new BubbleDialog(this, chart).setVisible(true);
            } else if(chart.chartType == 19)
            {
                new PolarDialog(this, chart).setVisible(true);
            } else if(chart.chartType == 16)
            {
                new RadarDialog(this, chart).setVisible(true);
            } else if(chart.chartType == 17)
            {
                new DialDialog(this, chart).setVisible(true);
            } else if(chart.chartType == 18)
            {
                new GanttDialog(this, chart).setVisible(true);
            } else if(chart.chartType == 15)
            {
                if(chart.getComboType() == 0 && chart.getSubValueMap() != -1)
                {
                    new ChartOptionDialog(this, chart, false, false, false, false, true, true).setVisible(true);
                } else
                {
                    new ChartOptionDialog(this, chart, false, false, false, false, false, true).setVisible(true);
                }
            } else if(chart.chartType == 2)
            {
                new ChartOptionDialog(this, chart, false, false, false, false, true, false, true).setVisible(true);
            } else if(chart.chartType == 3)
            {
                // Line options need either one data dimension, or two or more dimensions with at
                // least two entries in the first; any other shape is refused here.
                if((chart.dataDim < 2 || chart.mDataLen[0] < 2) && chart.dataDim != 1)
                {
                    MessageDialog.showError(this, true, LanguageEncoder.getText("This option is only available for 2D line chart with more than 1 series or no series."));
                    return;
                }
                new LineDialog(this, chart).setVisible(true);
            } else if(chart.getComboType() == 0 && chart.getSubValueMap() != -1 && chart.getChartType() != 8
                    && chart.chartType != 14)
            {
                new ChartOptionDialog(this, chart, false, false, false, false, true).setVisible(true);
            } else if(chart.chartType == 8 && chart.comboType == 3)
            {
                new ChartOptionDialog(this, chart, false, true, true, false).setVisible(true);
            } else if(chart.chartType == 8 && chart.comboType == 0)
            {
                new ChartOptionDialog(this, chart, false, false, true, false, true).setVisible(true);
            } else if(chart.chartType == 14)
            {
                if(chart.getComboType() == 0)
                {
                    new ChartOptionDialog(this, chart, true, false, false, false, true).setVisible(true);
                } else
                {
                    new ChartOptionDialog(this, chart, true, false, false, false).setVisible(true);
                }
            } else if(chart.comboType == 3)
            {
                new ChartOptionDialog(this, chart, false, true, false, false).setVisible(true);
            } else if(chart.getChartType() != 8 && chart.getComboType() != 1)
            {
                showDialog = true;
            } else
            {
                new ChartOptionDialog(this, chart, false, false, true, false).setVisible(true);
            }
        } else if(chart.getComboType() == 0 && chart.is2DimChart() && chart.getSubValueMap() != -1)
        {
            new ColumnDialog(this, chart, Boolean.valueOf(true)).setVisible(true);
        } else
        {
            new ColumnDialog(this, chart).setVisible(true);
        }
        // when cannot display dialog, show a message...
        if(showDialog)
        {
            MessageDialog.showError(this, true, LanguageEncoder.getText("This option is only available for column, bar, scatter, hlco, box, radar, polar, bubble, dial, Gantt, overlay, pie, 2D line or 2D stack area chart / combo chart."));
        }
    }

    /*****************************
     * for canvas size dialog
     ****************************/
    void do_CanvasSize()
    {
        Dimension size = chart.getSize();
        new SizeDialog(this, size.width, size.height).setVisible(true);
    }

    /*****************************
     * for data border dialog
     ****************************/
    private void do_DataBorder()
    {
        int chartType = chart.getChartType();
        // The border dialog opens for every chart type except those listed in the error message
        // below.
        if(chartType != 12 && chartType != 2 && chartType != 3 && chartType != 13 && chartType != 15 && chartType != 16
                && chartType != 17 && chartType != 19)
        {
            new DataBorderDialog(this).setVisible(true);
            return;
        }
        MessageDialog.showError(this, true, LanguageEncoder.getText("This option is not available for Surface, Scatter, Line, Bubble, Box, Radar, Dial and Polar charts."));
    }

    /*******************************
     * help component responding
     *******************************/
    protected void do_help()
    {
        QbUtil.showDocumentation();
    }

    /*******************************
     * plotarea component responding
     *******************************/
    void do_PlotArea()
    {
        if(chart.isCircularChart())
        {
            showHint(LanguageEncoder.getText("This function is not available for Pie Chart."), true);
        } else
            new PlotAreaDialog(this, LanguageEncoder.getText("Plot Area...")).setVisible(true);
    }

    private void do_NoDataToPlotMessage()
    {
        new NoDataToPlotMessageDialog(this, LanguageEncoder.getText("No Data To Plot Message...")).setVisible(true);

    }

    private void do_FlashHintBoxCustomization()
    {
        FlashHintBoxDialog dialog = new FlashHintBoxDialog(this, chart.flashHintFont, chart.flashHintFontColor, chart.flashHintBgColor, chart.flashHintBorderColor, chart.flashEnableHintBox);
        dialog.setVisible(true);
        if(!dialog.isCancel())
        {
            chart.flashHintFont = dialog.getFont();
            chart.flashHintFontColor = dialog.getFlashFontColor();
            chart.flashHintBgColor = dialog.getFlashBgColor();
            chart.flashHintBorderColor = dialog.getFlashBorderColor();
            chart.flashEnableHintBox = dialog.isFlashEnableHintBox();
        }
    }

    /**************************************
     * textformat component responding
     **************************************/
    void do_TextProperties()
    {
        new TextPropertiesDialog(this, LanguageEncoder.getText("Text Properties...")).setVisible(true);
    }

    /**************************************
     * null data component responding
     **************************************/
    private void do_NullDataProperties()
    {
        // A time chart at this point is treated as zoomed, and null-data settings are refused
        // until the zoom is undone.
        if(chart.isTimeChart())
        {
            MessageDialog.showError(this, true, LanguageEncoder.getText("Please undo zoom first!"));
            return;
        }
        new NullDataPropertiesDialog(this, LanguageEncoder.getText("Null Data Properties...")).setVisible(true);
    }

    /**************************************
     * Viewer Option component responding
     **************************************/
    private void do_ChartViewer()
    {
        new ChartViewerDialog(this, LanguageEncoder.getText("Viewer Options...")).setVisible(true);
    }

    /*******************************
     * point and line component responding
     *******************************/
    void do_PointLine()
    {
        Object selectobj = chartPanel.selectobj;
        if(selectobj instanceof PolyLine)
        {
            new PolyLineDialog(this, (PolyLine) selectobj).setVisible(true);
        } else if(chart.is2DimChart())
        {
            if(selectobj instanceof DataLine)
            {
                DataLine dLine = (DataLine) selectobj;
                new LineStyleDialog(this, dLine).setVisible(true);
            } else
                new LinePointDialog(this, LanguageEncoder.getText("Line and Point...")).setVisible(true);
        } else if(chart.chartType == 12)
        {
            new PointDialog(this, LanguageEncoder.getText("Point ...")).setVisible(true);

        } else
        {
            String str = LanguageEncoder.getText("Current chart type does not support this function.");
            showHint(str);
            new JMessageDialog(this, LanguageEncoder.getText("Warning"), str);
        }
    }

    private void do_LayoutToggle()
    {
        // The previous flag is saved and restored rather than reset to false, so a toggle made
        // during initialization keeps the flag set when it returns.
        boolean isInited = initializing;
        initializing = true;
        // The tab panel is shown when it was hidden and hidden when it was shown; the flag is
        // flipped after, and the menu item at index 0 mirrors the new state.
        cfpanel.setVisible(!cfexist);
        cfexist = !cfexist;
        ((JCheckBoxMenuItem) layoutmenu.getItem(0)).setSelected(cfexist);
        centerPanel.validate();
        // After the layout changes, the chart panel is reset and repainted and the size label
        // refreshed, so they match the new space.
        setChartPanel(chart);
        qbpaint();
        sizelabel.setSize();
        initializing = isInited;
    }

    //
    // set the color to the selected item
    //
    private void setObjectColor(Color color)
    {
        if(chartPanel.selectobj == null)
        {
            return;
        }
        // A backup is taken before any change so the color edit can be undone, even if no branch
        // below applies to the selection.
        createBackupChart();
        // Only a surface chart applies a face color to the whole surface; a face on other chart
        // types falls through to later branches.
        if(chartPanel.selectobj instanceof FaceData && chart.chartType == 12) //only available to surface chart
        {
            setModified();
            chart.set3DSurfaceColor(color);
        } else if(chartPanel.chart.tableInPanel && chartPanel.selectobj instanceof GraphicsTable)
        {
            setModified();
            GraphicsTable tmpgt = (GraphicsTable) chartPanel.selectobj;
            if(tmpgt.select == 0)
                tmpgt.headColor = color;
            else if(tmpgt.select == 1)
                tmpgt.cellColor = color;
            else if(tmpgt.select == 2)
                tmpgt.headTextColor = color;
            else if(tmpgt.select == 3)
                tmpgt.cellTextColor = color;
        } else if(chartPanel.selectobj instanceof MultiDimData)
        {
            setModified();
            MultiDimData selectedMData = (MultiDimData) chartPanel.selectobj;
            Color c = chart.getDataColor(selectedMData);
            // A pattern replaces the data color as is, while a plain color on a patterned series
            // keeps the pattern type and only swaps its color.
            if(color instanceof QbPattern)
            {
                chart.setDataColor(selectedMData, color);
            } else if(c instanceof QbPattern)
            {
                // keep the existing pattern, only change its color
                int patternID = ((QbPattern) c).getPatternTypeID();
                QbPattern pattern = new QbPattern(color, patternID);
                chart.setDataColor(selectedMData, pattern);
                colorpanel.setColor(pattern, true);
            } else
            {
                chart.setDataColor(selectedMData, color);
            }

            // The color set is only updated when the color really changed, or for any pattern,
            // since a pattern with the same RGB may still differ in type.
            if(c.getRGB() != color.getRGB() || color instanceof QbPattern)
            {
                // Data under the secondary data root updates the second color set; all other data
                // updates the primary one. A plain color clears the preset selection because the
                // colors no longer match it.
                if(chart.mData2 != null && chart.mData2 == selectedMData.getRootMData())
                {
                    if(!(color instanceof QbPattern)) // if it is not a QbPattern, clear selection
                    {
                        csPanel.clearSecondValueColorSetSelection();
                    }
                    DataAttribute dataAttr = new DataAttribute(chart.mData2, true, chart.is2DChart, chart.chartType);
                    chart.chartColorSet2.setChartDataPointsColors(dataAttr.dataColor);
                } else
                {
                    if(!(color instanceof QbPattern)) // if it is not a QbPattern, clear selection
                    {
                        csPanel.clearValueColorSetSelection();
                    }
                    DataAttribute dataAttr = new DataAttribute(chart.mData, false, chart.is2DChart, chart.chartType);
                    chart.chartColorSet.setChartDataPointsColors(dataAttr.dataColor);
                }
            }
            setGouraudButtonEnabled();
            invalidateLegend();
        } else if(chartPanel.selectobj instanceof Axis)
        {
            setModified();
            chart.setAxisColor(color, (Axis) chartPanel.selectobj);
        } else if(chartPanel.selectobj instanceof Area)
        {
            setModified();

            // A selected area named "Drop bar" is a drop bar; its automatic flag decides which of
            // the two drop bar colors is set.
            if(chartPanel.chart.targetName != null && chartPanel.chart.targetName.equals("Drop bar"))
            {
                if(((Area) chartPanel.selectobj).automatic)
                    chart.setDropBarColor(color);
                else
                    chart.setDropBarColor2(color);
            } else
                ((Area) chartPanel.selectobj).setColor(color);
        } else if(chartPanel.selectobj instanceof Grid)
        {
            setModified();
            ((Grid) chartPanel.selectobj).setColor(color);
        } else if(chartPanel.selectobj instanceof Ticker)
        {
            setModified();
            // A ticker whose target name contains " axis label" gets its label color changed;
            // otherwise the tick color is changed.
            if(chartPanel.chart.targetName.indexOf(" axis label") != -1)
                ((Ticker) chartPanel.selectobj).setLabelColor(color);
            else
                ((Ticker) chartPanel.selectobj).setTickerColor(color);
        } else if(chartPanel.selectobj instanceof CString)
        {
            setModified();
            ((CString) chartPanel.selectobj).setColor(color);
        } else if(chartPanel.selectobj instanceof CString[])
        {
            setModified();
            // For pie label arrays the target name prefix decides which pie-wide color is stored,
            // so the color is kept for later labels as well as applied to the shown strings.
            if(chartPanel.chart.targetName.startsWith("percentage"))
                ((IPieChart) chartPanel.chart).getPieChart().piePercentColor = color;
            else if(chartPanel.chart.targetName.startsWith("name"))
                ((IPieChart) chartPanel.chart).getPieChart().pieLabelColor = color;
            else if(chartPanel.chart.targetName.startsWith("value"))
                ((IPieChart) chartPanel.chart).getPieChart().pieValueColor = color;
            else if(chartPanel.chart.targetName.startsWith("category"))
                ((IPieChart) chartPanel.chart).getPieChart().catLabelColor = color;
            CString.setStringsColor((CString[]) chartPanel.selectobj, color);
        } else if(chartPanel.selectobj instanceof CString[][])
        {
            setModified();
            if(chartPanel.chart.targetName.startsWith("percentage"))
                ((IPieChart) chartPanel.chart).getPieChart().piePercentColor = color;
            else if(chartPanel.chart.targetName.startsWith("name"))
                ((IPieChart) chartPanel.chart).getPieChart().pieLabelColor = color;
            else if(chartPanel.chart.targetName.startsWith("value"))
                ((IPieChart) chartPanel.chart).getPieChart().pieValueColor = color;
            CString.setStringsColor((CString[][]) chartPanel.selectobj, color);
        } else if(chartPanel.selectobj instanceof Legend)
        {
            setModified();
            ((Legend) chartPanel.selectobj).setfontColor(color);
        } else if(chartPanel.selectobj instanceof CAnnotation)
        {
            setModified();
            CAnnotation cAnno = (CAnnotation) chartPanel.selectobj;
            Object annoPart = cAnno.selectedObj;
            if(annoPart instanceof Area)
            {
                ((Area) annoPart).setColor(color);
            } else if(annoPart instanceof CString)
            {
                cAnno.setfontColor(color);
            }
        } else if(chartPanel.selectobj == chart.topLabels)
        {
            setModified();
            Vector topLabels = chart.topLabels;
            chart.topvalueLabel_color = color;
            CString.setStringsColor(topLabels, color);
        } else if(chartPanel.selectobj == chart.topLabels2)
        {
            setModified();
            Vector topLabels2 = chart.topLabels2;
            chart.topvalueLabel2_color = color;
            CString.setStringsColor(topLabels2, color);
        } else if(chartPanel.selectobj instanceof PolyLine && chart.targetName.equals("line"))
        {
            setModified();
            ((PolyLine) chartPanel.selectobj).setColor(color);
        } else if(chartPanel.selectobj instanceof Point3D)
        {
            setModified();
            ((Point3D) chartPanel.selectobj).color = color;
        } else if(chartPanel.selectobj instanceof DataLine)
        {
            setModified();
            ((DataLine) chartPanel.selectobj).setColor(color);
            invalidateLegend();
        } else if(chartPanel.selectobj instanceof ControlRange)
        {
            setModified();
            ((ControlRange) chartPanel.selectobj).setColor(color);

            invalidateLegend();
        } else if(chartPanel.selectobj instanceof GraphicsTable)
        {
            setModified();
            GraphicsTable tmpgt = (GraphicsTable) chartPanel.selectobj;
            if(tmpgt.select == 0)
                tmpgt.headColor = color;
            else if(tmpgt.select == 1)
                tmpgt.cellColor = color;
            else if(tmpgt.select == 2)
                tmpgt.headTextColor = color;
            else if(tmpgt.select == 3)
                tmpgt.cellTextColor = color;
        }
    }

    private void do_ToggleToolbar()
    {
        boolean isInited = initializing;
        initializing = true;
        // Shows the toolbar if hidden and hides it if shown; validate relays out the frame before
        // the flag flips and the menu item at index 2 is synced.
        toolbar.setVisible(!toolbarExist);
        validate();
        toolbarExist = !toolbarExist;
        ((JCheckBoxMenuItem) layoutmenu.getItem(2)).setSelected(toolbarExist);
        initializing = isInited;
    }
}
