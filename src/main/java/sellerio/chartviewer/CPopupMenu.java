/*
 * Builds a right-click popup menu for a chart view from the current chart's state, and turns menu
 * picks into chart changes. The constructor calls addMenu, which appends optional submenus (2D/3D,
 * chart type, zoom axis), a drill-down submenu and plain items (query, zoom, refresh, back). Which
 * entries appear depends on chart flags and on the panel's drill, zoom and link histories. This
 * object listens to every item it creates. Action items are routed by label to view panel
 * operations. Checkbox items go to changeChartType, which either rebuilds the whole chart or
 * rebuilds only the current drill-down level.
 */
package sellerio.chartviewer;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import sellerio.chart.Chart;
import sellerio.chart.DrillDownInfo;
import sellerio.chart.GraphicsTable;
import sellerio.chart.PreprocInfo;
import sellerio.chart.ValueTable;
import sellerio.common.util.internal.LanguageEncoder;

class CPopupMenu extends OurPopupMenu implements ActionListener, ItemListener {

  /**
   * Panel whose viewPanel, parentChart and histories every menu decision reads and every menu
   * action changes.
   */
  Viewer3DPanel panel3d;
  OurMenu dimMenu;
  OurMenu chartTypeMenu;
  OurMenu zoomScrollMenu;
  /**
   * Chart type index for each item of chartTypeMenu, in item order; setChartTypeMenu and
   * findChartType rely on item i matching typeMap[i], so addTypeMenu always adds to the menu and
   * to typeVec together.
   */
  int[] typeMap;
  DrillDownMenu drillMenu;

  /**
   * False while addMenu runs; both listener methods return at once while it is false, so events
   * arriving during building change nothing.
   */
  private boolean isReady = false;

  public CPopupMenu(Viewer3DPanel vp) {
    super();
    panel3d = vp;
    addMenu(vp.viewPanel.chart);
  }


  /**
   * Entries are appended in the order of these calls, so reordering them reorders the menu;
   * isReady is cleared first and set again only after the last entry is added.
   */
  public void addMenu(Chart chart) {

    isReady = false;

    if (isDimMenuEnabled(chart)) {
      addDimMenu(chart);
    }

    if (isTypeMenuEnabled(chart)) {
      addTypeMenu(chart);
    }

    if (isZoomScrollMenuEnabled(chart)) {
      addZoomScrollMenu(chart);
    }

    // A drill-down submenu is always created, but it is attached only when addDrillDownMenu
    // reports true.
    drillMenu = new DrillDownMenu(panel3d);
    if (drillMenu.addDrillDownMenu()) {
      add(drillMenu);
    }

    addQueryMenuItem(chart);
    addZoomMenuItem(chart);
    addRefreshMenuItem();
    addBackMenuItem();

    // When exactly one entry has been added so far, a separator is placed after it.
    if (getItemCount() == 1) {
      addSeparator();
    }

    isReady = true;

  }

  /**
   * True for a fixed set of six chart type indices; a chart already of one of these types gets no
   * type menu, and the no-drill and zoom/time branches of addTypeMenu never offer them.
   */
  boolean isNonChangedType(int i) {
    if (i == 10 ||
        i == 9 ||
        i == 2 ||
        i == 12 ||
        i == 13 ||
        i == 18
        ) {
      return true;
    }
    return false;
  }

  /**
   * The type menu is hidden while category or value zoom is active or the current type is one
   * isNonChangedType lists; otherwise the chart's own flag decides.
   */
  boolean isTypeMenuEnabled(Chart chart) {

    if (chart.isCatZoom() || chart.isValueZoom()) {
      return false;
    }

    if (isNonChangedType(chart.getChartType())) {
      return false;
    }

    return chart.isTypeMenuEnabled();
  }

