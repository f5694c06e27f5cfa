package sellerio.chart.designer;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeListener;
import sellerio.chart.Chart;
import sellerio.chart.DrillDownInfo;
import sellerio.chart.DrillHistory;
import sellerio.chart.GraphicsTable;
import sellerio.chart.PreprocInfo;
import sellerio.chart.ValueTable;
import sellerio.common.client.FileInfo;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class ChartMain extends JFrame
 implements ActionListener, ItemListener, WindowListener, ComponentListener, ChangeListener {
    private static final Logger LOGGER = Logger.getLogger(ChartMain.class.getName());

    public static final String SAVE_QUESTION = LanguageEncoder.getText("Save changes?");
    
    public ChartPanel chartPanel;
    public ChartWizard chartWizard = null;
    protected boolean modified;
    
    protected JMenu drillDownmenu;
    protected JMenuItem modifydataitem;
    protected JMenuItem modifydbitem;
    protected JMenuItem modifysqlitem;

    JMenu chartTypemenu;

    Chart chart;

    SizeLabel sizelabel;

    OptionDialog optionDialog;

    boolean isnew2DChart; // whether the new chart is 2D
    int newchartType; // indicate the new chart type
    
    JMenuItem drilloptionsitem;
    JMenuItem drillDynamicitem;
    JMenuItem drillNavigateItem;
    Chart parentChart = null;
    boolean isDrillDownDefined = false;
    MessageDialog drillsaveDialog;
    boolean ignoreSave = false;
    boolean nextDrill = false;
    boolean previousDrill = false;
    DrillHistory drillHistory = null;
    ValueTable valueTableSave;
    
    boolean changeType = false;
    
    private boolean enableItemStateChanged = true;

    private void changeChartType(boolean popupOptionDialog) {
        {
            if (chart.chartType == 2 && (chart.isLabelDateTimeDisplay(0) || chart.isLabelDateTimeDisplay(1))) {
                new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Warning")).show(LanguageEncoder.getText("Please remove date/time column from your column mapping before change chart type!"));
                return;
            }
            // Changing to these types, or from a non-stack type to a stack or type 11 chart,
            // cannot keep zoom, histogram or aggregation, so each has to be undone first.
            if (chart.chartType != newchartType && (newchartType == 2 ||
                            newchartType == 12 ||
                            newchartType == 13 ||
                            newchartType == 19 ||
                            newchartType == 18 ||
                            !chart.isStackType() && (Chart.isStackChart(newchartType) || newchartType == 11)
               )) {
                if (chart.isTimeChart()) {
                    new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Warning")).show(LanguageEncoder.getText("Please undo zooming before change chart type!"));
                    return;
                }
                if (chart.isHistogram()) {
                    new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Warning")).show(LanguageEncoder.getText("Please undo histogram before change chart type!"));
                    return;
                }
                if (chart.isAggregationChart()) {
                    new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Warning")).show(LanguageEncoder.getText("Please undo aggregation before change chart type!"));
                    return;
                }
            }
            if (chart.showTable() && chart.chartType != newchartType && (newchartType == 2 ||
                            newchartType == 12 ||
                            newchartType == 13 ||
                            newchartType == 19)
               ) {
                new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Warning")).show(LanguageEncoder.getText("Please remove table before change chart type!"));
                return;
            }
            // A bar chart (type 1) cannot take an overlay combo (combo type 3).
            if (chart.comboType == 3 && newchartType == 1) {
                new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Warning")).show(LanguageEncoder.getText("BAR chart can't have OVERLAY as combo chart type, please set 2nd value to NONE or set its chart type to LINE!"));
                return;
            }
            // Type 3 takes its step-line setting from the second step-line state.
            if (newchartType == 3){
                chart.setStepLineState(chart.getStepLineState2());
            }
        }

        Chart newchart = chart;
        if (isDrillDownDefined && parentChart.getDrillNumber() > 0) {
            changeDrillDownChartType();
        } else {
            if (isDrillDownEnabled()) {
                  // A change across dimensions makes the existing drill-down maps invalid, so all
                  // drill levels are removed first. If drill-down is still on after that, the
                  // removal did not finish and the type change is dropped.
                  if (parentChart.dataDim == 1 && Chart.stackType(newchartType) || // change type from 2D to 3D
                      parentChart.dataDim == 2 && newchartType == 17 || // change to dial chart, which is 1D
                      parentChart.dataDim == 3 && !Chart.stackType(newchartType)) // change from 3D to 2D
                  {
                      do_drillRemoveAll(); // remove all subsequent charts including history
                      if (isDrillDownEnabled()) {
                          return;
                      }
                  }
            }
            try {
                // The table size is restored before the size is copied, so the new chart gets the
                // real table size and not a shrunken one.
                GraphicsTable.recoverTableSize(chartPanel.chart);
                newchart.gt.tableWidth = chart.gt.tableWidth;
                newchart.gt.tableHeight = chart.gt.tableHeight;
                newchart = Chart.createChart(chartPanel, newchartType, isnew2DChart, chart, null, chart.usedColumns);
            } catch (IllegalArgumentException e) {
                LOGGER.log(Level.FINE, "Failed to change chart type", e);
                String message = null;
                if (newchartType == 12) {
                    message = LanguageEncoder.getText("The chart data does not support surface chart.");
                } else if (e.getMessage() == null) {
                    message = LanguageEncoder.getText("Not enough data to plot");
                } else {
                    message = e.getMessage();
                }
                new MessageDialog(this, LanguageEncoder.getText("Error")).show(message);
                resumeMenuBar();
                return;
            }
            if (optionDialog != null) {
                optionDialog.changeType = true;
            }

            if (newchartType != chart.chartType) {
               newchart.setDefault();
            }

            // changeType is set before the remap prompt, so it is already true if the user
            // cancels.
            changeType = true;
            // When the new chart needed extra columns, or the caller asks for it, the user has to
            // redo the data mapping. Any answer other than 4 from the dialog, or a cancelled
            // mapping, leaves the old chart in place.
            if (newchart.addNewColumnFromDataMapping || popupOptionDialog) {
                JMessageDialog msgDialog = new JMessageDialog(this,
                                                "Question",
                                                LanguageEncoder.getText("Current data mapping cannot switch to a new chart type. Do you want to redo data mapping for new chart type?"),
                                                2);
                int response = msgDialog.getResponse();
                if (response != 4) {
                    resumeMenuBar();
                    return;
                }
                newchart = redoMappingForChangingChartType(newchart);
                if (newchart == null) {
                    resumeMenuBar();
                    return;
                }
            }
            
            // When changing to a 2D-dimension chart, the plot area is clamped to a square using
            // the smaller side. For example, a 0.8 × 500 height of 400 and a 0.6 × 600 width of
            // 360 give a new height proportion of 360 / 500 = 0.72.
            if(newchart.is2DimChart() && !chart.is2DimChart()) {
               float chartheight = newchart.chart_heightProp * newchart.winHeight;
               float chartwidth = newchart.chart_widthProp * newchart.winWidth;
               if(chartheight > chartwidth)
                  newchart.chart_heightProp = chartwidth / newchart.winHeight;
               else if(chartheight < chartwidth)
                  newchart.chart_widthProp = chartheight / newchart.winWidth;
            }
            
            setChart(newchart, true);
            newchart.newSurface();
            
            // parentChart is updated only when a drill parent already exists, so a null parent
            // stays null.
            if (parentChart != null) {
                parentChart = chart;
            }
            
            sizelabel.setSize();
            // When report data is used, the drill and modify menus are left as they are.
            if (!useReportData()) {
              drillDownmenu.setEnabled(chart != null);
              if(DrillDownInfo.checkDrillDownType(newchartType)){
                 drilloptionsitem.setEnabled(true);
                 drillDynamicitem.setEnabled(!isDrillDownDefined);
                 drillNavigateItem.setEnabled(!isDrillDownDefined);
              }
              else{
                 drilloptionsitem.setEnabled(false);
                 drillDynamicitem.setEnabled(false);
                 drillNavigateItem.setEnabled(!isDrillDownDefined);
              }
              if(parentChart != null && parentChart.isDynamicDrillDown){
                 drilloptionsitem.setEnabled(false);
                 drillNavigateItem.setEnabled(false);
              }
              // A field drill-down chart can only be navigated, and its data source cannot be
              // changed here.
              if (isFieldDrillDownChart()) {
                 drillNavigateItem.setEnabled(true);
                 drilloptionsitem.setEnabled(false);
                 drillDynamicitem.setEnabled(false);
                 modifydataitem.setEnabled(false);
                 modifydbitem.setEnabled(false);
                 modifysqlitem.setEnabled(false);
              } else {
                 modifydataitem.setEnabled(true);
                 // Editing the database and the SQL is offered only when the source data is 1.
                 modifydbitem.setEnabled(chart.sourceData == 1);
                 modifysqlitem.setEnabled(chart.sourceData == 1);
              }
            }
            setModified();
            if (chart.showTable() || chart.showTopValue) {
              qbpaint();
            }
        }
    }

    /**
     * Returns null when the user cancels the mapping dialog. Otherwise it returns the chart that
     * the dialog built.
     */
    private Chart redoMappingForChangingChartType(Chart newChart) {
        OptionDialog optionDialog = new OptionDialog(this, newChart, false);
        optionDialog.init(newChart);
        optionDialog.setVisible(true);
        if (optionDialog.isCancelled()) {
            return null;
        } else {
            return optionDialog.getChart();
        }
    }

    /** Returns whether surface chart (after changing to surface chart) is supported or not. */
    private boolean isSurfaceSupport() {
        try {
            GraphicsTable.recoverTableSize(chartPanel.chart);
            Chart newchart = Chart.createChart(chartPanel, newchartType, isnew2DChart, chart, null, chart.usedColumns);
            return (newchart != null);
        } catch (IllegalArgumentException e) {
            LOGGER.log(Level.FINE, "The chart data does not support surface chart", e);
            String message = LanguageEncoder.getText("The chart data does not support surface chart.");
            new MessageDialog(this, LanguageEncoder.getText("Error")).show(message);
            return false;
        }
    }

    private void changeDrillDownChartType() {
        parentChart.decrementDrillNumber();
        int[] map = parentChart.getDrillDownMap();
        int dim = parentChart.getDrillDownDimension();
        // These are fetched a second time so the old values can be restored if the new chart has
        // too little data. If getDrillDownMap hands back the same array, the swap below would
        // change oldMap too.
        int[] oldMap = parentChart.getDrillDownMap();
        int oldDim = parentChart.getDrillDownDimension();
        int oldcType = parentChart.getDrillDownType();
        boolean olddType = parentChart.isDrillDown2D();
        String tplName = null;
        // recalculate the map
        if(newchartType != chart.chartType){
           // Going from a 2D type to a stack (3D) type needs a second mapped column, so the first
           // column is reused in both places, e.g. map {4} becomes {4, 4}.
           if(dim==1 && Chart.stackType(newchartType)){ // from 2D to 3D
              dim = 2;
              if(map.length < 2){
                 int map2[] = new int[2];
                 map2[0] = map[0];
                 map2[1] = map[0];
                 map = map2;
              }
              else{
                 map[1] = map[0];
              }
           }
           else if(chart.isStackType() != Chart.stackType(newchartType)){
              if (dim == 2){ // swap the first two mapped columns
                 int tempMap;
                 tempMap = map[0];
                 map[0] = map[1];
                 map[1] = tempMap;
              }
              else if (dim == 3){ // switch from a 3D type to a 2D type
                 dim = 2;
              }
           }
        }
        // The drill level is lowered by one so that modifyDrillDown edits the entry of the chart
        // being shown, and it is raised again right after so the template name is built for that
        // same level.
        parentChart.modifyDrillDown(parentChart.getDrillNumber(), newchartType, map, dim,isnew2DChart);
        parentChart.incrementDrillNumber();
        tplName = createDrillTemplateName();
        // A save prompt is shown when the template for this level does not yet exist and saving is
        // not suppressed, or when there are unsaved edits, whatever the template state.
        if ((!doesTemplateFileExist(tplName) && !ignoreSave) || modified) {
                // ask for save
                drillsaveDialog = new MessageDialog(this, LanguageEncoder.getText("Question"), true, true,
                    LanguageEncoder.getText("Yes")+","+LanguageEncoder.getText("No"));
                drillsaveDialog.addActionListener(this);
                drillsaveDialog.show(SAVE_QUESTION);
        }
        // The level is lowered again because the preprocessing below works on the parent level; it
        // is raised once more only after the new chart is accepted.
        parentChart.decrementDrillNumber();
        int cType = newchartType;
        boolean dType = isnew2DChart;
        String oldTitle = getTitle();
        int valCol = parentChart.getValueMap();
        int subvalCol = parentChart.getSubValueMap();
        // A summary chart keeps remapped column indices, so the value columns are turned back into
        // indices of the original data. A negative sub-value column means none and is left as it
        // is.
        if(parentChart.summaryChart){
           valCol = parentChart.originalMap[valCol];
           if(subvalCol >= 0)
              subvalCol = parentChart.originalMap[subvalCol];
        }
        setTitle(LanguageEncoder.getText("Please wait..."));
        PreprocInfo tsInfo = drillHistory.createPreprocInfo(map, dim,
               valCol, subvalCol, cType, dType, parentChart.primaryAggregate, parentChart.secondaryAggregate);
        valueTableSave = chart.valueTable;
        // create new chart object -- chart 
        Chart tempChart;
        tempChart = chart;
        GraphicsTable.recoverTableSize(chart);
        tempChart.gt.tableWidth = chart.gt.tableWidth;
        tempChart.gt.tableHeight = chart.gt.tableHeight;
        tempChart = Chart.createChart(chartPanel, cType, dType, null, drillHistory.currentDrill(tsInfo), null);
        tempChart.setSubFilesTable(chart.getSubFilesTable());
        // When the new type leaves too little data, the old type, map and dimension are restored
        // and the level is raised back. This leaves the drill state as it was before the call.
        if (tempChart.notEnoughData()) { // back to old state
            new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Warning")).show(LanguageEncoder.getText("Not enough data to plot"));
            parentChart.modifyDrillDown(parentChart.getDrillNumber(), oldcType, oldMap, oldDim, olddType);
            parentChart.incrementDrillNumber();
            setTitle(oldTitle);
            ignoreSave = false;
            nextDrill = false;
            previousDrill = false;
            setUnModified();
            return;
        }
        else{
           chart = tempChart;
        }
        drillHistory.setChartType(chart, tsInfo);
        parentChart.incrementDrillNumber();
        chart.setSize(parentChart.getSize());
        tplName = createDrillTemplateName();
        if (doesTemplateFileExist(tplName)) {
                do_loadTemplate(tplName);
                if (chart.showTable()) {
                   GraphicsTable.recoverTableSize(chart);
                }
        } else {
                if (chart.showTable()) {
                   GraphicsTable.recoverTableSize(chart);
                }
                setNewChart(chart);
        }
        setTitle(LanguageEncoder.getText("Drill-Down Chart:") + " " + parentChart.getDrillNumber());
        enableNonDrillDownMenu(false);
        ignoreSave = false;
        nextDrill = false;
        previousDrill = false;
        setUnModified();
    }

    /**
     * Item-state events are turned off while the checkboxes are set from code, so itemStateChanged
     * does not fire another type change. Items 0 and 1 are the 2D and 3D toggles, and the 21 type
     * items start at index 3, so newType must be between 0 and 20.
     */
    private void setMenu(boolean newDim2D, int newType) {
        enableItemStateChanged = false;

        ((JCheckBoxMenuItem) chartTypemenu.getItem(0)).setSelected(newDim2D);
        ((JCheckBoxMenuItem) chartTypemenu.getItem(1)).setSelected(!newDim2D);

        for (int i = 0; i < 21; i++) {
            ((JCheckBoxMenuItem) chartTypemenu.getItem(3+i)).setSelected(false);
        }
        ((JCheckBoxMenuItem) chartTypemenu.getItem(3 + newType)).setSelected(true);

        enableItemStateChanged = true;
    }

    /**
     * Turns on or off only the 21 chart-type items, leaving the 2D and 3D toggles unchanged.
     */
    private void setMenuForHistogram(boolean b) {
        for (int i = 0; i < 21; i++) {
            ((JCheckBoxMenuItem) chartTypemenu.getItem(3+i)).setEnabled(b);
        }
    }

    void do_ImageDialog() {
        ImageDialog imageDialog = new ImageDialog(this, true, LanguageEncoder.getText("Choose A Background Image"));
        imageDialog.addActionListener(this);
        if (chart.showbackgroundImage && chart.getBackgroundImage() != null) {
            imageDialog.show(chart.getBackgroundImage().getUrl(), chart.getBackgroundImage().getRelativeUrl(), chart.getBackgroundImage().getOption());
        } else {
            imageDialog.pack();
            imageDialog.setVisible(true);
        }
    }

    private void do_DialPlotFGDialog() {
        URL urldir = null;
        ImageDialog imageDialog = new ImageDialog(this, true, LanguageEncoder.getText("Choose A Dial Foreground Image"));
        imageDialog.addActionListener(this);
        // When the images directory cannot be resolved, the dialog still opens, just without a
        // starting directory choice.
        try {
            String urlStr = IOUtil.nameToURL(null, null, getBrowseDirectories().getImagesDir());
            urldir = new URL(urlStr);
            imageDialog.addChoice(urldir);
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Failed to get images directory", ex);
        }

        if (chart.getDialPlotFGImageState() && chart.getDialPlotFGImage() != null) {
            imageDialog.setRatio(chart.getDialPlotFGRatio());
            imageDialog.show(chart.getDialPlotFGImage().getUrl(), chart.getDialPlotFGImage().getRelativeUrl(), chart.getDialPlotFGImage().getOption());
        } else {
            imageDialog.pack();

            if (urldir != null) {
                imageDialog.show(urldir);
            } else {
                imageDialog.setVisible(true);
            }
        }
    }

    private void do_DialPlotBGDialog() {
        URL urldir = null;
        ImageDialog imageDialog = new ImageDialog(this, true, LanguageEncoder.getText("Choose A Dial Background Image"));
        imageDialog.addActionListener(this);
        try {
            String urlStr = IOUtil.nameToURL(null, null, getBrowseDirectories().getImagesDir());
            urldir = new URL(urlStr);
            imageDialog.addChoice(urldir);
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Failed to get images directory", ex);
        }

        if (chart.getDialPlotBGImageState() && chart.getDialPlotBGImage() != null) {
            imageDialog.setRatio(chart.getDialPlotBGRatio());
            imageDialog.show(chart.getDialPlotBGImage().getUrl(), chart.getDialPlotBGImage().getRelativeUrl(), chart.getDialPlotBGImage().getOption());
        } else {
            imageDialog.pack();

            if (urldir != null) {
                imageDialog.show(urldir);
            } else {
                imageDialog.setVisible(true);
            }
        }
    }

    void doQuery() {
        if (isDrillDownEnabled() || isFieldDrillDownChart()) {
            showHint(LanguageEncoder.getText("This function is not available for drill-down chart."), true);
            return;
        }
        // An existing modify wizard that is still open, or whose manager is still open, is brought
        // to the front so that a second one is not opened.
        if(chartWizard!=null && (chartWizard instanceof ModifyWizard) && (chartWizard.isVisible() || (chartWizard.manager!=null && chartWizard.manager.isVisible()))) {
            chartWizard.toFront();
            return;
        }
        chartWizard = new ModifyWizard(this);
        chartWizard.toFront();
    }
    
    private void do_modifyDatabase() {
        if (isDrillDownEnabled()) {
            showHint(LanguageEncoder.getText("This function is not available for drill-down chart."), true);
            return;
        }
        UpdateDatabaseWizard wizard = new UpdateDatabaseWizard(this);
        wizard.updateChart(true);
    }
    
    private void do_modifySQL() {
        if (isDrillDownEnabled()) {
            showHint(LanguageEncoder.getText("This function is not available for drill-down chart."), true);
            return;
        }
        UpdateQueryWizard wizard = new UpdateQueryWizard(this);
        wizard.updateChart();
    }

    private void do_param() {
        try {
            new ParamDialog(this).setVisible(true);
            chart.setTickerOrder();
            qbrepaint();
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Failed to modify query parameters", ex);
            new MessageDialog(this, LanguageEncoder.getText("Error")).show(ex.toString());
        }
    }

    private void showStatus(String s) {
        showHint(s);
    }

    private void do_OpenTemplate() {
        if (chart == null) {
            showStatus(LanguageEncoder.getText("Please create a chart first before using a template."));
            return;
        }
        
        // Applying a template first removes all drill levels. If drill-down is still on
        // afterwards, nothing is applied.
        do_drillRemoveAll();
        if (isDrillDownEnabled())
            return;

        OpenSaveDialog dialog;
        // if current chart is gauge, only match gauge chart types
        if(chart.chartType == 17) {
        	dialog = new ApplyGaugeTemplateDialog(this, LanguageEncoder.getText("Apply Template..."), 2);
        } else {
        	dialog = new OpenSaveDialog(this, LanguageEncoder.getText("Apply Template..."), 2);
        }
        dialog.setCurrentDirectory(getBrowseDirectories().getChartTemplatesDirectory());
        dialog.setVisible(true);
        try {
            // The browse directory is remembered only when it exists.
            if (new FileInfo(dialog.getCurrentDirectory()).exists())
                getBrowseDirectories().setChartTemplatesDirectory(dialog.getCurrentDirectory());
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Failed to set templates directory", ex);
        }
    }
    
    /**
     * Adds ".tpl" when it is missing. A null name, or any error during the lookup, counts as not
     * existing.
     */
    private boolean doesTemplateFileExist(String file) {
        if (file == null) {
            return false;
        }
        if (!file.endsWith(".tpl")) {
            file = file + ".tpl";
        }
        try {
            return Chart.fileExists(chart, file);
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Failed to check if template file exists", ex);
            return false;
        }
    }
    
    void do_loadTemplate(String file) {
        if (file == null)
            return;
        // A name ending in ".xml" is kept as it is. Any other name without ".tpl" gets ".tpl"
        // added.
        if (!file.endsWith(".tpl") && !file.endsWith(".xml")) {
            file = file + ".tpl";
        }

        // The panel is turned off while loading, and it is turned back on on every path out of
        // this method, including errors.
        chartPanel.setEnabled(false);
        Chart newChart = null;
        try {
            newChart = chart.loadTemplate(file);
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Failed to load chart", ex);
            new MessageDialog(this, LanguageEncoder.getText("Error")).show(LanguageEncoder.getText("Invalid file format!"));
            chartPanel.setEnabled(true);
            return;
        } catch (Error err) {
            LOGGER.log(Level.FINE, "Failed to load chart", err);
            new MessageDialog(this, LanguageEncoder.getText("Error")).show(LanguageEncoder.getText("Invalid file format!"));
            chartPanel.setEnabled(true);
            return;
        }

        // Relative image paths are set before the chart is installed, so that the template's
        // images resolve against the current location.
        setURLForRelativeImagePath();
        setChart(newChart, true);
        setModified();
        chartPanel.setEnabled(true);
    }
    
}
