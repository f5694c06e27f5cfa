package sellerio.chart.designer;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeListener;
import sellerio.chart.Chart;
import sellerio.common.client.FileInfo;
import sellerio.common.client.ServerMessage;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.ToggleButton;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.RecentFiles;
import sellerio.datasourcemanager.manager.DataSourceManagerListener;

/**
ChartMain creates the main frame for ChartDesigner.
 */

public class ChartMain extends JFrame
    implements
    ActionListener,
    ItemListener,
    WindowListener,
    ComponentListener,
    ChangeListener {

  private static final Logger LOGGER = Logger.getLogger(ChartMain.class.getName());

  public ChartPanel chartPanel;
  protected boolean modified;
  protected boolean isForBean = false;

  ToggleButton frameButton;
  ToggleButton frameBorderButton;
  ToggleButton gouraudButton;

  JMenu filemenu;
  Chart chart;

  ChartDesignManager manager = null;
  SizeLabel sizelabel;
  boolean isClose = false;
  boolean skipClosingCommand = false;
  String lastDir = "";

  RecentFileOpener recentFileOpener = new RecentFileOpener();

  
  private IChartIO chartIO;
  private IByPassSaveAsForChart byPassSaveAs;
  private String[] defaultParamNames = null;

  private Vector<DataSourceManagerListener> managerListeners = null;
  private String loginUser;
  private boolean showReportDataHasChangedDialog = false;

  /**
   * Each toggle mirrors the 3D draw type: type 4 selects both the frame border and gouraud
   * buttons, and any other type selects none of them.
   */
  private void setDrawMode() {
    // 3D draw types: 0 = frame, 2 = frame border, 3 = gouraud, 4 = gouraud with frame border
    int tp = chart.get3DDrawType();
    frameButton.setSelected(tp == 0);
    frameBorderButton.setSelected(tp == 4
                                  || tp == 2);
    gouraudButton.setSelected(tp == 3
                              || tp == 4);
    setGouraudButtonEnabled();
  }

  /**
   * Opening the light dialog is refused on 2D charts with an error message.
   */
  void do_Lightmodel() {
    if (chart.is2DimChart()) {
      MessageDialog.showError(this, true, LanguageEncoder.getText("This function is available for 3D chart only."));
      return;
    }
    new LightDialog(this).setVisible(true);
  }

  /**
   * VK_DELETE is not passed as a mnemonic, so that item gets no mnemonic.
   */
  private JMenuItem newMenuItem(String s, int key) {
    JMenuItem m;
    if (key != KeyEvent.VK_DELETE) {
      m = new JMenuItem(s, key);
    } else {
      m = new JMenuItem(s);
    }
    m.addActionListener(this);
    return m;
  }

  private JCheckBoxMenuItem newCheckboxMenuItem(String s) {
    JCheckBoxMenuItem m = new JCheckBoxMenuItem(s);
    m.addItemListener(this);
    return m;
  }

  void updateSizeLabel() {
    sizelabel.repaint();
  }

  public boolean launchAggregateDialog(boolean isSecondaryAxis, int categoryType, boolean changeTSChart) {

    return launchAggregateDialog(isSecondaryAxis, categoryType, changeTSChart, true, false);

  }

  /**
   * Returns false only when the user cancels the dialog. The listed chart types skip the dialog
   * and count as accepted.
   */
  public boolean launchAggregateDialog(boolean isSecondaryAxis, int categoryType, boolean changeTSChart,
                                       boolean showCancelButton, boolean isForDrillDown) {
    int chartType = chart.chartType;
    // these chart types need no aggregation
    if (chartType == 2 ||
        chartType == 12 ||
        chartType == 13 ||
        chartType == 19 ||
        chartType == 18
        ) {
      return true;
    }
    AggregateDialog aggDialog = null;
    aggDialog = new AggregateDialog(
        this, isSecondaryAxis, categoryType, changeTSChart, showCancelButton, isForDrillDown);
    aggDialog.setVisible(true);
    if (aggDialog.isCancelled()) {
      return false;
    } else {
      return true;
    }
  }

  public String getLoginUser() {
    return loginUser;
  }

  /**
   * Changing the user reloads the recent-file list, because that list is stored per user.
   */
  public void setLoginUser(String username) {
    loginUser = username;
    updateRecentFiles();
  }

  private void insertLastOpenedFile(String fn) {
    // The constant 2 selects the recent-file list this designer shares with
    // RecentFiles.getFilePaths in updateRecentFiles.
    RecentFiles.insertFilePath(getLoginUser(), 2, fn);
    updateRecentFiles();
  }

  private void updateRecentFiles() {
    String[] recentFiles = RecentFiles.getFilePaths(getLoginUser(), 2);
    updateRecentFiles(recentFiles);
  }

  private void updateRecentFiles(String[] files) {
    final int origTotalItems = 10;
    // An empty or null list returns early, so the menu keeps any recent-file items it already had.
    if (files == null || files.length == 0) {
      return;
    }

    while (filemenu.getItemCount() > origTotalItems) {
      // Removing at index origTotalItems - 1 drops whatever sits just past the first nine fixed
      // items, so earlier recent-file entries and their separator are stripped until only the
      // fixed items remain.
      filemenu.remove(origTotalItems - 1);
    }

    // Walking the list backwards while always inserting at the same index leaves files[0] on top
    // and keeps the array order in the menu.
    for (int i = files.length - 1; i >= 0; i--) {
      // Null entries, the literal string "null" and paths that isChartData accepts never become
      // menu items.
      if (files[i] == null || files[i].equals("null") || isChartData(files[i])) {
        continue;
      }
      JMenuItem jmenuitem = new JMenuItem(files[i]);
      jmenuitem.addActionListener(recentFileOpener);
      filemenu.insert(jmenuitem, origTotalItems - 1);
    }

    // A separator is added only when at least one recent file was inserted, placing it between
    // those entries and the last fixed item.
    if (filemenu.getItemCount() > origTotalItems) {
      filemenu.insertSeparator(filemenu.getItemCount() - 1);
    }
  }

  class RecentFileOpener implements ActionListener {

    public void actionPerformed(ActionEvent actionevent) {
      if (!(actionevent.getSource() instanceof JMenuItem)) {
        return;
      }

      JMenuItem item = (JMenuItem) actionevent.getSource();
      do_openChart(item.getText());
    }
  }

  public void setChartIO(IChartIO chartIO) {
    this.chartIO = chartIO;
  }

  public void setByPassSaveAsIO(IByPassSaveAsForChart saveAsCHT) {
    this.byPassSaveAs = saveAsCHT;
  }

  /**
   * Each modification records an undo snapshot. The two setters below mark state but clear undo
   * and redo history instead.
   */
  public void setModified() {
    modified = true;
    saveBackupChartToUndoList();
    enableUndoRedoButtons();
  }

  public void setModifiedOnly() {
    this.modified = true;
    clearUndoRedoList();
  }

  public void setUnModified() {
    this.modified = false;
    clearUndoRedoList();
  }

  public boolean isModified() {
    return modified;
  }

  void invalidateLegend() {
    chart.legend.invalidate();
    chart.legend2.invalidate();
  }

  public void windowActivated(WindowEvent e) {
  }

  public void windowClosed(WindowEvent e) {
  }

  /**
   * When do_exit leaves isClose false, the frame stays open and skipClosingCommand records that
   * this closing request was ignored.
   */
  public void windowClosing(WindowEvent e) {
    do_exit(true, false);
    if (isClose) {
      dispose();
    } else {
      skipClosingCommand = true;
    }
  }

  public void windowDeactivated(WindowEvent e) {
  }

  public void windowDeiconified(WindowEvent e) {
  }

  public void windowIconified(WindowEvent e) {
  }

  public void windowOpened(WindowEvent e) {
  }

  public void componentHidden(ComponentEvent e) {
  }

  public void componentMoved(ComponentEvent e) {
  }

  /**
   * Every resize redraws the chart panel.
   */
  public void componentResized(ComponentEvent e) {
    chartPanel.update();
  }

  public void componentShown(ComponentEvent e) {
  }

  private void showEvalBox() {
    String message = LanguageEncoder.getText("EspressChart Evaluation Copy") + "\n\n"
        + LanguageEncoder.getText("To order, please contact:") + "\n \t"
        + LanguageEncoder.getText("Sellerio Systems, Inc.") + "\n \t"
        + LanguageEncoder.getText("990 Linden Drive, Suite 230") + "\n \t"
        + LanguageEncoder.getText("Santa Clara, CA 95050") + "\n \t"
        + LanguageEncoder.getText("USA") + "\n\n \t"
        + LanguageEncoder.getText("TEL   : 408-982-0835") + "\n \t"
        + LanguageEncoder.getText("FAX   : 408-982-0838") + "\n \t"
        + LanguageEncoder.getText("EMAIL : sales@sellerio.com") + "\n \t"
        + LanguageEncoder.getText("URL   : http://www.sellerio.com")
        ;

    MessageDialog mDialog = new MessageDialog(this, LanguageEncoder.getText("Order Information"));
    mDialog.getTextArea().setText(message);
    Dimension dim = mDialog.getSize();
    // Doubles the default dialog height so the multi-line order text fits.
    dim = new Dimension(dim.width, dim.height * 2);
    mDialog.setSize(dim);
    mDialog.setVisible(true);
  }

  public void saveToDatabase(byte[] data, String fileName, boolean newID) {
  }

  public boolean isChartData(String filename) {
    return false;
  }

  public String getItemName() {
    return null;
  }

  public void setItemName(String str) {
  }

  public void clearItemName() {
  }

  public void insertChartFileToOrganizer(String dbLabel, boolean insertXML) {

  }

  public void insertChartFileToOrganizer(String fileLocation) {

  }

  public boolean isFileNameExisted(String str) {
    return false;
  }

  public String getPath(String loc) {
    return loc;
  }

  public String getBackgroundImagesDir() {
    return ServerMessage.backgroundImagesPath;
  }

  public String getFileDialogDefaultDirectory() {
    return System.getProperty("user.dir");
  }

  /**
   * A null lastDir yields an empty string, never null.
   */
  public String getBrowseDialogDefaultDirectory() {
    if (lastDir != null) {
      return lastDir;
    } else {
      return "";
    }
  }

  public boolean isFromOrganizer() {
    return false;
  }

  public String getAbsoluteDataRegistryPath() {
    return null;
  }

  public String getURL(String file) {
    return null;
  }

  /**
   * Returns whether the chart has a query file name set.
   */
  public boolean isParameterizedChart() {
    // An empty query file name counts as not parameterized.
    return chart.queryFilename != null && !chart.queryFilename.equals("");
  }

  /**
   * Returns the default parameter names of a parametrized chart.
   */
  public String[] getDefaultParamNames() {
    return defaultParamNames;
  }

  /**
   * Sets the default parameter names of a parametrized chart.
   */
  public void setDefaultParamNames(String[] names) {
    defaultParamNames = names;
  }

  /**
   * The listener vector is created lazily on the first add, so it stays null until then.
   */
  public void addDataSourceManagerListener(DataSourceManagerListener listener) {
    if (managerListeners == null) {
      managerListeners = new Vector<DataSourceManagerListener>();
    }
    managerListeners.addElement(listener);
  }

  public void removeDataSourceManagerListener(DataSourceManagerListener listener) {
    if (managerListeners == null) {
      return;
    }
    // Iterates backwards so that removals do not shift indices still to be visited, and every
    // equal entry is removed, duplicates included.
    for (int i = managerListeners.size() - 1; i >= 0; i--) {
      if (managerListeners.elementAt(i) != null &&
          managerListeners.elementAt(i).equals(listener)) {
        managerListeners.removeElementAt(i);
      }
    }
  }

  /**
   * May return null when no listener was ever added.
   */
  Vector<DataSourceManagerListener> getDataSourceManagerListeners() {
    return managerListeners;
  }

  protected boolean isReportVersion() {
    return false;
  }

  protected boolean isUsingReportToolBar() {
    return false;
  }

  protected boolean useReportData() {
    return false;
  }

  protected boolean isReportPakFile() {
    return false;
  }

  public void updatePanelSize() {
  }

  /**
   * Without an open chart only a warning is shown. The frame is marked modified only when the
   * dialog reports a change, and undo history is cleared.
   */
  private void setFontMapping() {
    if (chart == null) {
      new JMessageDialog(this,
                         LanguageEncoder.getText("Warning"),
                         LanguageEncoder.getText("Please open a chart first."));
      return;
    }
    FontMappingDialog fDialog = new FontMappingDialog(this, chart.getFontMapping());
    fDialog.setBrowseDirectories(getBrowseDirectories());
    fDialog.setVisible(true);
    if (fDialog.isModified()) {
      chart.setFontMapping(fDialog.getFontMapping());
      setModifiedOnly();
    }
  }

  private void setURLForRelativeImagePath() {
    setURLForRelativeImagePath(null);
  }

  /**
   * A null chart makes each helper act on this frame's chart.
   */
  private void setURLForRelativeImagePath(Chart chart) {
    setURLForRelativeBGImagePath(chart);
    setURLForRelativeFGDialImagePath(chart);
    setURLForRelativeBGDialImagePath(chart);
  }

  private void setURLForRelativeBGImagePath() {
    setURLForRelativeBGImagePath(null);
  }

  /**
   * A null argument selects this frame's own chart. Nothing is done when there is no image, no
   * relative URL, or the option is 3.
   */
  private void setURLForRelativeBGImagePath(Chart chart) {
    if (chart == null) {
      chart = this.chart;
    }
    if (chart.getBackgroundImage() == null || chart.getBackgroundImage().getRelativeUrl() == null || chart.getBackgroundImage().getOption() == 3) {
      return;
    }
    try {
      String relative = (new FileInfo(chart.getBackgroundImage().getRelativeUrl())).getAbsolutePath();

      // A null result from getURL, which the base version always returns, falls through to the
      // applet code base when an applet exists.
      relative = getURL(relative);
      relative = QbUtil.fixUrlString(relative);

      if (relative == null && ServerMessage.getApplet() != null) {
        // for applet case only -- use the code base as base URL.
        relative = IOUtil.getCodeBase(ServerMessage.getApplet()) + chart.getBackgroundImage().getRelativeUrl();
      }
      if (relative != null) {
        chart.getBackgroundImage().setAppletDesigner(true);
        // The image is reloaded from the resolved absolute URL while keeping the same relative URL
        // and option values.
        chart.setBackgroundImage(new URL(relative), chart.getBackgroundImage().getRelativeUrl(), chart.getBackgroundImage().getOption());
      }
    } catch (Exception e) {
      LOGGER.log(Level.FINE,"Failed to set URL for background image", e);
    }
  }

  private void setURLForRelativeFGDialImagePath() {
    setURLForRelativeFGDialImagePath(null);
  }

  /**
   * Applies the same rule as the background image to the dial foreground image, except that this
   * path skips QbUtil.fixUrlString.
   */
  private void setURLForRelativeFGDialImagePath(Chart chart) {
    if (chart == null) {
      chart = this.chart;
    }
    if (chart.getDialPlotFGImage() == null || chart.getDialPlotFGImage().getRelativeUrl() == null || chart.getDialPlotFGImage().getOption() == 3) {
      return;
    }
    try {
      String relative = (new FileInfo(chart.getDialPlotFGImage().getRelativeUrl())).getAbsolutePath();

      relative = getURL(relative);

      if (relative == null && ServerMessage.getApplet() != null) {
        // for applet case only -- use the code base as base URL.
        relative = IOUtil.getCodeBase(ServerMessage.getApplet()) + chart.getDialPlotFGImage().getRelativeUrl();
      }
      if (relative != null) {
        chart.getDialPlotFGImage().setAppletDesigner(true);
        chart.setDialPlotFGImage(new URL(relative), chart.getDialPlotFGImage().getRelativeUrl(), chart.getDialPlotFGImage().getOption());
      }
    } catch (Exception e) {
      LOGGER.log(Level.FINE,"Failed to set URL for dial image", e);
    }
  }

  private void setURLForRelativeBGDialImagePath() {
    setURLForRelativeBGDialImagePath(null);
  }

  /**
   * Applies the same rule to the dial background image, also without QbUtil.fixUrlString.
   */
  private void setURLForRelativeBGDialImagePath(Chart chart) {
    if (chart == null) {
      chart = this.chart;
    }
    if (chart.getDialPlotBGImage() == null || chart.getDialPlotBGImage().getRelativeUrl() == null || chart.getDialPlotBGImage().getOption() == 3) {
      return;
    }
    try {
      String relative = (new FileInfo(chart.getDialPlotBGImage().getRelativeUrl())).getAbsolutePath();

      relative = getURL(relative);

      if (relative == null && ServerMessage.getApplet() != null) {
        // for applet case only -- use the code base as base URL.
        relative = IOUtil.getCodeBase(ServerMessage.getApplet()) + chart.getDialPlotBGImage().getRelativeUrl();
      }
      if (relative != null) {
        chart.getDialPlotBGImage().setAppletDesigner(true);
        chart.setDialPlotBGImage(new URL(relative), chart.getDialPlotBGImage().getRelativeUrl(), chart.getDialPlotBGImage().getOption());
      }
    } catch (Exception e) {
      LOGGER.log(Level.FINE,"Failed to set URL for background image", e);
    }
  }

  @Override
  public void dispose() {
    // Logging out happens before super.dispose() and its failures are only logged, so closing the
    // window never aborts on a server error.
    if (!isForBean && !isFromOrganizer() && manager != null) {
      try {
        manager.getInitPanel().logoutFromServer();
      } catch (Exception ex) {
        LOGGER.log(Level.FINEST,"Failed to log out from server", ex);
      }
    }

    super.dispose();

    // The process ends only for a standalone designer: not a bean, not opened from the organizer,
    // with a manager, and with no applet running.
    if (!isForBean && !isFromOrganizer() && manager != null) {
      if (ServerMessage.getApplet() == null)
      {
        System.exit(0);
      }
    }
  }

  /**
   * @return the showReportDataHasChangedDialog
   */
  public boolean isShowReportDataHasChangedDialog() {
    return showReportDataHasChangedDialog;
  }
  /**
   * @param showReportDataHasChangedDialog the showReportDataHasChangedDialog to set
   */
  public void setShowReportDataHasChangedDialog(boolean showReportDataHasChangedDialog) {
    this.showReportDataHasChangedDialog = showReportDataHasChangedDialog;
  }

    /**
	 * @return if is SaaS EC 
	 */
	public boolean isSaas(){
		boolean isSaas = false;
		return isSaas;
	}
}
