package sellerio.chart.designer;
import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;
import sellerio.chart.Axis;
import sellerio.chart.CAnnotation;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.ColMetaData;
import sellerio.chart.DataAttribute;
import sellerio.chart.DataLine;
import sellerio.chart.GraphicsTable;
import sellerio.chart.Grid;
import sellerio.chart.IPieChart;
import sellerio.chart.Legend;
import sellerio.chart.ReloadChart;
import sellerio.chart.Ticker;
import sellerio.common.swing.CanShowHint;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.swing.ToggleButton;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.ControlRange;
import sellerio.util.IReferenceObj;
import sellerio.util.PolyLine;

public class ChartMain extends JFrame implements ActionListener, ItemListener, WindowListener, ComponentListener, ChangeListener {
  private static final Logger LOGGER = Logger.getLogger(ChartMain.class.getName());
  /**
   * the canvas where the chart is drawn on.
   */
  public ChartPanel chartPanel;

  ToggleButton gouraudButton;
  JMenu chartTypemenu;
  JMenu layoutmenu;

  Chart chart;

  // The panel holding the navigation controls.
  JPanel navigateAll;
  JPanel centerPanel;
  // bottom status bar
  CanShowHint statusBar;
  // true if navigatePanel exists
  boolean navexist = true;

  /**
   * true while the chart data is being reloaded.
   */
  boolean loading = false;

  SizeLabel sizelabel;

  int newchartType;

  // parentChart is used to store the reference to the original parent
  // chart copy when the chart is in the drill down mode. It will be changed when
  // Reload will be made.
  Chart parentChart = null;

  // This flag controls the drill down button state on the tool bar.
  boolean isDrillDownDefined = false;

  // This attribute keeps the original columns information.
  Vector<ColMetaData> originalMetaData = null;

  // These attributes keep the original columns data .
  ColData[] originalColData = null;

  // Suppresses item state handling while menu items are updated programmatically.
  private boolean enableItemStateChanged = true;

  // This method enables/disables the gouraud button
  // according to the chart attributes:
  void setGouraudButtonEnabled() {
    if (chart == null) {
      return;
    }

    // nothing to change for 2D charts.
    if (chart.is2DimChart()) {
      return;
    }

    // if pattern or translucency is used, disables gouraud.
    gouraudButton.setEnabled((!chart.isPatternOn())
        && (!chart.isTranslucent()));

    String tip = "";
    if (gouraudButton.isEnabled()) {
      tip = "Toggle on/off Gouraud Shading";
    } else {
      tip =
          "Please remove pattern / translucency first before turning on gouraud Shading.";
    }

    // refresh tooltip.
    gouraudButton.setToolTipText(tip);
    gouraudButton.setHint(statusBar, tip);
  }

  //implementation of the navigate panel
  private void do_NavLayout() {
    // if 2D chart, gives an error message.
    if (chart.is2DimChart()) {
      showHint(
          LanguageEncoder.getText(
              "This function is available for 3D chart only."), true);
      // recover;
      enableItemStateChanged = false;
      ((JCheckBoxMenuItem) layoutmenu.getItem(1)).setSelected(navexist);
      enableItemStateChanged = true;
      return;
    }
    // navexist must flip together with the panel add/remove, otherwise the next call would remove
    // a panel that is not there or add it twice.
    if (navexist) {
      centerPanel.remove(navigateAll);
    } else {
      centerPanel.add("South", navigateAll);
    }
    navexist = !navexist;
    // The same suppression applies when syncing the checkbox to the new navexist value.
    enableItemStateChanged = false;
    ((JCheckBoxMenuItem) layoutmenu.getItem(1)).setSelected(navexist);
    enableItemStateChanged = true;
    centerPanel.validate();
    qbpaint();
    sizelabel.setSize();
  }

