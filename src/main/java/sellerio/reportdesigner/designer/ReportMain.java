package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import sellerio.chart.designer.IChartIO;
import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.util.BrowseDirectories;
import sellerio.common.util.internal.CustomizeElement;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbBrowseDirectories;
import sellerio.common.util.internal.QbUtil;
import sellerio.datasourcemanager.manager.DataSourceManagerListener;
import sellerio.datasourcemanager.manager.IChangeDataRegistry;
import sellerio.datasourcemanager.manager.IChangeDataRegistryPlus;
import sellerio.datasourcemanager.manager.Manager;
import sellerio.reportdesigner.PageViewer.swing.ReportCanvas;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.report.Formula;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.SaveReport;
import sellerio.reportdesigner.report.Script;
import sellerio.reportdesigner.util.IDBProvider;
import sellerio.reportdesigner.util.IReportMain;

/**
 * Main frame of the report designer. It registers itself as the listener for its own window
 * events, key events and design/preview tab changes.
 */
public class ReportMain extends JFrame implements WindowListener, ChangeListener, KeyListener, IReportMain
{

    private static final Logger LOGGER = Logger.getLogger(ReportMain.class.getName());

    public static final String BACKGROUND_IMG = "backgroundImages/";

    public Report report;
    private FileInMemTable subFilesTable = new FileInMemTable();
    private final Vector<Report> undoReportList = new Vector<Report>();
    private final Vector<Report> redoReportList = new Vector<Report>();
    private Report reportBackup;
    private final Vector<Boolean> undoRetrieveDataList = new Vector<Boolean>();
    private final Vector<Boolean> redoRetrieveDataList = new Vector<Boolean>();
    private boolean forceRetrieveData = true;
    protected ReportWizard wizard;
    private String title = SaveReport.VERSIONNAME;
    String wait = LanguageEncoder.getText("Please Wait...");
    private boolean isModified = false;
    private boolean updateReport = false;
    private boolean isUpdating = false;
    boolean isUndoEnabled = false;
    public boolean isCm = false;
    public boolean isShiftSelected = false; //while multiselecting, true when shift key is pressed.
    public boolean isMetric = false;
    public boolean isTOCEnabled = true;
    public boolean isDrawBoundingBoxOp = false;
    boolean insertLine = false; //true if insert horizontal line is pressed
    boolean isVerticalLine = false;
    boolean insertGuideLine = false; //true if insert guide line is pressed.
    boolean isVerticalGuideLine = false; //true if insert the vertical guide line.
    boolean insertGrid = false;
    boolean isPasteOp = false;
    private LogoWindow logoWindow;
    
    private boolean saveWithNoData = false;

    UIManager.LookAndFeelInfo[] lookAndFeel = null;
    JTabbedPane reportDesignerPane;
    public ReportMenuBar menuBar;
    public PreviewPanel previewPanel;
    public DesignPanel designPanel;
    public ReportExplorer explorer;
    EditPanel editPanel;
    Cursor currentCursor;

    ReportElement selectedObject;
    ReportElementPanel selectedPanel;
    boolean isForBean = false;
    boolean insertLabel = false; //true if insert label is pressed.
    boolean insertFormula = false; //true if insert formula is pressed.
    boolean insertDatabaseField = false; //true if insert database field is pressed.
    boolean insertChart = false; //true if insert chart is pressed.
    boolean insertImage = false; //true if insert image is pressed.
    boolean insertBoundingBox = false;
    boolean insertSubReport = false;
    boolean insertTOC = false; //true if insert table of content table is pressed.
    boolean insertRichTextField = false;
    boolean insertColumnHeader = false;
    
    public boolean isDesignMode = true;
    
    boolean bringChartEditorToFront = false;
    private MasterSectionDialog masterSectionDialog = null;

    String defaultFormula = "STR(\"New Formula\")";
    int defaultType = 12;
    Formula selectedFormula = null;
    Script selectedScript = null;
    String[] selectedDatabaseField = null;
    String selectedDatabaseFieldAggr = null; //It is for Cross-Tab summary.  
    short selectedColumnAggrIndex = -1;      //It is for Cross-Tab column grand total.
    RecordFrame recordFrame = null;
    ColInfoFrame colInfoFrame = null;
    DataSourceInfoFrame dataSourceInfoFrame = null;
    Object chartEditor;
    public static final int SET_BG_COLOR = 1;
    public static final int SET_FONT_COLOR = 2;
    public static final int SET_BORDER_COLOR = 3;
    public static final int SET_DUAL_COLOR = 4;
    public static final int SET_FONT_NO_COLOR = 5;

