package sellerio.chart.designer;

import java.applet.Applet;
import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.event.ChangeListener;
import sellerio.chart.Chart;
import sellerio.chart.ColMetaData;
import sellerio.chart.DrillDownInfo;
import sellerio.chart.DrillHistory;
import sellerio.chart.FaceData;
import sellerio.chart.GraphicsTable;
import sellerio.chart.MultiDimData;
import sellerio.chart.PreprocInfo;
import sellerio.chart.ReloadChart;
import sellerio.chart.ValueTable;
import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.paramquery.SOAPQueryFileInfo;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.swing.CanShowHint;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.HyperLink;

/**
 * Main designer window. It keeps the top-level chart in parentChart and the drill level being
 * shown in chart, and it enables menus to match the drill-down state.
 */
public class ChartMain extends JFrame
        implements ActionListener, ItemListener, WindowListener, ComponentListener,
        ChangeListener {

    /**
     * Save changes question.
     */
    public static final String SAVE_QUESTION = LanguageEncoder.getText("Save changes?");
    private static final Logger LOGGER = Logger.getLogger(ChartMain.class.getName());
    public ChartPanel chartPanel;
    /**
     * Flag component has been modified since it was last saved.
     */
    protected boolean modified;
    JMenuBar menubar;
    JMenu chartTypemenu;
    /**
     * Current chart being displayed.
     */
    Chart chart;
    String filename;
    CanShowHint statusBar;
    ChartToolbar toolbar;
    protected JMenu drillDownmenu;
    protected JMenuItem closeitem, saveasitem, templateitem, newitem, openitem, exititem;
    protected JMenuItem zoomitem, histogramitem, optionsitem, aggregationItem;
    protected JMenuItem schedulerefreshitem, modifydataitem, modifyparamitem, modifydbitem, modifysqlitem;
    protected boolean isForBean = false;
    protected ActionListener actionListener;
    MessageDialog exitdialog;
    JMenuItem gobackItem;
    Vector<Object> linkhistory = new Vector<Object>();
    boolean bgoback = false;
    JMenuItem drilloptionsitem, drillGoToTopitem, drillPreviousitem, drillNextitem;
    JMenuItem drillRemoveitem, drillRemoveAllitem, drillDynamicitem, drillNavigateItem;
    Chart parentChart = null; // original chart and its fixed attributes
    boolean isDrillDownDefined = false;
    MessageDialog drillsaveDialog;
    boolean ignoreSave = false;
    boolean nextDrill = false;
    boolean previousDrill = false;
    boolean isNewDrillLevel = false;
    DrillHistory drillHistory = null;
    Vector<ColMetaData> originalMetaData = null;
    ValueTable valueTableSave;

    /**
     * Enables or disables the menus depending on the drill-down state.
     *
     * @param enable to be true if menus are needed to be enabled or
     * disabled if otherwise.
     */
    public void enableNonDrillDownMenu(boolean enable) {
        // The file actions are disabled while at a drilled level (enable false) and re-enabled at
        // the top level.
        newitem.setEnabled(enable);
        openitem.setEnabled(enable);
        closeitem.setEnabled(enable);
        exititem.setEnabled(enable);
        saveasitem.setEnabled(enable);
        templateitem.setEnabled(enable);

        drillDynamicitem.setEnabled(!isDrillDownDefined);
        drillNavigateItem.setEnabled(!isDrillDownDefined);

        // The blocks below run in order and later ones override earlier ones. Dynamic drill-down
        // and field drill-down charts end up with the drill actions disabled no matter what was
        // set above.
        drillDownmenu.setEnabled(chart != null);

        if (isDrillDownDefined) {
            drillRemoveAllitem.setEnabled(true);
            drilloptionsitem.setEnabled(true);
            drillDynamicitem.setEnabled(false);
            drillNavigateItem.setEnabled(false);
        } else {
            // A null chart falls into the first branch, so the options stay available before any
            // chart is loaded.
            if (chart == null || DrillDownInfo.checkDrillDownType(chart.getChartType())) {
                drilloptionsitem.setEnabled(enable);
                drillDynamicitem.setEnabled(!isFieldDrillDownChart());
            } else {
                drilloptionsitem.setEnabled(false);
                drillDynamicitem.setEnabled(false);
            }
            if (chart != null) {
                if (parentChart != null) {
                    drillNavigateItem.setEnabled(!parentChart.isDynamicDrillDown);
                } else {
                    drillNavigateItem.setEnabled(true);
                }
            }
            drillRemoveAllitem.setEnabled(false);
        }

        // Going to the top level only makes sense when below it, which is the opposite of enable.
        drillGoToTopitem.setEnabled(!enable);

        if (isDrillDownDefined && (parentChart != null)) {
            if (parentChart.getDrillNumber() > 0) {
                drillPreviousitem.setEnabled(true);
                drillRemoveitem.setEnabled(true);
            } else {
                drillPreviousitem.setEnabled(false);
                drillRemoveitem.setEnabled(false);
            }
            if (parentChart.isDrillDownDefined()) {
                drillNextitem.setEnabled(true);
            } else {
                drillNextitem.setEnabled(false);
            }
        } else {
            drillNextitem.setEnabled(false);
            drillPreviousitem.setEnabled(false);
            drillRemoveitem.setEnabled(false);
        }

        if ((parentChart != null) && parentChart.isDynamicDrillDown) {
            drilloptionsitem.setEnabled(false);
            drillRemoveAllitem.setEnabled(false);
            drillRemoveitem.setEnabled(false);
            drillPreviousitem.setEnabled(false);
            drillNextitem.setEnabled(false);
            drillGoToTopitem.setEnabled(false);
            drillNavigateItem.setEnabled(false);
        }

        if (isFieldDrillDownChart()) {
            drilloptionsitem.setEnabled(false);
            drillRemoveAllitem.setEnabled(false);
            drillRemoveitem.setEnabled(false);
            drillPreviousitem.setEnabled(false);
            drillNextitem.setEnabled(false);
            drillGoToTopitem.setEnabled(false);
            drillDynamicitem.setEnabled(false);
            modifydataitem.setEnabled(false);
            modifydbitem.setEnabled(false);
            modifysqlitem.setEnabled(false);
        } else {
            modifydataitem.setEnabled(true);
            modifydbitem.setEnabled(true);
            modifysqlitem.setEnabled(true);
        }
        if ((chartPanel != null) && (chartPanel.chart != null)) {
            // With no rows there is nothing to re-type, so changing the chart type is blocked.
            if (chartPanel.chart.nRow <= 0) {
                chartTypemenu.setEnabled(false);
            } else {
                chartTypemenu.setEnabled(true);
            }
        }
        // The refresh scheduling item is not touched when running as a bean.
        if (!isForBean) {
            schedulerefreshitem.setEnabled(enable);
        }
    }

    /**
     * Enable if it is a drill-down chart.
     */
    boolean isDrillDownEnabled() {
        if (isDrillDownDefined) {
            return true;
        }
        if ((parentChart != null) && parentChart.isDynamicDrillDown) {
            return true;
        }
        return false;
    }

    public void enableZoomHistOptions(boolean enable) {
        zoomitem.setEnabled(enable && isZoomEnabled(false));
        histogramitem.setEnabled(enable && isHistogramEnabled(false));
        optionsitem.setEnabled(enable);
        modifydataitem.setEnabled(enable && !isFieldDrillDownChart());
        aggregationItem.setEnabled(enable && isAggregationEnabled(false));
        // Database and SQL editing apply when the chart's data came from a database. They also
        // apply to a chart whose current source is 0 but whose original source was 1, and never to
        // field drill-down charts.
        boolean enabledb = enable && (chart != null)
                && ((chart.sourceData == 1)
                || ((chart.sourceData == 0) && (chart.getOriginalSourceData() == 1)))
                && !isFieldDrillDownChart();
        modifydbitem.setEnabled(enabledb);
        modifysqlitem.setEnabled(enabledb);
        // Parameter editing needs a query file that is neither Salesforce nor SOAP and whose query
        // actually has parameters.
        modifyparamitem.setEnabled(enable && (chart != null) && (chart.getQueryFileInfo() != null)
                && !(chart.getQueryFileInfo() instanceof SalesForceQueryFileInfo)
                && !(chart.getQueryFileInfo() instanceof SOAPQueryFileInfo)
                && QueryParser.hasParameters(chart.getQueryFileInfo().getQuery()));
        do_enable();
    }

    private void do_drillGoToTop() {
        String tplName = null;

        if (parentChart == null) {
            return;
        }
        if (parentChart.getDrillNumber() > 0) {
            tplName = createDrillTemplateName();
            // Asking is needed when the current level has no template yet and saving hasn't been
            // declined, or when it has unsaved changes.
            if ((!doesTemplateFileExist(tplName) && !ignoreSave) || modified) {
                drillsaveDialog = new MessageDialog(this, LanguageEncoder.getText("Question"), true, true,
                        LanguageEncoder.getText("Yes") + "," + LanguageEncoder.getText("No"));
                drillsaveDialog.addActionListener(this);
                drillsaveDialog.show(SAVE_QUESTION);
            }
        }
        // This unwinds every level in one step. The save question above is asked only once, for
        // the level being left.
        while (parentChart.getDrillNumber() > 0) {
            parentChart.decrementDrillNumber();
        }
        // Table size, drill history and used columns are reset before reloading, so the reloaded
        // top chart does not inherit drill-level state.
        GraphicsTable.recoverTableSize(parentChart);
        parentChart.valueTable.setDrillHistory(null);
        parentChart.usedColumns = null;
        parentChart = ReloadChart.reloadData(parentChart, true);
        setNewChart(parentChart);
        setFileName(filename);
        setModified();
        ignoreSave = false;
        nextDrill = previousDrill = false;
        drillHistory = null;
        enableNonDrillDownMenu(true);
    }

    private void do_drillPrevious() {
        previousDrillDown();
    }

    boolean isPreviousDrillDownEnabled() {
        if (parentChart == null) {
            return false;
        }
        return parentChart.getDrillNumber() > 0;
    }

    /**
     * drill down to the previous level
     */
    public void previousDrillDown() {
        String tplName = null;

        if (parentChart == null) {
            return;
        }
        if (parentChart.getDrillNumber() > 0) {
            tplName = createDrillTemplateName();
            if ((!doesTemplateFileExist(tplName) && !ignoreSave) || modified) {
                // PAC-backed charts are saved without asking. Other charts return here, and the
                // remaining steps are skipped until the dialog answer arrives through the action
                // listener, with previousDrill marking which step to resume.
                if (!parentChart.isPACFile()) {
                    previousDrill = true;
                    drillsaveDialog = new MessageDialog(this, LanguageEncoder.getText("Question"), true, true,
                            LanguageEncoder.getText("Yes") + "," + LanguageEncoder.getText("No") + ","
                            + LanguageEncoder.getText("Cancel"));
                    drillsaveDialog.addActionListener(this);
                    drillsaveDialog.show(SAVE_QUESTION);
                    return;
                }
                doSaveDrillTemplate(chart, tplName);
            }
        }
        // This steps back one level first, so every template name created after this point refers
        // to the level being returned to.
        parentChart.decrementDrillNumber();
        // Reaching level 0 means going back to the original chart. Its data is reloaded and the
        // drill state is discarded, rather than rebuilt from the history.
        if (parentChart.getDrillNumber() <= 0) {
            parentChart.valueTable.setDrillHistory(null);
            parentChart.usedColumns = null;
            GraphicsTable.recoverTableSize(parentChart);
            parentChart = ReloadChart.reloadData(parentChart, true);
            setNewChart(parentChart);
            setFileName(filename);
            setModified();
            ignoreSave = false;
            nextDrill = previousDrill = false;
            drillHistory = null;
            clearUndoRedoList();
            enableNonDrillDownMenu(true);
            return;
        }
        if (!parentChart.isDrillDownDefined()) {
            return;
        }
        // Without a history, the previous level cannot be rebuilt. The drill number has already
        // been decremented here while the displayed chart stays the same.
        if (drillHistory == null) {
            return;
        }
        setTitle(LanguageEncoder.getText("Please wait..."));

        originalMetaData = ReloadChart.getMetaDataInfo(parentChart);
        // The settings that built the target level are stored one level below it. The drill number
        // is stepped back to read them and then restored at 317. Keep these two calls paired, or
        // the drill number drifts by one.
        parentChart.decrementDrillNumber();
        int[] map = parentChart.getDrillDownMap();
        int dim = parentChart.getDrillDownDimension();
        int cType = parentChart.getDrillDownType();
        boolean dType = parentChart.isDrillDown2D();

        parentChart.incrementDrillNumber();

        int valCol = parentChart.getValueMap();
        int subvalCol = parentChart.getSubValueMap();

        // Summary charts use reduced column indices, so the value columns are mapped back to the
        // source columns. For example, valCol 1 with originalMap {0,4,7} becomes 4. A negative
        // subvalCol means there is no sub-value, so it is left as is.
        if (parentChart.summaryChart) {
            valCol = parentChart.originalMap[valCol];
            if (subvalCol >= 0) {
                subvalCol = parentChart.originalMap[subvalCol];
            }
        }

        PreprocInfo tsInfo = drillHistory.createPreprocInfo(map, dim,
                valCol, subvalCol, cType, dType, parentChart.primaryAggregate,
                parentChart.secondaryAggregate);
        valueTableSave = chart.valueTable;
        chart = Chart.createChart(chartPanel, cType, dType, null,
                drillHistory.previousDrill(tsInfo), null);
        chart.setSubFilesTable(parentChart.getSubFilesTable());
        drillHistory.setChartType(chart, tsInfo);
        chart.setSize(parentChart.getSize());
        tplName = createDrillTemplateName();
        if (doesTemplateFileExist(tplName)) {
            do_loadTemplate(tplName);
            clearUndoRedoList();
            if (chart.showTable()) {
                GraphicsTable.recoverTableSize(chart);
            }
        } else {
            if (chart.showTable()) {
                GraphicsTable.recoverTableSize(chart);
            }
            setNewChart(chart);
            clearUndoRedoList();
        }
        setTitle("Drill-Down Chart: " + parentChart.getDrillNumber());
        enableNonDrillDownMenu(false);
        ignoreSave = false;
        nextDrill = previousDrill = false;
        setUnModified();
    }

    private void do_drillNext() {
        // The "no more data" warning is shown before anything is picked, so no drill state
        // changes.
        if (chartPanel.chart.notEnoughData()) {
            new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Warning"))
                    .show(LanguageEncoder.getText("No more data available to plot"));
            return;
        }
        pickingData();
        nextDrillDown();
    }

    private void pickingData() {
        // If the user has not selected a data point, an arbitrary leaf node is picked so that
        // nextDrillDown has pickdata to work from.
        if (!(chartPanel.selectobj instanceof MultiDimData)) {
            MultiDimData drillmData = chartPanel.chart.mData.getAnyLeafNode();
            chartPanel.chart.getInformation(drillmData);
        }
    }

    /**
     * drill down to next level of data from the chart Legend
     *
     *
     * @param x Mouse cursor X co-ordinate position.
     * @param y Mouse cursor Y co-ordinate position.
     */
    public void nextDrillDownFromLegend(int x, int y) {
        MultiDimData lData = chart.legend.getSelectedData(x, y);
        // A click that hits no legend entry is ignored.
        if (lData == null) {
            return;
        }
        chart.getInformation(lData);
        nextDrillDown();
    }

    /**
     * drill down to next level of data
     */
    public void nextDrillDown() {
        String oldTitle = getTitle();

        // On the first drill, the current chart becomes the fixed top-level chart that all later
        // levels are built from.
        if (parentChart == null) {
            parentChart = chart;
        }
        if (!parentChart.isDrillDownDefined()) {
            return;
        }
        // The history is created lazily on the first drill. It is tied to the original metadata,
        // and the current value table is linked to it.
        if (drillHistory == null) {
            originalMetaData = ReloadChart.getMetaDataInfo(parentChart);
            drillHistory = new DrillHistory(parentChart, originalMetaData);
            chart.valueTable.setDrillHistory(drillHistory);
        }
        if (parentChart.getDrillNumber() > 0) {
            String tplName = createDrillTemplateName();
            if ((!doesTemplateFileExist(tplName) && !ignoreSave) || modified) {
                if (parentChart.isPACFile()) {
                    doSaveDrillTemplate(chart, tplName);
                    // This re-entry repeats the whole check. It ends only once the save makes the
                    // template exist and clears modified; otherwise it would recurse again.
                    nextDrillDown();
                    return;
                }
                // This tells the dialog handler to resume a forward drill after the user answers.
                // Cancel must leave the chart and drill number untouched.
                nextDrill = true;
                drillsaveDialog = new MessageDialog(this, LanguageEncoder.getText("Question"), true, true,
                        LanguageEncoder.getText("Yes") + "," + LanguageEncoder.getText("No") + ","
                        + LanguageEncoder.getText("Cancel"));
                drillsaveDialog.addActionListener(this);
                drillsaveDialog.show(SAVE_QUESTION);
                return;
            }
        }
        // isDrillDownDefined follows whether any drill-down levels exist, not whether the user is
        // currently at a drilled level.
        if (parentChart.drillDownVector.size() > 0) {
            isDrillDownDefined = true;
        } else {
            isDrillDownDefined = false;
        }
        int[] map = parentChart.getDrillDownMap();
        int dim = parentChart.getDrillDownDimension();
        int cType = parentChart.getDrillDownType();
        boolean dType = parentChart.isDrillDown2D();

        int valCol = parentChart.getValueMap();
        int subvalCol = parentChart.getSubValueMap();

        if (parentChart.summaryChart) {
            valCol = parentChart.originalMap[valCol];
            if (subvalCol >= 0) {
                subvalCol = parentChart.originalMap[subvalCol];
            }
        }

        setTitle(LanguageEncoder.getText("Please wait..."));

        PreprocInfo tsInfo = drillHistory.createPreprocInfo(map, dim,
                valCol, subvalCol, cType, dType, parentChart.primaryAggregate,
                parentChart.secondaryAggregate);
        // The outgoing value table is kept before the chart is replaced.
        valueTableSave = chart.valueTable;
        Chart tempChart = Chart.createChart(chartPanel, cType, dType, null,
                drillHistory.nextDrill(chart.pickdata, tsInfo), null);
        tempChart.setSubFilesTable(parentChart.getSubFilesTable());
        // If the new level would have too little data, the history entry just added is undone, and
        // the displayed chart and drill number are left unchanged.
        if (tempChart.notEnoughData()) {
            new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Warning"))
                    .show("Not enough data available to plot.\nPlease try other data point.");
            drillHistory.removeLastDrill();
            setTitle(oldTitle);
            ignoreSave = false;
            nextDrill = previousDrill = false;
            setUnModified();
            // A level that was defined only for this drill attempt is removed again. Removing the
            // last one resets drill-down entirely.
            if (isNewDrillLevel) {
                isNewDrillLevel = false;
                parentChart.removeDrillDown(parentChart.drillNumber);
                if (parentChart.drillDownVector.size() <= 0) {
                    resetDrillDownChart();
                } else if (parentChart.getDrillNumber() <= 0) {
                    enableNonDrillDownMenu(true);
                } else {
                    enableNonDrillDownMenu(false);
                }
            }
            return;
        }
        isNewDrillLevel = false;
        chart = tempChart;
        drillHistory.setChartType(chart, tsInfo);
        // The drill number is incremented only after the new chart has enough data. That way the
        // template name at 481 names the new level.
        parentChart.incrementDrillNumber();
        chart.setSize(parentChart.getSize());
        String tplName = createDrillTemplateName();

        // A saved template for this level takes precedence over the default look of the freshly
        // built chart.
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
        setTitle("Drill-Down Chart: " + parentChart.getDrillNumber());
        clearUndoRedoList();
        enableNonDrillDownMenu(false);
        ignoreSave = false;
        nextDrill = previousDrill = false;
        setUnModified();
    }

    /**
     * Return a reference to the menubar.
     *
     * @return menubar.
     */
    public JMenuBar getChartMenuBar() {
        return menubar;
    }

    /**
     * Return a reference to the chart toolbar.
     *
     * @return chart toolbar.
     */
    public JToolBar getChartToolBar() {
        return toolbar;
    }

    /**
     * capture the chart URL
     */
    void do_JumpLink() {
        // Coordinates of -1 mean no mouse position, so the link is taken from the picked data
        // instead of the click location.
        do_JumpLink(-1, -1);
    }

    /**
     * capture the chart URL
     *
     * @param x Mouse cursor X position.
     * @param y Mouse cursor Y position.
     */
    void do_JumpLink(int x, int y) {
        String s;
        String target;

        if (chart.chartType == 12) {
            if (chart.pickdata.faceData == null) {
                return;
            }
            FaceData faceData = (FaceData) chart.pickdata.faceData;
            s = faceData.getHyperLink();
            if (s == null) {
                return;
            }
            s = s.trim();
            target = faceData.getTarget();
        } else if (x >= 0 && y >= 0) {
            String[] lnkInfo = chart.cgraphics.findLinkContaining(x, y);
            if (lnkInfo == null) {
                return;
            }
            s = lnkInfo[0].trim();
            target = lnkInfo[1];
        } else {
            HyperLink ln = new HyperLink(
                    chart.pickdata).findNewLink(chart.hyperlinkList);
            if (ln == null) {
                return;
            }
            s = ln.link.trim();
            target = ln.target;
        }
        // Chart and template links are opened in this window, with the extension matched in any
        // letter case. Any other link is handed to a browser.
        if (s.toLowerCase().endsWith(".cht") || s.toLowerCase().endsWith(".tpl")
                || s.toLowerCase().endsWith(".qch")) {
            // Unsaved changes are asked about first, and the jump is abandoned until the user
            // answers. bgoback marks the pending jump for the dialog handler.
            if (modified) {
                bgoback = true;
                exitdialog = new MessageDialog(this, LanguageEncoder.getText("Question"), true, true,
                        LanguageEncoder.getText("Yes") + "," + LanguageEncoder.getText("No") + ","
                        + LanguageEncoder.getText("Cancel"));
                exitdialog.addActionListener(this);
                exitdialog.show(SAVE_QUESTION);
                return;
            }
            String oldname = filename;
            if (do_openChart(s)) {
                // Go back is recorded only when a file was open, because there is nothing to
                // return to from an unsaved chart.
                if (oldname != null) {
                    gobackItem.setEnabled(true);
                    linkhistory.addElement(oldname);
                }
            }
        } else {
            try {
                Applet applet = ServerMessage.getApplet();
                if (applet != null) {
                    // Absolute http or https links are used as given. Anything else is resolved
                    // against the applet's document base.
                    if (s.startsWith("http:") || s.startsWith("https:")) {
                        applet.getAppletContext().showDocument(new URL(s), target);
                    } else {
                        applet.getAppletContext().showDocument(new URL(applet.getDocumentBase(), s), target);
                    }
                } else {
                    // Without an applet context no browser can be opened, so the URL is shown to
                    // the user instead.
                    String m = LanguageEncoder.getText("Cannot start browser from an application. Please open the following URL in your browser:") + " " + s;
                    new MessageDialog(this, LanguageEncoder.getText("Warning")).show(m);
                }
            } catch (Exception ex) {
                LOGGER.log(Level.FINE, "Failed to open URL in browser", ex);
                new MessageDialog(this, LanguageEncoder.getText("Error")).show(ex.toString());
            }
        }
    }

    /**
     * Register Action event listener to the chart bean.
     *
     * @param l Action Listener to register.
     */
    public void addActionListener(ActionListener l) {
        // AWTEventMulticaster handles a null current listener, so the first add needs no special
        // case.
        actionListener = AWTEventMulticaster.add(actionListener, l);
    }

    /**
     * Un-register the Action event listener from the chart bean.
     *
     * @param l Action Listener to un-register
     */
    public void removeActionListener(ActionListener l) {
        actionListener = AWTEventMulticaster.remove(actionListener, l);
    }

    private void do_UpdateBean() {
        if (actionListener != null) {
            // Event id 0 signals an update and id 1 a reset to the bean's listeners. modified is
            // cleared only after listeners have been told.
            actionListener.actionPerformed(new ActionEvent(this, 0, null));
        }
        modified = false;
        LOGGER.finest("Updating bean");
    }

    private void do_ResetBean() {
        modified = false;
        if (actionListener != null) {
            actionListener.actionPerformed(new ActionEvent(this, 1, null));
            LOGGER.finest("Resetting bean");
        }
    }

    /**
     * Show status bar hint.
     *
     * @param s hint.
     */
    void showHint(String s) {
        showHint(s, false);
    }

    private void showHint(String s, boolean showDialog) {
        // The group-separator control character is stripped before the text is shown in the status
        // bar or dialog.
        s = s.replaceAll("\u001D", "");
        statusBar.showHint(s);
        if (showDialog) {
            MessageDialog.showError(this, true, s);
        }
    }
}