  ColData[] getOriginalColData() {
    // This always recomputes from parentChart and overwrites the cached field; the cache is never
    // read here.
    this.originalColData = ReloadChart.getOriginalColData(parentChart, true);
    return this.originalColData;
  }

  
  //User clicked "refresh" button. Similar to Reload, but it keeps the table
  //position.
  synchronized void do_Refresh() {
    // The caches are cleared and keepPosition is set before reloading, so the table keeps its
    // place while its contents are refreshed.
    originalColData = null;
    originalMetaData = null;
    chartPanel.chart.gt.keepPosition = true;
    GraphicsTable.recoverTableSize(chartPanel.chart);
    // getTable() may be null when the chart has no table.
    if (chart.getTable() != null) {
      chart.getTable().clear();
    }
    do_Reload();
  }

  
  protected synchronized void do_Reload() {
    Chart newchart = null;

    loading = true;
    String oldtitle = getTitle();
    setTitle(LanguageEncoder.getText("Refresh data ..."));
    setEnabled(false);

    String errorMessage = "";
    try {
      chart.usedColumns = null;
      // Before reloading, the current category colors are recorded as unused data attributes and
      // marked as mapped, so categories keep their colors across the reload.
      if (chart.isSaveColorsForCategories()) {
        chart.setUnusedDataAttribute(new DataAttribute(chart.mData, false,
            chart.is2DChart, chart.chartType, true));
        chart.chartColorSet.setDataPointsColorsMapped(true);
        chart.chartColorSet
            .setChartDataPointsColors(chart.getUnusedDataAttribute().dataColor);
        // The second series is handled only when it has both a color set and data.
        if (chart.chartColorSet2 != null && chart.mData2 != null) {
          chart
              .setUnusedDataAttribute2(new DataAttribute(chart.mData2, true,
                  chart.is2DChart, chart.chartType, true));
          chart.chartColorSet2.setDataPointsColorsMapped(true);
          chart.chartColorSet2
              .setChartDataPointsColors(chart.getUnusedDataAttribute2().dataColor);
        }
      }
      newchart = ReloadChart.reloadData(chart, false);
      // After the reload, the new chart's point colors are recomputed from its own data, using the
      // mappings saved above.
      if (chart.isSaveColorsForCategories()) {
        newchart.chartColorSet.setChartDataPointsColors(
            new DataAttribute(newchart.mData, false,
            newchart.is2DChart, newchart.chartType).dataColor);
        if (newchart.chartColorSet2 != null && newchart.mData2 != null) {
          newchart.chartColorSet2.setChartDataPointsColors(
              new DataAttribute(newchart.mData2, true,
                                newchart.is2DChart, newchart.chartType).dataColor);
        }
      }
    } catch (Exception ex) {
      LOGGER.log(Level.WARNING, "Failed to reload data", ex);
      newchart = null;
      errorMessage = ex.getMessage();
    }

    // On failure, the frame is re-enabled, the loading flag cleared and the title restored before
    // the dialog is shown, so the window is not left disabled.
    if (newchart == null) {
      setEnabled(true);
      loading = false;
      setTitle(oldtitle);
      new MessageDialog(this, LanguageEncoder.getText("Error")).show(
          LanguageEncoder.getText("Failed to reload data.\n") + errorMessage);

      return;

    }

    setChart(newchart, false);

    // update parentChart
    if (parentChart != null && parentChart.getDrillNumber() == 0) {
      parentChart = newchart;
    }

    setTitle(oldtitle);
    loading = false;
    setEnabled(true);
    // The cached original metadata and column data are dropped so they are rebuilt from the
    // reloaded chart.
    originalMetaData = null;
    originalColData = null;
  }

  
  // User clicked Add line button.
  // Puts the system in "draw line" mode.
  void do_AddLine() {
    setModified();
    showHint(LanguageEncoder.getText(
        "Click the left mouse button to add point, when done click the right mouse button."));
    chartPanel.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
    chartPanel.do_AddLine();
  }

  private void removeRepaint() {
    setModified();
    chartPanel.selectobj = null;
    qbrepaint();
  }