    private JTree drillDownTree = null;
    private JTree old_drillDownTree = null;
    protected DrillDownNavigationFrame drillDownNavigationFrame = null;
    private int currentReportIndex = 0;
    protected Vector<SubReportObject> subReports = new Vector<SubReportObject>();
    private IReportIO reportIO = null;
    private IDrillDownReportIO drillDownReportIO = null;
    private IChartHandle chartHandle = null;
    private IByPassSaveAsForReport byPassSaveAs = null;
    private DBInfoBasic presetDBInfo = null;
    private String presetClassFile = null;
    private Manager presetManager = null;
    private QueryInParamSet presetQueryInParamSet = null;
    private String presetDataRegistry = null;
    private BrowseDirectories browseDir;
    private Vector<String> dataRegHiddenNodes = null;
    public int displayRow = -1;
    public int displayRowState = 0;
    public final int DISPLAY_ROW_INIT = 0;
    public final int DISPLAY_ROW_CHANGED = 1;
    public final int DISPLAY_ROW_APPLIED = 2;
    public boolean useLiveData = false;
    public boolean firstTimePreview = true;
    private boolean isSaveOnExit = true;
    private IDBProvider dbProvider = null;
    private boolean forceNewReport = false;
    public static final String separator = "/";
    private String securityLevel = null;
    private boolean allowCrosstabElementMove = false;
    private boolean enableToc = true;
    private String[] defaultParamNames = null;
    private boolean defaultValueRequiredForParameters = false;
    private boolean skipQueryResultStep = false;
    private boolean skipMultiDataSourceStep = false;
    private boolean skipPredefinedTemplatesStep = false;

    boolean updateYRuler = false;
    
    private Vector<DataSourceManagerListener> managerListeners = null;
    

    Vector<Integer> chartMenuItem_menu;
    Vector<Integer> chartMenuItem_item;
    Vector<Boolean> chartMenuItem_enabled;
    Vector<Integer> chartMenu_menu;
    Vector<Boolean> chartMenu_enabled;
    Vector<Integer> chartToolbarItem_item;
    Vector<Boolean> chartToolbarItem_enabled;
    boolean disableChartDataSource = false;
    IChartIO chartIO;

    Vector<Color> recentColors = new Vector<Color>();
    private ReportElement copiedElement;
    JFrame pageViewer = null;
    ReportCanvas pageViewerCanvas = null;
    DatabaseFieldDialog dbFieldDialog = null;
    boolean saveAllData;
    boolean isExplorerVisible = true;
    boolean openSubReport = false;
    boolean removeSubReport = false;
    boolean printing = false;
    private boolean sysExitOnExit = true;
    QbReportDesigner qbReportDesigner = null;
    private String loginUser;
    private boolean wasPreviewPanel = false;
    private int prevSelectedPanel;
    private boolean prevPasteEnabled = false;

    private String qLogo = ServerMessage.reportImagesPath + "QuadLogo.png";

    static final String saveRptBeforeOpeningExistingReport = LanguageEncoder.getText("Do you want to save the current report?");
    static String saveRptBeforeDrill = LanguageEncoder.getText("Current Report must be saved before inserting a drill-down report. Continue?");
    static String saveRptBeforeSub = LanguageEncoder.getText("Current Report must be saved before inserting a sub-report. Continue?");
    static final String SAVE_RPT_BEFORE_INSERTING_CHART = LanguageEncoder.getText("Current Report must be saved before inserting a chart. Continue?");
    static final String SAVE_RPT_BEFORE_EDIT_TPL = LanguageEncoder.getText("Current Report must be saved before editing a chart and the qrp file may not be able to open in quickdesigner again.  Continue?");
    static String saveRptBeforePage = LanguageEncoder.getText("Current Report must be saved before launching in PageViewer. Continue?");

    public String relativeDomainPath = "";
    public Script currentScript;
    public ScriptDialog scriptDialog;
    public boolean showWarningDialog = true;
    
    public static Vector<String> hideReportMenuItems = null;