  /**
   * Eight listed chart types never get the 2D/3D submenu, whatever the chart's own flag says.
   */
  boolean isDimMenuEnabled(Chart chart) {

    if (chart.chartType == 14 ||
        chart.chartType == 15 ||
        chart.chartType == 17 ||
        chart.chartType == 16 ||
        chart.chartType == 13 ||
        chart.chartType == 12 ||
        chart.chartType == 18 ||
        chart.chartType == 19
        ) {
      return false;
    }

    return chart.isDimMenuEnabled();
  }

  boolean isZoomScrollMenuEnabled(Chart chart) {
    return chart.isZoomScrollEnabled();
  }

  /**
   * Picks the offered types by one of three routes: no drill-down and no zoom history, zoom
   * history or time chart, or drill-down. Each kept index becomes a checkbox item labelled with
   * its stypeName entry.
   */
  void addTypeMenu(Chart chart) {
    chartTypeMenu = new OurMenu("Type");
    Vector typeVec = new Vector();

    if (panel3d.viewPanel.isDrillDownDefined == false &&
        panel3d.parentChart.isDynamicDrillDown == false &&
        panel3d.zoomHistVector.size() == 0) {

      for (int i = 0; i < Chart.stypeName.length; i++) {
        if (isNonChangedType(i)) {
          continue;
        }

        // Types 14 to 19 are offered only when the current chart is 2D.
        if (chart.is2DimChart() == false &&
            (i == 14 || i == 15 || i == 16 ||
             i == 17 || i == 18 ||
             i == 19)) {
          continue;
        }

        // With one data dimension stack types are skipped; with more than two only stack types are
        // kept, and type 8 is dropped even then. For example, with dataDim 3 a non-stack type is
        // skipped and type 8 is skipped as well.
        if (chart.dataDim == 1 && Chart.stackType(i)) {
          continue;
        }

        if (chart.dataDim > 2 && (!Chart.stackType(i) || i == 8)) {
          continue;
        }

        typeVec.addElement(Integer.valueOf(i));
        chartTypeMenu.add(newCheckboxMenuItem(Chart.stypeName[i]));
      }
    }
    else if (panel3d.zoomHistVector.size() != 0 || chart.isTimeChart()) {
      for (int i = 0; i < Chart.stypeName.length; i++) {
        // Offers only types outside this excluded list, which includes every circular type. Type
        // 14 is allowed only for 2D charts, and the same non-changed and dimension filters as
        // above then apply.
        if (!(i == 1 || i == 5 ||
              Chart.isCircularChart(i) ||
              i == 8 || i == 2 ||
              i == 15 || i == 17 ||
              i == 16 || i == 18 ||
              i == 19)) {
          if (chart.is2DimChart() == true ||
              i != 14) {
            if (isNonChangedType(i)) {
              continue;
            }
            if ( (chart.dataDim == 1 && Chart.stackType(i))) {
              continue;
            }
            if (chart.dataDim > 2 && (!Chart.stackType(i) || i == 8)) {
              continue;
            }
            typeVec.addElement(Integer.valueOf(i));
            chartTypeMenu.add(newCheckboxMenuItem(Chart.stypeName[i]));
          }
        }
      }
    }
    else {

      // Drill-down route: types 14, 16, 17 and 19 need a 2D chart, and checkDrillDownType must
      // accept the type. At a drill level above 0 nothing else is checked; at level 0 the parent
      // chart's dataDim adds a rule.
      if (panel3d.parentChart.getDrillNumber() > 0) {
        for (int i = 0; i < Chart.stypeName.length; i++) {

          if (chart.is2DimChart() == true ||
              !(i == 14 || i == 16 ||
                i == 17 || i == 19)) {
            if (DrillDownInfo.checkDrillDownType(i)) {

              typeVec.addElement(Integer.valueOf(i));
              chartTypeMenu.add(newCheckboxMenuItem(Chart.stypeName[i]));
            }
          }
        }
      }
      else if (panel3d.parentChart.dataDim == 1) {
        for (int i = 0; i < Chart.stypeName.length; i++) {
          if (chart.is2DimChart() == true ||
              !(i == 14 || i == 16 ||
                i == 17 || i == 19)) {
            if (DrillDownInfo.checkDrillDownType(i) &&
                !Chart.stackType(i)) {

              typeVec.addElement(Integer.valueOf(i));
              chartTypeMenu.add(newCheckboxMenuItem(Chart.stypeName[i]));
            }
          }
        }
      }
      else if (panel3d.parentChart.dataDim == 2) {
        for (int i = 0; i < Chart.stypeName.length; i++) {
          if (chart.is2DimChart() == true ||
              !(i == 14 || i == 16 ||
                i == 17 || i == 19)) {
            if (DrillDownInfo.checkDrillDownType(i) && i != 17) {

              typeVec.addElement(Integer.valueOf(i));
              chartTypeMenu.add(newCheckboxMenuItem(Chart.stypeName[i]));
            }
          }

        }
      }
      else if (panel3d.parentChart.dataDim == 3) {
        for (int i = 0; i < Chart.stypeName.length; i++) {
          if (chart.is2DimChart() == true ||
              !(i == 14 || i == 16 ||
                i == 17 || i == 19)) {
            if (DrillDownInfo.checkDrillDownType(i) &&
                Chart.stackType(i)) {

              typeVec.addElement(Integer.valueOf(i));
              chartTypeMenu.add(newCheckboxMenuItem(Chart.stypeName[i]));
            }
          }
        }
      }

    }

    typeMap = new int[typeVec.size()];
    for (int i = 0; i < typeVec.size(); i++) {
      typeMap[i] = ( (Integer) typeVec.elementAt(i)).intValue();
    }

    // Checks the item for the current type; if that type was filtered out, every item stays
    // unchecked.
    setChartTypeMenu(Chart.stypeName[chart.chartType]);

    add(chartTypeMenu);

  }

