package sellerio.chart.designer;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import sellerio.chart.Chart;
import sellerio.chart.DataAttribute;
import sellerio.chart.DrillDownNode;
import sellerio.chart.SaveChart;
import sellerio.common.client.ServerMessage;
import sellerio.common.swing.ArrowSlideBar;
import sellerio.common.swing.FontPanel;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.YASpeedMeter;
import sellerio.common.swing.ZoomMeter;
import sellerio.common.swing.color.ColorPanel;
import sellerio.common.util.internal.LanguageEncoder;

public class ChartMain extends JFrame
                       implements ActionListener, ItemListener, WindowListener, ComponentListener, ChangeListener {

  public static final String CLOSE_QUESTION = LanguageEncoder.getText("Save changes before exit?");
  public static final String BEAN_CLOSE_QUESTION = LanguageEncoder.getText("Update changes to bean before exit?");

  private static final Logger LOGGER = Logger.getLogger(ChartMain.class.getName());

  public ChartPanel chartPanel;
  public ChartWizard chartWizard = null;
  JPanel mainPanel;
  ZoomMeter zoomMeter;
  YASpeedMeter speedMeter;
  Chart chart;
  ColorPanel colorpanel;
  FontPanel fontpanel;

  ChartDesignManager manager = null;
  QbChartDesigner qbChartDesigner = null;
  String filename;
  ArrowSlideBar xscale_bar, yscale_bar, zscale_bar;
  ArrowSlideBar xlight_bar, ylight_bar, zlight_bar;
  ArrowSlideBar thickness_bar;
  ChartToolbar toolbar;
  MessageDialog exitdialog;
  boolean actionCallback = false;

  boolean isClose = false;
  boolean bgoback = false;
  boolean bgoback2 = false;
  boolean doClose = false;
  Chart parentChart = null;
  boolean isDrillDownDefined = false;
  boolean ignoreSave = false;
  boolean firstRemovePanel = true;
  private boolean isSaveOnExit = true;
  private boolean initializing = false;
  private DrillDownNavigationFrame drillDownNavigationFrame;

  // treedrill support
  private JTree drillDownTree = null;
  // -- undo/redo support --
  private Vector<Chart> undoChartList = new Vector<Chart>();
  private Vector<Chart> redoChartList = new Vector<Chart>();
  private Chart backupChart = null;
  protected boolean modified;

  // -- menu items --
  protected JMenuItem undoitem;
  protected JMenuItem redoitem;
  protected JMenuItem display3DOptionItem;
  protected JMenuItem lightingModelItem;
  protected JMenuItem controlAreaItem;

  protected boolean isForBean = false;


  /**
   * Replaces the displayed chart panel with a new one built for newChart. The old panel's
   * listeners are detached before it is removed, so it no longer fires actions into this frame
   * once it is gone.
   */
  void setChartPanel(Chart newChart){
    chartPanel.removeActionListener(this);
    chartPanel.removeChartPanelListener();
    // The first removal on a Microsoft VM takes the panel itself; every later removal, and every
    // removal on any other VM, takes the panel's scroll pane, which is what gets added below.
    // firstRemovePanel is cleared after that first time, so the special case runs at most once.
    if (firstRemovePanel &&
        System.getProperty("java.vendor.url").indexOf("microsoft")>=0){
      // on a Microsoft VM the first removal takes the panel itself
      mainPanel.remove(chartPanel);
      firstRemovePanel = false;
    }
    else{
      mainPanel.remove(chartPanel.getScrollPane());
    }
    // The new panel's scroll pane goes into the Center slot, and validate() lays the frame out
    // again so the new panel is shown.
    chartPanel = new ChartPanel(newChart);
    mainPanel.add("Center",chartPanel.getScrollPane());
    chartPanel.setFrame(this);
    chartPanel.addActionListener(this);
    validate();
  }

  /**
   * Loads the 3D navigation controls from the current chart. It does nothing for 2D charts. The
   * change listeners are removed while the values are set, so setting the sliders does not feed
   * back into the chart as if the user had moved them.
   */
  private void initControlParam(){
    if(chart.is2DimChart()){
      return;
    }
    // The previous initializing value is restored at the end rather than set to false, so a call
    // nested inside another initialization does not end the outer one early.
    boolean isInited = initializing;
    initializing = true;
    enableNavControl();
    removeScaleChangeListeners();
    removeLightChangeListeners();
    // Maps the zoom factor onto a 0-100 meter. For example, a factor of 0 gives 100 and a factor
    // of 2000 gives 50; 4000 gives 0.
    zoomMeter.setValue(100.0f*(1.0f-chart.getZoomfactor()/4000.0f));
    speedMeter.setValue(chart.getAnimateSpeed());
    xscale_bar.setDValue(chart.getX_scale());
    yscale_bar.setDValue(chart.getY_scale());
    zscale_bar.setDValue(chart.getZ_scale());
    thickness_bar.setDValue(chart.thickRatio);
    xlight_bar.setDValue(chart.getlightpos_x());
    ylight_bar.setDValue(chart.getlightpos_y());
    zlight_bar.setDValue(chart.getlightpos_z());
    setDrawMode();
    // Listeners are added back only after every value has been set. If they were added earlier,
    // the setDValue calls above would fire change events.
    addLightChangeListeners();
    addScaleChangeListeners();
    initializing = isInited;
  }

  private void removeScaleChangeListeners(){
    xscale_bar.removeChangeListener(this);
    yscale_bar.removeChangeListener(this);
    zscale_bar.removeChangeListener(this);
  }

  private void addScaleChangeListeners(){
    xscale_bar.addChangeListener(this);
    yscale_bar.addChangeListener(this);
    zscale_bar.addChangeListener(this);
  }

  private void removeLightChangeListeners(){
    xlight_bar.removeChangeListener(this);
    ylight_bar.removeChangeListener(this);
    zlight_bar.removeChangeListener(this);
  }

  private void addLightChangeListeners(){
    xlight_bar.addChangeListener(this);
    ylight_bar.addChangeListener(this);
    zlight_bar.addChangeListener(this);
  }
  /**
   * Returns the index of the named type in Chart.stypeName. An unknown name falls back to 0, the
   * first type, rather than signalling an error.
   */
  private int findChartType(String chartTypeName){
    for(int i=0;i<Chart.stypeName.length;i++){
      if(chartTypeName.equals(Chart.stypeName[i])){
        return i;
      }
    }
    return 0;
  }

  /**
   * Get the save-at-exit flag.
   * If <code>isSaveOnExitEnabled()==true</code> the current chart will
   * be saved at exit. By default the variable is initialized to true.
   * @return true if the current chart will be saved at exit.
   */
  boolean isSaveOnExitEnabled(){
    return isSaveOnExit;
  }

  /**
   * Set the save-at-exit flag.
   * @param enabled if the current chart should be saved at exit.
   */
  void setSaveOnExitEnabled(boolean enabled){
    isSaveOnExit = enabled;
  }

  /**
   * Asks whether to save if the chart is modified and save-on-exit is on. Yes saves (Save As when
   * there is no file name yet), No discards, and Cancel or closing the dialog keeps the frame
   * open. Returns true when the frame was closed.
   */
  public boolean do_exitOrganizer(){
    boolean close = true;
    if(modified && isSaveOnExitEnabled()){
      int answer = JOptionPane.showConfirmDialog(this,
                                                 CLOSE_QUESTION,
                                                 LanguageEncoder.getText("Question"),
                                                 JOptionPane.YES_NO_CANCEL_OPTION,
                                                 JOptionPane.QUESTION_MESSAGE);
      if(answer==JOptionPane.YES_OPTION){
        if(filename==null)
          do_SaveAs();
        else
          do_Save();
      }
      else if(answer!=JOptionPane.NO_OPTION){
        close = false;
      }
    }
    if(close){
      // modified is cleared before do_Close, so the close does not prompt again.
      modified = false;
      do_Close();
    }
    return close;
  }

  public boolean do_exit(){
    return do_exit(true);
  }

  public boolean do_exit(boolean checkWizard){
    return do_exit(checkWizard, true);
  }

  /**
   * Returns false while a save prompt is pending or the call is blocked. The answer arrives later
   * through the exit dialog's action listener, not here.
   */
  private boolean do_exit(boolean checkWizard, boolean showCancel){
    // -- block for not top level chart --
    if(isDrillDownDefined && parentChart!=null && parentChart.getDrillNumber()>0){
      showHint(LanguageEncoder.getText("This function is only available for top level chart."), true);
      return false;
    }
    String optionStr = LanguageEncoder.getText("Yes")+","+
                                                   LanguageEncoder.getText("No")+","+
                                                   LanguageEncoder.getText("Cancel");
    // without a cancel option only "yes" and "no" are offered
    if(!showCancel){
      optionStr = LanguageEncoder.getText("Yes")+","+
                        LanguageEncoder.getText("No");
    }

    // In bean mode, an unmodified chart is hidden and closed, but cleanup and dispose below are
    // skipped.
    if(isForBean){
      if(modified && isSaveOnExitEnabled()){
        exitdialog = new MessageDialog(this,
                                       LanguageEncoder.getText("Question"),
                                       true,
                                       true,
                                       optionStr);
        exitdialog.addActionListener(this);
        exitdialog.show(BEAN_CLOSE_QUESTION);
          return false;
      }
      else{
        setVisible(false);
        do_Close();
        return true;
      }
    }
    else{
      if(modified && isSaveOnExitEnabled()){
        exitdialog = new MessageDialog(this,
                                       LanguageEncoder.getText("Question"),
                                       true,
                                       true,
                                       optionStr);
        exitdialog.addActionListener(this);
        exitdialog.show(CLOSE_QUESTION);
          return false;
      }
    }

    // Reached only when no save prompt is needed. checkWizard=false keeps an open chart wizard
    // from being cancelled.
    cleanup();
    dispose();
    if (drillDownNavigationFrame != null){
      try{
        drillDownNavigationFrame.setVisible(false);
        drillDownNavigationFrame = null;
      }
      catch(Exception ex){
        LOGGER.log(Level.FINEST, "Failed to close drilldown navigation frame", ex);
      }
    }
    if(chartWizard!=null && checkWizard){
      chartWizard.cancel();
    }
    return true;
  }

  public void setQbChartDesigner(QbChartDesigner qbDesigner){
    qbChartDesigner = qbDesigner;
  }

  /**
   * Releases the designer: delegates to the chart designer bean if one is set,
   * otherwise detaches from the manager and logs out from the server.
   */
  public void cleanup() {
    if(qbChartDesigner != null){
      qbChartDesigner.cleanup();
    }
    else if (manager != null){
      manager.designer = null;
      try{
        manager.getInitPanel().logoutFromServer();
      }
      catch(Exception ex){
        LOGGER.log(Level.FINEST, "Failed to log out from server", ex);
      }
    }
  }

  /**
   * Takes a snapshot of the chart before an edit, at most once, until the backup is consumed. If
   * the copy fails, only a warning is logged, and the edit then leaves no undo entry.
   */
  void createBackupChart(){
    try{
      if (backupChart == null  &&  chart != null) {
        LOGGER.finest("CREATE BACKUP CHART");
        backupChart = Chart.createChart(ChartMain.this,
                                        chart.chartType,
                                        chart.is2DimChart(),
                                        chart,
                                        null);
      }
    }
    catch(Exception ex){
      LOGGER.log(Level.WARNING, "Failed to create backup chart", ex);
    }
  }

  /**
   * The undo and redo lists each hold at most 10 charts, newest at index 0. Undo pushes the
   * pending backup onto redo and then shows the newest undo entry. The selection, font panel and
   * color panel are reset because they referred to objects in the replaced chart.
   */
  void do_undo() {
    Chart previousChart = getBackupChart();
    if (previousChart != null) {
      try {
        if (backupChart != null) {
          redoChartList.insertElementAt(backupChart, 0);
          // Past 10 entries the oldest, the last element, is dropped.
          if (redoChartList.size() > 10) {
            redoChartList.remove(redoChartList.size()-1);
          }
          backupChart = null;
        }
      }
      catch (Exception ex) {
        LOGGER.log(Level.WARNING, "Failed to load backup chart", ex);
      }
      chartPanel.selectobj = null;
      fontpanel.setEnabled(false);
      colorpanel.setColor(Color.WHITE, true);
      showHint("");
      setChart(previousChart, true);
    }
    enableUndoRedoButtons();
  }

  /**
   * Mirrors do_undo: the pending backup moves to the undo list and the newest redo entry is shown.
   */
  void do_redo() {
    Chart redoChart = getRedoChart();
    if (redoChart != null) {
      try {
        if (backupChart != null) {
          undoChartList.insertElementAt(backupChart, 0);
          if (undoChartList.size() > 10) {
            undoChartList.remove(undoChartList.size()-1);
          }
          backupChart = null;
        }
      }
      catch (Exception ex) {
        LOGGER.log(Level.WARNING, "Failed to load backup chart", ex);
      }
      chartPanel.selectobj = null;
      setChart(redoChart, true);
    }
    enableUndoRedoButtons();
  }

  /**
   * A new edit invalidates redo history, so the redo list is cleared once the backup is pushed.
   */
  private void saveBackupChartToUndoList() {
    if (backupChart != null) {
      LOGGER.finest("SAVE IT TO UNDO LIST...");
      undoChartList.insertElementAt(backupChart, 0);
      if (undoChartList.size() > 10) {
        undoChartList.remove(undoChartList.size()-1);
      }
      backupChart = null;
      redoChartList.removeAllElements();
    }
    else {
      LOGGER.finest("MODIFIED BUT NO BACKUP...");
    }
  }

  private Chart getBackupChart() {
    if (undoChartList.size() > 0) {
      Chart newChart = undoChartList.elementAt(0);
      undoChartList.remove(0);
      return newChart;
    }
    return null;
  }

  private Chart getRedoChart() {
    if (redoChartList.size() > 0) {
      Chart newChart = redoChartList.elementAt(0);
      redoChartList.remove(0);
      return newChart;
    }
    return null;
  }

  private void enableUndoRedoButtons() {
    redoitem.setEnabled(redoChartList.size() > 0);
    // Toolbar buttons 21 and 22 are the undo and redo buttons, kept in step with the menu items.
    toolbar.button[22].setEnabled(redoChartList.size() > 0);
    undoitem.setEnabled(undoChartList.size() > 0);
    toolbar.button[21].setEnabled(undoChartList.size() > 0);
    enableMenuItems();
    enableZoomHistOptions(!isDrillDownEnabled());
  }

  private void clearUndoRedoList() {
    backupChart = null;
    redoChartList.removeAllElements();
    undoChartList.removeAllElements();
    enableUndoRedoButtons();
  }

  private void enableMenuItems(){
    if(chart != null){
      display3DOptionItem.setEnabled(!chart.is2DimChart());
      lightingModelItem.setEnabled(!chart.is2DimChart());
      controlAreaItem.setEnabled(chart.isControlRangeEnabled());
    }
  }

  /**
   * After a successful save, pending actions run from the flags set by the exit or navigation
   * prompts. doClose returns immediately, and the others run in order. A failed save clears the
   * close and new-chart flags so nothing proceeds on an unsaved chart.
   */
  public void do_Save() {
    if (ServerMessage.isEvalVersion()) {
      showEvalBox();
    }
    String oldtitle = this.getTitle();
    this.setTitle(LanguageEncoder.getText("Saving..."));

    boolean featureSelected = chart.isSaveColorsForCategories();
    chart.chartColorSet.setDataPointsColorsMapped(featureSelected);
    if(featureSelected){
      chart.chartColorSet.setChartDataPointsColors(new DataAttribute(chart.mData,false, chart.is2DChart,chart.chartType).dataColor);
    }
    if(chart.mData2 != null && chart.chartColorSet2!=null){
      chart.chartColorSet2.setDataPointsColorsMapped(featureSelected);
      if(featureSelected){
        chart.chartColorSet2.setChartDataPointsColors(new DataAttribute(chart.mData2,true, chart.is2DChart,chart.chartType).dataColor);
      }
    }

    try {
      // When a drill-down child node is shown, the node's own file is saved and then the whole
      // tree is saved. The node name loses its 4-character extension, for example "sub.pac"
      // becomes "sub".
      if (drillDownTree != null && !chart.currentNode.equals((DrillDownNode)drillDownTree.getModel().getRoot())) {
        String nodeName = chart.currentNode.getFileName();
        if (nodeName != null && nodeName.length() > 4)
          saveToFile(new SaveChart(chart), nodeName.substring(0, nodeName.length() - 4));
        if (parentChart != null && parentChart.isPACFile())
          saveTree(chart.getPACFileName(filename), (DrillDownNode)drillDownTree.getModel().getRoot());
        else
          saveTree(filename, (DrillDownNode)drillDownTree.getModel().getRoot());
      }
      else {
		    SaveChart saveChart = new SaveChart(chart);
		    if (drillDownTree != null) {
		      saveChart.setDrillDownNode((DrillDownNode)drillDownTree.getModel().getRoot());
		    }
		    filename=getPath(filename);
		    // For an .xml target, the chart itself is saved at its XML chart location. The XML
		    // file then points to that location. A failure saving the chart is only logged.
		    if (filename.endsWith(".xml")) {
		      String chartName = chart.getXMLChartLocation();
		      try {
			      saveToFile(saveChart, chartName.substring(0, chartName.length() - 4),
				          (chartName.endsWith(".tpl") ? true : false), (chartName.endsWith(".pac") ? true : false));
		      }
		      catch(Exception ex){
		        LOGGER.log(Level.FINEST,"Failed to save chart to file", ex);
		      }
		      saveChart.createXMLChartFile(filename, chart.getXMLChartLocation());
		    }
		    else {
          // The extension decides the format: .tpl saves as a template, .pac as a pac file. The
          // name passed on has no extension.
          saveToFile(saveChart,
                     filename.substring(0,filename.length()-4),
                     (filename.endsWith(".tpl") ? true : false), (filename.endsWith(".pac") ? true : false));
		    }
      }
      setTitle(filename);
    }
    catch (Exception ex) {
      LOGGER.log(Level.SEVERE, "Saving failed", ex);
      actionCallback = false;
      isClose = false;
      doClose = false;
      new MessageDialog(this, LanguageEncoder.getText("Error")).show(ex.toString());
      setTitle(oldtitle);
      return;
    }
    insertChartFileToOrganizer(null, false);
    setUnModified();
    this.showStatus(LanguageEncoder.getText("Save success"));

    if (doClose) {
      doClose = false;
      do_Close();
      return;
    }
    if (actionCallback) {
      startNew();
      actionCallback = false;
    }
    if (isClose) {
      cleanup();
      dispose();
    }
    if (bgoback) {
      bgoback = false;
      do_JumpLink();
    }
    if (bgoback2) {
      bgoback2 = false;
      do_goback();
    }
  }

  public void do_SaveToDatabase(String dbLabel) {
    boolean newID = false;
    // A new data name and ID are made when there is no name, the name is not chart data, or the
    // given label differs from the current item name.
    if ((filename == null) ||
        !isChartData(this.filename) ||
        ((dbLabel != null) && (getItemName() != null) &&
         !dbLabel.equals(getItemName()))) {
      filename = createChartDataName();
      newID = true;
    }

    if (ServerMessage.isEvalVersion()) {
      showEvalBox();
    }
    String oldtitle = this.getTitle();
    this.setTitle(LanguageEncoder.getText("Saving..."));
    try {
      if (drillDownTree != null && !chart.currentNode.equals((DrillDownNode)drillDownTree.getModel().getRoot())) {
        String nodeName = chart.currentNode.getFileName();
        if (nodeName != null && nodeName.length() > 4) {
          saveToFile(new SaveChart(chart), nodeName.substring(0, nodeName.length()-4));
        }
        saveTree(filename, (DrillDownNode)drillDownTree.getModel().getRoot());
      }
      else {
        SaveChart saveChart = new SaveChart(chart);
        if (drillDownTree != null) {
          saveChart.setDrillDownNode((DrillDownNode)drillDownTree.getModel().getRoot());
        }
        filename=getPath(filename);
        saveToDatabase(saveChart, filename.substring(0, filename.length() - 4),
                       (filename.endsWith(".tpl") ? true : false), newID);
      }
      this.setTitle(filename);
    }
    catch (Exception ex) {
      LOGGER.log(Level.SEVERE, "Saving to database failed", ex);
      actionCallback = false;
      isClose = false;
      doClose = false;
      new MessageDialog(this, LanguageEncoder.getText("Error")).show(ex.toString());
      this.setTitle(oldtitle);
      return;
    }
    if (dbLabel != null) {
      setItemName(dbLabel);
    }
    insertChartFileToOrganizer(dbLabel, false);
    setUnModified();
    this.showStatus(LanguageEncoder.getText("Save success"));

    if (doClose) {
      doClose = false;
      do_Close();
      return;
    }
    if (actionCallback) {
      startNew();
      actionCallback = false;
    }
    if (isClose) {
      cleanup();
      dispose();
    }
    if (bgoback) {
      bgoback = false;
      do_JumpLink();
    }
    if (bgoback2) {
      bgoback2 = false;
      do_goback();
    }
  }

  public void onDocSave(){
    if(parentChart != null && parentChart.getDrillNumber() > 0){
      String tplName = createDrillTemplateName();
      LOGGER.finest("Saving drill template: "+tplName);
      doSaveDrillTemplate(chart,tplName);
      return;
    }
    // Step-line states are reset before saving combo charts whose chart type is not 3.
    if(chart.chartType != 3 && chart.getComboType() != 0){
      // -- reset step line states --
      chart.setStepLineState(false);
      chart.setStepLineState2(false);
    }
    // Names ending in QCH (in any case) and unnamed charts go through Save As.
    if(filename != null && !filename.toUpperCase().endsWith("QCH")){
      if(isChartData(filename)){
        do_SaveToDatabase(null);
      }
      else{
        do_Save();
      }
    }
    else{
      do_SaveAs();
    }
  }

  /**
   * Always saves as a .tpl template. ignoreSave is set and the chart marked unmodified even when
   * the save failed.
   */
  private void doSaveDrillTemplate(Chart chart, String file){
    String oldtitle = this.getTitle();
    this.setTitle(LanguageEncoder.getText("Saving..."));
    if(!file.endsWith(".tpl")){
      file = file+".tpl";
    }
    try{
      SaveChart sChart = new SaveChart(chart);
      saveToFile(sChart, file.substring(0,file.length()-4),true,false);
    }
    catch(Exception ex){
      LOGGER.log(Level.SEVERE, "Failed to save drilldown template" , ex);
      this.setTitle(oldtitle);
      (new MessageDialog(this, LanguageEncoder.getText("Error"))).show(ex.toString());
    }
    ignoreSave = true;
    setUnModified();
    this.setTitle(oldtitle);
  }

  void do_saveChart(String file, boolean generateHtml, int viewerType, boolean useSwing, boolean generateXML) {
    if (file == null) {
      return;
    }
    if (ServerMessage.isEvalVersion()) {
      showEvalBox();
    }
    file = getPath(file);
    String lfile = file.toLowerCase();

    // A name ending in .xml loses its extension. A name without a known extension gets .pac
    // appended, so "chart" becomes "chart.pac".
    if (lfile.endsWith(".xml")) {
      file = file.substring(0, file.length() - 4);
    }
    else if (!lfile.endsWith(".tpl") && !lfile.endsWith(".cht") &&
             !lfile.endsWith(".qch") && !lfile.endsWith(".pac")) {
      file = file + ".pac";
    }
    String oldtitle = this.getTitle();
    this.setTitle(LanguageEncoder.getText("Saving..."));
    try {
      SaveChart saveChart = new SaveChart(chart);
      saveChart.generateHtmlFile(generateHtml, viewerType, useSwing);
      saveChart.generateXMLFile(generateXML);
      if (drillDownTree != null &&
          !chart.currentNode.equals( (DrillDownNode) drillDownTree.getModel().
                                    getRoot())) {
        String nodeName = chart.currentNode.getFileName();
        if (nodeName != null && nodeName.length() > 4) {
          saveToFile(saveChart,
                     nodeName.substring(0, nodeName.length() - 4));
        }
        saveTree(file,
                 (DrillDownNode) drillDownTree.getModel().getRoot());
      }
      else {
        if (drillDownTree != null) {
          saveChart.setDrillDownNode( (DrillDownNode) drillDownTree.getModel().
                                     getRoot());
        }
        file = getPath(file);
        if (file.endsWith(".xml")) {
          String chartName = chart.getXMLChartLocation();
          saveToFile(saveChart,
                     chartName.substring(0, chartName.length() - 4),
                     (chartName.endsWith(".tpl") ? true : false),
                     (chartName.endsWith(".pac") ? true : false));
          saveChart.createXMLChartFile(file, chart.getXMLChartLocation());
        }
        else {
          saveToFile(saveChart,
                     file.substring(0, file.length() - 4),
                     (file.endsWith(".tpl") ? true : false),
                     (file.endsWith(".pac") ? true : false)
                     );
        }
      }

      this.setTitle(file);
    }
    catch (Exception ex) {
      LOGGER.log(Level.SEVERE, "Saving failed", ex);
      new MessageDialog(this, LanguageEncoder.getText("Error")).show(ex.
          toString());
      this.setTitle(oldtitle);
      doClose = false;
      isClose = false;
      actionCallback = false;
      bgoback = false;
      bgoback2 = false;
      return;
    }
    if (file != null) {
      filename = file;
    }

    insertChartFileToOrganizer(null, generateXML);
    this.setUnModified();
    this.showStatus(LanguageEncoder.getText("Save success"));
    // Here isClose takes precedence over doClose, unlike in do_Save.
    if (isClose) {
      cleanup();
      dispose();
      return;
    }
    if (doClose) {
      doClose = false;
      do_Close();
      return;
    }
    if (actionCallback) {
      startNew();
      actionCallback = false;
    }
    if (bgoback) {
      bgoback = false;
      do_JumpLink();
    }
    if (bgoback2) {
      bgoback2 = false;
      do_goback();
    }
  }
}
