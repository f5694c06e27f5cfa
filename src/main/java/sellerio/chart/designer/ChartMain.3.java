package sellerio.chart.designer;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import java.net.MalformedURLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.ColMetaData;
import sellerio.chart.DrillHistory;
import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.ToggleButton;
import sellerio.common.util.BrowseDirectories;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.datasourcemanager.manager.Manager;

/**
 * ChartMain is the main frame of the chart designer.<p>
 *
 */
public class ChartMain extends JFrame implements
        ActionListener, ItemListener, WindowListener, ComponentListener, ChangeListener {

    public static final String SAVE_QUESTION = LanguageEncoder.getText("Save changes?");   // NOI18N

    private static final Logger LOGGER = Logger.getLogger(ChartMain.class.getName());

    public ChartPanel chartPanel;
    public ChartWizard chartWizard = null;
    protected boolean modified;
    JPanel mainPanel;
    Chart chart;

    // Declare the global variables used to save the show/hide state of the axis tickers

    boolean[] oldTickerState = new boolean[4];

    JPanel globalPanel;


    JPanel centerPanel;
    boolean toolbarExist = false;
    boolean oldTopValueState;
    boolean oldTopValueState2;
    boolean oldAntiAliasState;
    ChartToolbar toolbar;
    boolean isOpen;
    MessageDialog checksaveDialog;

    boolean actionCallback = false;
    boolean doClose = false;

    Chart parentChart = null;
    boolean isDrillDownDefined = false;
    String drillTemplateName = null;
    String oldTitle = null;
    DrillHistory drillHistory = null;
    Vector<ColMetaData> originalMetaData = null;
    ColData[] originalColData = null;
    boolean firstRemovePanel = true;
    private DBInfoBasic presetDBInfo = null;
    private Manager presetManager = null;
    private QueryInParamSet presetQueryInParamSet = null;
    private String presetDataRegistry = null;
    private BrowseDirectories browseDir;
    private Vector<String> dataRegHiddenNodes = null; // hidden directories from remote data registry

    private DrillDownNavigationFrame drillDownNavigationFrame;

    /**
     * @return the DBInfo
     */
    DBInfoBasic getPresetDBInfo() {
        return presetDBInfo;
    }

    /**
     * @param dbInfo the DBInfo to set
     */
    void setPresetDBInfo(DBInfoBasic dbInfo) {
        this.presetDBInfo = dbInfo;
    }

    /**
     * @return the Manager
     */
    public Manager getPresetManager() {
        return presetManager;
    }

    /**
     * @param manager the Manager to set
     */
    public void setPresetManager(Manager manager) {
        this.presetManager = manager;
    }

    /**
     * @return the QueryInParamSet
     */
    QueryInParamSet getPresetQueryInParamSet() {
        return presetQueryInParamSet;
    }

    /**
     * @param inSet the QueryInParamSet to set
     */
    void setPresetQueryInParamSet(QueryInParamSet inSet) {
        this.presetQueryInParamSet = inSet;
    }

    /**
     * @return the data registry URL
     */
    public String getPresetDataRegistry() {
        return presetDataRegistry;
    }

    /**
     * @param dataReg the data registry URL to set
     */
    public void setPresetDataRegistry(String dataReg) {
        this.presetDataRegistry = dataReg;
    }

    /**
     * @return the BrowseDirectories object
     */
    public BrowseDirectories getBrowseDirectories() {
        return browseDir;
    }

    /**
     * @param browseDir the BrowseDirectories object to set
     */
    public void setBrowseDirectories(BrowseDirectories browseDir) {
        this.browseDir = browseDir;
    }

    /**
     * @return the hidden (but existing) directories from a remote data registry
     */
    public Vector<String> getDataRegistryHiddenNodes() {
        return dataRegHiddenNodes;
    }

    /**
     * @param vec the hidden (but existing) directories from a remote data registry
     */
    public void setDataRegistryHiddenNodes(Vector<String> vec) {
        this.dataRegHiddenNodes = vec;
    }

    /**
     * Calls pack() first so the frame is realized and has a preferred size, then overrides it to
     * 80% of screen height and 76% of screen width; on a 1920x1080 screen that gives 1459x864.
     */
    protected void setPosition() {
        pack();

        Dimension screenSize = getToolkit().getScreenSize();
        Dimension dim = getPreferredSize();
        dim.height = (int) (screenSize.height * 0.8);
        dim.width = (int) (screenSize.width * 0.76);

        setSize(dim);

        // Centers over the parent window; with no parent the frame is centered on the screen.
        setLocationRelativeTo(getParent());
    }

    /**
     * Closing with unsaved changes only raises a Yes/No prompt and returns; the actual close is
     * left to the dialog's action callback, with doClose set so the handler knows a close was
     * pending.
     */
    public void do_CloseChart() {
        if (modified && chart != null) {
            doClose = true;
            checksaveDialog = new MessageDialog(this,
                    LanguageEncoder.getText("Question"),
                    true,
                    true,
                    LanguageEncoder.getText("Yes") + ","   // NOI18N
                    + LanguageEncoder.getText("No"));
            checksaveDialog.addActionListener(this);
            checksaveDialog.show(SAVE_QUESTION);
            return;
        }
        do_Close();
    }

    //-------------------------------------------------

    private void addNewButton(ToggleButton newBtn, Object statusBar, String tip, String img) {
        // to add new button to toolbar
        img = ServerMessage.imagesPath + img + ".gif";   // NOI18N
        try {
            setIcon(newBtn, img);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error loading image icon: " + img, e);   // NOI18N
        }
        newBtn.setHint(statusBar, tip);
        newBtn.setMargin(new Insets(0, 0, 0, 0));
        newBtn.addActionListener(this);
    }

    private void setIcon(AbstractButton b, String img) throws MalformedURLException {
        b.setIcon(IOUtil.getImageIcon(img));
    }

    /**
     * Tears down the current chart and returns the frame to its empty state. If the chart is
     * modified it instead asks Yes/No/Cancel and returns without changing anything.
     */
    void do_Close() {
        if (modified && chart != null) {
            doClose = true;
            checksaveDialog = new MessageDialog(this,
                    LanguageEncoder.getText("Question"),
                    true,
                    true,
                    LanguageEncoder.getText("Yes") + ","   // NOI18N
                    + LanguageEncoder.getText("No") + ","   // NOI18N
                    + LanguageEncoder.getText("Cancel"));   // NOI18N
            checksaveDialog.addActionListener(this);
            checksaveDialog.show(SAVE_QUESTION);
            return;
        }

        // Exceptions while hiding the navigation frame are only logged at FINEST so the rest of
        // the teardown still runs.
        if (drillDownNavigationFrame != null) {
            try {
                drillDownNavigationFrame.setVisible(false);
                drillDownNavigationFrame = null;
            } catch (Exception ex) {
                LOGGER.log(Level.FINEST, "Failed to close drilldown navigation frame", ex);  // NOI18N
            }
        }

        // Both the panel's and the frame's chart references are cleared, and the drilldown state
        // below is reset, so a later new or open does not inherit the old drill context.
        chartPanel.chart = null;
        chart = null;
        // some references need to be removed also
        drillTemplateName = null;
        parentChart = null;
        isDrillDownDefined = false;
        drillTemplateName = null;
        originalMetaData = null;
        originalColData = null;
        drillHistory = null;
        oldTitle = null;
        // Menus disabled while inside a drilldown or zoom are re-enabled before do_disable()
        // applies the no-chart state.
        this.enableNonDrillDownMenu(true);
        this.enableZoomHistOptions(true);
        do_disable();
        JPanel contentPane = (JPanel) getContentPane();
        // The toolbar is removed and re-added at North; if it was showing, do_ToggleToolbar() runs
        // in between so it comes back toggled.
        contentPane.remove(toolbar);
        if (toolbarExist) {
            do_ToggleToolbar();
        }
        contentPane.add("North", toolbar);   // NOI18N
        chartPanel.chart = null; // clear out chart panel
        // Each container is validated from the inside out so the layout reflects the removed chart
        // before the final validate() of the frame.
        mainPanel.validate();
        centerPanel.validate();
        globalPanel.validate();
        contentPane.validate();
        // Only runs when firstRemovePanel is false and the vendor URL contains "microsoft"; the
        // flag is set back to true so the panel swap happens at most once.
        if (!firstRemovePanel && System.getProperty("java.vendor.url").indexOf("microsoft") >= 0) {  // NOI18N
            firstRemovePanel = true; // do only once
            mainPanel.remove(chartPanel.getScrollPane());
            mainPanel.add("Center", chartPanel);   // NOI18N
        }
        validate();
    }

    /**
     * Starts a new chart, either through the wizard or after asking to save the current modified
     * chart.
     */
    public void do_New() {
        // Cannot create a brand-new chart inside a drilldown
        if (isDrillDownDefined && parentChart != null && parentChart.getDrillNumber() > 0) {
            showHint(LanguageEncoder.getText("This function is only available for top level chart"),// NOI18N
                    true);
            return;
        }
        if (modified && chart != null) {
            // actionCallback marks that the dialog answer should continue this action, and isOpen
            // = false tells startNew() to run the wizard rather than the open dialog.
            actionCallback = true;
            isOpen = false;
            checksaveDialog = new MessageDialog(this,
                    LanguageEncoder.getText("Question"),
                    true,
                    true,
                    LanguageEncoder.getText("Yes") + ","   // NOI18N
                    + LanguageEncoder.getText("No") + ","   // NOI18N
                    + LanguageEncoder.getText("Cancel"));   // NOI18N
            checksaveDialog.addActionListener(this);
            checksaveDialog.show(SAVE_QUESTION);
            return;
        }
        try {
            // Returns without a new wizard if the wizard or its data source manager is already
            // visible, so only one is on screen.
            if (chartWizard != null && chartWizard.isVisible()
                    || (chartWizard != null && chartWizard.manager != null && chartWizard.manager.isVisible())) {
                // do NOT show another one if there is already one visible somewhere
                return;
            }
            // Preset data sources take priority in this order: DB info, then a preset manager,
            // then the plain wizard.
            if (presetDBInfo != null) {
                chartWizard = new ChartWizard(this, presetDBInfo, presetQueryInParamSet, true);
                chartWizard.setVisible(true);
            } else if (presetManager != null) {
                // Use the preset data source manager for the new chart
                chartWizard = new ChartWizard(this, presetDBInfo, presetQueryInParamSet, presetManager, false, true, false);
            } else {
                chartWizard = new ChartWizard(this);
                chartWizard.init();
                chartWizard.newChart(true, chartWizard.step1, false);
            }
        } catch (Exception e) {
            // swallow the error and allow the user to carry on
            LOGGER.log(Level.FINE, "Failed to initialize new chart wizard", e);   // NOI18N
        }
    }

    /**
     * Saves and hides anti-aliasing, ticker labels, axis titles, top values and annotations, and
     * disables the panel. restoreAttribute() must be called afterwards to undo each of these.
     */
    private void saveHideAttribute() {
        oldAntiAliasState = chart.isAntiAliasEnabled();
        chart.setAntiAliasEnabled(false);
        // save and hide the ticker labels and axis titles

        for (int i = 0; i < 3; i++) {
            oldTickerState[i] = chart.getTickerLabelState(i);
            chart.setTickerLabelState(i, false);
            chart.axis[i].title.bshow = false;
        }
        // save the ticker label state for the secondary axes
        if (chart.axis[3] != null) {
            oldTickerState[3] = chart.getTickerLabelState(3);
            chart.setTickerLabelState(3, false);
            chart.axis[3].title.bshow = false;
        }
        oldTopValueState = chart.getTopValueState();
        oldTopValueState2 = chart.getTopValueState2();
        chart.setTopValueState(false);
        chart.setTopValueState2(false);
        chart.doDrawAnnotation = false;
        chartPanel.setEnabled(false);
    }

    /**
     * Reverses saveHideAttribute(). Axis titles are always turned back on rather than restored
     * from a saved value, and oldTickerState[3] is only read when axis 3 exists.
     */
    private void restoreAttribute() {
        for (int i = 0; i < 3; i++) {
            chart.setTickerLabelState(i, oldTickerState[i]);
            chart.axis[i].title.bshow = true;
        }
        if (chart.axis[3] != null) {
            chart.setTickerLabelState(3, oldTickerState[3]);
            chart.axis[3].title.bshow = true;
        }
        chart.setTopValueState(oldTopValueState);
        chart.setTopValueState2(oldTopValueState2);
        chart.doDrawAnnotation = true;
        chart.setAntiAliasEnabled(oldAntiAliasState);
        chartPanel.setEnabled(true);
    }

    /**
     * Clears undo/redo history first so it cannot reach into the previous chart, then, depending
     * on isOpen, shows the open dialog or the new-chart wizard.
     */
    private void startNew() {
        clearUndoRedoList();
        if (isOpen) {
            (new OpenSaveDialog(this,
                    LanguageEncoder.getText("Open File..."),   // NOI18N
                    1,
                    0)).setVisible(true);
        } else {
            chartWizard = new ChartWizard(this);
            chartWizard.init();
            chartWizard.newChart(true, chartWizard.step1, false);
        }
    }
}