  // delete the selected object from the chart
  void do_Remove() {
    Object obj = chartPanel.selectobj;

    if (obj != null) {
      // A backup copy is made before any branch runs, even when the selected object matches none
      // of them.
      createBackupChart();
      if (obj == chart.gt) {
        setModified();

        // Only one of dx/dy is non-zero: the table's height when it sits above or below the chart,
        // otherwise its width.
        int dx = 0;
        int dy = 0;
        // direction 2: table placed below/above the chart
        if (chartPanel.chart.gt.direction == 2) {
          dy = chartPanel.chart.gt.getHeight();
        } else {
          dx = chartPanel.chart.gt.getWidth();
        }

        // The table is cleared and shifting is turned off before shiftWithoutTable, so the layout
        // is recomputed as if no table were present.
        chartPanel.chart.gt.clear();
        chartPanel.chart.gt.shift = false;
        chartPanel.chart.tableInPanel = false;
        GraphicsTable.shiftWithoutTable(chartPanel.chart);

        // The window shrinks by the space the table occupied, e.g. a 150-pixel-wide side table
        // reduces winWidth by 150.
        chartPanel.chart.winWidth -= dx;
        chartPanel.chart.winHeight -= dy;

        // The table's width/height are set to the removed amount only for this update call, so the
        // panel can account for the freed space; both are reset to 0 right after.
        chartPanel.chart.gt.tableWidth = dx;
        chartPanel.chart.gt.tableHeight = dy;
        chartPanel.update();
        chartPanel.chart.gt.tableWidth = 0;
        chartPanel.chart.gt.tableHeight = 0;
        return;
      }
      if (obj == chart.mainTitle) {
        chart.mainTitle.setText("");
        removeRepaint();
        return;
      }

      // Axes 0 to 3 are the main axes; the column data axes follow at index 4 and up, as in
      // setAxisState(i + 4, ...).
      for (int i = 0; i < 4; i++) {
        if (obj == chart.axis[i].title) {
          chart.axis[i].title.setText("");
          removeRepaint();
          return;
        }
      }

      for (int i = 0; i < chart.stringList.size(); i++) {
        if (obj == chart.stringList.elementAt(i)) {
          chart.stringList.removeElementAt(i);
          removeRepaint();
          return;
        }
      }

      if (obj instanceof Ticker) {
        Axis ax = ((Ticker) obj).axis;
        // Whether the label or the line is turned off depends on the target name, not on the
        // Ticker object itself.
        if (chartPanel.chart.targetName.indexOf(" axis label") != -1) {
          chart.setTickerLabelState(ax, false);
        } else {
          chart.setTickerLineState(ax, false);
        }
        removeRepaint();
        return;
      }

      // Each pie check requires isCircularChart first, so the IPieChart cast only runs on circular
      // charts.
      if (chart.isCircularChart()
          && obj == ((IPieChart)chart).getPieChart().pieLabel) {
        chart.setLabelState(false);
        removeRepaint();
        return;
      }

      if (chart.isCircularChart()
          && obj == ((IPieChart)chart).getPieChart().pieValue) {
        chart.setValueState(false);
        removeRepaint();
        return;
      }

      if (chart.isCircularChart()
          && obj == ((IPieChart)chart).getPieChart().piePercent) {
        chart.setPercentState(false);
        removeRepaint();
        return;
      }

      if (obj instanceof Grid) {
        ( (Grid) obj).bshow = false;
        removeRepaint();
        return;
      }

      if (obj instanceof Axis) {
        for (int i = 0; i < 4; i++) {
          if ( (Axis) obj == chart.axis[i]) {
            chart.setAxisState(i, false);

            removeRepaint();
            return;
          }
        }

        if (chart.colDataAxis != null) {
          for (int i = 0; i < chart.colDataAxis.length; i++) {
            if ( (Axis) obj == chart.colDataAxis[i]) {
              chart.setAxisState(i + 4, false);

              removeRepaint();
              return;
            }
          }
        }
      }

      if (obj == chart.border) {
        chart.setBorderState(false);
        removeRepaint();
        return;
      }

      if (obj == chart.background) {
        chart.setBackgroundState(false);
        removeRepaint();
        return;
      }

      // Legend parts are not separate objects, so they are told apart by targetName; this block
      // runs only when a name is set.
      if (chartPanel.chart.targetName != null) {
        if (chartPanel.chart.targetName.equals("legend label")) {
          chart.setLegendState(false);
          removeRepaint();
          return;
        }

        if (chartPanel.chart.targetName.equals("legend border")) {
          chart.legend.framearea.drawBorder = false;
          removeRepaint();
          return;
        }

        if (chartPanel.chart.targetName.equals("legend background")) {
          chart.legend.area.drawArea = false;
          removeRepaint();
          return;
        }

        if (chartPanel.chart.targetName.equals("2nd legend label")) {
          chart.setLegendState2(false);
          removeRepaint();
          return;
        }

        if (chartPanel.chart.targetName.equals("2nd legend border")) {
          chart.legend2.framearea.drawBorder = false;
          removeRepaint();
          return;
        }

        if (chartPanel.chart.targetName.equals("2nd legend background")) {
          chart.legend2.area.drawArea = false;
          removeRepaint();
          return;
        }

      }

      if (obj instanceof CAnnotation) {
        CAnnotation cAnno = (CAnnotation) obj;
        Object annoPart = cAnno.selectedObj;
        // Clicking an annotation's frame or area hides only that part; any other part removes the
        // whole annotation from its reference object, or from the chart when it has none.
        if (annoPart == cAnno.framearea) {
          cAnno.setBorderVisible(false);
        } else if (annoPart == cAnno.area) {
          cAnno.setBackgroundVisible(false);
        } else {
          IReferenceObj refObj = cAnno.getReferenceObject();
          if (refObj == null) {
            chart.removeAnnotation(cAnno);
          } else {
            refObj.removeAnnotation(cAnno);
          }
        }
        removeRepaint();
        return;
      }

      if (obj == chart.topLabels) {
        chart.setTopValueState(false);
        removeRepaint();
        return;
      }

      if (obj == chart.topLabels2) {
        chart.setTopValueState2(false);
        removeRepaint();
        return;
      }

      if (obj == chart.desktopArea) {
        chart.setbackgroundImageState(false);
        removeRepaint();
        return;
      }

      if (obj instanceof PolyLine && chart.targetName.equals("line")) {
        chart.removeLine( (PolyLine) obj);
        removeRepaint();
        return;
      }

      if (obj instanceof DataLine) {
        chart.dataLineSet.removeDataLine((DataLine) obj);
        removeRepaint();
        return;
      }
      // Removing a control range also changes the legend, so the legend is invalidated before
      // repainting.
      if (obj instanceof ControlRange) {
        chart.getControlRangeList().removeElement(obj);
        invalidateLegend();
        removeRepaint();
        return;
      }

    }
    // This is reached when nothing is selected or the selection matches no removable object.
    showHint(LanguageEncoder.getText("Please select an object to be removed."));
  }