  /**
   * Walks the items by position, so the menu must hold exactly typeMap.length checkbox items in
   * typeMap order.
   */
  void setChartTypeMenu(String newType) {
    for (int i = 0; i < typeMap.length; i++) {
      if (newType.equals(Chart.stypeName[typeMap[i]])) {
        ( (OurCheckboxMenuItem) chartTypeMenu.getItem(i)).setState(true);
      }
      else {
        ( (OurCheckboxMenuItem) chartTypeMenu.getItem(i)).setState(false);
      }
    }
  }

  /**
   * Maps a menu label back to its type index through typeMap; a label not found yields 0, which
   * changeChartType then uses as the new type.
   */
  int findChartType(String newType) {
    for (int element : typeMap) {
      if (newType.equals(Chart.stypeName[element])) {
        return element;
      }
    }
    return 0;
  }

  /**
   * Item 0 is "2D" and item 1 is "3D"; setDimMenu relies on that order.
   */
  void addDimMenu(Chart chart) {
    dimMenu = new OurMenu("2D/3D");
    dimMenu.add(newCheckboxMenuItem("2D"));
    dimMenu.add(newCheckboxMenuItem("3D"));
    setDimMenu(chart.is2DimChart());

    add(dimMenu);
  }

  void setDimMenu(boolean is2DChart) {
    ( (OurCheckboxMenuItem) dimMenu.getItem(0)).setState(is2DChart);
    ( (OurCheckboxMenuItem) dimMenu.getItem(1)).setState(!is2DChart);
  }

  void addZoomScrollMenu(Chart chart) {
    zoomScrollMenu = new OurMenu("Enable Zoom");
    zoomScrollMenu.add(newCheckboxMenuItem("X-Axis"));
    zoomScrollMenu.add(newCheckboxMenuItem("Y-Axis"));
    zoomScrollMenu.add(newCheckboxMenuItem("Both Axis"));

    setZoomScrollMenu(chart.getZoomOption());
    add(zoomScrollMenu);
  }

