package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import sellerio.chart.designer.IChartIO;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.RecentFiles;
import sellerio.reportdesigner.PageViewer.swing.ReportCanvas;
import sellerio.reportdesigner.PageViewer.swing.Viewer;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTableElement;
import sellerio.reportdesigner.report.DrillDownNode;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.IReportMain;
import sellerio.reportdesigner.util.internal.FormatUtil;

/**
 * Main designer window. It holds the report being edited, its undo backup, chart menu and toolbar
 * settings, and the page viewer frame it opens.
 */
public class ReportMain
    extends JFrame
    implements WindowListener, ChangeListener, KeyListener, IReportMain {
  private static final Logger LOGGER = Logger.getLogger(ReportMain.class.getName());

  public Report report;
  private FileInMemTable subFilesTable = new FileInMemTable();
  private Report reportBackup; // backup copy for undo redo
  private boolean isModified = false;
  public boolean isCm = false;
  public ReportMenuBar menuBar;

  public DesignPanel designPanel;
  ReportElementPanel selectedPanel;

  private MasterSectionDialog masterSectionDialog = null;
  private JTree drillDownTree = null;
  private int currentReportIndex = 0;

  private IReportIO reportIO = null;
  private IDrillDownReportIO drillDownReportIO = null;
  private String securityLevel = null;

  private boolean skipQueryResultStep = false;
  private boolean skipMultiDataSourceStep = false;
  private boolean skipPredefinedTemplatesStep = false;

  Vector<Integer> chartMenuItem_menu;
  Vector<Integer> chartMenuItem_item;
  Vector<Boolean> chartMenuItem_enabled;
  Vector<Integer> chartMenu_menu;
  Vector<Boolean> chartMenu_enabled;
  Vector<Integer> chartToolbarItem_item;
  Vector<Boolean> chartToolbarItem_enabled;

  IChartIO chartIO;

  private ReportElement copiedElement;

  JFrame pageViewer = null;
  ReportCanvas pageViewerCanvas = null;

  boolean printing = false;

  private String loginUser;

  static String saveRptBeforePage = LanguageEncoder.getText(
      "Current Report must be saved before launching in PageViewer. Continue?");

  protected boolean isReportOpenedInPakFormat = false;

  /**
   * Only the first report table's row break headers are searched, and the match is by identity.
   * Header i maps to colInfo through breakColIndex[i], so both must stay aligned by row break
   * index. Returns null when there are no tables, the first table is null, or elt is not one of
   * its row break headers.
   */
  ColInfo findMatchingColInfo(ReportElement elt) {
      Vector<ReportTable> tbls = report.getReportTables();
      if (tbls != null && tbls.size() > 0 && tbls.elementAt(0) != null) {
          ReportTable table = tbls.elementAt(0);
          for (int i = 0; i < table.countRowBreakHeader(); i++) {
              ReportSection section = table.getRowBreakHeader(i);
              if (section == elt) {
                  return report.colInfo[report.breakColIndex[i]];
              }
          }
          return null;
      } else {
          return null;
      }
  }

  /**
   * The three vectors are parallel: the nth entry of each records one call, so they must be
   * appended together and read by the same index. They stay null until the first call. Repeated
   * calls for the same menu and item add a new entry rather than replacing the old one.
   */
  public void setChartMenuItemEnabled(int menu, int item, boolean enabled) {
      if (chartMenuItem_menu == null) {
          chartMenuItem_menu = new Vector<Integer>();
      }
      chartMenuItem_menu.addElement(menu);

      if (chartMenuItem_item == null) {
          chartMenuItem_item = new Vector<Integer>();
      }
      chartMenuItem_item.addElement(item);

      if (chartMenuItem_enabled == null) {
          chartMenuItem_enabled = new Vector<Boolean>();
      }
      chartMenuItem_enabled.addElement(enabled);
  }

  /**
   * Parallel vectors, created on first use; the nth entries of both belong to the same call.
   */
  public void setChartMenuEnabled(int menu, boolean enabled) {
      if (chartMenu_menu == null) {
          chartMenu_menu = new Vector<Integer>();
      }
      chartMenu_menu.addElement(menu);

      if (chartMenu_enabled == null) {
          chartMenu_enabled = new Vector<Boolean>();
      }
      chartMenu_enabled.addElement(enabled);
  }

  /**
   * Parallel vectors, created on first use; the nth entries of both belong to the same call.
   */
  public void setChartToolbarItemEnabled(int item, boolean enabled) {
      if (chartToolbarItem_item == null) {
          chartToolbarItem_item = new Vector<Integer>();
      }
      chartToolbarItem_item.addElement(item);

      if (chartToolbarItem_enabled == null) {
          chartToolbarItem_enabled = new Vector<Boolean>();
      }
      chartToolbarItem_enabled.addElement(enabled);
  }

  public void setChartIO(IChartIO chartIO) {
      this.chartIO = chartIO;
  }

  public void setSnapToGrid() {
      SnapToGridDialog sng = new SnapToGridDialog(this);
      sng.setVisible(true);
      // Report settings change only when the dialog reports a change; the panel is repainted
      // either way.
      if (sng.isModified()) {
          boolean snapToGrid = sng.isSnapToGrid();
          double stepSize = sng.getStepSize();
          report.setSnapToGrid(snapToGrid, isCm, stepSize);
      }
      repaintPanel();
  }

  /**
   * True only when a security level is set, a report is loaded and one of the report's levels
   * matches it, ignoring case.
   */
  protected boolean isSecurityLevelApplied() {
      if(securityLevel == null) {
          return false;
      }
      if(report == null) {
          return false;
      }
      String[] levels = report.getSecurityLevels();
      boolean allowed = false;
      for(String level : levels) {
          if(securityLevel.equalsIgnoreCase(level)) {
              allowed = true;
              break;
          }
      }
      return allowed;
  }

  /**
   * Depends only on a level being set, not on whether the report lists it.
   */
  public boolean isSecureMode() {
      return securityLevel != null;
  }

  public ReportElement getCopiedElement() {
      return copiedElement;
  }

  public void setCopiedElement(ReportElement elt) {
      copiedElement = elt;
  }

  /**
   * Copies the look of the copied element onto elt. Nothing happens when nothing has been copied.
   * Data formats move between cells and columns, in either direction, only when
   * FormatUtil.isFormatAppliabled accepts the pair. Column-only settings move only from column to
   * column.
   */
  public void pasteElementAppearance(ReportElement elt) {
      if (copiedElement == null) {
          return;
      }

      elt.setFont(copiedElement.getFont());
      elt.setBgColor(copiedElement.getBgColor());
      elt.setFontColor(copiedElement.getFontColor());
      elt.setAlign(copiedElement.getAlign());
      elt.setVAlign(copiedElement.getVAlign());

      // Lines and grids are sized further down, and only when both elements are the same kind and
      // the target is not locked.
      if (! (elt instanceof ReportLine) && !(elt instanceof ReportGrid)) {
          elt.setWidth(copiedElement.getWidth());
          elt.setHeight(copiedElement.getHeight());
      }

      elt.setBorderThickness(copiedElement);
      elt.setBorderColor(copiedElement.getBorderColor());
      elt.setRoundCornerRadius(copiedElement.getRoundCornerRadius());
      elt.setRoundCornersArray(copiedElement.getRoundCornersArray());

      if (elt instanceof ReportGrid && copiedElement instanceof ReportGrid) {
          ((ReportGrid) elt).setGridStyle( ( (ReportGrid) copiedElement).
                                          getGridStyle());
          if (!elt.isLocked()) {
              elt.setWidth(copiedElement.getWidth());
              elt.setHeight(copiedElement.getHeight());
          }
      } else if (elt instanceof ReportLine && copiedElement instanceof ReportLine) {
          ((ReportLine) elt).setLineStyle( ( (ReportLine) copiedElement).
                                          getLineStyle());
          if (!elt.isLocked()) {
              ((ReportLine) elt).setVertical( ( (ReportLine) copiedElement).
                                             isVertical());
              ((ReportLine) elt).setWidth( ( (ReportLine) copiedElement).
                                          getWidth());
              ((ReportLine) elt).setHeight( ( (ReportLine) copiedElement).
                                           getHeight());
          }
      } else if (elt instanceof ReportCell) {
          if (copiedElement instanceof ReportCell) {
              if (FormatUtil.isFormatAppliabled( ( (ReportCell) elt).
                                                getDataFormat(), ( (ReportCell)
                  copiedElement).getDataFormat())) {
                  ( (ReportCell) elt).setDataFormat( ( (ReportCell)
                      copiedElement).getDataFormat());
              }
          } else if (copiedElement instanceof ReportColumn) {
              if (FormatUtil.isFormatAppliabled( ( (ReportCell) elt).
                                                getDataFormat(), ( (ReportColumn)
                  copiedElement).getDataFormat())) {
                  ( (ReportCell) elt).setDataFormat( ( (ReportColumn)
                      copiedElement).getDataFormat());
              }
          }
      } else if (elt instanceof ReportColumn) {
          if (copiedElement instanceof ReportColumn) {
              ( (ReportColumn) elt).setBgColor2( ( (ReportColumn)
                  copiedElement).getBgColor2());
              ( (ReportColumn) elt).setFontColor2( ( (ReportColumn)
                  copiedElement).getFontColor2());
              ( (ReportColumn) elt).setFont2( ( (ReportColumn)
                  copiedElement).getFont2());
              ( (ReportColumn) elt).setAlternateRow( ( (ReportColumn)
                  copiedElement).getAlternateRow());
              ( (ReportColumn) elt).setDualColorOnRowBreak( ( (ReportColumn)
                  copiedElement).isDualColorOnRowBreak());
              ( (ReportColumn) elt).setDualColorColInfoIndex( ( (ReportColumn)
                  copiedElement).getDualColorColInfoIndex());

              if (FormatUtil.isFormatAppliabled( ( (ReportColumn) elt).
                                                getDataFormat(), ( (ReportColumn)
                  copiedElement).getDataFormat())) {
                  ( (ReportColumn) elt).setDataFormat( ( (ReportColumn)
                      copiedElement).getDataFormat());
              }
          } else if (copiedElement instanceof ReportCell) {
              if (FormatUtil.isFormatAppliabled( ( (ReportColumn) elt).
                                                getDataFormat(), ( (ReportCell)
                  copiedElement).getDataFormat())) {
                  ( (ReportColumn) elt).setDataFormat( ( (ReportCell)
                      copiedElement).getDataFormat());
              }
          }
      }

      // Marked modified whenever something was copied, whichever branches ran.
      setModified();
      repaintPanel(selectedPanel);
  }

  public void setSkipQueryResultStep(boolean b) {
      skipQueryResultStep = b;
  }

  public boolean isSkipQueryResultStep() {
      return skipQueryResultStep;
  }

  public void setSkipMultiDataSourceStep(boolean b) {
      skipMultiDataSourceStep = b;
  }

  public boolean isSkipMultiDataSourceStep() {
      return skipMultiDataSourceStep;
  }

  public void setSkipPredefinedTemplatesStep(boolean b) {
      skipPredefinedTemplatesStep = b;
  }

  public boolean isSkipPredefinedTemplatesStep() {
      return skipPredefinedTemplatesStep;
  }

  /**
   * The viewer loads the report from getFileName(), not from memory, so the report is saved before
   * it opens.
   */
  void launchPageViewer() {
      if (getFileName() != null && getFileName().toUpperCase().endsWith(".STL")) {
          new JMessageDialog(this, LanguageEncoder.getText("Warning"),
                             LanguageEncoder.getText(
                                 "PageViewer doesn't support STL file"));
          return;
      }

      // If the parent report turns out to be saved already, its returned title is used and the
      // modified flag is cleared, so the question below is skipped.
      if (isModified() && reportIO != null && reportIO instanceof IReportNavigationIO) {
          String tmp = ( (IReportNavigationIO) reportIO).isParentReportSaved();
          if (tmp != null) {
              setTitle(tmp);
              setModified(false);
          }
      }

      if (isModified()) {
          JMessageDialog msgDialog = new JMessageDialog(this, "Question",
              saveRptBeforePage, 2);
          int response = msgDialog.getResponse();
          // A response of 5 stops here, before anything is saved.
          if (response == 5) {
              return;
          }
      }

      if (isModified() && reportIO != null && reportIO instanceof IReportNavigationIO) {
          String tmp = ( (IReportNavigationIO) reportIO).saveParentReport();
          if (tmp != null) {
              setTitle(tmp);
          }
      }

      // Modified is forced on so the save below writes the report even when unchanged. The old
      // state is kept so it can be restored on failure.
      boolean old_state = isModified();
      setModified(true);
      if (drillDownReportIO != null) {
          drillDownReportIO.saveReportForDrillDownOp();
      }
      else {
          try {
        	  saveChangesInTheReport();
          } catch (Exception e) {
        	  LOGGER.log(Level.WARNING, "Cannot save changes in the report!", e);
          }
      }
      // the report could not be saved: restore its state and stop
      if (isModified() && !isReportOpenedInPakFormat()) {
          setModified(old_state);
          return;
      }

      // The viewer title is the file name. An open viewer is reused only for the same file, and it
      // is reloaded and raised. Otherwise it is closed and rebuilt.
      if (pageViewer != null) {
          if (getFileName().equals(pageViewer.getTitle())) {
              refreshPageViewer();
              pageViewer.setVisible(true);
              pageViewer.toFront();
              return;
          }
          else {
              closePageViewer();
          }
      }
      pageViewerCanvas = Viewer.getReportCanvas( (Frame) null, getFileName(),
                                                0L,
                                                report.getPreviewSecurityLevel());
      // The "Client" menu item is hidden in the viewer.
      pageViewerCanvas.setInvisibleMenuItemList(new String[] {
          "Client"});
      pageViewerCanvas.setBrowseDirectories(getBrowseDirectories());
      pageViewerCanvas.setPrintKeyEnabled(printing);
      // pageViewerCanvas must already be assigned, because createPageViewer makes the new frame
      // its parent.
      createPageViewer(getFileName(), pageViewerCanvas.getReportComponent());
      pageViewerCanvas.setReportToolBarVisible(true);
      pageViewer.setVisible(true);
  }

  /**
   * Closing the window and pressing Close both go through closePageViewer, so the fields are
   * always cleared.
   */
  private void createPageViewer(String title, Component comp) {
      pageViewer = new JFrame(title);
      WindowAdapter windowListener = new WindowAdapter() {
          public void windowClosing(WindowEvent e) {
              closePageViewer();
          }
      };
      pageViewer.addWindowListener(windowListener);
      JButton closeButton = new JButton("Close");
      closeButton.addActionListener(new PageViewerAction(this));

      JPanel contentPane = (JPanel) pageViewer.getContentPane();
      contentPane.setLayout(new BorderLayout());
      contentPane.add("Center", comp);
      contentPane.add("South", closeButton);

      pageViewerCanvas.setParent(pageViewer);
      setPageViewerPosition();
  }

  /**
   * Does nothing when no viewer is open. Both references are cleared so the next launch builds a
   * fresh viewer.
   */
  private void closePageViewer() {
      if (pageViewer == null) {
          return;
      }
      pageViewer.setVisible(false);
      pageViewer.dispose();
      pageViewer = null;
      pageViewerCanvas = null;
  }

  private void refreshPageViewer() {
      if (pageViewerCanvas != null) {
          pageViewerCanvas.do_Reload();
      }
  }

  /**
   * pack comes first; the preferred size object is reused but its values are overwritten. The
   * frame takes 95% of screen width and 80% of height, centered. Example: on 1920x1080 it is
   * 1824x864 at (48, 108).
   */
  private void setPageViewerPosition() {
      pageViewer.pack();
      Dimension screenSize = getToolkit().getScreenSize();
      Dimension dim = pageViewer.getPreferredSize();
      dim.height = (int) (screenSize.height * .80);
      dim.width = (int) (screenSize.width * .95);
      int x = (screenSize.width - dim.width) / 2;
      int y = (screenSize.height - dim.height) / 2;
      pageViewer.setBounds(x, y, dim.width, dim.height);
      pageViewer.setSize(dim);
  }

  private class PageViewerAction
      implements ActionListener {
      ReportMain reportMain;

      public PageViewerAction(ReportMain rm) {
          reportMain = rm;
      }

      public void actionPerformed(ActionEvent e) {
          reportMain.closePageViewer();
      }
  }

  //This method is to identify , the current report is main report or not.
  public boolean isMainReport() {
      // Main means index 0 and the current node is the root of the drill-down tree.
      if (currentReportIndex == 0 &&
          (report.currentNode).equals( (DrillDownNode) drillDownTree.getModel().
                                      getRoot())) {
          return true;
      }
      return false;
  }

  //This method is to identify , the current report is sub report or not.
  public boolean isSubReport() {
      // Any positive index counts; drill-down state is not checked.
      if (currentReportIndex > 0) {
          return true;
      }
      return false;
  }

  //This method is to identify , the current report is a drill down report or not.
  public boolean isDrillDownReport() {
      // Decided only by the current node differing from the tree root, whatever currentReportIndex
      // is.
      if (! (report.currentNode.equals( (DrillDownNode) drillDownTree.getModel().
                                       getRoot()))) {
          return true;
      }
      return false;
  }

  public void setHTMLBorder(ReportTableElement elt) {
      if (elt != null) {
          HTMLTableBorderDialog dialog = new HTMLTableBorderDialog(this, elt);
          dialog.setVisible(true);
      }
  }

  public void setPrintOnNewPage(ReportTable table) {
      PrintOnNewPageDialog dialog = new PrintOnNewPageDialog(this, table);
      dialog.setVisible(true);
  }

  /**
   * Non-element panels in the visible list are skipped.
   */
  private void clearAllSelectedObjects() {
      Vector<JPanel> panels = designPanel.rulerPanel.getVisiblePanel();
      Iterator<JPanel> iter = panels.iterator();
      while (iter.hasNext()) {
          Object o = iter.next();
          if (!(o instanceof ReportElementPanel)) {
              continue;
          }

          ReportElementPanel panel = (ReportElementPanel) o;
          panel.groupFormat.clear();
      }
  }

  /**
   * True when more than one element is selected. While the master section dialog is visible, only
   * the master panel counts. Otherwise all visible panels count, and grids or vertical lines
   * sharing a head node count once, so several pieces of one grid are one selection.
   */
  boolean groupFormatFlag() {
      if (masterSectionDialog != null && masterSectionDialog.isVisible()) {
          ReportElementPanel master = designPanel.rulerPanel.
              getMasterSectionPanel();
          if (master != null) {
              return master.groupFormat.size() > 1;
          }
      }

      int count = 0;
      Vector<JPanel> panels = designPanel.rulerPanel.getVisiblePanel();
      Iterator<JPanel> iter = panels.iterator();
      Vector<ReportElement> linegridheads = new Vector<ReportElement>();
      while (iter.hasNext()) {
          Object o = iter.next();
          if (!(o instanceof ReportElementPanel)) {
              continue;
          }

          ReportElementPanel panel = (ReportElementPanel) o;
          Iterator<?> iter2 = panel.groupFormat.iterator();
          while (iter2.hasNext()) {
              ReportElement obj = (ReportElement) iter2.next();
              if (ReportElementPanel.isGridOrVertLine(obj)) {
                  ReportElement head = panel.getHeadNode(obj);
                  if (linegridheads.contains(head)) {
                      continue;
                  }
                  else {
                      linegridheads.add(head);
                  }
              }

              // Stops at the second counted element; a grid plus one cell returns true, two parts
              // of one grid do not.
              if (++count > 1) {
                  return true;
              }
          }
      }
      return count > 1;
  }

  /**
   * True when no visible element panel has a selection.
   */
  boolean hasNoSelectedObject() {
      Vector<JPanel> panels = designPanel.rulerPanel.getVisiblePanel();
      Iterator<JPanel> iter = panels.iterator();
      while (iter.hasNext()) {
          Object o = iter.next();
          if (!(o instanceof ReportElementPanel)) {
              continue;
          }

          ReportElementPanel panel = (ReportElementPanel) o;
          if (panel.groupFormat.size() > 0) {
              return false;
          }
      }
      return true;
  }

  /**
   * Depth-first, the node itself before its children; the first match wins. File names are
   * resolved through subFilesTable. Returns null when nothing matches.
   */
  private DrillDownNode getCurrentNode(DrillDownNode node, String fileName) {
      if (node == null) {
          return null;
      }
      if (node.getFileName(this.subFilesTable).equals(fileName)) {
          return node;
      }
      for (int i = 0; i < node.getChildCount(); i++) {
          DrillDownNode ddn = getCurrentNode(node.getChildAt(i), fileName);
          if (ddn != null) {
              return ddn;
          }
      }
      return null;
  }

  /**
   * A null argument takes a fresh backup of the current report; otherwise the given report becomes
   * the undo point. Undo is enabled either way.
   */
  public void markUndoCheckPoint(Report backupReport) {
      if (backupReport != null) {
          reportBackup = backupReport;
      }
      else {
          createBackupReport();
      }
      setIsUndoEnabled(true);
      menuBar.setUndoEnabled(true);
  }

  public void markUndoCheckPoint() {
      markUndoCheckPoint(null);
  }

  private void insertLastOpenedFile(String fn) {
      // The recent list is kept under the login user, so the file menu is rebuilt from that user's
      // list.
      RecentFiles.insertFilePath(getLoginUser(), 1, fn);
      String[] recentFiles = RecentFiles.getFilePaths(getLoginUser(), 1);
      updateFileMenu(recentFiles);

      // Save actions are re-evaluated after a file is opened.
      menuBar.saveItem.setEnabled(isSaveItemEnabled());
      menuBar.saveItemWithNoData.setEnabled(isSaveItemEnabled());
      menuBar.saveItemWithNoData.setEnabled(isSaveItemEnabled());
      designPanel.designToolBar.saveBt.setEnabled(isSaveItemEnabled());
  }

  public void setLoginUser(String username) {
      loginUser = username;
      // The recent file list depends on the user, so the file menu is rebuilt.
      updateFileMenu();
  }

  public String getLoginUser() {
      return loginUser;
  }

  public boolean tryClose(String drillDownFile) {
      boolean completeClose = false;

      // A null drillDownFile closes the whole report; otherwise close runs without completeClose.
      if (drillDownFile == null) {
          completeClose = true;
      }

      boolean closed = close(completeClose);
      // If close is refused, nothing else changes and false is returned.
      if (!closed) {
          return false;
      }

      if (drillDownFile == null) {
          closeReportCompletely();
      }

      // Undo history is cleared and menus reset only after a successful close.
      clearUndoRedoList();

      menuBar.setDefaultOptions();

      return true;
  }

  public boolean loadFile(String drillDownFile, String file, String oldtitle) {
      return loadFile(drillDownFile, file, oldtitle, true, null, null);
  }
}