  // open the Format Ticker Labels and lines dlg for the first axis that has a step size
  void do_AxisDialog() {
    // disable for pie and doughnut charts
    if (chart instanceof IPieChart) {
      MessageDialog.showError(this, true,
          LanguageEncoder.getText(
          "This option is not available for pie and doughnut charts."));
      return;
    }
    // The first axis with a step size wins; main axes are checked before column data axes.
    for (int i = 0; i < 4; i++) {
      if (chart.axis[i].stepsize != null)
      {
        do_AxisDialog(i);
        return;
      }
    }
    if (chart.colDataAxis == null) {
      return;
    }

    for (int i = 0; i < chart.colDataAxis.length; i++) {
      if (chart.colDataAxis[i] != null && chart.colDataAxis[i].stepsize != null) {
        do_AxisDialog(i + 4);
        return;
      }
    }
  }

  public void do_TableDirection() {
    int chartType = chart.chartType;
    // these chart types have no data table
    if (chartType != 2 && chartType != 12 && chartType != 13 && chartType != 19) {
      FormatTableDialog d = new FormatTableDialog(this, chartPanel);
      d.pack();
      d.setVisible(true);
      return;
    }
    MessageDialog.showError(this, true,
                            LanguageEncoder.getText(
        "This chart type does not support table!"));
  }

  // Opens the Title Dlg.
  public void do_Titles() {
    TitleDialog d = new TitleDialog(this, chart);
    d.pack();
    d.setVisible(true);
  }

  private void do_ZoomOptions() {
    do_ZoomOptions(false);
  }

  public boolean do_ZoomOptions(boolean isForDrillDown) {
    int categoryType = this.chartPanel.chart.getCategoryType();
    ZoomDialog zoomDialog = null;
    String dialogTitle = null;

    // isZoomEnabled(true) shows its own error, but this returns true, not false, when zoom is
    // unavailable.
    if (!this.isZoomEnabled(true)) {
      return true;
    }

    GraphicsTable.recoverTableSize(chartPanel.chart);
    if (isForDrillDown) {
      dialogTitle = LanguageEncoder.getText("Define date/time interval...");
    } else {
      dialogTitle = LanguageEncoder.getText("Time Zooming Options...");
    }

    zoomDialog = new ZoomDialog(this, categoryType, isForDrillDown, dialogTitle, false);

    // The dialog may report cancellation before it is shown; in that case it is never displayed
    // and false is returned.
    if (zoomDialog.isCancelled()) {
      return false;
    }

    zoomDialog.setVisible(true);

    enableZoomHistOptions(true);

    return ! (zoomDialog.isCancelled());
  }