  /**
   * Options 0, 1 and 2 check the X, Y and Both items; any other value, such as the -1 stored when
   * an item is unchecked, leaves all three unchecked.
   */
  void setZoomScrollMenu(int option) {
    ( (OurCheckboxMenuItem) zoomScrollMenu.getItem(0)).setState(option == 0);
    ( (OurCheckboxMenuItem) zoomScrollMenu.getItem(1)).setState(option == 1);
    ( (OurCheckboxMenuItem) zoomScrollMenu.getItem(2)).setState(option == 2);
  }

  void addQueryMenuItem(Chart chart) {
    if (chart.getQueryFileInfo() == null) {
      return;
    }
    else {
      add(newMenuItem("Query Parameter"));
    }
  }

  /**
   * The Zoom item appears only for category types 91, 92 or 93 on a time chart with no defined or
   * dynamic drill-down.
   */
  void addZoomMenuItem(Chart chart) {
    int categoryType = chart.getCategoryType();
    if ( (categoryType == 91 ||
          categoryType == 92 ||
          categoryType == 93) &&
        (chart.isTimeChart()) && panel3d.viewPanel.isDrillDownDefined == false &&
        panel3d.parentChart.isDynamicDrillDown == false) {
      add(newMenuItem("Zoom"));
    }
  }

  /**
   * Back appears when there is something to return to: a drill level above 0 in a defined
   * drill-down, a hyperlink history, or a zoom history.
   */
  void addBackMenuItem() {
    if ( (panel3d.viewPanel.isDrillDownDefined &&
          panel3d.parentChart.getDrillNumber() > 0) ||
        panel3d.linkhistory.size() > 0 ||
        panel3d.zoomHistVector.size() > 0) {
      addSeparator();
      add(newMenuItem("Back"));
    }
  }

  void addRefreshMenuItem() {
    if (panel3d.viewPanel.refreshData == true) {
      addSeparator();
      add(newMenuItem("Refresh"));
    }
  }

  /**
   * Every item registers this menu as its listener, so handlers dispatch on the label text;
   * changing a label here means changing the matching string in actionPerformed or
   * itemStateChanged.
   */
  OurMenuItem newMenuItem(String s) {
    OurMenuItem m = new OurMenuItem(s);
    m.addActionListener(this);
    return m;
  }

  OurCheckboxMenuItem newCheckboxMenuItem(String s) {
    OurCheckboxMenuItem m = new OurCheckboxMenuItem(s);
    m.addItemListener(this);
    return m;
  }