    protected boolean isReportOpenedInPakFormat = false;

    private String reportMainTitle = null;
    
    String reportFileName = null;
    /**
     * Creates a new instance of ReportMain
     */
    public ReportMain() {
        this(true);
    }

    /**
     * Creates a new instance of ReportMain
     */
    public ReportMain(boolean showLogo)
    {

        // register this frame with the message client
        ServerMessage.setFrame(this);

        // Closing the window does nothing by default; initialize adds this frame as its own
        // WindowListener, so closing runs only through that listener.
        this.setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );

        //Doing the init operations...
        initialize(showLogo);
    }

    public ReportMain(boolean showLogo, String filename, String enc)
    {
        // The language file is loaded before initialize so that texts fetched during initialize
        // use it. Field initializers such as wait have already run by this point.
        if (filename != null && enc != null)
        {
            try
            {
                if (!ServerMessage.useServer)
                    LanguageEncoder.load(filename, enc);
                else
                    LanguageEncoder.loadFromServer(filename, enc);
            }
            catch (Exception e) {
                // A failed load is only logged; the frame is still built with whatever texts were
                // already loaded.
                LOGGER.log(Level.WARNING, "Failed to load file", e);
            }
        }

        // Kept even when enc is null and no language file was loaded.
        reportFileName = filename;

        // register this frame with the message client
        ServerMessage.setFrame(this);

        // Closing the window does nothing by default; closing is handled by the WindowListener
        // added in initialize.
        this.setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );

        //Doing the init operations...
        initialize(showLogo);
    }
    
    public void setQbReportDesigner(QbReportDesigner qbDesigner)
    {
        this.qbReportDesigner = qbDesigner;
    }

    /**
     *  Get the reportFile that is associated with the frame.
     *   It would be null if there is no reportFile associated. This
     *   happens when the frame is new and not yet saved with the report name.
     *  @return the rptFile as a String. <br>
     */
    public String getReportFile()
    {
        // A title still equal to the default product title means the frame was never saved under a
        // file name.
        if(title.equals(SaveReport.VERSIONNAME))
            return null;// new frame with no rptFile associated.

        return this.title;

    }

    /**
     * The newest color goes first. A color already in the list keeps its place and is not moved to
     * the front. The list has no size limit.
     */
    public void addRecentColor(Color newColor)
    {
        if(!recentColors.contains(newColor))
        {
            recentColors.insertElementAt(newColor, 0);
        }
    }

    public Vector<Color> getRecentColors()
    {
        return recentColors;
    }

    /**
     * The given vector is stored as is, so later addRecentColor calls also change the caller's
     * vector.
     */
    public void setRecentColors(Vector<Color> colors)
    {
        recentColors = colors;
    }

    /**
     * Copies the list in its current order, newest first.
     */
    public Color[] getRecentColorArray()
    {
        Color[] colors = new Color[recentColors.size()];
        for(int i = 0 ; i < recentColors.size(); i++)
            colors[i] = recentColors.elementAt(i);
        return colors;
    }

    /**
     * These return fixed values in this class: no data registry change objects, and the report can
     * always be modified.
     */
    public boolean isChangeDataRegistryEnabled()
    {
        return false;
    }

    public IChangeDataRegistry getChangeDataRegObj()
    {
        return null;
    }

    public IChangeDataRegistry getChangeDataRegObj(ChartEditor ce)
    {
        return null;
    }

    public IChangeDataRegistryPlus getChangeDataRegPlusObj()
    {
        return null;
    }

    public boolean canModify()
    {
        return true;
    }

    /**
     * Do the initializations necessary...
     */
    private void initialize(boolean showLogo)
    {
        try
        {
            // If the DPI cannot be read, -1 is stored in its place.
            QbUtil.pixelPerInchExport = ServerMessage.getDefaultHtmlDpi();
        } catch (IOException e)
        {
            LOGGER.log(Level.FINE, "Failed to get deafult DPI value, using -1", e);
            QbUtil.pixelPerInchExport = -1;
        }
        isCm = ReportClient.isMetricSystem;

        // The customization data must be loaded before the getCustomData lookups below.
        CustomizeElement.load();
        qLogo = CustomizeElement.getCustomData("[ERES Organizer][Images][Report Designer Frame Icon]", ServerMessage.reportImagesPath + "QuadLogo.png");
        // This is a static field, so the rewritten title applies to every frame created
        // afterwards. ":Version" is replaced with the product version.
        SaveReport.VERSIONNAME = CustomizeElement.getCustomData("[ERES Organizer][Text][Report Designer Title]",
                SaveReport.VERSIONNAME).replaceAll(":Version", ServerMessage.getProductVersion());

        // A frame that is already registered is left in place.
        if (ServerMessage.getFrame() == null)
        {
            ServerMessage.setFrame(this);
        }

                // isUpdating stays true while the UI is built, so isUpdating() can tell setup from
                // user changes.
                isUpdating = true;
                if(showLogo)
                {
                    logoWindow = new LogoWindow(this);
                    logoWindow.start();
                }

                setTitle(title);
                setIconImage(IOUtil.getImage(qLogo));
                lookAndFeel = javax.swing.UIManager.getInstalledLookAndFeels();
                // Creating the menu bar first leaves all menus disabled until setReport enables
                // them.
                getRootPane().setJMenuBar(getReportMenuBar());

                //insert the designer pane in the content pane.
                setContentPane(getJFrameContentPane());
                // The field is set directly instead of through setModified(false), which would
                // also clear the undo and redo lists.
                isModified =  false;
                // Runs after the content pane is set, so pack() sizes the real components.
                setPosition();
                this.addWindowListener(this);
                this.addKeyListener(this);
                isUpdating = false;

        browseDir = new QbBrowseDirectories();
        // Runs after the menu bar exists, because it removes items from it by index.
        doHideReportMenuItems();
    }

    void resetLogoWindow() {
        logoWindow = null;
    }

    private void reset_displayRow() {
        displayRow = -1;
        displayRowState = DISPLAY_ROW_INIT;
    }

    void reset_displayOptions() {
        useLiveData = false;
        firstTimePreview = true;
        reset_displayRow();

    }

    /*
     * Each entry of hideReportMenuItems is "menuIndex,submenuIndex";
     * the given item is removed from the given menu.
     */
    private void doHideReportMenuItems()
    {
        // Entries are applied in list order. Removing an item shifts the later items of the same
        // menu down by one. For example, "1,2" followed by "1,3" removes the original items 2 and
        // 4 of menu 1.
        if (hideReportMenuItems == null || hideReportMenuItems.size() == 0)
        {
            return;
        }

        for (int i = 0; i < hideReportMenuItems.size(); i++)
        {
            StringTokenizer st = new StringTokenizer(hideReportMenuItems.get(i), ",");
            try
            {
                // An empty entry is skipped quietly. An entry with one token, a non-numeric token
                // or an index with no menu or item throws; only that entry is skipped.
                if (st.countTokens() > 0)
                {
                    int menuIndex = Integer.parseInt(st.nextToken().trim());
                    int submenuIndex = Integer.parseInt(st.nextToken().trim());

                    JMenu menu = getReportMenuBar().getMenu(menuIndex);
                    menu.remove(submenuIndex);
                }
            } catch (Exception e)
            {
                LOGGER.log(Level.FINEST, "Failed to hide menu items", e);
                continue;
            }
        }
    }
    /*This is JFrames Content Pane.  It has two components:
        * designerPane which is a JTabbedPane.
        * statusPane which is a JPanel.
     */
    private JPanel getJFrameContentPane()
    {
        JPanel contentPane = new JPanel();
        contentPane.setName("JFrameContentPane");
        contentPane.setLayout(new BorderLayout());
        // "Center" and "South" are the string values of BorderLayout.CENTER and
        // BorderLayout.SOUTH.
        contentPane.add(getDesignerPane(), "Center");
        contentPane.add(getStatusPane(), "South");
        return contentPane;
    }

    /**
     * Built once and then reused. The file menu is updated only when running without a server or
     * from the organizer.
     */
    ReportMenuBar getReportMenuBar()
    {
        if (menuBar != null)
        {
            return menuBar;
        }

            //initializations...
        menuBar = new ReportMenuBar(this);
        if((!ServerMessage.useServer) || (isFromOrganizer()))
            updateFileMenu();

        menuBar.setMenuEnabled(false);

        return menuBar;
    }

    /**
     * Returns the existing pane if there is one. getDesignerPane always builds a new pane.
     */
    private JTabbedPane getExistingDesignerPane()
    {
        if(reportDesignerPane != null)
            return reportDesignerPane;
        return getDesignerPane();
    }

    /**
     * This method initializes reportDesignerPane
     *
     * @return javax.swing.JTabbedPane
     */
    private JTabbedPane getDesignerPane()
    {
        // Each call replaces reportDesignerPane. The design and preview panels are reused, so
        // adding them here takes them out of any earlier pane.
        reportDesignerPane = new JTabbedPane();
        reportDesignerPane.insertTab(LanguageEncoder.getText("Design"), null, getDesignPanel(), null, 0);
        reportDesignerPane.insertTab(LanguageEncoder.getText("Preview"), null, getPreviewPanel(), null, 1);
        // The listener is added after both tabs. Inserting the first tab changes the selection and
        // would otherwise fire stateChanged during setup.
        reportDesignerPane.addChangeListener(this);
        return reportDesignerPane;
    }

    boolean isExplorerVisible()
    {
        return isExplorerVisible;
    }

    /**
     * Does nothing if the state is unchanged. Otherwise explorer must already exist.
     */
    void setExplorerVisible(boolean b)
    {
        if (isExplorerVisible == b)
        {
            return;
        }
        isExplorerVisible = b;
        explorer.getMainPane().setVisible(b);
        getReportMenuBar().setExplorerItemState(b);
        if (designPanel != null)
        {
            designPanel.updatePanel();
        }
    }

    public void updateReportExplorer()
    {
        // A hidden explorer is not refreshed.
        if(explorer != null && isExplorerVisible)
            explorer.updateReportExplorer(this);
    }

    /**
     * This method initializes designPanel
     *
     * @return DesignPanel
     */
    /*package*/ DesignPanel getDesignPanel()
    {
        if(designPanel != null)
            return designPanel;
        designPanel = new DesignPanel(this);
        return designPanel;
    }

    /**
     * This method initializes previewPanel
     *
     * @return PreviewPanel
     */
    /*package*/
    PreviewPanel getPreviewPanel()
    {
        if(previewPanel != null)
            return previewPanel;
        previewPanel = new PreviewPanel(this);
        return previewPanel;
    }

    /**
     * This method creates a new EditPanel.
     *
     * @return EditPanel
     */
    /*package*/
    EditPanel getEditPanel()
    {
        // Builds a new EditPanel on every call and replaces the previous one in editPanel.
        editPanel = new EditPanel();
        return editPanel;
    }

    private JPanel getStatusPane()
    {
        return new JPanel();
    }

    protected void setPosition()
    {
        // pack() runs first so the frame has its components laid out before it is resized.
        this.pack();
        Dimension screenSize = getToolkit().getScreenSize();
        Dimension dim = getPreferredSize();
        // Uses 95% of the screen width and 80% of the height; a 1920x1080 screen gives 1824x864.
        dim.height = (int) (screenSize.height * 0.8);
        dim.width = (int) (screenSize.width * 0.95);
        this.setSize(dim);
        // A top-level frame has no parent, so this centers the frame on the screen.
        this.setLocationRelativeTo(this.getParent());
    }

    void setReportIO(IReportIO rptIO)
    {
        reportIO = rptIO;
    }

    void setByPassSaveAs(IByPassSaveAsForReport byPass)
    {
        byPassSaveAs = byPass;
    }

    void setDrillDownReportIO(IDrillDownReportIO rptIO)
    {
        drillDownReportIO = rptIO;
    }

    void setChartHandle(IChartHandle chtHandle)
    {
        chartHandle = chtHandle;
    }

    IChartHandle getChartHandle()
    {
        return chartHandle;
    }

    void setPresetDBInfo(DBInfoBasic dbInfo)
    {
        presetDBInfo = dbInfo;
    }

    DBInfoBasic getPresetDBInfo()
    {
        return presetDBInfo;
    }

    void setPresetClassFile(String classFile)
    {
        presetClassFile = classFile;
    }

    String getPresetClassFile()
    {
        return presetClassFile;
    }

    public void setPresetManager(Manager manager)
    {
        presetManager = manager;
    }

    public Manager getPresetManager()
    {
        return presetManager;
    }

    void setPresetQueryInParamSet(QueryInParamSet inSet)
    {
        presetQueryInParamSet = inSet;
    }

    QueryInParamSet getPresetQueryInParamSet()
    {
        return presetQueryInParamSet;
    }

    public void setPresetDataRegistry(String dataReg)
    {
        presetDataRegistry = dataReg;
    }

    public String getPresetDataRegistry()
    {
        return presetDataRegistry;
    }

    public BrowseDirectories getBrowseDirectories()
    {
        return browseDir;
    }

    public void setBrowseDirectories(BrowseDirectories dir)
    {
        browseDir = dir;
    }

    public void setDataRegistryHiddenNodes(Vector<String> vec)
    {
        dataRegHiddenNodes = vec;
    }

    public Vector<String> getDataRegistryHiddenNodes()
    {
        return dataRegHiddenNodes;
    }

    void setDisplayRow(int nRow)
    {
        displayRow = nRow;
    }

    int getDisplayRow()
    {
        return displayRow;
    }

    /**
     * Marks the report as modified and to be updated.
     */
    public void setModified()
    {
        // setModified(true) saves the backup to the undo list before the report is marked for
        // update.
        setModified( true );
        setUpdateReport(true);
    }

    /**
     * Every call with true adds one undo entry. A call with false clears both the undo and the
     * redo history.
     */
    public void setModified(boolean mod)
    {
        isModified = mod;
        if(isModified)
        {
            saveBackupReportToUndoList();
            enableUndoRedoButtons();
        }
        else
        {
            clearUndoRedoList();
        }
    }

    public boolean isModified()
    {
        // With no report loaded, the frame never counts as modified.
        return report == null?false:isModified;
    }

    @Override
    public void setUpdateReport()
    {
        setUpdateReport(true);
    }

    public void setUpdateReport(boolean upd)
    {
        updateReport = upd;
    }

    boolean isUpdateReport()
    {
        return updateReport;
    }

    boolean hasBean()
    {
        return isForBean;
    }

    boolean isUpdating()
    {
        return isUpdating;
    }

    public void setReport(Report rpt)
    {
        setReport(rpt, true);
    }

    void setReport(Report rpt, boolean updateMenu)
    {
       setReport(rpt, updateMenu, true);
    }

    void setReport(Report rpt, boolean updateMenu, boolean createNewExplorer)
    {
        // The report is assigned before updatePanel, so the panels see the new report. A null
        // report keeps the previous subFilesTable.
        report = rpt;

        if (report != null)
        {
            // The preview security level, when one is set, is applied to every report passed in
            // here.
            if (securityLevel != null)
            {
                report.setPreviewSecurityLevel(securityLevel);
            }
            setNullDataOption(report.getNullDataOption());
            subFilesTable = report.getSubFilesTable();
        }
        // menuBar must already exist, since the lines below use it without a null check.
        // initialize creates it.
        updatePanel(createNewExplorer);

        //set the menu to be enabled or disabled...
        if(updateMenu)
        {
            // Index 0 gets the full menu, enabled only when a report is present. Any other index
            // gets the sub-report menu.
            if(currentReportIndex == 0)
                menuBar.setMenuEnabled(rpt!=null);
            else
                menuBar.setMenuForSubReport();
        }


        // This runs even when updateMenu is false and after the calls above, so the preview menu
        // state wins.
        if(isPreviewWindow())
            menuBar.setMenuForPreview();

        if(updateMenu)
        {
            // Any failure here, including a panel not yet built, is only logged, so the menu
            // updates below still run.
            try
            {
                designPanel.designToolBar.setEnabled(rpt!=null);
                designPanel.designToolBar2.setEnabled(rpt!=null);
                previewPanel.previewToolBar.setEnabled(rpt!=null);
            } catch(Exception ex)
            {
                 LOGGER.log(Level.FINEST, "Failed to update menu", ex);
            }

            if(rpt != null)
            {
                menuBar.prevParamPrompt.setSelected(rpt.isPrevParamPrompt);
            }
        }

        // Runs on every call, so a non-crosstab or null report always disables this item.
        if(report != null && report.isCrossTab())
            menuBar.allowCrosstabElementMove.setEnabled(true);
        else
            menuBar.allowCrosstabElementMove.setEnabled(false);
        
        if(report != null)
            menuBar.showCellOutline.setSelected(report.showCellOutline);

    }

}