  private boolean isZoomEnabled(boolean displayMessage) {

    if ( (this.chartPanel == null) || (chart == null)
        || (this.chartPanel.chart == null)) {
      return false;
    }

    int categoryType = this.chartPanel.chart.getCategoryType();
    int chartType = chart.chartType;
    String message = null;

    // Chart types 2, 12, 13, 15 to 19 never allow zoom, whatever the category type.
    if ( (chartType == 2) || (chartType == 12)
        || (chartType == 13) || (chartType == 19)
        || (chartType == 18) || (chartType == 17)
        || (chartType == 16) || (chartType == 15)
        ) {
      message = "This chart type does not support zooming!";

    } else if ( (categoryType == 92) ||
               (categoryType == 91)
               || (categoryType == 93)) {
      // category type is time, date or timestamp
      if (chart.isOverlayCombo()) {
        message =
            "Cannot set zooming for charts with the second series! Please remove the second series first.";
      } else if (chart.isHistogram()) {
        message =
            "Please undo histogram first!";
      } else if (chart.isAggregationChart()) {
        message =
            "Please undo aggregation first!";
      } else if (chart.isDrawNullColumn()) {
        message =
            "Please undo drawing null column feature first!";
      }
    } else {
      message = "Zoom is only valid for the types:\n Time\n Date\n Timestamp";
    }

    if (displayMessage && (message != null)) {
      MessageDialog.showError(this, true,
          LanguageEncoder.getText(message));
    }

    // A null message means every check passed, and this is also the result when displayMessage is
    // false.
    return message == null;
  }

  // this method implements aggregating data.
  private void do_AggregationOptions() {
    if ( !isAggregationEnabled(true)) {
      return;
    }

    AggregationDialog aggrDialog = new AggregationDialog(this);

    aggrDialog.pack();
    aggrDialog.setVisible(true);
    enableZoomHistOptions(true);

  }

  private boolean isAggregationEnabled(boolean displayMessage) {

    if (chart == null) {
      return false;
    }

    String message = null;

    // this chart type doesn't support aggregation.
    int chartType = chart.chartType;
    // Aggregation excludes types 2, 9, 10, 12, 13, 18 and 19, then requires no second series, no
    // histogram, no zoom, and an available data source.
    if ( (chartType == 2) || (chartType == 12)
        || (chartType == 13) || (chartType == 9)
        || (chartType == 10) || (chartType == 19)
        || (chartType == 18)) {
      message = "This chart type does not support aggregation!";

    } else if (chart.isOverlayCombo()) {
      message =
          "Cannot aggregate data for charts with the second series! Please remove the second series first.";
    } else if (chart.isHistogram()) {
      message =
          "Please undo histogram first!";
    } else if (chart.isTimeChart()) {
      message =
          "Please undo zoom first!";
    } else if (!chart.isDataSourceAvail()) {
      message =
          "Data source not found!  Please update data source first.";
    }

    if (displayMessage && (message != null)) {
      MessageDialog.showError(this, true,
          LanguageEncoder.getText(message));
    }

    return message == null;
  }

  private void do_HistogramOptions() {

    if ( !isHistogramEnabled(true)) {
      return;
    }

    HistogramDialog histDialog = null;
    histDialog = new HistogramDialog(this);

    histDialog.pack();
    histDialog.setVisible(true);
    enableZoomHistOptions(true);

    // set menu item state and tooltip.
    if (chart.isHistogram()) {
      setMenuForHistogram(false);
    } else {
      setMenuForHistogram(true);
    }

  }

  private boolean isHistogramEnabled(boolean displayMessage) {

    if (chart == null) {
      return false;
    }

    String message = null;

    int chartType = chart.chartType;
    // A chart showing the second legend is rejected in the same way as the unsupported types.
    if ( (chartType == 2) || (chartType == 12)
        || (chartType == 13) || (chartType == 9)
        || (chartType == 10) || (chartType == 18)
        || (chartType == 19)
        || (chart.showLegend2())) {
      message = "This chart type does not support histogram!";

    } else if (chart.isAggregationChart()) {
      message =
          "Please undo aggregation first!";
    } else {
      int categoryType = this.chartPanel.chart.getCategoryType();
      // time, date or timestamp categories
      if ( (categoryType == 92)
          || (categoryType == 91)
          || (categoryType == 93)) {
        message = "Can't display histogram for the following category types:\n Time\n Date\n Timestamp";
      } else if (!chart.isDataSourceAvail()) {
        message =
            "Data source not found!  Please update data source first.";

      }

    }

    if (displayMessage && (message != null)) {
      MessageDialog.showError(this, true,
          LanguageEncoder.getText(message));
    }

    return message == null;
  }