  /**
   * Asks for confirmation only when the type really changes and the old or new type is circular or
   * 17; declining returns before anything is modified.
   */
  void changeChartType(int newchartType, boolean isnew2DChart) {

    if (newchartType != panel3d.viewPanel.chart.chartType &&
        (Chart.isCircularChart(newchartType) ||
         Chart.isCircularChart(panel3d.viewPanel.chart.chartType) ||
         newchartType == 17 ||
         panel3d.viewPanel.chart.chartType == 17)) {
      if (!OurMessageDialog.
          showYesNoDialog(panel3d.viewPanel, true, LanguageEncoder.getText("Warning"),
                          "Attributes of chart may be lost, continue?")) {
        return;
      }
    }

    // These two settings on the current chart's table are made before either path runs and are not
    // undone if a later step fails.
    panel3d.viewPanel.chart.gt.keepPosition = true;
    panel3d.viewPanel.chart.gt.cBorder = null;

    // At a drill level above 0 only that level is rebuilt; otherwise a new chart is created from
    // the current one and replaces it.
    if (panel3d.viewPanel.isDrillDownDefined &&
        panel3d.parentChart.getDrillNumber() > 0) {
      changeDrillDownChartType(newchartType, isnew2DChart);

    }
    else {
      // Restore the table size before recreating the chart

      try {
        // The value table is kept before the chart is replaced and copied into the new chart
        // through the ValueTable constructor at the end.
        ValueTable valueTableSave = panel3d.viewPanel.chart.valueTable;
        GraphicsTable.recoverTableSize(panel3d.viewPanel.chart);
        int w = 0;
        int h = 0;
        panel3d.viewPanel.chart = Chart.createChart(panel3d.viewPanel, newchartType,
                                                    isnew2DChart,
                                                    panel3d.viewPanel.chart,
                                                    null,
                                                    panel3d.viewPanel.chart.usedColumns);
        // Table width and height are taken from the new chart right after creation and written
        // back after setData, so they keep those values whatever setData does to them.
        w = panel3d.viewPanel.chart.gt.tableWidth;
        h = panel3d.viewPanel.chart.gt.tableHeight;
        if (panel3d.viewPanel.chart.showTable()) {
          Dimension k = panel3d.viewPanel.chart.getSize();
          panel3d.viewPanel.chart.gt.clear = true;
          panel3d.viewPanel.chart.gt.shift = false;
          panel3d.viewPanel.chart.gt.select_axis = 0;
          panel3d.viewPanel.chart.gt.setData(panel3d.viewPanel.chart,
                                             panel3d.viewPanel.chart.mData);
          // The axis chosen by gt.direction gets 10000 before the table is painted with draw
          // turned off. draw is then switched back on, and the size captured before setData is
          // reapplied to the panel and the chart.
          if (panel3d.viewPanel.chart.gt.direction == 2) {
            panel3d.viewPanel.chart.gt.height = 10000;
          }
          else {
            panel3d.viewPanel.chart.gt.width = 10000;
          }
          panel3d.viewPanel.chart.gt.tableWidth = w;
          panel3d.viewPanel.chart.gt.tableHeight = h;
          panel3d.viewPanel.chart.gt.draw = false;
          panel3d.viewPanel.chart.gt.firstShown = true;
          panel3d.viewPanel.chart.gt.paint();
          panel3d.viewPanel.chart.gt.draw = true;
          panel3d.viewPanel.setSize(k);
          panel3d.viewPanel.chart.setSize(k);
        }

        if (valueTableSave != null) {
          panel3d.viewPanel.chart.valueTable =
              new ValueTable(panel3d.viewPanel.chart, valueTableSave);
        }
      }
      catch (IllegalArgumentException e) {
        String message = e.getMessage() == null ? "Not enough data to plot" :
            e.getMessage();
        OurMessageDialog.showWarning(panel3d.viewPanel, true, message);
        return;
      }
      // The new chart becomes the parent chart, is handed to the chart holder when there is one,
      // and is then opened.
      panel3d.parentChart = panel3d.viewPanel.chart;
      if (panel3d.chartHolder != null) {
        panel3d.chartHolder.setChartHolder(panel3d.viewPanel.chart);
      }
      panel3d.do_openChart(panel3d.viewPanel.chart);
    }

    panel3d.viewPanel.repaint();
  }

  /**
   * Lowers the drill number by one so modifyDrillDown and createPreprocInfo act on the current
   * level, then adapts the column map and dimension to the new type. It builds the chart from the
   * drill history and raises the drill number again on both the success and the failure path.
   */
  void changeDrillDownChartType(int newchartType, boolean isnew2DChart) {
    panel3d.parentChart.decrementDrillNumber();
    int[] map = panel3d.parentChart.getDrillDownMap();
    int[] oldMap = panel3d.parentChart.getDrillDownMap();
    int dim = panel3d.parentChart.getDrillDownDimension();
    int oldDim = panel3d.parentChart.getDrillDownDimension();
    int oldType = panel3d.parentChart.getDrillDownType();
    boolean isDrillDown2D = panel3d.parentChart.isDrillDown2D();
    String tplName = null;
    // Adapt the drill-down column map and dimension to the new chart type
    if (newchartType != panel3d.viewPanel.chart.chartType) {
      // Moving from one dimension to a stack type: three or more columns give dim 3; two columns
      // give dim 2, swapped when leaving type 17; a single column c becomes [c, c] with dim 2.
      if (dim == 1 && Chart.stackType(newchartType)) {
        if (map.length >= 3) {
          dim = 3;
        }
        else if (map.length == 2) {
          dim = 2;
          if (panel3d.viewPanel.chart.chartType == 17) {
            int tempMap = map[0];
            map[0] = map[1];
            map[1] = tempMap;
          }
        }
        else { //map.length == 1
          dim = 2;
          int[] map2 = new int[2];
          map2[0] = map[0];
          map2[1] = map[0];
          map = map2;
        }
      }
      else if (newchartType == 17) {
        dim = 1;
        if (panel3d.viewPanel.chart.isStackType() && map.length == 2) {
          if (map[0] == map[1]) {
            int[] map2 = new int[1];
            map2[0] = map[0];
            map = map2;
          }
          else {
            int tempMap = map[0];
            map[0] = map[1];
            map[1] = tempMap;
          }
        }
      }
      else if (panel3d.viewPanel.chart.isStackType() !=
               Chart.stackType(newchartType)) {
        if (dim == 2 && map.length >= 3 &&
            !panel3d.viewPanel.chart.isStackType()) {
          dim = 3;
        }
        else if (dim == 2) {
          if (map[0] == map[1]) {
            dim = 1;
            int[] map2 = new int[1];
            map2[0] = map[0];
            map = map2;
          }
          else {
            int tempMap = map[0];
            map[0] = map[1];
            map[1] = tempMap;
          }
        }
        else if (dim == 3) {
          dim = 2;
        }
      }
      else {
        // Same stack kind: one dimension with two or more columns is widened to dim 2.
        if (dim == 1 && map.length >= 2) {
          dim = 2;
        }
      }
    }

    panel3d.parentChart.modifyDrillDown(panel3d.parentChart.getDrillNumber(),
                                        newchartType, map, dim, isnew2DChart);
    int cType = newchartType;
    boolean dType = isnew2DChart;

    // Summary charts translate the value and sub-value columns through originalMap; a negative
    // sub-value column is passed on unchanged.
    int valCol = panel3d.parentChart.getValueMap();
    int subvalCol = panel3d.parentChart.getSubValueMap();
    if (panel3d.parentChart.summaryChart) {
      valCol = panel3d.parentChart.originalMap[valCol];
      if (subvalCol >= 0) {
        subvalCol = panel3d.parentChart.originalMap[subvalCol];
      }
    }

    PreprocInfo tsInfo = panel3d.drillHistory.createPreprocInfo(map, dim,
        valCol,
        subvalCol, cType, dType, panel3d.parentChart.primaryAggregate,
        panel3d.parentChart.secondaryAggregate);

    ValueTable valueTableSave = panel3d.viewPanel.chart.valueTable;
    // The chart is built from the drill history's current drill for the new settings, not from the
    // chart on screen.
    Chart tempChart = Chart.createChart(panel3d.viewPanel, cType,
                                        dType,
                                        null,
                                        panel3d.drillHistory.currentDrill(tsInfo), null);
    tempChart.setSubFilesTable(panel3d.parentChart.getSubFilesTable());
    // When there is too little data, the old type, map, dimension and 2D flag are written back
    // before the drill number is raised, so the level is left as it was.
    if (tempChart.notEnoughData()) {
      OurMessageDialog.showWarning(panel3d.viewPanel, true, "Not enough data available to plot");
      panel3d.parentChart.modifyDrillDown(panel3d.parentChart.getDrillNumber(),
                                          oldType, oldMap, oldDim,
                                          isDrillDown2D);
      panel3d.parentChart.incrementDrillNumber();
      return;
    }
    else {
      panel3d.viewPanel.chart = tempChart;
    }

    panel3d.drillHistory.setChartType(panel3d.viewPanel.chart, tsInfo);

    panel3d.parentChart.incrementDrillNumber();

    if (valueTableSave != null) {
      panel3d.viewPanel.chart.valueTable =
          new ValueTable(panel3d.viewPanel.chart, valueTableSave);
    }

    // A saved template for the resulting drill level is loaded when its file exists; otherwise the
    // new chart is simply opened.
    tplName = panel3d.viewPanel.createDrillTemplateName();
    if (panel3d.viewPanel.doesTemplateFileExist(tplName)) {
      panel3d.viewPanel.do_loadTemplate(tplName);
    }
    else {
      panel3d.do_openChart(panel3d.viewPanel.chart);
    }

  }