  // Pops up Axis dialog box for the axis with the given index.
  // Indexes from 4 on refer to the column data axes.
  void do_AxisDialog(int j) {
    AxisDialog dialog =
        new AxisDialog(this, LanguageEncoder.getText("Axis Options..."));
    dialog.show(j);
  }

  void do_FormatValue() {
    do_FormatValue(0);
  }

  void do_DataProp() {
    DataPropDialog dialog =
        new DataPropDialog(this, LanguageEncoder.getText("Data Properties..."));
    dialog.setVisible(true);
  }

  void do_FormatValue(int i)
  {
    FormatValueDialog fvdialog = new FormatValueDialog(this,
        LanguageEncoder.getText("Axis Elements..."));
    fvdialog.show(i);
  }

  // Handles the Schedule Refresh menu item.
  void do_PeriodicRefresh() {
    // Scheduling is refused only for drilled-down charts (drill number above 0); the top level or
    // no drill-down passes.
    if (this.isDrillDownDefined && (this.parentChart != null)
        && (parentChart.getDrillNumber() > 0)) {
      showHint(LanguageEncoder.getText(
          "This function is only available for top level chart."), true);
    } else {
      new ScheduleDialog(this, LanguageEncoder.getText("Schedule Refresh"))
          .setVisible(true);
    }
  }

  void do_Legend() {
    do_Legend(chart.legend);
  }

  void do_Legend(Legend legend) {
    // legend2 is passed only when the second legend is shown; the boolean tells the dialog whether
    // the primary legend was the one asked for.
    new LegendDialog(this, chart.legend, (chart.showLegend2() ? chart.legend2 : null),
                     legend == chart.legend, LanguageEncoder.getText("Legend")).setVisible(true);
  }

  void do_Text() {
    do_Text(false);
  }

  // This method is invoked by do_Text(), to popup the dialog to insert
  // a new text annotation, or edit an existing one.
  private void do_Text(boolean alwaysInsertNewText) {
    Object target = chartPanel.selectobj;
    // A reference object always gets a new annotation; an existing annotation is edited unless
    // alwaysInsertNewText is set; otherwise the annotation is attached to the chart.
    if (target instanceof IReferenceObj) {
      do_Text(null, (IReferenceObj) target);
    } else if (!alwaysInsertNewText && target instanceof CAnnotation) {
      do_Text((CAnnotation) target, null);
    } else {
      do_Text(null, chartPanel.chart);
    }
    // The selection is cleared once the dialog closes.
    chartPanel.selectobj = null;
  }

  void do_Text(CAnnotation anno) {
    do_Text(anno, null);
  }

  private void do_Text(CAnnotation anno, IReferenceObj refObj) {
    new TextDialog(this, anno, refObj).setVisible(true);
  }

  void do_DataOrder() {
    do_DataOrder( -1);
  }

  // this method open a dialog box for user to change sequence of data.
  void do_DataOrder(int i) {
    // Coordinate-type charts with a single data dimension have no series to reorder.
    if ( (Chart.isCoordinateType(chart.chartType)) && (chart.dataDim == 1)) {
      new MessageDialog(QbDialog.findFrame(this),
              LanguageEncoder.getText("Warning"))
          .show(
          LanguageEncoder.getText("Data ordering is not supported for scatter, surface, bubble and polar charts without series!"));
      return;
    }

    // A negative index opens the general ordering dialog instead of the one for a single axis.
    if (i >= 0) {
      for (int j = 0; j < chart.dataDim; j++) {
        // Names are compared with ==, so only the same String instance matches; if no series
        // matches, no dialog is shown.
        if (chart.axis[i].ticker.name
            == chart.colData[chart.mDataMap[j]].getFieldName()) {
          DataOrderDialog dialog = new DataOrderDialog(this,
              LanguageEncoder.getText("Data Ordering..."));
          dialog.show(j);
          break;
        }
      }
    } else {
      DataOrderDialog dialog = new DataOrderDialog(this,
          LanguageEncoder.getText("Data Ordering"));
      dialog.setVisible(true);
    }
  }

  // recover menu bar to the original state
  void resumeMenuBar() {
    // recover
    enableItemStateChanged = false;
    ( (JCheckBoxMenuItem) chartTypemenu.getItem(3 + newchartType)).setSelected(
        false);
    enableItemStateChanged = true;
  }
}