  /**
   * Dispatches on the clicked item's label; labels not listed here do nothing.
   */
  public void actionPerformed(ActionEvent e) {
    if (isReady == false) {
      return;
    }

    String menustr = ( (OurMenuItem) e.getSource()).getLabel();
    if (menustr.equals("Back")) {
      // Back tries the drill level first, then zoom history, then hyperlink history. Only the
      // first one that applies is undone.
      if (panel3d.parentChart.getDrillNumber() > 0) {
        panel3d.isBack = true;
        panel3d.viewPanel.previousDrillDown();
        panel3d.viewPanel.paint();
      }
      else if (panel3d.zoomHistVector.size() > 0) {
        panel3d.viewPanel.zoomUndo();
      }
      else if (panel3d.linkhistory.size() > 0) {
        panel3d.viewPanel.goBackHyperLink();
      }
    }
    else if (menustr.equals("Zoom")) {
      panel3d.viewPanel.do_Zoom();
    }

    else if (menustr.equals("Query Parameter")) {
      panel3d.viewPanel.do_Query();
    }
    else if (menustr.equals("Refresh")) {
      panel3d.viewPanel.do_Refresh();
    }

  }

  /**
   * Starts from the current type and dimension and changes only what the label selects. Zoom
   * labels also end in changeChartType with those unchanged values, so the chart is rebuilt after
   * any checkbox change.
   */
  public void itemStateChanged(ItemEvent e) {
    if (isReady == false) {
      return;
    }

    String menustr = ( (OurCheckboxMenuItem) e.getSource()).getLabel();
    int chartType = panel3d.viewPanel.chart.chartType;
    boolean is2D = panel3d.viewPanel.chart.is2DimChart();
    // The item's new checked state; unchecking a zoom item stores -1 as the zoom option.
    boolean
        menuState = ( (OurCheckboxMenuItem) e.getSource()).getState() == true;

    if (menustr.equals("2D")) {
      is2D = true;
    }
    else if (menustr.equals("3D")) {
      is2D = false;
    }
    else if (menustr.equals("X-Axis")) {
      panel3d.viewPanel.chart.setZoomOption(menuState ? 0 : -1);
    }
    else if (menustr.equals("Y-Axis")) {
      // Y-Axis resets the back image whether it is checked or unchecked; the ticker width is set
      // only when it is checked.
      panel3d.viewPanel.chart.setZoomOption(menuState ? 1 : -1);
      panel3d.viewPanel.initBackImage(false);
      if (menuState) {
        panel3d.viewPanel.chart.setTickerWidth(1, 15);
      }
    }
    else if (menustr.equals("Both Axis")) {
      panel3d.viewPanel.chart.setZoomOption( (menuState) ? 2 : -1);
      if (menuState) {
        panel3d.viewPanel.chart.setTickerWidth(1, 15);
      }
    }
    else {
      // Any other label is treated as a chart type name; an unknown name gives type 0 through
      // findChartType.
      chartType = findChartType(menustr);
    }

    changeChartType(chartType, is2D);
  }

}
