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
import java.awt.Component;
import sellerio.common.swing.OpenFileDialog;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.OrgUtil;
import sellerio.reportdesigner.report.CleanUpThread;
import sellerio.reportdesigner.report.ColData;
import sellerio.reportdesigner.report.LoadReport;
import sellerio.reportdesigner.util.internal.FormatUtil;
import java.util.Properties;
import sellerio.common.param.ParamUtil;
import sellerio.reportdesigner.report.DrillDownNode;
import sellerio.reportdesigner.report.Parameter;
import sellerio.reportdesigner.report.SaveReportStyle;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import javax.swing.tree.MutableTreeNode;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.TableOfContents;
import sellerio.reportdesigner.report.PageReport;
import sellerio.reportdesigner.report.WriteDataFile;
import java.sql.SQLException;
import sellerio.common.util.internal.DeleteFile;
import sellerio.reportdesigner.ReportElements.GuideLine;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.report.ReloadReport;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import javax.swing.JOptionPane;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.reportdesigner.ReportElements.ColumnWrap;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.report.NewFormulaParser;
import sellerio.reportdesigner.util.ColInfo;
import java.awt.Font;
import sellerio.common.util.internal.FontTable;
import sellerio.reportdesigner.ReportElements.ColumnHeader;
import sellerio.reportdesigner.ReportElements.FormattedCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.designer.elementformat.ElementFormatDialog;
import sellerio.reportdesigner.designer.groupformat.GroupFormatDialog;
import java.io.PrintStream;
import sellerio.common.swing.OverWriteDialog;
import sellerio.reportdesigner.ReportElements.RBColumnHeader;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import sellerio.reportdesigner.ReportElements.ReportTableElement;
import sellerio.reportdesigner.report.DHTMLReport;
import java.io.File;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import sellerio.chart.designer.ChartToolbar;
import sellerio.common.util.internal.DataType;
import sellerio.reportdesigner.ReportElements.CBColumnFooter;
import sellerio.reportdesigner.designer.groupformat.SetWholeGroupDataFormat;
import sellerio.reportdesigner.ReportElements.CrossTabReportSection;
import sellerio.reportdesigner.ReportElements.FormattedRow;
import sellerio.reportdesigner.report.ReportMultiSectionTable;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import javax.swing.event.ChangeEvent;
import sellerio.common.network.IConnection;
import sellerio.common.util.internal.Coder;
import sellerio.common.util.internal.LCKey;
import sellerio.common.util.internal.QbDebug;
import sellerio.reportdesigner.designer.globalformat.ExportGlobalFormat;
import sellerio.reportdesigner.designer.globalformat.GlobalFormatDialog;
import sellerio.reportdesigner.designer.globalformat.ImportGlobalFormat;
import java.io.FileNotFoundException;
import sellerio.common.param.Param;
import sellerio.common.paramquery.EnterParamDialog;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.util.IQueryInParam;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.util.Iterator;
import javax.swing.JButton;
import sellerio.common.util.internal.RecentFiles;
import sellerio.reportdesigner.PageViewer.swing.Viewer;
import sellerio.reportdesigner.report.LoadReportStyle;
import sellerio.common.util.internal.CloseUtils;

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

    void setSubReport(Report rpt, SubReportObject holder) {
        // save the current report, before switching to a new one

        String oldFile = getFileName();
        // Links the sub-report to the node that is current in the parent, before the parent is
        // swapped out.
        rpt.parentNode = report.currentNode;
        rpt.currentNode.setFileName(holder.getFileName());

        SubReportObject cell = new SubReportObject();
        cell.copy(holder);
        if (subReports == null) {
            subReports = new Vector<SubReportObject>();
        }
        subReports.addElement(cell);
        report.subReports = subReports;
        SaveReport saveReport = new SaveReport(rpt);
        saveReport.setSaveNoData(saveWithNoData);
        saveReport.setSubFilesTable(subFilesTable);

        boolean isPAK = isReportOpenedInPakFormat();
        // In PAK mode the sub-report is written under its PAK file name and not as a separate
        // file.
        String fileName = isPAK ? SaveReport.getPakFileName(cell.getFileName()) : cell.getFileName();
        try {
            saveReport.saveToOutput(getPath(fileName), !isPAK, isPAK);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Failed to save sub-report.", e);
        }

        // The parent report is saved before close() runs, so close() finds nothing modified and
        // does not prompt.
        save(isReportOpenedInPakFormat());
        // Hold openSubReport true only while closing, so close() leaves the parent's current node
        // selected; the previous value is restored right after.
        boolean temp = openSubReport;
        openSubReport = true;
        close();
        openSubReport = temp;
        if (drillDownNavigationFrame != null) {
            drillDownNavigationFrame.setVisible(false);
            drillDownNavigationFrame.dispose();
        }
        JTabbedPane tabbed = getExistingDesignerPane();

        int tabcount = tabbed.getTabCount();
        // Removes the trailing Preview tab. The new sub-report tab is inserted where Preview was,
        // and Preview is added back after it as the last tab.
        tabbed.removeTabAt(tabcount - 1);
        designPanel = new DesignPanel(this);
        int newSRIndex = 1;
        // Scans the tabs between the first and the last for "Sub-Report_N" titles and takes one
        // above the highest N. For example, with tabs Design, Sub-Report_1, Sub-Report_3, Preview,
        // tabcount is 4 and the new tab is Sub-Report_4. Titles whose suffix does not parse are
        // logged and skipped.
        for (int i = 1; i < tabcount - 1; i++) {
            String tabTitle = tabbed.getTitleAt(i);
            if (tabTitle.startsWith(LanguageEncoder.getText("Sub-Report_"))) {
                try {
                    Integer srCount = Integer.valueOf(tabTitle.substring(11));
                    if (srCount >= newSRIndex) {
                        newSRIndex = srCount + 1;
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.FINEST, "Failed to set new SRI index", ex);
                }

            }
        }

        tabbed.insertTab(LanguageEncoder.getText("Sub-Report_") + newSRIndex, null, designPanel, null, tabcount - 1);
        tabbed.insertTab(LanguageEncoder.getText("Preview"), null, getPreviewPanel(), null, tabcount);

        // The null-data option is taken from the outgoing report, before report is replaced by the
        // sub-report.
        if (report != null) {
            setNullDataOption(report.getNullDataOption());
        }

        report = rpt;

        old_drillDownTree = drillDownTree;
        setDrillDownTree(new JTree(report.currentNode));
        // setting sub-report counter to top.
        currentReportIndex = tabcount - 1;
        menuBar.setMenuForSubReport();
        designPanel.designToolBar.setToolbarForSubReport();
        // Restores the file name captured before close(), which may have reset it.
        setFileName(oldFile);

        report.currentNode.setFileName(holder.getFileName());

        // copy the child nodes first, then resave them
        SaveReport.copyChildNodes(report.currentNode, relativeDomainPath, this);

        SaveReport.resaveChildNodes(report.currentNode, relativeDomainPath, this);

        save();

        tabbed.setSelectedIndex(tabcount - 1);
        setUpdateReport();
        updatePanel();
        checkDataSource();
        setInsertSubReport(false);
    }

    @Override
    public void updatePanel() {
        updatePanel(true);
    }

    public void updatePanel(boolean createNewExplorer) {
        isUpdating = true;
        // Scroll positions are captured here and put back at the end, so that rebuilding the
        // panels does not move the view.
        int horizontalScrollValue = designPanel.rulerPanel.getHorizontalScrollBar().getValue();
        int verticalScrollValue = designPanel.rulerPanel.getVerticalScrollBar().getValue();
        designPanel.updatePanel(createNewExplorer);
        if (masterSectionDialog != null) {
            masterSectionDialog.updatePanel();
        }
        boolean oldvalue = isUpdateReport();
        setUpdateReport(true);
        // The last tab is Preview. When another tab is selected, the design panel is refreshed a
        // second time only if the update flag was off before. Otherwise only the preview is
        // rebuilt.
        if (reportDesignerPane.getSelectedIndex() != reportDesignerPane.getTabCount() - 1) {
            if (!oldvalue) {
                designPanel.updatePanel(createNewExplorer);
            }
        } else {
            previewPanel.updatePanel();
        }
        setUpdateReport(true);
        validate();
        repaint();
        designPanel.rulerPanel.getHorizontalScrollBar().setValue(horizontalScrollValue);
        designPanel.rulerPanel.getVerticalScrollBar().setValue(verticalScrollValue);
        isUpdating = false;
    }

    void updateDesignPanelUI() {
        if (isUpdateReport()) {
            updatePanel();
        } else {
            setUpdateReport();
            isUpdating = true;
            designPanel.updatePanel();
            setUpdateReport(false);
            validate();
            repaint();
            isUpdating = false;
        }
    }

    public void newFile() {
        reportFileName = null;
        setItemName(null);
        try {
            reset_displayOptions();
            menuBar.setDefaultOptions();
            boolean closed = closeReportCompletely();
            // The user kept the old report open, so no new one is started.
            if (!closed) {
                return;
            }
            if (drillDownNavigationFrame != null) {
                drillDownNavigationFrame.setVisible(false);
                drillDownNavigationFrame.dispose();
            }
            clearUndoRedoList();
            setReportOpenedInPakFormat(false);
            // Preset sources are tried in this order: DB info, class file, Manager. With none set,
            // a blank wizard starts at step 1.
            if (presetDBInfo != null) {
                wizard = new ReportWizard(this, presetDBInfo, presetQueryInParamSet, true, false);
                wizard.setVisible(true);
            } else if (presetClassFile != null) {
                wizard = new ReportWizard(this, this, null, presetClassFile, presetQueryInParamSet,
                        null, true, false, true,
                        LanguageEncoder.getText("Report Wizard"), null);
                wizard.setVisible(true);
            } else if (presetManager != null) {
                wizard = new
                        ReportWizard(this, presetDBInfo, presetQueryInParamSet, presetManager, false, false, true);
            } else {
                wizard = new ReportWizard(this);
                wizard.init();

                wizard.newReport(false, true, wizard.step1);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Failed to perform action - new file", ex);
        }
    }

    boolean openFile() {
        if (isModified()) {
            JMessageDialog msgDialog = new JMessageDialog(this, "Question", saveRptBeforeOpeningExistingReport, 2);
            final int response = msgDialog.getResponse();
            // Response 4 saves through Save As. Any other answer drops the pending changes, so the
            // open below does not ask again.
            if (response == 4) {
                saveAs();
            } else {
                setModified(false);
            }
        }
        return openFile(null);
    }

    protected boolean openFile(String drillDownFile) {
        return openFile(drillDownFile, drillDownFile);
    }

    protected boolean openFileFromMemoryTable(String drillDownFile, byte[] data) {
        return openFile(drillDownFile, drillDownFile, null, data);
    }

    protected boolean openFile(String drillDownFile, String file) {
        return openFile(drillDownFile, file, null, null);
    }

    protected boolean openFile(String drillDownFile, String file, Report parentReport, byte[] data) {
        currentCursor = getCursor();
        String oldtitle = title;
        // The file is remembered only when it is picked from the dialog, that is, when neither a
        // drill-down file nor a file path was passed.
        boolean rememberThisFile = drillDownFile == null && file == null;
        reset_displayRow();
        try {
            //open new report
            if (file == null && data == null) {
                reset_displayOptions();
                String directory = null;
                directory = getTemplatesDirectory();
                directory = directory.replace('\\', '/');
                String[] extentions = {"RPT", "XML", "PAK", "STL", "QRP"};
                OpenFileDialog openDialog = new OpenFileDialog(this, LanguageEncoder.getText("Open File..."), null, extentions, directory);
                openDialog.setVisible(true);
                if (openDialog.isClosed()) {
                    return false;
                }
                if (openDialog.getSelectedFile() == null) {
                    return false;
                }

                file = openDialog.getSelectedFile();
                setTemplatesDirectory(openDialog.getCurrentDirectory());
                reportFileName = file;
                setItemName(null);
                subFilesTable.setFileInMemEnabled(file.toLowerCase().endsWith(".pak"));
                setReportOpenedInPakFormat(file.toLowerCase().endsWith(".pak"));
            }
            if (!tryClose(drillDownFile)) {
                return false;
            }
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Open dialog: action failed", ex);
            try {
                // file may still be null here when the dialog step failed.
                IOUtil.releaseFileLock(file);
            } catch (Exception exc) {
                LOGGER.log(Level.FINEST, "Failed to release file lock", exc);
            }
            String msg = ex.getMessage();
            errorMessage(msg);
            return false;

        }// end-try

        try {
            /**
             * A report file on a URL path cannot be opened in the designer;
             * a warning is shown instead.
             */
            if (file != null && (file.toLowerCase().startsWith("http://") || file.toLowerCase().startsWith("https://"))) {
                new JMessageDialog(this, LanguageEncoder.getText(
                        "Warning"), "Cannot open URL path file in designer", 6);
                return false;
            }
            return loadFile(drillDownFile, file, oldtitle, rememberThisFile, parentReport, data);
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Failed to open file", ex);
            String msg = ex.getMessage();
            errorMessage(msg);
            return false;
        }
    }

    boolean isSaveItemEnabled() {
        return this.report != null;
    }

    private void setNullDataOption(String option) {
        // The same option is applied to numeric, date-time, boolean and string null values.
        FormatUtil.setNumericNULLDataValue(option);
        FormatUtil.setDateTimeNULLDataValue(option);
        FormatUtil.setBooleanNULLDataValue(option);
        FormatUtil.setStringNULLDataValue(option);
    }

    public boolean closeReportCompletely() {
        // Returns the result of the first close. The second close runs only after the drill-down
        // tree, sub-reports and menu toggles have been reset.
        boolean completed = close(true);
        if (completed) {
            setDrillDownTree(null);
            setSubReports(null);
            menuBar.showCellOutline.setSelected(false);
            menuBar.shift.setSelected(false);
            menuBar.formulaName.setSelected(false);
            menuBar.prevParamPrompt.setSelected(true);
            close(true);
        }
        return completed;
    }

    boolean close() {
        return close(false);
    }

    private boolean close(boolean completely) {
        // A PAK report is saved to memory without prompting. Other reports ask the user.
        return close(completely, isReportOpenedInPakFormat());
    }

    private boolean close(boolean completely, boolean autoSave) {
        currentCursor = getCursor();
        try {
            if (isModified()) {
                if (autoSave) {
                    // If saving to memory fails, nothing is torn down.
                    if (!save(true)) {
                        return false;
                    }
                } else {
                    JMessageDialog msgDialog = new JMessageDialog(this, "Question",
                            LanguageEncoder.getText("Save changes?"), 1);
                    final int response = msgDialog.getResponse();
                    // Response 4 saves, but the close is abandoned if the report is still modified
                    // afterwards. Response 7 cancels. Any other answer discards the changes.
                    if (response == 4) {
                        save();
                        if (isModified()) {
                            return false;
                        }
                    } else if (response == 7) {
                        return false;
                    }
                }
            }
            // From here on the cursor is restored on both the return path and the error path.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                // The lock is released only on a full close, and only when the title is not the
                // default one. The title serves as the lock key.
                if (completely && !SaveReport.VERSIONNAME.equals(title)) {
                    IOUtil.releaseFileLock(title);
                }
            } catch (Exception exc) {
                LOGGER.log(Level.FINEST, "Cannot release file lock", exc);
            }
            // While a sub-report is being opened, the parent's node stays selected.
            if (report != null && report.currentNode != null && !openSubReport) {
                report.currentNode.setSelected(false);
            }
            if (report != null) {
                for (ColData element : report.colData) {
                    element.cleanup();
                }
            }

            if (report != null) {
                report.deleteSubReportColDataFiles();
            }
            setReport(null);
            ServerMessage.setComponent(null);
            closePageViewer();
            editPanel.setField("");
            if (previewPanel != null) {
                previewPanel.updatePanel();
            }
            if (masterSectionDialog != null) {
                masterSectionDialog = null;
            }
            if (wizard != null && wizard.manager != null) {
                wizard.manager.setVisible(false);
                wizard.manager.dispose();
            }
            wizard = null;
            new CleanUpThread().start();
            if (getFileName() != null) {
                setItemName(null);
            }
            title = SaveReport.VERSIONNAME;
            setTitle(title);
            setCursor(currentCursor);
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Failed to close ReportDesigner", ex);
            setCursor(currentCursor);
            errorMessage(ex);
            return false;
        }
    }

    void applyTemplate() {
        try {
            if (report == null) {
                return;
            }
            ApplyTemplateDialog openDialog = new ApplyTemplateDialog(this,
                    LanguageEncoder.getText("Apply Template..."),
                    getBrowseDirectories().getApplyTemplateDir(),
                    new String[]{"RPT", "XML", "QRP", "PAK"});
            openDialog.setBrowseDirectories(getBrowseDirectories());
            openDialog.setVisible(true);

            // Nothing happens if no file was chosen or the dialog was closed.
            if (openDialog.getSelectedFile() == null || openDialog.windowClosed()) {
                return;
            }
            currentCursor = getCursor();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            LoadReport loadReport = new LoadReport(true);
            loadReport.setSubFilesTable(subFilesTable);
            loadReport.setCopyEmptySection(openDialog.isEmptySectionApplied());
            setReport(loadReport.loadTemplateFromFile(openDialog.getSelectedFile(), openDialog.isFormulaApplied(), report));
            setCursor(currentCursor);

            menuBar.setUndoEnabled(true);

            // Guide lines are dropped after a template is applied. The rulers are updated so that
            // page margins from the template show up.
            report.hGuideLines = null;
            report.vGuideLines = null;
            //if template's page margin setting can be applied to the working report, it should be seen on the sidebar ruler
            designPanel.rulerPanel.yRuler.updateYRuler();
            designPanel.rulerPanel.xRuler.updateXRuler();

            setModified(true);
        } // end try
        catch (Exception ex) {
            LOGGER.log(Level.FINE, "Cannot apply template", ex);
            setCursor(currentCursor);
            errorMessage(ex);
        }
    }

    void setSaveOnExitEnabled(boolean b) {
        isSaveOnExit = b;
    }

    boolean isSaveOnExitEnabled() {
        return isSaveOnExit;
    }

    public boolean exit() {

        boolean state = false;

        try {

            state = softExit();
            // The JVM ends only when run standalone (not from the organizer), when softExit
            // succeeded and when sysExitOnExit is set. If softExit throws, false is returned.
            if (!isFromOrganizer() && state && sysExitOnExit) {

                System.exit(0);
            }

        } catch (Exception ex) {

            LOGGER.log(Level.FINEST, "Exit failed", ex);
        }

        return state;
    }

    public void setSysExitOnExit(boolean state) {
        sysExitOnExit = state;
    }

    public boolean sysExitOnExit() {
        return sysExitOnExit;
    }

    private static void cleanupTempFilesForURLReport() {
    }

    boolean softExit() throws Exception {
        if (isModified() && isSaveOnExitEnabled()) {
            JMessageDialog msgDialog = new JMessageDialog(this, "Question",
                    LanguageEncoder.getText("Save changes before exit?"),
                    1);
            final int response = msgDialog.getResponse();
            // Response 4 saves. If the report is still untitled afterwards, the user is asked
            // again. Only response 5 goes on without saving; any other answer cancels the exit and
            // keeps the window shown.
            if (response == 4) {
                saveFromReportDesigner();
                if (title.equals(SaveReport.VERSIONNAME)) {
                    softExit();
                    return !title.equals(SaveReport.VERSIONNAME);
                }
            } else if (response != 5) {
                this.setVisible(true);
                return false;
            }
        } else if (OrgUtil.isReportData(title) && subFilesTable.isModified() && isSaveOnExitEnabled()) {
            JMessageDialog msgDialog = new JMessageDialog(this, "Question",
                    LanguageEncoder.getText("Save changes before exit?"),
                    1);
            final int response = msgDialog.getResponse();
            if (response == 4) {
                saveToDatabase(null);
                if (title.equals(SaveReport.VERSIONNAME)) {
                    softExit();
                    return !title.equals(SaveReport.VERSIONNAME);
                }
            } else {
                if (response == 7) {
                    setVisible(true);
                    return false;
                }
            }
        }

        if (drillDownNavigationFrame != null) {
            drillDownNavigationFrame.setVisible(false);
        }
        this.setVisible(false);

        cleanupTempFilesForURLReport();
        if (report != null) {
            for (ColData element : report.colData) {
                element.cleanup();
            }
        }
        if (!isFromOrganizer()) {
            ServerMessage.setComponent(null);
        }
        // Cleared before the full close, so that close() does not prompt a second time.
        setModified(false);
        closeReportCompletely();
        if (wizard != null && wizard.manager != null) {
            wizard.manager.setVisible(false);
            wizard.manager.dispose();
        }
        wizard = null;
        System.runFinalization();
        System.gc();
        System.runFinalization();
        // Only when a server is used is the user removed from it.
        if (ServerMessage.useServer) {
            removeUser(isFromOrganizer(), qbReportDesigner != null);
        }
        this.dispose();

        return true;
    }

    @Override
    public boolean isDesignMode() {
        return isDesignMode;
    }

    @Override
    public Component getComponent() {
        return this;
    }

    public boolean isReportOpenedInPakFormat() {
        return isReportOpenedInPakFormat;
    }

    public void setReportOpenedInPakFormat(boolean b) {
        isReportOpenedInPakFormat = b;
    }

    void saveFromReportDesigner() {
        if (isReportOpenedInPakFormat()) {
            try {
                String tmp = null;
                // An untitled PAK report has nowhere to be saved to, so nothing is done.
                if (title.equals(SaveReport.VERSIONNAME)) {
                    return;
                }
                tmp = title;
                // Drops the last four characters of the title, for example "sales.pak" becomes
                // "sales".
                tmp = tmp.substring(0, tmp.length() - 4);
                // Titles that are not report data go through Save As with only the PAK format
                // enabled. Report data is written back to the database under its item name.
                if (!isReportData(title)) {
                    SaveDialog saveDialog = new SaveDialog(this);
                    saveDialog.setSaveAllData(saveAllData);
                    saveDialog.setHTML(false);
                    saveDialog.setSwing(false);
                    saveDialog.setXML(false);
                    saveDialog.setPAK(true);
                    saveDialog.setPageViewer(false);

                    saveAs(tmp, saveDialog, false, false);
                    return;
                }
                saveToDatabase(getItemName());
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Failed to initialize Save dialog for PAK", ex);
            }
            return;
        }
        save();
    }

    public void saveRootReportFromMemoryTableIntoFileSystem() throws Exception {
        // Does nothing unless the report was opened in PAK format. The top-level entry is read
        // back from the memory table and then written to a file named after it.
        if (subFilesTable != null && isReportOpenedInPakFormat) {
            String filename = subFilesTable.getTopName();
            LoadReport loadReport = new LoadReport();
            loadReport.setSubFilesTable(subFilesTable);

            Report rootReport = loadReport.loadPakReportFromByteArray(filename, subFilesTable.get(filename));

            SaveReport saveReport = new SaveReport(rootReport, subFilesTable);
            saveReport.setSaveNoData(this.saveWithNoData);
            saveReport.saveToFile(subFilesTable.getTopName());
        }
    }

    boolean save() {
        return save(null);
    }

    public boolean save(String fileLocation) {
        return save(fileLocation, false);
    }

    /**
     * true keeps the save in memory; false also writes it out.
     */
    boolean save(boolean saveToMemoryOnly) {
        return save(null, saveToMemoryOnly);
    }

    public boolean save(String fileLocation, boolean saveToMemoryOnly) {
        try {
        
            try {
                deselectGroupOption();
            } catch (Exception ex) {
                LOGGER.log(Level.FINEST, "Failed to deselect group option", ex);
            }

            if (report == null) {
                return false;
            }

            if (fileLocation != null) {
                fileLocation = getPath(fileLocation);
                setTitle(fileLocation);
                title = fileLocation;
            }
            // An unsaved placeholder title, a .QRP title or a disabled save item goes through
            // save-as instead; false means this call wrote nothing.
            if (title.equals(SaveReport.VERSIONNAME) ||
                    title.toUpperCase().endsWith(".QRP") || !isSaveItemEnabled()) {
                saveAs();
                return false;
            } else {
                if(title.toLowerCase().startsWith("http://")||title.toLowerCase().startsWith("https://")) {
                    new JMessageDialog(this, LanguageEncoder.getText("Warning"), "The File cannot save in URL PATH.  Please re-save the chart in file path.", 6);
                    setModified(false);
                    return false;
                }
                // if file is being edited
                if(isFileLockOverrided(title)){
                    new JMessageDialog(this, "Question", "The File was overrided by you, you have to reopen the report", 6);
                    setModified(false);
                    return false;
                }
                // report is not a sub report
                if (!isSubReport()) {
                    // A parameter both shared and mapped in the main report aborts the save with
                    // an exception, which the catch below reports.
                    Parameter conflictParam = new ParamUtil().getShareMapConflict(report);
                    if (conflictParam != null) {
                        setModified(false);
                        throw new IllegalArgumentException((LanguageEncoder.getText("The parameter") + " "
                                + conflictParam.getName() + " "
                                + LanguageEncoder.getText("from") + " "
                                + conflictParam.getReportTitle() + " "
                                + LanguageEncoder.getText("is both shared to other parameters and mapped to a field in the main report. This is not allowed, please remove the sharing or mapping and try again.")));
                    }
                }
                // A style-only file is written from the report's style, and the method returns
                // without writing the report itself.
                if (title.toUpperCase().endsWith(".STL")) {
                    currentCursor = getCursor();
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    SaveReportStyle srs = new SaveReportStyle(report);
                    srs.saveToFile(title);
                    setModified(false);
                    setCursor(currentCursor);
                    return false;
                }
            }
            currentCursor = getCursor();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // There are three cases. A drill-down node other than the root writes its own file and
            // then the tree. A positive currentReportIndex writes that sub-report. Otherwise the
            // main report is written.
            if (!report.currentNode.equals(
                    (DrillDownNode) drillDownTree.getModel().getRoot())) {
                SaveReport saveReport = new SaveReport(report, isDesignMode);
                saveReport.setSaveNoData(saveWithNoData);
                saveReport.setSubFilesTable(subFilesTable);
                saveReport.setSaveAllData(saveAllData);
                if ((report.subReports != null)
                        && (report.subReports.size() > 0)) {
                    saveReport.setSubReports(subReports);
                }

                boolean isPAK = isReportOpenedInPakFormat();
                String currentNodeFileName = report.currentNode.getFileName();
                // In PAK mode a drill-down node still named as an .rpt file is renamed to its PAK
                // name before writing, so the file lands under the PAK name.
                if(isPAK && currentNodeFileName != null && SaveReport.isRPTFile(currentNodeFileName)) {
                    report.currentNode.setFileName(SaveReport.getPakFileName(currentNodeFileName));
                }
                LOGGER.finest("Save drilldown file:"
                        + getPath(report.currentNode.getFileName()));
                saveToFile(saveReport, getPath(report.currentNode.getFileName()), isPAK);
                DrillDownNode rootNode = (DrillDownNode) drillDownTree.getModel().getRoot();
                saveTree(rootNode.getFileName(), rootNode);
            } else if (currentReportIndex > 0) {
                SaveReport saveReport = new SaveReport(report, isDesignMode);
                saveReport.setSaveNoData(saveWithNoData);
                saveReport.setSubFilesTable(subFilesTable);
                saveReport.setSaveAllData(saveAllData);
                saveReport.setDrillDownNode((DrillDownNode) drillDownTree.getModel().getRoot());
                SubReportObject sro
                        = subReports.elementAt(currentReportIndex - 1);
                
                if(isReportOpenedInPakFormat()) {
                    String fName = getPath(SaveReport.getPakFileName(sro.getFileName()));
                    saveToFile(saveReport, getPath(fName), true);
                    // After the sub-report is written to the in-memory table, its bytes are copied
                    // back into the SubReportObject under the same key.
                    if(subFilesTable != null && subFilesTable.containsKey(fName)) {
                        byte[] ba = subFilesTable.get(fName);
                        sro.setByteArray(ba);
                    }
                } else {
                 saveToFile(saveReport, getPath(sro.getFileName()));
                }
            } else {
                LOGGER.finest("Save main root report ( " + report.getFileName() + " )");
                SaveReport saveReport = new SaveReport(report, isDesignMode);
                saveReport.setSaveNoData(saveWithNoData);
                // The top name is set only once, from the first main-report save.
                if (subFilesTable.getTopName() == null) {
                    subFilesTable.setTopName(getFileName());
                }
                saveReport.setSubFilesTable(subFilesTable);
                saveReport.setSaveAllData(saveAllData);
                saveReport.setSubReports(subReports);
                DrillDownNode rootNode
                        = (DrillDownNode) drillDownTree.getModel().getRoot();

                // A root node with an empty file name takes the current title.
                if (rootNode.getFileName().equals("")) {
                    rootNode.setFileName(title);
                }
                
                saveReport.setDrillDownNode(rootNode);
                saveReport.setSubFilesTable(subFilesTable);

                saveToFile(saveReport, title, saveToMemoryOnly);
                if (!saveToMemoryOnly) {
                    insertFileToReportOrganizer(null, false);
                }

                cleanupTempFilesForURLReport();
            }
            // A report opened as PAK stays marked modified after this save, while every other
            // format is cleared; the failure path below always marks it modified.
            setModified(isReportOpenedInPakFormat());
            setCursor(currentCursor);
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot save report", ex);
            setModified(true);
            setCursor(currentCursor);
            errorMessage(ex.toString());
            return false;
        }
    }
    
    private void saveToDatabase(String dbLabel) {
        try {

            try {
                deselectGroupOption();
            } catch (Exception ex) {
                LOGGER.log(Level.FINEST, "Failed to deselect group option", ex);
            }

            if (report == null) {
                return;
            }

            // A new data name is generated when the title is not report data, ends with QRP, or
            // belongs to a different database label.
            if (title == null || !isReportData(title) || title.toUpperCase().endsWith("QRP") ||
                    dbLabel != null && getItemName() != null && !dbLabel.equals(getItemName())) {
                //(if title is not database, or input stream, or different database
                //label, then create new title and save as)
                title = createReportDataName();
                setTitle(title);
            }

            currentCursor = getCursor();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            if (!report.currentNode.equals(
                    (DrillDownNode) drillDownTree.getModel().getRoot())) {
                SaveReport saveReport = new SaveReport(report, isDesignMode);
                saveReport.setSaveNoData(saveWithNoData);
                // Saves to the database are always generated as PAK, whatever the current format.
                saveReport.generatePAKFile(true);
                saveReport.setSaveAllData(saveAllData);
                if ((report.subReports != null)
                        && (report.subReports.size() > 0)) {
                    saveReport.setSubReports(subReports);
                }

                LOGGER.finest("Save drilldown file: "
                        + getPath(report.currentNode.getFileName()));
                saveToDatabase(saveReport, getPath(report.currentNode.getFileName()));
                saveTree(((DrillDownNode) drillDownTree.getModel().getRoot())
                        .getFileName(), (DrillDownNode) drillDownTree
                        .getModel().getRoot());
            } else if (currentReportIndex > 0) {
                SaveReport saveReport = new SaveReport(report, isDesignMode);
                saveReport.setSaveNoData(saveWithNoData);
                saveReport.generatePAKFile(true);
                saveReport.setSaveAllData(saveAllData);
                saveReport.setDrillDownNode((DrillDownNode) drillDownTree.getModel().getRoot());
                SubReportObject sro
                        = subReports.elementAt(currentReportIndex - 1);
                saveToDatabase(saveReport, getPath(sro.getFileName()));
            } else {
                LOGGER.finest("Save main root report: " + report);
                SaveReport saveReport = new SaveReport(report, isDesignMode);
                saveReport.setSaveNoData(saveWithNoData);
                saveReport.generatePAKFile(true);
                saveReport.setSaveAllData(saveAllData);
                saveReport.setSubReports(subReports);
                // After a database save the main report is handled as an in-memory PAK whose top
                // entry is the title path.
                subFilesTable.setFileInMemEnabled(true);
                setReportOpenedInPakFormat(true);
                subFilesTable.setTopName(getPath(title));

                saveReport.setDrillDownNode((DrillDownNode) drillDownTree.getModel().getRoot());

                saveToDatabase(saveReport, title);
                if(dbLabel != null) {
                    setItemName(dbLabel);
                }
                insertFileToReportOrganizer(dbLabel, false);
                cleanupTempFilesForURLReport();
            }
            // Both the window's modified flag and the table's own modify tracking are cleared only
            // after a successful write.
            setModified(false);
            subFilesTable.resetModify();
            setCursor(currentCursor);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Saving to database failed", ex);
            setModified(true);
            setCursor(currentCursor);
            errorMessage(ex.toString());
        }
    }

    void saveAs() {
        // The bypass hook can supply the file name and dialog options. The placeholder title is
        // passed to it as null.
        if(byPassSaveAs != null) {
            String tmp = null;
            if(!title.equals(SaveReport.VERSIONNAME)) {
                tmp = title;
            }
            Properties prop = byPassSaveAs.getSaveAsProperties(tmp);
            tmp = byPassSaveAs.getFileName(tmp);
            if(tmp != null) {//client want to control the file Name
                // A trailing four-character extension is removed, so "a/b.rpt" becomes "a/b".
                if (tmp.toUpperCase().endsWith(".RPT")) {
                    tmp = tmp.substring(0, tmp.length() - 4);
                }
                else if (tmp.toUpperCase().endsWith(".XML")) {
                    tmp = tmp.substring(0, tmp.length() - 4);
                }
                else if (tmp.toUpperCase().endsWith(".PAK")) {
                    tmp = tmp.substring(0, tmp.length() - 4);
                }
                SaveDialog saveDialog = new SaveDialog(this);
                // Type 16 is the style-file type, the same value used for .stl in the dialog and
                // checked by getExportType().
                if(getBoolean(prop.getProperty("CREATE_STL"),false))
                    saveDialog.setType(16);
                saveDialog.setSaveAllData(getBoolean(prop.getProperty("SAVE_ALL_DATA"),false));
                saveDialog.setHTML(getBoolean(prop.getProperty("CREATE_HTML"),false));
                saveDialog.setSwing(getBoolean(prop.getProperty("USE_SWINGVIEWER"),false));
                saveDialog.setXML(getBoolean(prop.getProperty("CREATE_XML"),false));
                saveDialog.setPAK(getBoolean(prop.getProperty("CREATE_PACK"),false));
                saveDialog.setPageViewer(getBoolean(prop.getProperty("USE_PAGEVIEWER"),false));
                saveAs(tmp,saveDialog);
                return;
            }
        }
        saveAs(null, null);
    }
    
    /**
     * Only "true", in any case, yields true; null yields the default, and any other text yields
     * false.
     */
    private boolean getBoolean(String s, boolean b) {
        if(s==null) return b;
        return s.equalsIgnoreCase("true");
    }

    private void saveAs(String newName, SaveDialog sDialog) {
        saveAs(newName, sDialog, false);
    }
    
    void saveAs(String newName, SaveDialog sDialog, boolean pluginDrillDown) {
        saveAs(newName, sDialog, pluginDrillDown, false);
    }

    /**
     * With processingPAKReport true, the PAK flag and the table's top name are left as they are;
     * see the two !processingPAKReport blocks.
     */
    private void saveAs(String newName, SaveDialog sDialog, boolean pluginDrillDown, boolean processingPAKReport) {

        String oldtitle = title;
        try {
            String newtitle = newName;
            SaveDialog saveDialog = sDialog;
            boolean useXML = false;

         // if report is not a sub report
         if (!isSubReport()) {
             // Unlike save(), a conflict here shows a warning and returns instead of throwing.
             Parameter conflictParam = new ParamUtil().getShareMapConflict(report);
             if (conflictParam != null) {
                 new JMessageDialog(
                     this,
                     LanguageEncoder.getText("Warning"),
                     LanguageEncoder.getText("The parameter") + " "
                         + conflictParam.getName() + " "
                         + LanguageEncoder.getText("from") + " "
                         + conflictParam.getReportTitle() + " "
                         + LanguageEncoder.getText("is both shared to other parameters and mapped to a field in the main report.This is not allowed, please remove the sharing or mapping and try again."),
                     6);
                 setModified(false);
                 return;
             }
         }
         
            if (newtitle == null) {
                try {
                    deselectGroupOption();
                } catch (Exception ex) {
                    LOGGER.log(Level.FINEST, "Failed to deselect group option", ex);
                }

                if (report == null) {
                    return;
                }
                String directory = "";
                String filename = "";
                if(reportFileName == null)
                    directory = getTemplatesDirectory();
                else {
                    // The last separator of either kind splits the path. For example,
                    // "C:\reports\sales.rpt" gives directory "C:/reports/" and file name "sales".
                    int index = Math.max(reportFileName.lastIndexOf('\\'), reportFileName.lastIndexOf('/'));
                    filename = reportFileName.substring(index + 1);
                    int indexOfDot = filename.lastIndexOf('.');
                    if (indexOfDot != -1) {
                        filename = filename.substring(0, indexOfDot);
                    }
                    if (index != -1) {
                        directory = reportFileName.substring(0, index);
                    }
                } 
                directory = directory.replace('\\', '/');
                if(!directory.endsWith("/"))
                    directory += "/";
                
                String ext = ""; // record the current extension
                // The type stays 10 for PAK and unknown titles; RPT is 1, XML 8, STL 16.
                int rtype = 10; // record the save file type
                
                if (SaveReport.isRPTFile(title)) {
                    ext=".rpt";
                    rtype = 1;
                }
                else if (SaveReport.isPAKFile(title)) {
                    ext=".pak";
                }
                else if (SaveReport.isXMLFile(title)) {
                    ext=".xml";
                    rtype = 8;
                }
                else if(title.endsWith(".stl")){
                    ext=".stl";
                    rtype = 16;
                }
                boolean temp_saveAllData = saveAllData;
                // Report type 2 preselects save-all-data in the dialog without changing the field.
                if(report.getReportType() == 2) {
                    temp_saveAllData = true;
                }
                saveDialog = new SaveDialog(this, LanguageEncoder.getText("Save As"), directory+filename+ext,rtype,
                new String[] { "RPT", "XML", "PAK", "STL" }, directory, temp_saveAllData);
                saveDialog.setVisible(true);
                // A cancelled dialog returns no file. Choosing a database hands the whole save to
                // saveToDatabase.
                if (saveDialog.getSelectedFile() == null) {
                    return;
                } else if (saveDialog.isSaveToDatabase()) {
                    saveToDatabase(saveDialog.getDBLabel());
                    return;
                }
                
                setTemplatesDirectory(saveDialog.getCurrentDirectory());
                reportFileName = getPath(saveDialog.getSelectedFile());
                newtitle = getPath(saveDialog.getSelectedFile());
                // newTitleWithExt keeps the extension for the drill-down node, while newtitle is
                // stripped for the report's own file name.
                String newTitleWithExt = newtitle;
                useXML = false;
                if (newtitle.toLowerCase().startsWith("http://")
                    || newtitle.toLowerCase().startsWith("https://")) {
                    new JMessageDialog(
                        this,
                        LanguageEncoder.getText("Warning"),
                        "The file cannot save in URL PATH.  Please re-save the chart in file path.",
                        6);
                    return;
                } else if (newtitle.toUpperCase().endsWith(".RPT")
                    || newtitle.toUpperCase().endsWith(".PAK")) {
                    newtitle= newtitle.substring(0, newtitle.length() - 4);
                } else if (newtitle.toUpperCase().endsWith(".XML")) {
                    newtitle = newtitle.substring(0, newtitle.length() - 4);
                    useXML = true;
                }

                report.setFileName(newtitle);
                report.currentNode.setFileName(newTitleWithExt);

                // The report's own table is adopted. Its top entry is moved to the new name, so
                // "old.pak" content is stored under "new.pak" before the top name changes.
                if (saveDialog.isPAK()) {
                    if (report.getSubFilesTable() != null) {
                        subFilesTable = report.getSubFilesTable();
                    }
                    subFilesTable.setFileInMemEnabled(true);
                    if (!newTitleWithExt.toLowerCase().endsWith(".pak")) {
                        newTitleWithExt += ".pak";
                    }
                    String topName = subFilesTable.getTopName();
                    if (topName != null
                        && subFilesTable.containsKey(topName)
                        && !topName.equals(newTitleWithExt)) {
                        subFilesTable.put(
                            newTitleWithExt,
                            subFilesTable.remove(topName));
                    }
                    subFilesTable.setTopName(newTitleWithExt);
                    setReportOpenedInPakFormat(true);
                }
            }

            currentCursor = getCursor();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // A style export writes only the .stl file and switches the title to it. The modified
            // flag is left untouched.
            if (saveDialog.getExportType() == 16) {
                if(!newtitle.toUpperCase().endsWith(".STL"))
                    newtitle+=".stl";
                SaveReportStyle srs = new SaveReportStyle(report);
                srs.saveToFile(newtitle);
                title = newtitle;
                setTitle(title);
                setCursor(currentCursor);
                insertLastOpenedFile(title);
                return;
            }
            boolean changed = false;

            // changed must be computed before saveAllData is overwritten. It drives the data
            // reload and the resave of sub-reports and drill-downs further down.
            changed = saveAllData != saveDialog.isSaveAllData();
            saveAllData = saveDialog.isSaveAllData();

            Report newReport = report;
            try {
                 // Full data is reloaded only when save-all-data was just switched on and rows are
                 // limited or live data is off. If the reload fails, the current report is saved
                 // as is.
                 if (changed && saveAllData && (!useLiveData || displayRow != -1)) {
                    displayRow = -1;
                    //display all Data
                    newReport = reloadData(false);
                    displayRowState = 0;
                    firstTimePreview = true;
                 }
            } catch (Exception ex) {
                LOGGER.log(Level.FINEST, "Failed to reload data", ex);
            }
            SaveReport saveReport = new SaveReport(newReport, isDesignMode);
            saveReport.setSaveNoData(saveWithNoData);
            saveReport.generateHtmlFile(saveDialog.isHTML(), saveDialog
                    .useSwing(), saveDialog.usePageViewer());
            saveReport.generateXMLFile(saveDialog.isXML()? true : useXML);
            saveReport.generatePAKFile(saveDialog.isPAK());
            saveReport.setSaveAllData(saveAllData);
            // An empty or null table is replaced by the report's own table before PAK settings are
            // applied.
            if ((subFilesTable == null || subFilesTable.size() == 0)
                    && report.getSubFilesTable() != null) {
                subFilesTable = report.getSubFilesTable();
            }
            if (!processingPAKReport) {
                setReportOpenedInPakFormat(saveDialog.isPAK());
                subFilesTable.setFileInMemEnabled(saveDialog.isPAK());
            }
            // Drill-down nodes and sub-reports are written by saveChangesInTheReport.
            // openSubReport is set only for a sub-report.
            if (!newReport.currentNode.equals(
                    (DrillDownNode) drillDownTree.getModel().getRoot())
                    || currentReportIndex != 0) {

                if (currentReportIndex > 0) {
                    openSubReport = true;
                    saveChangesInTheReport();
                    return;
                }
               saveChangesInTheReport();
                return;
            }
            // For PAK saves, unless a plug-in drill-down is being saved, the node keeps the name
            // set above.
            if (!saveDialog.isPAK() || pluginDrillDown) {
                if (saveDialog.isXML() || useXML) {
                    newReport.currentNode.setFileName(newtitle + ".xml");
                } else {
                    if(saveDialog.isPAK()) {
                        newReport.currentNode.setFileName(newtitle + ".pak");
                    } else {
                        newReport.currentNode.setFileName(newtitle + ".rpt");
                    }
                }
            }

            // A report still under the placeholder title has no drill-down files yet, so copying
            // is skipped unless a plug-in drill-down is being saved.
            if (oldtitle.equals(SaveReport.VERSIONNAME) && !pluginDrillDown) {
                //Don't need to save drilldowns
            } else {
                LOGGER.finest("Save drilldowns");
                // Child nodes are copied and resaved before the tree is rebuilt from the current
                // node. Sub-reports are then copied next to the new top file.
                copyChildNodes(newReport.currentNode);
                resaveChildNodes(newReport.currentNode);
                setDrillDownTree(new JTree (newReport.currentNode));
                if (useXML) {
                    copySubReports(newtitle + ".xml");
                } else {
                    copySubReports(newtitle + (saveDialog.isPAK() ? ".pak" : ""));
                }
            }

            saveReport.setDrillDownNode(newReport.currentNode);
            saveReport.setSubReports(subReports);

            // The name as typed is kept for the top-file name and the write. title takes the full
            // name returned by SaveReport.
            String newTitleBackup = newtitle;
            newtitle = saveReport.getFullFilename(newtitle);
            setModified(false);
            title = newtitle;
            //set cached report title
            setItemName(title);
            setTitle(title);

            String topFile;

            // A known four-character extension is stripped, then the one matching the dialog
            // choice is appended. For example, "sales.xml" saved as PAK gives "sales.pak", and
            // "sales" saved as RPT gives "sales.rpt".
            if (SaveReport.isPAKFile(newTitleBackup)
                            || SaveReport.isXMLFile(newTitleBackup)
                            || SaveReport.isQRPFile(newTitleBackup)
                            || SaveReport.isRPTFile(newTitleBackup)) {
                topFile = newTitleBackup.substring(0, newTitleBackup.length() - 4);
                if(saveDialog.isPAK()) {
                    topFile += ".pak";
                }
                else if(saveDialog.isXML()) {
                    topFile += ".xml";
                }
                else {
                    topFile += ".rpt";
                }
            }
            else {
                if(saveDialog.isPAK()) {
                    topFile = newTitleBackup + ".pak";
                }
                else if(saveDialog.isXML()) {
                    topFile = newTitleBackup + ".xml";
                }
                else {
                    topFile = newTitleBackup + ".rpt";
                }
            }

            if(!processingPAKReport) {
                setReportOpenedInPakFormat(getPath(topFile).toLowerCase().endsWith(".pak"));
                subFilesTable.setTopName(getPath(topFile));
            }

            saveReport.setSubFilesTable(subFilesTable);

            // When XML is written, charts held in the memory table are written out to the file
            // system first.
            if(saveReport.isCreateXML()) {
                saveReport.saveAllChartsFromTheMemoryTableToFileSystem();
            }

            saveToFile(saveReport, newTitleBackup);

            // When save-all-data changed, each sub-report and drill-down is rewritten with the new
            // setting. Index i is used both for getSubReportArray() and for subReports, so the two
            // must line up.
            if (changed) {
                for (int i = 0; (subReports != null) && (i < subReports.size()); i++) {
                    Report [] sub = newReport.getSubReportArray();
                    if (sub[i] != null) {
                        SaveReport sr = new SaveReport(sub[i], isDesignMode);
                        sr.setSaveNoData(saveWithNoData);
                        sr.setSaveAllData(saveAllData);
                        SubReportObject sro = subReports.elementAt(i);
                        saveToFile(sr, getPath(sro.getFileName()));
                    }
                }

                saveDrillDownReportWithData(newReport.currentNode, saveAllData);
            }
            if (SaveReport.isPAKFile(newtitle)) {
                insertFileToReportOrganizer(newtitle);
            } else {
                insertFileToReportOrganizer(saveDialog.getDBLabel(), saveDialog.isXML()? true : useXML);
            }

            cleanupTempFilesForURLReport();
            
            // The lock is released only when the name actually changed, ignoring case, and the old
            // title was a real file. A failure here is only logged.
            try {
                // if the file name was changed release lock for the old file
                if(!oldtitle.equalsIgnoreCase(title) && !(oldtitle.equals(SaveReport.VERSIONNAME))){
                    IOUtil.releaseFileLock(oldtitle);
                }
            } catch (Exception exc) {
                LOGGER.log(Level.FINEST, "File lock can't be released", exc);
            }
            setCursor(currentCursor);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Action failed: save as", ex);

            setModified(true);
            setCursor(currentCursor);
            title = oldtitle;
            setTitle(title);
            errorMessage(ex.toString());

        }

        // This runs after both success and failure, but not after the early returns above.
        insertLastOpenedFile(title);

    }

    private void saveChangesInTheReport() throws Exception {
        // save() may only write to memory, so the in-memory files must then be flushed into the
        // pak file. Only after both succeed is the modified flag cleared.
        save();
        // since the above save might only save the report data to memory,
        // we have to call the following function to save the rpt files from
        // memory into the pak file.
        saveRootReportFromMemoryTableIntoFileSystem();
        setModified(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    @Override
    public void createNewDrillDownTree(Report newReport) {
        setDrillDownTree(new JTree(newReport.currentNode));
    }

    /**
     * Walks the drill-down tree depth-first, reloading and re-saving each child before its own
     * children. The catch is outside the loop, so one failing child stops every node after it, and
     * this is logged only at FINE.
     */
    private void saveDrillDownReportWithData(DrillDownNode node, boolean saveAllData) {
        try {
            for (int i = 0; i < node.getChildCount(); i++) {
                DrillDownNode child = node.getChildAt(i);
                LoadReport lr = new LoadReport(true);
                lr.setSubFilesTable(subFilesTable);
                lr.setRelativeDomainPath(relativeDomainPath);
                Report ddReport = lr.loadReportFromFile(child.getFileName());
                SaveReport sr = new SaveReport(ddReport, isDesignMode);
                sr.setSaveNoData(saveWithNoData);
                sr.setSubFilesTable(subFilesTable);
                sr.setSubReports(lr.getSubReports());
                sr.setSaveAllData(saveAllData);
                saveToFile(sr, getPath(child.getFileName()));
                saveDrillDownReportWithData(child, saveAllData);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Failed to save drilldown report with data", ex);
        }
    }

    @Override
    public void saveToFile(SaveReport saveReport, String fileName) throws Exception {
        saveToFile(saveReport, fileName, false);
    }

    public void saveToFile(SaveReport saveReport, String fileName, boolean saveToMemoryOnly) throws Exception {
        // The name is expanded to the full file name first, so both branches below use it.
        fileName = saveReport.getFullFilename(fileName);
        LOGGER.finest("Save to file, filename= " + fileName + ", save to memory only = " + saveToMemoryOnly);
        saveReport.setSubFilesTable(subFilesTable);
        // With saveAllData set, a single-row view would save only that row. Data is re-retrieved
        // for all rows before writing.
        if (saveAllData && displayRow != -1) {
            displayRow = -1;
            do_retrieve(isDesignMode);
            displayRowState = 2;
        }
        ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
        DataOutputStream out = new DataOutputStream(fstream);

        // Without reportIO the buffer stays empty and is only closed. The report goes to memory
        // always and to disk unless saveToMemoryOnly.
        if (reportIO == null) {
            if (!saveToMemoryOnly) {
                saveReport.saveToFile(getPath(fileName));
            }
            saveReport.saveFileToMemory(getPath(fileName));
            out.close();
            fstream.close();
            return;
        }

        // reportIO receives the name returned by saveReport, which may differ from fileName.
        String name = saveReport.saveToFile(fileName, out);
        out.close();
        fstream.close();
        reportIO.saveFile(fstream.toByteArray(), name);
    }

    /**
     * A null table is ignored. Entries from tbl overwrite equal keys, and the top name is replaced
     * only when tbl has one.
     */
    public void mergeSubFilesTable(FileInMemTable tbl) {
        if (tbl == null) {
            return;
        }
        Enumeration<String> e = tbl.keys();
        while (e.hasMoreElements()) {
            String key = e.nextElement();
            byte[] value = tbl.get(key);
            subFilesTable.put(key, value);
        }
        if (tbl.getTopName() != null) {
            subFilesTable.setTopName(tbl.getTopName());
        }
    }

    public boolean fileExists(String filename) throws Exception {
        return Report.fileExists(subFilesTable, filename);
    }

    private void saveToDatabase(SaveReport saveReport, String fileName) throws Exception {
        saveReport.setSubFilesTable(subFilesTable);
        if (saveAllData && displayRow != -1) {
            displayRow = -1;
            do_retrieve(isDesignMode);
            displayRowState = 2;
        }
        /************************************
         * Subfile table should be regenerated
         */
        subFilesTable.resetModify();
        saveReport.setSubFilesTable(subFilesTable);
        //Fill subfiletable with modified rpt's in pak format.
        saveReport.generatePAKFile(true);
        ByteArrayOutputStream fstream = saveReport.saveToOutput(fileName, false);
        LOGGER.finest("Save to database, size = " + fstream.toByteArray().length);
        saveToDatabase(fstream.toByteArray(), fileName);
    }

    // this is no-op unless it is overridden by a subclass
    public void saveToDatabase(byte[] data, String fileName) {
    }

    // this always returns false unless it is overridden by a subclass
    public boolean isReportData(String filename) {
        return false;
    }

    // this always returns null unless it is overridden by a subclass
    public String createReportDataName() {
        return null;
    }

    /**
     * Without reportIO the tree goes through subFilesTable. The last flag is true when the report
     * was not opened in pak format.
     */
    void saveTree(String url, DrillDownNode node) throws Exception {

        if (reportIO == null) {
            SaveReport.saveTree(url, node, subFilesTable, !isReportOpenedInPakFormat());
            return;
        }

        ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
        DataOutputStream out = new DataOutputStream(fstream);
        SaveReport.saveTree(url, node, out, subFilesTable);
        out.close();
        fstream.close();
        reportIO.saveFile(fstream.toByteArray(), url);
    }

    void writeFile(String filename, byte[] content) throws Exception {
        // Only rpt, xml or pak names are written. A null name is rejected with
        // IllegalArgumentException.
        if (filename == null || (!SaveReport.isRPTFile(filename) && !SaveReport.isXMLFile(filename) && !SaveReport.isPAKFile(filename))) {
            throw new IllegalArgumentException("Security Exception: Only report files are allowed for writing.");
        }

        WriteDataFile wdfile = new WriteDataFile();
        wdfile.output(subFilesTable, content, filename);
    }

    //This method is called when export option is selected.
    //It exports the current report to the file chosen in the save dialog.
    void export() {
        export(-1);
    }

    /**
     * type -1 comes from export(). The local report below shadows the field. The finally block
     * works on the field.
     */
    void export( int type) {

        deselectGroupOption();
        DrillDownNode backupNode = null;
        DrillDownNode nodeToCopy = null;

        try {
            if (report == null) {
                return;
            } else {
                Report report = this.report;
                // In design mode the user must supply parameter values; cancelling ends the
                // export. Data is reloaded for all rows in both branches.
                if (isDesignMode == true) {
                    if (promptParamValue() == false) {
                        return ;
                    }
                    displayRow = -1;
                    report = reloadData(false);
                } else if (displayRow != -1) {
                    displayRow = -1;
                    report = reloadData(false);
                }

                String directory = getTemplatesDirectory();
                directory = directory.replace('\\', '/');
                SaveDialog saveDialog = new SaveDialog(this, LanguageEncoder.getText("Export File"), getDefaultName(type), type, Report.getExtension(type), directory);
                saveDialog.setVisible(true);

                if (saveDialog.getSelectedFile() == null) {
                    return;
                }

                setTemplatesDirectory(saveDialog.getCurrentDirectory());
                currentCursor = getCursor();

                report.setExportToMultiPages(saveDialog.isExportToMultiPages());
                report.setExportToSingleWPagination(saveDialog.isExportToSingleWPagination());
                report.setExpandAndCollapseEnabled(saveDialog.isExpandAndCollapseEnabled());
                report.setDefaultToExpandAll(saveDialog.isDefaultToExpandAll());
                report.setExpandGroupLevelTo(saveDialog.getExpandGroupLevelTo());
                report.setAnimationOnForExpandAndCollapse(saveDialog.isAnimationOn());
                report.setExportDelimiter(saveDialog.getExportDelimiter());
                report.setExportNewlineDelimiter(saveDialog.getExportNewlineDelim());
                report.setApplyExcelFormat(saveDialog.isApplyExcelFormat());
                report.setExternalStyleSheetName(saveDialog.getExternalStyleSheetName());
                report.setUsingAllColorsForRTF(saveDialog.isUsingAllColorsForRTF());

                // These are static, so the chosen Excel options stay in effect for every Report
                // after this export.
                Report.Excel_fitCell = saveDialog.isExcelFitCell();
                Report.Excel_NonNumericFitCell = saveDialog.isExcelNonNumericFitCell();
                Report.Excel_streaming = saveDialog.isExcelStreaming();
                Report.Excel_window_size = saveDialog.getExcelWindowSize();

                report.useBackupData = false;

                boolean encodePDF = saveDialog.isEncodePDF();
                String userPass = null;
                String ownerPass = null;
                if (encodePDF) {
                    userPass = saveDialog.getPDFUserPass();
                    ownerPass = saveDialog.getPDFOwnerPass();
                }

                // Drill-down/Sub-report exports to these types need the dynamic export server settings
                if (((report.currentNode.getChildCount() > 0) || report.hasSubReportDrillDown())
                        && (saveDialog.getExportType() == 4
                        || saveDialog.getExportType() == 2
                        || saveDialog.getExportType() == 6) ) {
                    // Cancelling the server dialog aborts the export before the cursor is changed.
                    if (setDynamicExport(report) == false) {
                        return;
                    }
                }

                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // Detach the current node before exporting, keeping a backup
                // so that it can be restored afterwards.
                if (isSubReport() || isDrillDownReport()) {
                    nodeToCopy = isSubReport() ? report.parentNode : report.currentNode;
                    // The clone keeps the original parent, so the link can be restored after
                    // export. A sub-report exports its current node with parentNode cleared. A
                    // drill-down node is cut from its parent.
                    backupNode = (DrillDownNode) nodeToCopy.clone();
                    if (nodeToCopy.getParent() != null) {
                        backupNode.setParent((MutableTreeNode) nodeToCopy.getParent());
                    }
                    if (isSubReport()) {
                        report.parentNode = null;
                        nodeToCopy = report.currentNode;
                    } else if (isDrillDownReport()) {
                        nodeToCopy.setParent(null);
                    }
                }

                report.export(saveDialog.getExportType(), getPath(saveDialog.getSelectedFile()),
                        nodeToCopy, userPass, ownerPass, 3900);

                // restore the parent of the detached node
                if (nodeToCopy != null && backupNode != null && backupNode.getParent() != null) {
                    nodeToCopy.setParent((MutableTreeNode) backupNode.getParent());
                }

                // For export type 14 with the HTML option, an applet page is written next to the
                // exported file.
                if (saveDialog.getExportType() == 14 && saveDialog.isHTML()) {
                    PageReport.createAppletPage(getPath(saveDialog.getSelectedFile()), saveDialog.useSwing());
                }

                setCursor(currentCursor);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Export failed", ex);
            // On failure the cursor is restored and the exception text is shown to the user.
            setCursor(currentCursor);
            errorMessage(ex.toString());
        } finally {
            // Runs even on early return or failure. For a sub-report, parentNode is set to the
            // clone rather than the original node.
            if (isSubReport()) {
                report.parentNode = backupNode;
            } else if (report.isDrillDownReport() && nodeToCopy != null) {
                report.currentNode = nodeToCopy;
            }
        }
    }

    /**
     * Returns false when the dialog was closed without changes, leaving the report untouched. The
     * report's current dynamic-export flag is kept; only server, port and servlet directory
     * change.
     */
    protected boolean setDynamicExport(Report report) {
        ServerPortDialog sDialog = new ServerPortDialog(this);
        sDialog.setVisible(true);
        if (sDialog.isModified()) {
            report.setDynamicExport(report.isDynamicExport(), sDialog.getServerName(), sDialog.getPortNumber());
            report.setServletDirectory(sDialog.getServletDirectory());
        } else {
            return false;
        }
        return true;
    }

    //Called for the Drill Down Operation.
    public void addDrillDown() {
        // If the navigation IO reports the parent as already saved, the modified flag is cleared
        // so no save prompt appears.
        if (isModified() && reportIO != null && reportIO instanceof IReportNavigationIO) {
            String tmp = ((IReportNavigationIO) reportIO).isParentReportSaved();
            if (tmp != null) {
                setTitle(tmp);
                setModified(false);
            }
        }
        if (isModified()) {
            JMessageDialog msgDialog = new JMessageDialog(this, "Question", saveRptBeforeDrill, 2);
            int response = msgDialog.getResponse();
            // Response 5 from the question dialog cancels the drill-down.
            if (response == 5) {
                return;
            }
        }

        if (isModified() && reportIO != null && reportIO instanceof IReportNavigationIO) {
            String tmp = ((IReportNavigationIO) reportIO).saveParentReport();
            if (tmp != null) {
                setTitle(tmp);
            }
        }
        boolean old_state = isModified();
        // Forces the flag on so the save always runs. If the report is still modified afterwards
        // and not pak-based, the save did not complete; the old state is restored and the
        // operation stops.
        setModified(true);
        if (drillDownReportIO != null) {
            drillDownReportIO.saveReportForDrillDownOp();
        } else {
            save(isReportOpenedInPakFormat());
        }
        if (isModified() && !isReportOpenedInPakFormat()) {
            setModified(old_state);
            return;
        }
        boolean crosstab_drilldown = false;
        // Report type 2 first asks whether the drill-down is a crosstab drill-down.
        if (report.getReportType() == 2) {
            CrossTabDrillDownDialog dialog = new CrossTabDrillDownDialog(this);
            dialog.setVisible(true);
            crosstab_drilldown = dialog.getCrossTabDrillDown();
        }

        wizard = new ReportWizard(this, null, null, false, false);
        wizard.init();
        wizard.setDBProvider(dbProvider);
        wizard.setDrillDownOp(true);
        wizard.setCrossTabDrillDown(crosstab_drilldown);
        wizard.setVisible(true);
    }

    public void addTableOfContents() {
        // Only one table-of-contents object is allowed per report.
        if (report.getTableOfContentsObject() == null) {
            setInsertTOC(true);
            reset_displayRow();
        } else {
            new JMessageDialog(this, LanguageEncoder.getText("Warning"), LanguageEncoder.getText("Can only have one table of Content Object per report"));
        }
    }

    public void setEltTableOfContents(JPanel panel, boolean insert) {
        TableOfContents toc = (TableOfContents) selectedObject;
        repaintPanel(panel);
        if (insert) {
            TOCWizardStep1 step1 = new TOCWizardStep1(this, toc);
            step1.setVisible(true);
            // An unmodified TOC after the wizard means it was cancelled, so the element just
            // placed is removed again.
            if (!toc.isModified()) {
                deleteElt(toc, (ReportElementPanel) panel, true);
            }
            setInsertTOC(false);
        } else {
            // Grouped TOCs on report type 0, or with zero levels, reopen the first wizard step.
            // Other TOCs go to step two.
            if(toc.isUseGroups() && (report.getReportType() == 0 || toc.getLevels() == 0) ) {
                TOCWizardStep1 step1 = new TOCWizardStep1(this, toc);
                step1.setVisible(true);
            } else {
                TOCWizardStep2 step2 = new TOCWizardStep2(this, toc);
                step2.setVisible(true);
            }
            if (toc.isModified()) {
                setUpdateReport();
            }
        }
    }

    //This Method is called when the Insert New Sub Report Button is pressed.
    public void addSubReport() {
        if (isModified() && reportIO != null && reportIO instanceof IReportNavigationIO) {
            String tmp = ((IReportNavigationIO) reportIO).isParentReportSaved();
            if (tmp != null) {
                setTitle(tmp);
                setModified(false);
            }
        }
        // Unlike a drill-down, the prompt also appears when the report has no file name or was not
        // opened in pak format.
        if (isModified() && (getFileName() == null || getFileName().equals("") || !isReportOpenedInPakFormat)) {
            JMessageDialog msgDialog = new JMessageDialog(this, "Question", saveRptBeforeSub, 2);
            int response = msgDialog.getResponse();
            if (response == 5) {
                return;
            }
        }
        if (isModified() && reportIO != null && reportIO instanceof IReportNavigationIO) {
            String tmp = ((IReportNavigationIO) reportIO).saveParentReport();
            if (tmp != null) {
                setTitle(tmp);
            }
        }
        boolean old_state = isModified();
        setModified(true);
        if (drillDownReportIO != null) {
            drillDownReportIO.saveReportForSubReportOp();
        } else {
            save(isReportOpenedInPakFormat());
        }
        if (isModified() && !isReportOpenedInPakFormat()) {
            setModified(old_state);
            return;
        }
        setInsertSubReport(true);
    }

    public void addSubReport(String subReportName) {
        if ((subReports != null) && subReportName != null && !subReportName.equals("")) {
            SubReportObject existing = null;
            for (int i = 0; i < subReports.size(); i++) {
                try {
                    // Sub-report i is matched to tab i+1, so tab order must follow subReports with
                    // one leading tab. A failed lookup is logged and the search goes on.
                    if (reportDesignerPane.getTitleAt(i + 1).equals(subReportName)) {
                        existing = subReports.elementAt(i);
                        existing.setResizeToFitContent(true);
                        existing.setResizeWidth(true);
                        break;
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.FINEST, "Searching for sub-report with matching name failed", ex);
                }
            }
            // An unknown name does nothing.
            if (existing == null) {
                return;
            }

            if (designPanel.rulerPanel.clipBoard.size() != 0) {
                designPanel.rulerPanel.resetClipBoard();
            }

            // A copy placed at the origin is staged as a cut in an emptied clipboard. The
            // pastingSubReport flag makes the next paste insert this sub-report.
            ReportCell cell = new SubReportObject();
            ((SubReportObject) cell).copy(existing);
            cell.setX(0.0);
            cell.setY(0.0);
            designPanel.rulerPanel.isCutOp = true;
            designPanel.rulerPanel.clipBoard.addElement(cell);

            // now we have put a cell of sub-report in the clipboard,
            // we need to manual paste it.
            designPanel.rulerPanel.pastingSubReport = true;

            // Enable the edit menu option Paste
            if (designPanel.rulerPanel.clipBoard.size() != 0) {
                designPanel.rulerPanel.enablePaste();
            }

            setIsPasteOp(true);
        }
    }

	
	/**
	 * Removes sub-report.
	 */
	public void removeSubReport(String subReportName) {
		if ((subReports == null) || (subReportName == null) || subReportName.equals(""))
			return;

		JMessageDialog msgDialog = new JMessageDialog(this, "Question", LanguageEncoder.getText("Do you want to permanently remove '")+subReportName+LanguageEncoder.getText(isReportOpenedInPakFormat() ? "'?" : "' and save changes?"), 2);
		int response = msgDialog.getResponse();
		if (response == 5)
			return;


		SubReportObject existing = null;
		int removeIndex = -1;
		for (int i = 0; i < subReports.size(); i++) {
			try {
				// Tab 0 is the main design tab, so sub-report i sits at tab i + 1; a failed title
				// lookup is logged and that index is skipped.
				if (reportDesignerPane.getTitleAt(i + 1).equals(subReportName)) {
					existing = subReports.elementAt(i);
					removeIndex = i;
					// Setting i to the size ends the loop at the first title match, so only the
					// first sub-report with this name is removed.
					i = subReports.size();
				}
			}
			catch (Exception ex) {
				LOGGER.log(Level.FINEST, "Searching for sub-report with matching name failed", ex);
			}
		}
		// No tab matched the name, so nothing is saved or removed.
		if (existing == null) {
			return;
		}
		// The current state is saved before the sub-report's parameter links are changed.
		save();
		reportDesignerPane.setSelectedIndex(0);


		// This array is indexed like subReports, so removeIndex names the same sub-report in both.
		Report[] subReportArray = report.getSubReportArray();
		if (subReportArray[removeIndex] != null) {
			Vector<Parameter> queryParam = subReportArray[removeIndex].getQueryParameters();
			for (int i = 0; i < queryParam.size(); i++) {
				Parameter parameter = queryParam.elementAt(i);
				Vector<Parameter> mainQueryParam = report.getQueryParameters();
				for (int k = 0; k < mainQueryParam.size(); k++) {
					Parameter param = mainQueryParam.elementAt(k);
					
					// Main-report parameters that took their value from the removed sub-report are
					// unshared, since their source is going away.
					if (param.isShared() && existing.getParamShareReportID().equals(param.getSharedReportName())) {
						param.setShared(false);
						param.setSharedReportName(null);
						param.setSharedParamName(null);
					}
					
					// A main-report parameter that the removed sub-report's parameter shared from
					// (marked by "MAIN_REPORT") loses one reference.
					if (param.isShareReferenced() && parameter.isShared() && parameter.getSharedReportName().equals("MAIN_REPORT") && parameter.getSharedParamName().equals(param.getName())) {
						param.decReferenceDegree();
					}
				}
				
				for(int j = 0; j < subReportArray.length; j++) {
					if(j != removeIndex) {
						Vector<Parameter> subQueryParam = subReportArray[j].getQueryParameters();
						for (int k = 0; k < subQueryParam.size(); k++) {
							Parameter param = subQueryParam.elementAt(k);
							if (param.isShared() && existing.getParamShareReportID().equals(param.getSharedReportName())) {
								param.setShared(false);
								param.setSharedReportName(null);
								param.setSharedParamName(null);
								// The modified flag marks which sibling sub-reports are written
								// back to file below.
								subReportArray[j].modified = true;
							}
							if (param.isShareReferenced() && parameter.isShared() && parameter.getSharedReportName().equals(subReports.elementAt(j).getParamShareReportID()) && parameter.getSharedParamName().equals(param.getName())) {
								param.decReferenceDegree();
								subReportArray[j].modified = true;
							}
						}
					}
				}
			}
			
			// Formula parameters get the same unsharing and reference updates as the query
			// parameters above.
			Vector<Parameter> formulaParam = subReportArray[removeIndex].getFormulaParameters();
			for (int i = 0; i < formulaParam.size(); i++) {
				Parameter parameter = formulaParam.elementAt(i);
				Vector<Parameter> mainFormulaParam = report.getFormulaParameters();
				for (int k = 0; k < mainFormulaParam.size(); k++) {
					Parameter param = mainFormulaParam.elementAt(k);
					
					if (param.isShared() && existing.getParamShareReportID().equals(param.getSharedReportName())) {
						param.setShared(false);
						param.setSharedReportName(null);
						param.setSharedParamName(null);
					}
					
					if (param.isShareReferenced() && parameter.isShared() && parameter.getSharedReportName().equals("MAIN_REPORT") && parameter.getSharedParamName().equals(param.getName())) {
						param.decReferenceDegree();
					}
				}
				
				for(int j = 0; j < subReportArray.length; j++) {
					if(j != removeIndex) {
						Vector<Parameter> subFormulaParam = subReportArray[j].getFormulaParameters();
						for (int k = 0; k < subFormulaParam.size(); k++) {
							Parameter param = subFormulaParam.elementAt(k);
							if (param.isShared() && existing.getParamShareReportID().equals(param.getSharedReportName())) {
								param.setShared(false);
								param.setSharedReportName(null);
								param.setSharedParamName(null);
								subReportArray[j].modified = true;
							}
							if (param.isShareReferenced() && parameter.isShared() && parameter.getSharedReportName().equals(subReports.elementAt(j).getParamShareReportID()) && parameter.getSharedParamName().equals(param.getName())) {
								param.decReferenceDegree();
								subReportArray[j].modified = true;
							}
						}
					}
				}				
			}

			// A failed sibling save is only logged; the removal still goes ahead.
			try {
				for (int i = 0; i < subReportArray.length; i++) {
					if (subReportArray[i].modified) {
						SaveReport sr = new SaveReport(subReportArray[i], isDesignMode);
						sr.setSaveNoData(saveWithNoData);
						SubReportObject sro = subReports.elementAt(i);
						saveToFile(sr, sro.getFileName(), isReportOpenedInPakFormat);
					}
				}
			}
			catch (Exception ex) {
				LOGGER.log(Level.FINE, "Failed to save sub-reports", ex);
			}
		}

		// remove sub-report
		removeSubReport = true;
		// removeTabAt can fire change events to this frame; removeSubReport is true only while
		// they run.
		reportDesignerPane.removeTabAt(removeIndex + 1);
		removeSubReport = false;
		// The vector entry is removed after the tab, so both stay aligned at the same index.
		subReports.removeElementAt(removeIndex);

		// remove sub-report section
		Vector<JPanel> panelList = designPanel.rulerPanel.panelList;
		if (panelList != null && panelList.size() > 0) {
			for (int i = 0; i < panelList.size(); i++) {
				Object ePanelObject = panelList.elementAt(i);
				if (ePanelObject instanceof ReportElementPanel && ((ReportElementPanel) ePanelObject).getElement() instanceof ReportSection) {
					((ReportSection) ((ReportElementPanel) ePanelObject).getElement()).removeSubReportWithFileName(existing.getFileName());
				}
			}
		}

		report.getReportTables().elementAt(0).removeSubReportWithFileName(existing.getFileName());

		// update tab titles
		for (int i = 1; i < reportDesignerPane.getTabCount() - 1; i ++) {
			reportDesignerPane.setTitleAt(i, LanguageEncoder.getText("Sub-Report_") + i);
		}
		menuBar.setUndoEnabled(false);

		setUpdateReport();
		updatePanel();
		
		// The main report is saved without the sub-report before the sub-report's file is deleted.
		save(isReportOpenedInPakFormat);
		new DeleteFile(existing.getFileName()).delete(); //delete the local sub-report
	}

	/**
	 * Displays the drill-down navigation frame.
	 */
	public void showDrillDownNavigationFrame() {
		// The frame is built once, on first use; if construction fails it stays null, so the next
		// call tries again.
		if (drillDownNavigationFrame == null) {
			try {
				drillDownNavigationFrame = new DrillDownNavigationFrame(this);
			}
			catch (Exception e) {
				LOGGER.log(Level.FINE, "Cannot initialize drill-down navigation frame", e);
				errorMessage(e.toString());
				return;
			}
		}
		drillDownNavigationFrame.updateTree(drillDownTree);
		drillDownNavigationFrame.setPosition();//reset
		drillDownNavigationFrame.setVisible(true);
	}

	/**
	 * Moves the selection to obj in pPanel and clears it in the previously selected panel. pPanel
	 * must not be null.
	 */
	void setSelectedObject(ReportElement obj, ReportElementPanel pPanel) {
		if (selectedObject != null && selectedPanel != null && selectedPanel != pPanel) {
			selectedPanel.resetSelectedObject();
			designPanel.rulerPanel.xRuler.repaintNull();
			designPanel.rulerPanel.yRuler.repaintNull();
			
			
			selectedPanel.repaint();
		}
		// The panel's own selectedObject is not set when obj is the panel's section element or its
		// table.
		if(obj!=pPanel.getElement() && obj!=pPanel.reportTable) 
		pPanel.selectedObject = obj;

		selectedObject=obj;
		selectedPanel=pPanel;

		designPanel.rulerPanel.xRuler.repaintNull();
		designPanel.rulerPanel.yRuler.repaintNull();

		
		selectedPanel.repaint();//repaint selected panel
		if (selectedPanel != null)
			editPanel.setLabel(selectedPanel.sectionID);
		if (obj != null) {
			if (obj instanceof ReportCell) {
				String formula = ((ReportCell) obj).getFormula();
				if (formula != null) {
					editPanel.setField(formula);
				}
				else {
					editPanel.setField(obj.getText());
				}
			}
			else {
				editPanel.setField(obj.getText());
			}
		}
		setCopyCutEnabled();
		editPanel.repaint();
		if (dbFieldDialog != null) {
			dbFieldDialog.toFront();
		}
		if (scriptDialog != null && scriptDialog.isVisible()) {
			scriptDialog.update(this);
		}
	}

	ReportElement getSelectedObject(){
		return selectedObject;
	}


	void resetSelectedObject() {
		resetSelectedObject(false);
	}

	/**
	 * Group format is cleared only when resetGroupFormat is true.
	 */
	void resetSelectedObject(boolean resetGroupFormat) {
		selectedObject = null;
		if (designPanel.rulerPanel.xRuler != null) {
			designPanel.rulerPanel.xRuler.repaintNull();
		}
		if (designPanel.rulerPanel.yRuler != null) {
			designPanel.rulerPanel.yRuler.repaintNull();
		}
		designPanel.designToolBar2.resetObject();
		if (selectedPanel != null) {
			ReportElementPanel sp = selectedPanel;
			sp.resetSelectedObject();
			if (resetGroupFormat)
				sp.groupFormat.clear();
		}
		selectedPanel=null;
	}

	void setSelectedPanel(ReportElementPanel panel){
		selectedPanel=panel;
	}

	public ReportElementPanel getSelectedPanel(){
		return selectedPanel;
	}
	public ReportElementPanel findPanel(GuideLine gl) {
		Vector<JPanel> list = designPanel.rulerPanel.getVisiblePanel();
		// The loop stops before the last visible panel, so that panel is never checked. Each entry
		// is cast to ReportElementPanel.
		for (int i = 0; i < list.size() - 1; i++) {
			ReportElementPanel panel = (ReportElementPanel)list.elementAt(i);
			ReportElement elt = panel.getElement();
			if (elt instanceof ReportSection) {
				if (((ReportSection)elt).hasCell(gl))
					return panel;
			}
			if (elt instanceof ReportTable) {
				if (((ReportTable)elt).indexOf(gl) >= 0)
					return panel;
			}
		}
		return null;
	}

	/**
	 * Gets a default file name. Used when saving reports.
	 * 
	 * @param type The code of the format to save to.
	 * @return The default file name.
	 */
	private String getDefaultName(int type) {
		// An untitled report, or one with no file name, gets an empty default name.
		if (title.equals(SaveReport.VERSIONNAME) || report == null || report.getFileName() == null)
			return "";
	
		String filename = report.getFileName();
	
		// Whichever separator comes last marks the start of the bare file name, so both Windows
		// and Unix paths work.
		int backSlashIndex = filename.lastIndexOf('\\');
		int forwardSlashIndex = filename.lastIndexOf('/');
		if (backSlashIndex != -1 || forwardSlashIndex != -1) {
			if (backSlashIndex > forwardSlashIndex) {
				filename = filename.substring(backSlashIndex + 1, filename.length());
			}
			else {
				filename = filename.substring(forwardSlashIndex + 1, filename.length());
			}
		}
	
		// The name is cut at its first dot. Example: "C:\\reports\\sales.v2.rpt" becomes "sales",
		// and type 2 gives "<templates dir>/sales.pdf".
		int indexOfDot = filename.indexOf('.');
		if (indexOfDot != -1)
			filename = filename.substring(0, indexOfDot);
	
		String tmp = getBrowseDirectories().getReportTemplatesDirectory();
		if (!tmp.endsWith("/") && !tmp.endsWith("\\"))
			tmp += "/";
		tmp += filename;
		boolean XMLtitle = SaveReport.isXMLFile(filename);
	
		switch (type) {
			case 1:
				return tmp + ".rpt";
			case 2:
				return tmp + ".pdf";
			case 3:
				return tmp + ".csv";
			case 4:
				return tmp + ".html";
			case 5:
				return tmp + ".txt";
			case 6:
			// Types 6 and 7 both give .xml; "_EXPORT" is added when SaveReport.isXMLFile accepts
			// the stripped name.
			case 7:
				if (XMLtitle)
					return tmp + "_EXPORT.xml";
				else
					return tmp + ".xml";
			case 9:
				return tmp + ".xls";
			case 13:
				return tmp + ".rtf";
			case 14:
				return tmp + ".view";
			case 17:
				return tmp + ".xlsx";
			case 10:
				return tmp + ".pak";
			default:
				return tmp;
		}
	}

	/**
	 * A null name becomes VERSIONNAME, which getFileName and getDefaultName treat as untitled.
	 */
	void setFileName(String fileName) {
		if (fileName == null)
			fileName = SaveReport.VERSIONNAME;

		title = fileName;
		setTitle(fileName);
	}

	/**
	 * {@inheritDoc} Override setTitle to save a record of the title.
	 * Used for STL.
	 */
	@Override
	public void setTitle(String t) {
		// The title as passed in is recorded, and getTitle returns it, even when a different name
		// is displayed.
		reportMainTitle = t;
		// A PAK report opened from a name ending in ".rpt" shows ".pak" in the frame title.
		// Example: "sales.rpt" becomes "sales.pak".
		if(SaveReport.isRPTFile(t) && isReportOpenedInPakFormat) {
			t = t.substring(0, t.length()-4) + ".pak";
		}
		super.setTitle(t);
		// The menu bar is not null-checked, so it must exist before any setTitle call; the design
		// and preview panels may still be null.
		this.getReportMenuBar().setMenuForSTL();
		if (this.designPanel != null) {
			this.designPanel.designToolBar.setToolbarForSTL();
		}
		if (this.previewPanel != null) {
			this.previewPanel.previewToolBar.setToolbarForSTL();
		}
	}

	/**
	 * {@inheritDoc} Override getTitle to return the recorded title.
	 * Used for STL.
	 */
	@Override
	public String getTitle() {
		if (reportMainTitle == null)
			return super.getTitle();
		return reportMainTitle;
	}

	public String getFileName() {
		String fileName = this.getTitle();
		// VERSIONNAME marks an untitled report, which has no file name.
		if(fileName.equals(SaveReport.VERSIONNAME)) {
			return null;
		}
		
		return fileName;
	}
	
	/**
	 * Get report file name with ".rpt" suffix disregarding it in .pak or .rpt format.
	 * It is used to provide a standard RPT-style filename for reporting, especially in PAK case.
	 * @return file name with ".rpt" suffix. Such as: **.rpt
	 */
	public String getRPTFileName() {
		return getRPTFileName(this.getTitle());
	}
	
	/**
	 * Get file name with ".rpt" suffix disregarding it in .pak or .rpt format.
	 * It is used to provide a standard RPT-style filename for reporting, especially in PAK case.
	 * @param fileName the file name string
	 * @return file name with ".rpt" suffix. Such as: **.rpt
	 */
	private String getRPTFileName(String fileName) {
		if(fileName.equals(SaveReport.VERSIONNAME)) {
			return null;
		}
		
		// The last four characters are swapped, so "sales.pak" becomes "sales.rpt"; other names
		// are returned unchanged.
		if (SaveReport.isPAKFile(fileName)) {
			fileName = fileName.substring(0, fileName.length()-4) + ".rpt";
		}
		
		return fileName;
	}

	//================================ Functions for Menu ==========================
	void do_enable(){
		LOGGER.finest("ReportMain: do_enable");
	}
	

	void aboutReportDesigner(){
		LogoDialog logoDialog = new LogoDialog(this);
		logoDialog.setVisible(true);
	}

	protected void showDocumentation() {
		QbUtil.showDocumentation();
	}
	//show error message
	private void errorMessage(Exception ex){
		errorMessage(IOUtil.getStackTrace(ex));
	}
	void errorMessage(String msg) {
		new JMessageDialog(this,
			LanguageEncoder.getText("Error"),
			msg);
	}

	//retrieve data
	private synchronized void do_retrieve() {
		do_retrieve(isDesignMode);
	}

	/**
	 * Retrieves report using isDesignMode.
	 */
	private synchronized void do_retrieve(boolean isDesignMode) {
		try {
			if (report == null)
				return;
			// Group formatting is deselected before the report is replaced.
			if (groupFormatFlag()) {
				deselectGroupOption();
			}
			Cursor cursor = getCursor();
			// The frame title shows the wait text during the reload and is restored from the title
			// field afterwards, not from getTitle.
			setTitle(wait);
			Report newReport = reloadData(isDesignMode);
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if(newReport != null) {
				setReport(newReport, false);
			}
			setCursor(cursor);
			setTitle(title);
			// When the last tab (the preview) is selected, the preview menus are set again for the
			// new report.
			if (reportDesignerPane.getSelectedIndex()==(reportDesignerPane.getTabCount() -1)) {
				menuBar.setMenuForPreview();
			}
		}
		catch (OutOfMemoryError e) {
			// A reload too large for memory is reported to the user, who is pointed to the display
			// row setting.
			LOGGER.log(Level.FINE, "Out of Memory, go to Data menu and change display row", e);
			new JMessageDialog(this,
				LanguageEncoder.getText("Error"),
				LanguageEncoder.getText("Out of Memory, go to Data menu and change display row."));
		}
	}

	/**
	 * Retrieves designer without refreshing its data.
	 */
	public synchronized void do_retrieveWithoutDataUpdate(boolean isDesignMode) {
		try {
			if (report == null)
				return;
			if (groupFormatFlag()) {
				deselectGroupOption();
			}
			Cursor cursor = getCursor();
			setTitle(wait);
			// The report is rebuilt from its existing column data, so the database is not queried
			// again.
			Report newReport = report.setNewData(report.colData, report.colInfo, report.reportType, report.colDataSorted, isDesignMode);
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (newReport != null) {
				setReport(newReport, false);
			}
			setCursor(cursor);
			setTitle(title);
			if (reportDesignerPane.getSelectedIndex() == (reportDesignerPane.getTabCount() - 1)) {
				menuBar.setMenuForPreview();
			}
		}
		catch (OutOfMemoryError e) {
			LOGGER.log(Level.FINE, "Out of Memory, go to Data menu and change display row", e);
			new JMessageDialog(this,
				LanguageEncoder.getText("Error"),
				LanguageEncoder.getText("Out of Memory, go to Data menu and change display row."));
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Failed to retrieve report without data update", e);
		}
	}

	/**
	 * On any failure, the current report is returned, so the caller keeps showing the existing
	 * data.
	 */
	private synchronized Report reloadData(boolean isDesignMode) {
		Report newReport = null;
		try {
			newReport = ReloadReport.reloadData(report, true, null, 0, displayRow, isDesignMode);
		} catch (SQLException e) {
			LOGGER.log(Level.FINE, "Failed to reload report data", e);

			try {
				// A numeric SQLException message is an error code and is shown as its error text;
				// any other message is shown as is.
				int i = Integer.valueOf(e.getMessage());
				new JMessageDialog(this, LanguageEncoder.getText("Error"),
						IOUtil.getErrorString(i));
			} catch (NumberFormatException nfex) {
				LOGGER.log(Level.FINER, "Failed to get error code", nfex);
				new JMessageDialog(this, LanguageEncoder.getText("Error"),
						e.getMessage());
			}

			// restore report data
			newReport = report;
		} catch (Exception e) {
			LOGGER.log(Level.FINE, "Failed to reload report data", e);

			new JMessageDialog(this, LanguageEncoder.getText("Error"),
					"The report cannot be previewed correctly because of the following:\n"
							+ e.toString());

			// restore report data
			newReport = report;

		}
			return newReport;
	}

	/**
	 * Updates report data and displays it in current view (design/preview).
	 *
	 * If the flag <tt>useLiveData</tt> is <tt>true</tt>, the report regenerates
	 * queries and reloads new data. Otherwise, the method merely displays the
	 * existing data on the current view.
	 */
	@Override
	public synchronized void do_Refresh(){
		if (report == null)
			return;
		if (groupFormatFlag()) {
			deselectGroupOption();
		}
		selectedObject = null;
		currentCursor = getCursor();
		// The wait text is shown in the title only on Mac.
		if (IOUtil.isMac())
			setTitle(wait);
		Report newReport = null;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Only live data clears the sub-report caches and reloads from the source; otherwise the
		// current report is simply displayed again.
		if (useLiveData) {
			try {
				report.useBackupData = false;
				SubReportObject[] subReportObjects = report.getSubReports();
				for (int i = 0; subReportObjects != null && i < subReportObjects.length; i++) {
					SubReportObject sro = subReportObjects[i];
					sro.clearReportCache(1.0);
				}
				newReport = ReloadReport.reloadData(report, false, null, 0, displayRow, isDesignMode);
			}
			catch (Exception ex) {
				// On failure newReport stays null, so the current report is kept.
				LOGGER.log(Level.FINE, "Failed to refresh report", ex);
				errorMessage(ex);
			}
		}
		else {
			newReport = report;
		}
		if(newReport != null) {
			setReport(newReport, false);
		}
		setCursor(currentCursor);
		if (IOUtil.isMac())
			setTitle(title);
		if (reportDesignerPane.getSelectedIndex() == (reportDesignerPane.getTabCount() - 1)) {
			menuBar.setMenuForPreview();
		}
	}

	/**
	 * Display the report wizard to allow user to change <br/>
	 * database column data mapping.
	 */
	void redoDataMapping() {
		String msg = null;
		if (report == null) {
			msg = LanguageEncoder.getText("Please open a report first!");
		}
		// Without an open report, the wizard is not shown.
		if (msg != null) {
			new JMessageDialog(this,
					LanguageEncoder.getText("Warning"),
					msg);
			return;
		}
		if (groupFormatFlag()) {
			deselectGroupOption();
		}
		wizard = new ReportWizard(this, true);
		wizard.setVisible(true);
	}

   void updateDataSource()
   {
      String msg = null;
      if(report == null)
      {
         msg = LanguageEncoder.getText("Please open a report first!");
      }

      if(msg != null)
      {
         new JMessageDialog(this, LanguageEncoder.getText("Warning"), msg);
         return;
      }

      // Only parameterized-query reports are checked here. A parameter shared with another report
      // blocks the data source change.
      if(report.dbInfo instanceof QueryFileInfo)
      {
         Vector<Parameter> vec = report.getQueryParameters();
         for( int i = 0; i < vec.size(); i++)
         {
            Parameter param = vec.elementAt(i);
            boolean sharedParamFound = false;
            try
            {
               Report mr = report;
               // A main report shares under this fixed ID. A subreport uses the share ID of its
               // own entry in the main report, found below by matching file name.
               String rptShareName="MAIN_REPORT";
               if (mr.parentNode != null) 
               {
                  mr = getMainReport();
               }
               Report subs[] = mr .getSubReportArray(true);
               if (mr != report) 
               {
                  for (int subI = 0; subI < subs.length; subI++) 
                  {
                     // The index found in subs is reused on mr.subReports, so the two are taken to
                     // list subreports in the same order.
                     if (subs[subI].currentNode.getFileName().equals(report.currentNode.getFileName())) {
                        rptShareName=mr.subReports.get(subI).getParamShareReportID();
                     }
                  }
               }
               for (Report sub:subs) 
               {
                  if (new ParamUtil().findSharedParamsInSubReport(rptShareName, param, sub) != null) {
                     sharedParamFound = true;
                     break;
                  }
               }
               // A shared parameter always blocks the change. A parameter that only references a
               // share blocks it only when some subreport holds the matching shared parameter.
               if (param.isShared() || (param.isShareReferenced() && sharedParamFound)) 
               {

                  new JMessageDialog(ReportMain.this, 
                        LanguageEncoder.getText("Warning"),
                     "This report contains parameter that shares with other report, please remove the sharing before changing Data Source");
                  return;
               }                  
            }
            catch (Exception e)
            {
               // A failed lookup is logged and the loop moves on to the next parameter, so it does
               // not block the change.
               LOGGER.warning(e.getMessage());
            }
         }
      }

      // Group options are cleared before the wizard rebuilds the report against the new source.
      if(groupFormatFlag())
      {
         deselectGroupOption();
      }
      UpdateDataSourceWizard wizard = new UpdateDataSourceWizard(this);
      this.wizard  = wizard;
      wizard.updateReport();

   }

   void updateDatabase()
   {
      String msg = null;
      if(report == null)
      {
         msg = LanguageEncoder.getText("Please open a report first!");
      }
      else if((report.sourceData != 1 && report.getOriginalSourceData() != 1))
      {
         // Reached only when neither the current nor the original source type is 1. A report whose
         // original type is 1 still qualifies after its current type changes.
         msg = LanguageEncoder.getText("This report does not use a database data source. Please try changing the data source instead.");
      }

      if(msg != null)
      {
         new JMessageDialog(this, LanguageEncoder.getText("Warning"), msg);
         return;
      }

      if(groupFormatFlag())
      {
         deselectGroupOption();
      }

      UpdateDatabaseWizard wizard = new UpdateDatabaseWizard(this);
      wizard.updateReport(true);

   }

   void updateQuery()
   {
      String msg = null;
      if (this.report == null) {
         msg = LanguageEncoder.getText("Please open a report first!");
      } else if ((report.sourceData!=1&&report.getOriginalSourceData()!=1) && 
            (report.sourceData!=7&&report.getOriginalSourceData()!=7))
      {
         // The warning needs all four tests to hold: neither the current nor the original type may
         // be 1 or 7.
         msg = LanguageEncoder.getText("This report does not use a database or XML query as data source. Please try changing the data source instead.");
      }

      if (msg != null) {
         new JMessageDialog(this, LanguageEncoder.getText("Warning"), msg);
         return;
      }

      if (groupFormatFlag()) {
         deselectGroupOption();
      }

      UpdateQueryWizard wizard = new UpdateQueryWizard(this);
      wizard.updateReport();
   }

   boolean setPreviewDataOptions()
   {
      PreviewDataOptionDialog dialog = new PreviewDataOptionDialog(this);

      dialog.setVisible(true);
      // Cancel leaves the live-data choice and the display row unchanged and returns false.
      if (dialog.isCancel)
      {
         return false;
      }

      // Applied even when the row is unchanged. Only a row change marks the report modified and
      // repaints it.
      useLiveData = dialog.isUseLiveData;
      if (displayRow != dialog.getDisplayRow())
      {
         setDisplayRow(dialog.getDisplayRow());
         displayRowState = 1;

         setModified();
         repaintPanel();
      }
      
      return true;
   }

   void setPreviewSecurityLevel()
   {
      menuBar.setUndoEnabled(false);
      String[] levels = report.getSecurityLevels();
      // Slot 0 holds an empty choice, which stands for no preview level. It is mapped back to null
      // below.
      String[] choices = new String[levels.length+1];
      choices[0] = "";
      for(int i = 0; i < levels.length; i++)
         choices[i+1] = levels[i];

      String initialChoice = report.getPreviewSecurityLevel();
      if(initialChoice == null)
         initialChoice = "";
      Object selectedValue = JOptionPane.showInputDialog(this,
         LanguageEncoder.getText("Choose Preview Security Level:"),
         LanguageEncoder.getText("Preview Security Level"),
         JOptionPane.INFORMATION_MESSAGE,
         null,
         choices,
         initialChoice);
      // A null value means the dialog was cancelled, so the level is left as it was.
      if (selectedValue != null)
      {
         if (selectedValue.toString().equals(""))
            report.setPreviewSecurityLevel(null);
         else
            report.setPreviewSecurityLevel(selectedValue.toString());
         setUpdateReport(true);
      }
   }

   protected void setSecuredQueryParameters()
   {
      if(report == null)
      {
         new JMessageDialog(this, LanguageEncoder.getText("Warning"), LanguageEncoder.getText("Please open a report first!"));
         return;
      }

      boolean isNotParamQuery = report.dbInfo == null || ! (report.dbInfo instanceof QueryFileInfo);
      if(report.dbInfo != null && report.dbInfo instanceof QueryFileInfo)
      {
         SecurityQueryParameterDialog securityDialog = null;
         if(isNotParamQuery)
         {
            securityDialog = new SecurityQueryParameterDialog(this, null, report.getSecurityQueryParameterMap());
         }
         else
         {
            securityDialog = new SecurityQueryParameterDialog(this,
               (QueryFileInfo)report.dbInfo, report.getSecurityQueryParameterMap());
         }
         securityDialog.setVisible(true);
         if(securityDialog.isModified())
         {
            report.setSecurityQueryParameterMap(securityDialog.getSecurityMap());
            setModified();
         }
      }
      else
      {
         new JMessageDialog(this, LanguageEncoder.getText("Warning"), LanguageEncoder.getText("This report does not contain a parameterized query."));
      }

   }

   protected void setSecurityLevel(String level)
   {
      securityLevel = level;
   }

   protected String getSecurityLevel()
   {
      return securityLevel;
   }

   public Vector<String> getPresetSecurityLevels()
   {
      return null;
   }


   void do_ViewRecord()
   {
      // One frame of each kind is kept. It is built on first use and afterwards only brought to
      // the front while this field still holds it.
      if (recordFrame == null)
      {
         recordFrame = new RecordFrame(this, LanguageEncoder.getText("View table"), report.colData);
         recordFrame.setVisible(true);
      }
      else
      {
         recordFrame.toFront();
      }
   }

   void do_ColInfoRecord()
   {
      if (colInfoFrame == null)
      {
         colInfoFrame = new ColInfoFrame(this, LanguageEncoder.getText("View Column Mapping"));
         colInfoFrame.setVisible(true);
      }
      else
      {
         colInfoFrame.toFront();
      }
   }

   void do_ViewDataSourceInfo()
   {
      if (dataSourceInfoFrame == null)
      {
         dataSourceInfoFrame = new DataSourceInfoFrame(this, LanguageEncoder.getText("View Data Source Info"));
         dataSourceInfoFrame.setVisible(true);
      }
      else
      {
         dataSourceInfoFrame.toFront();
      }
   }


   void repaintTablePanel()
   {
      Vector<JPanel> list = designPanel.rulerPanel.getVisiblePanel();
      for(int i = 0 ; i <list.size() ; i ++)
      {
         if(list.elementAt(i) instanceof ReportElementPanel)
         {
            if(((ReportElementPanel)list.elementAt(i)).getElement() instanceof ReportTable)
            {
               repaintPanel(list.elementAt(i));
            }
         }
      }
   }
   void repaintPanel()
   {
      // Every entry of panelList except the last is cast to ReportElementPanel and repainted. The
      // master section panel, when present, is repainted after.
      for(int i = 0; i <  designPanel.rulerPanel.panelList.size() - 1; i++)
      {
         ((ReportElementPanel)designPanel.rulerPanel.panelList.elementAt(i)).repaintPanel();
      }
      if(designPanel.rulerPanel.getMasterSectionPanel()!= null)
      {
         designPanel.rulerPanel.getMasterSectionPanel().repaintPanel();
      }
   }

   void repaintPanel(JPanel panel)
   {
      // Cross-section lines and grids span several panels, so everything is repainted
      if(selectedObject!=null && ((selectedObject instanceof ReportLine && ((ReportLine)selectedObject).isCrossSection())
         || (selectedObject instanceof ReportGrid && ((ReportGrid)selectedObject).isCrossSection())))
      {
         repaintPanel();
         return;
      }
      if (panel instanceof ReportElementPanel)
      {
         ((ReportElementPanel)panel).resetOffScreenImage();
      }
      panel.repaint();
      // Keeps an open database field dialog above the frame after the repaint.
      if(dbFieldDialog!=null)
         dbFieldDialog.toFront();

   }

   boolean isInsertObject()
   {
      // The bounding box flag is not part of this test, though resetInsertion clears it.
      return this.isInsertChart() || this.isInsertColumnHeader()
          || this.isInsertDatabaseField() || this.isInsertFormula()
          || this.isInsertGrid() || this.isInsertGuideLine()
          || this.isInsertImage() || this.isInsertLabel()
          || this.isInsertLine() || this.isInsertRichTextField()
          || this.isInsertSubReport() || this.isInsertTOC()
          || this.isPasteOp();
   }

   /**
    * Clears every insert mode and the paste flag. The vertical line and vertical guide line flags
    * are left as they are.
    */
   void resetInsertion()
   {
      insertChart = false;
      insertColumnHeader = false;
      insertDatabaseField = false;
      insertFormula = false;
      insertGrid = false;

      insertGuideLine = false;
      insertImage = false;
      insertLabel = false;
      insertLine = false;
      insertRichTextField = false;
      insertSubReport = false;
      insertTOC = false;
      isPasteOp = false;
      insertBoundingBox = false;
   }

   void setInsertLine(boolean b)
   {
      // Turning a mode on clears all the others first, so only one insert or paste mode is active.
      // Turning it off touches nothing else.
      if (b) {
         resetInsertion();
      }
      insertLine = b;
   }

   boolean isInsertLine()
   {
      return insertLine;
   }

   void setVerticalLine(boolean b)
   {
      isVerticalLine = b;
   }


   boolean isVerticalLine()
   {
      return isVerticalLine;
   }


   void setInsertGuideLine(boolean b)
   {
      if(b) resetInsertion();
      insertGuideLine = b;
   }

   boolean isInsertGuideLine()
   {
      return insertGuideLine;
   }

   void setVerticalGuideLine(boolean b)
   {
      isVerticalGuideLine = b;
   }

   boolean isVerticalGuideLine()
   {
      return isVerticalGuideLine;
   }

   void setInsertGrid(boolean b)
   {
      if (b) {
         resetInsertion();
      }
      insertGrid = b;
   }

   boolean isInsertGrid()
   {
      return insertGrid;
   }

   public void setInsertBoundingBox(boolean b)
   {
      if (b) {
         resetInsertion();
      }
      insertBoundingBox = b;
   }

   public boolean isInsertBoundingBox()
   {
      return insertBoundingBox;
   }
   boolean isPasteOp()
   {
      return isPasteOp;
   }

   void setIsPasteOp(boolean b)
   {
      if (b) {
         resetInsertion();
      }
      isPasteOp = b;
   }

   void setInsertChart(boolean b)
   {
      if (b) {
         resetInsertion();
      }
      insertChart = b;
   }

   boolean isInsertChart()
   {
      return insertChart;
   }

   void setInsertImage(boolean b)
   {
      if (b) {
         resetInsertion();
      }
      insertImage = b;

   }

   boolean isInsertImage()
   {
      return insertImage;
   }

   void setInsertLabel(boolean b)
   {
      if (b) {
         resetInsertion();
      }
      insertLabel = b;
   }

   boolean isInsertLabel()
   {
      return insertLabel;
   }

   void setInsertSubReport(boolean b)
   {
      if (b) {
         resetInsertion();
      }
      this.insertSubReport = b;
   }

   boolean isInsertSubReport()
   {
      return insertSubReport;
   }

   private void setInsertTOC(boolean b)
   {
      if (b) {
         resetInsertion();
      }
      this.insertTOC = b;
   }

   boolean isInsertTOC()
   {
      return insertTOC;
   }

   private void setInsertColumnWrap()
   {
      // Half the page width, rounded down to a whole pixel and turned back to inches. A 613-pixel
      // page puts the wrap at 306 pixels.
      double wrapPos = QbUtil.toInch(Math.floor(QbUtil.toPixel(
            report.getActualPageWidth()) / 2.0));

      ColumnWrap wrap = designPanel.rulerPanel.createColumnWrap(wrapPos);
      report.setColumnWrap(wrap);

      // Adding a column wrap turns off the page-break and repeat options of the first table's
      // groups, header and footer, and the report footer's new-page option.
      setFitGroupOnPage(report, false);

      repaintPanel();
   }

   private void setFitGroupOnPage(Report report, boolean b)
   {

      Vector<ReportTable> tbls = report.getReportTables();
      // Only the first table is changed. A report with no tables, or with a null first table, is
      // left as is.
      if(tbls == null || tbls.size() <= 0 || tbls.elementAt(0) == null) return;

      ReportTable table = tbls.elementAt(0);

      for(int i =0; i < table.countRowBreakHeader(); i++)
      {

         // breakColIndex[i] is the column that row break i groups on. Its fit-on-page flag follows
         // b, like the section options.
         report.colInfo[report.breakColIndex[i]].setFitGroupOnPage(b);

         ReportSection section = table.getRowBreakHeader(i);
         section.setRepeatOnEveryPage(b);
         section.setResetPageNumber(b);
         section.setNewExcelSheet(b);
         section.setPrintOnNewPage(b);
         section.setSkipFirstGroupValue(b);
         section.setSkipFirstValue(b);

         section = table.getRowBreakFooter(i);
         section.setPrintOnNewPage(b);
         section.setSkipFirstValue(b);
      }

      table.setPrintOnNewPage(b);
      //table header page options
      table.getHeader().setRepeatOnEveryPage(b);
      table.getHeader().setPrintOnNewPage(b);
      table.getHeader().setSkipFirstValue(b);
      //table footer page options
      table.getFooter().setPrintOnNewPage(b);
      table.getFooter().setSkipFirstValue(b);
      //report footer print on new page option
      report.getReportFooter().setPrintOnNewPage(b);
   }

   void setInsertRichTextField(boolean b)
   {
      if (b) {
         resetInsertion();
      }
      insertRichTextField = b;
   }

   boolean isInsertRichTextField()
   {
      return insertRichTextField;
   }

   void setInsertColumnHeader( boolean b)
   {
      // Unlike the other insert setters, this one does not clear the other modes.
      insertColumnHeader = b;
   }

   void setInsertFormula(boolean b)
   {
      // b only decides whether other insert modes are cleared. insertFormula itself is not set
      // here; the formula is made through the dialog.
      if(b) resetInsertion();
      // The default becomes the plain translated text, not the STR(...) expression the field
      // starts with.
      defaultFormula = LanguageEncoder.getText("New Formula");
      defaultType = java.sql.Types.VARCHAR;
      FormulaDialog dlg =new FormulaDialog(this);
      dlg.setVisible(true);
      repaintPanel();

   }

   void setInsertFormula(boolean b, String name, String text, int type)
   {
      setInsertFormula(b, name, text, type, true);
   }

   private void setInsertFormula(boolean b, String name, String text, int type, boolean addToFormulaList)
   {
      if(b) resetInsertion();

      insertFormula = b;
      defaultType = type;

      // A name already in use is replaced by the next free one from the main report's formula
      // list.
      if (report.formulaExists(name)) {
         name = NewEditDialog.getNextFormulaName(report.formulas, name);
      }


      // The parser sees the formulas of the main report and of every non-null subreport, so a new
      // formula can refer to them.
      Vector<Vector<Formula>> formulaVec = new Vector<Vector<Formula>>();
      formulaVec.add(report.formulas);
      for( int i =0; report.subReports != null && i < report.subReports.size(); i++)
      {
         Report rpt = report.getSubReportArray()[i];
         if(rpt != null) formulaVec.add(rpt.formulas);
      }
      Formula formula = new Formula(name, text);
      formula.getDatatype(report);
      try
      {
         // The text goes to UTF-8 bytes and is read back as UTF-8, so the parser gets characters
         // with non-ASCII text kept.
         java.io.ByteArrayInputStream ba = new java.io.ByteArrayInputStream(text.getBytes("UTF-8"));
         InputStreamReader ir = new InputStreamReader(ba,"UTF-8");
         NewFormulaParser parser = new NewFormulaParser(ir);
         formula.setFormula(parser.parse(formulaVec, report.getQueryParameters(), report.getFormulaParameters(),name));

         // The column field and parameter value paths always pass true here.
         if (addToFormulaList) {
            report.formulas.addElement(formula);
         }

         setSelectedFormula(formula);
      }
      catch(Exception e)
      {
         // On a parse error the formula is neither added nor selected, and the parser's message is
         // shown.
         LOGGER.log(Level.FINE, "Cannot process formula", e);
         new JMessageDialog(this, LanguageEncoder.getText("Error"), e.getMessage());
      }
   }


   boolean isInsertFormula()
   {
      return insertFormula;
   }

   boolean isInsertDatabaseField()
   {
      return insertDatabaseField;
   }
   boolean isInsertColumnHeader()
   {
      return insertColumnHeader;
   }

   void setInsertColumnField()
   {

      if(report == null) return;
      ColumnFieldDialog columnFieldDialog = new ColumnFieldDialog(this);
      columnFieldDialog.setVisible(true);
      if(columnFieldDialog.isModified())
      setInsertFormula(true, columnFieldDialog.getFormulaName(), columnFieldDialog.getFormula(), columnFieldDialog.getSQLType());
      return;
   }


   void setInsertDatabaseField()
   {
      if(report == null) return;
      if(report.dbInfo == null)
      {
         new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Data is not from database!"));
         return;
      }


      try {
         dbFieldDialog = new DatabaseFieldDialog(this);
      }
      catch (Exception e) {
         LOGGER.log(Level.FINE, "Failed to initialize DatabaseFieldDialog.", e);
         new JMessageDialog(ReportMain.this, LanguageEncoder.getText("Error"),
               LanguageEncoder.getText("Cannot insert database field when custom SQL query is used."));
         return;
      }
      dbFieldDialog.setVisible(true);
   }

   void setInsertParameterValue()
   {

      if(report == null) return;

      ParameterValueDialog parameterValueDialog = new ParameterValueDialog(this);
      parameterValueDialog.setVisible(true);

      if(parameterValueDialog.isModified())
      setInsertFormula(true, parameterValueDialog.getName(), parameterValueDialog.getFormula(), parameterValueDialog.getSQLType());
      return;
   }


   void setInsertColumnHeader()
   {
      if(report == null) return;

      ColumnHeaderDialog columnHeaderDialog = new ColumnHeaderDialog(this);
      columnHeaderDialog.setVisible(true);

      if(columnHeaderDialog.isModified())
      {
         // The header formula has no name. It is only selected, never added to report.formulas.
         insertColumnHeader = true;

         Formula formula = new Formula(null, columnHeaderDialog.getColumnHeaderString());
         formula.getDatatype(report);

         Vector<Vector<Formula>> formulaVec = new Vector<Vector<Formula>>();
         formulaVec.add(report.formulas);
         for( int i =0; report.subReports != null && i < report.subReports.size(); i++)
         {
            Report rpt = report.getSubReportArray()[i];
            if(rpt != null) formulaVec.add(rpt.formulas);
         }

         try {
            java.io.ByteArrayInputStream ba = new java.io.ByteArrayInputStream(columnHeaderDialog.
               getColumnHeaderString().getBytes("UTF-8"));
            InputStreamReader ir = new InputStreamReader(ba, "UTF-8");
            NewFormulaParser parser = new NewFormulaParser(ir);
            formula.setFormula(parser.parse(formulaVec, report.getQueryParameters(), report.getFormulaParameters(), null));
            setSelectedFormula(formula);
         }
         catch (Exception e) {
            LOGGER.log(Level.FINE, "Cannot process column header", e);
            new JMessageDialog(this, LanguageEncoder.getText("Error"), e.getMessage());
         }
      }

   }

   int addColInfo(ColInfo newCol)
   {

      setModified();
      // setReport takes the report returned by addColInfo, which may be a different object.
      setReport(report.addColInfo(newCol, false), true, false);

      // The index is found by identity. If the column is not found, the last index is returned.
      for (int i = 0; i < report.colInfo.length; i++) {
         if (report.colInfo[i] == newCol) {
            return i;
         }
      }
      return report.colInfo.length - 1;

   }

   void printReport()
   {
      String msg = null;
      sellerio.reportdesigner.ReportViewer.swing.ReportCanvas canvas = null;

      // Tab 0 is the design view, where printing is refused.
      if(reportDesignerPane.getSelectedIndex() == 0)
      {
         msg = LanguageEncoder.getText("Cannot print in Design Mode!");
      }

      if(msg == null)
      {
         if(report != null && previewPanel.viewer != null)
            canvas = previewPanel.viewer.getReportCanvas();
         if(canvas == null)
         {
            msg = LanguageEncoder.getText("No report to print!");
         }
      }
      if(msg != null)
      {
         new JMessageDialog(this, LanguageEncoder.getText("Warning"), msg);
         return;
      }

      if(canvas != null)
      {
         canvas.print();
      }
   }


    public void setEltRotate(double deg)
    {

        // Outside design mode the angle is not set, yet the report is still marked modified and
        // the panel repainted.
        if(isDesignMode)
        {
            selectedObject.setRotateAngle(deg);
        }

        setModified();
        repaintPanel(selectedPanel);
    }

    public void setEltScript()
    {
        // Only one script dialog is open at a time. The old one is disposed and the current script
        // cleared before the new one is shown.
        if (scriptDialog != null) {
          scriptDialog.setVisible(false);
            scriptDialog.dispose();
          currentScript=null;
      }

        this.scriptDialog = new ScriptDialog(this);
        scriptDialog.setVisible(true);
    }

	/**
	 * A null selected script leaves the element's existing script in place, but the panel is still
	 * told to apply scripts and is rebuilt.
	 */
	public void doneSetEltScript() {
		if (getSelectedScript() != null) {
			selectedObject.setScriptObj(getSelectedScript());
		}
		setModified();
		if (selectedPanel != null) {
			selectedPanel.setApplyScript(true);
			selectedPanel.repaintFromScratch();
		}
	}

	public void setEltAlign(short align) {
		setEltAlign(align, 0, null);
	}

	/**
	 * In design mode the element itself is changed. Otherwise a section cell gets its own
	 * formatted copy, and a column gets a formatted cell for the given row in both itself and the
	 * main table. The one-argument overload passes row 0 and a null tree.
	 */
	public void setEltAlign(short align, int row, Vector<Integer> tree) {
		if (selectedObject == null && !groupFormatFlag()) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder
							.getText("Please select an object first!"));
			return;
		}
		if (groupFormatFlag()) {
			if (isDesignMode) {
				designPanel.rulerPanel.groupFormatSetAlign(align);
				setIsUndoEnabled(true);
				setModified();
			}
			return;
		}

		if (isDesignMode) {
			selectedObject.setAlign(align);
		} else {
			if (selectedObject instanceof ReportCell) {
				ReportElement elt = selectedPanel.getElement();
				if (elt instanceof ReportTable) {
					selectedObject.setAlign(align);
				} else if (elt instanceof ReportSection) {
					// A cell that is not yet a section cell or formatted cell is copied, and the
					// alignment goes on the copy, so the shared cell is left unchanged.
					if ((!((ReportSection) elt).hasSectionCell(
							(ReportCell) selectedObject, tree))
							&& (!((ReportSection) elt).hasFormattedCell(
									(ReportCell) selectedObject, tree))) {
						// new
						if (selectedObject instanceof ColumnHeader) {
							// Copied as a ColumnHeader so the formatted copy keeps the header
							// type.
							ColumnHeader newCell = new ColumnHeader();
							newCell.copy((ColumnHeader) selectedObject);
							newCell.setAlign(align);
							((ReportSection) elt).addFormattedCell(newCell,
									(ReportCell) selectedObject, tree);
						} else {
							ReportCell newCell = new ReportCell();
							newCell.copy((ReportCell) selectedObject);
							newCell.setAlign(align);
							((ReportSection) elt).addFormattedCell(newCell,
									(ReportCell) selectedObject, tree);
						}
					} else {
						// existing
						selectedObject.setAlign(align);
					}
				}
			} else if (selectedObject instanceof ReportColumn) {
				// this branch has two effect, one on column here, one on the
				// matching column of the main table
				try {
					// If the tree is null, tree.size() below throws after the cell was already
					// added to this column. Only the first of the two effects then happens, and
					// the exception is logged at FINEST.
					ReportElement relt = ((ReportColumn) selectedObject)
							.getFormatCell(row);
					if (relt instanceof ReportCell) {
						FormattedCell cell = new FormattedCell(
								(ReportCell) relt, row);
						cell.setAlign(align);
						((ReportColumn) selectedObject).addFormattedCell(cell);

						ReportTable mainTable = report
								.getReportTables().elementAt(0);

						// walk down the tree to the table holding the column
						ReportTable table = mainTable;
						// The walk descends only while the table is a ReportTreeTable. Once a
						// plain table is reached, the remaining tree indices are ignored.
						for (int i = 0; i < tree.size(); i++) {
							if (table instanceof ReportTreeTable) {
								table = ((ReportTreeTable) table)
										.getSubTable(tree.elementAt(i)
												.intValue());
							}
						}
						// The column's index in its own table is reused as-is on the main table.
						int i = 0;
						for (; i < table.getColumnCount(); i++) {
							if (table.getColumn(i) == selectedObject) {
								break;
							}
						}

						mainTable.getColumn(i).addFormattedCell(row, tree, cell);
					}
				} catch (Exception e) {
					LOGGER.log(Level.FINEST, "Failed to add formatted cell", e);
				}
			}
		}
		setModified();
		repaintPanel(selectedPanel);
	}

	public void setEltFontBold(boolean doBold) {
		if (selectedObject == null && !groupFormatFlag()) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder
							.getText("Please select an object first!"));
			return;
		}
		if (groupFormatFlag()) {
			if (isDesignMode) {
				designPanel.rulerPanel.groupFormatSetFontBold(doBold);
				setIsUndoEnabled(true);
				setModified();
			}
			return;
		}
		if (isDesignMode) {
			Font font = selectedObject.getRefFont();
			// Style is rebuilt from Font bits (BOLD=1, ITALIC=2). For example, turning bold on for
			// an italic font gives 1+2=3, bold italic. Any other style bits are dropped.
			int style = 0;

			if (doBold)
				style++;
			if (font.isItalic())
				style += 2;

			selectedObject.setFont(FontTable.newFont(font.getName(), style,
					font.getSize()));
		}
		setModified();
		repaintPanel(selectedPanel);
	}

	public void setEltFontItalic(boolean doItalic) {
		if (selectedObject == null && !groupFormatFlag()) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder
							.getText("Please select an object first!"));
			return;
		}
		if (groupFormatFlag()) {
			if (isDesignMode) {
				designPanel.rulerPanel.groupFormatSetFontItalic(doItalic);
				setIsUndoEnabled(true);
				setModified();
			}
			return;
		}
		if (isDesignMode) {
			Font font = selectedObject.getRefFont();
			// Same bit arithmetic as bold: italic adds 2 and a kept bold adds 1.
			int style = 0;

			if (doItalic)
				style += 2;
			if (font.isBold())
				style++;

			selectedObject.setFont(FontTable.newFont(font.getName(), style,
					font.getSize()));
		}
		setModified();
		repaintPanel(selectedPanel);
	}

	public void setEltUnderline(boolean doUnderline) {
		if (selectedObject == null && !groupFormatFlag()) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder
							.getText("Please select an object first!"));
			return;
		}
		if (groupFormatFlag()) {
			if (isDesignMode) {
				designPanel.rulerPanel.groupFormatSetFontUnderline(doUnderline);
				setIsUndoEnabled(true);
				setModified();
			}
			return;
		}
		if (isDesignMode) {
			selectedObject.setUnderline(doUnderline);
		}
		setModified();
		repaintPanel(selectedPanel);
	}

	public void setEltFontSize(int size) {
		if (selectedObject == null && !groupFormatFlag()) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder
							.getText("Please select an object first!"));
			return;
		}
		if (groupFormatFlag()) {
			if (isDesignMode) {
				designPanel.rulerPanel.groupFormatSetFontSize(size);
				setIsUndoEnabled(true);
				setModified();
			}
			return;
		}
		if (isDesignMode) {
			Font font = selectedObject.getRefFont();
			selectedObject.setFont(FontTable.newFont(font.getName(),
					font.getStyle(), size));
		}
		setModified();
		repaintPanel(selectedPanel);
	}

	public void setEltFontFace(String fontFace) {
		if (selectedObject == null && !groupFormatFlag()) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder
							.getText("Please select an object first!"));
			return;
		}
		if (groupFormatFlag()) {
			if (isDesignMode) {
				designPanel.rulerPanel.groupFormatSetFontFace(fontFace);
				setIsUndoEnabled(true);
				setModified();
			}
			return;
		}
		// Repeats the selection check through hasNoSelectedObject() before the font is read.
		if (hasNoSelectedObject())
			return;
		if (isDesignMode) {
			Font font = selectedObject.getRefFont();
			selectedObject.setFont(FontTable.newFont(fontFace, font.getStyle(),
					font.getSize()));
		}
		setModified();
		repaintPanel(selectedPanel);
	}

	public void setEltVAlign(short align) {
		setEltVAlign(align, 0, null);
	}

	/**
	 * Same as setEltAlign, except a new section copy is always a plain ReportCell, even when a
	 * ColumnHeader is selected.
	 */
	public void setEltVAlign(short align, int row, Vector<Integer> tree) {
		if (selectedObject == null && !groupFormatFlag()) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder
							.getText("Please select an object first!"));
			return;
		}
		if (groupFormatFlag()) {
			if (isDesignMode) {
				designPanel.rulerPanel.groupFormatSetVAlign(align);
				setIsUndoEnabled(true);
				setModified();
			}
			return;
		}

		if (isDesignMode) {
			selectedObject.setVAlign(align);
		} else {
			if (selectedObject instanceof ReportCell) {
				ReportElement elt = selectedPanel.getElement();
				if (elt instanceof ReportTable) {
					selectedObject.setVAlign(align);
				} else if (elt instanceof ReportSection) {
					if ((!((ReportSection) elt).hasSectionCell(
							(ReportCell) selectedObject, tree))
							&& (!((ReportSection) elt).hasFormattedCell(
									(ReportCell) selectedObject, tree))) {
						// new
						ReportCell newCell = new ReportCell();
						newCell.copy((ReportCell) selectedObject);
						newCell.setVAlign(align);
						((ReportSection) elt).addFormattedCell(newCell,
								(ReportCell) selectedObject, tree);
					} else {
						// existing
						selectedObject.setVAlign(align);
					}
				}
			} else if (selectedObject instanceof ReportColumn) {
				// this branch has two effect, one on column here, one on the
				// matching column of the main table
				try {
					ReportElement relt = ((ReportColumn) selectedObject)
							.getFormatCell(row);
					if (relt instanceof ReportCell) {
						FormattedCell cell = new FormattedCell(
								(ReportCell) relt, row);
						cell.setVAlign(align);
						((ReportColumn) selectedObject).addFormattedCell(cell);

						ReportTable mainTable = report
								.getReportTables().elementAt(0);
						// walk down the tree to the table holding the column
						ReportTable table = mainTable;
						// Same tree walk as in setEltAlign, with the same null-tree behaviour.
						for (int i = 0; i < tree.size(); i++) {
							if (table instanceof ReportTreeTable) {
								table = ((ReportTreeTable) table)
										.getSubTable(tree.elementAt(i)
												.intValue());
							}
						}
						int i = 0;
						for (; i < table.getColumnCount(); i++) {
							if (table.getColumn(i) == selectedObject) {
								break;
							}
						}
						mainTable.getColumn(i).addFormattedCell(row, tree, cell);
					}
				} catch (Exception e) {
					LOGGER.log(Level.FINEST, "Failed to add formated cell", e);
				}
			}
		}
		setModified();
		repaintPanel(selectedPanel);
	}

	public void setEltBackgroundColor() {
		setEltBackgroundColor(0, null, false);
	}

	public void setEltBackgroundColor(boolean forLine) {
		setEltBackgroundColor(0, null, forLine);
	}

	public void setEltBackgroundColor(int row, Vector<Integer> tree) {
		setEltBackgroundColor(row, tree, false);
	}

	/**
	 * forLine chooses between line color and background color. Each mode refuses the other kind of
	 * element with a warning.
	 */
	private void setEltBackgroundColor(int row, Vector<Integer> tree,
			boolean forLine) {
		if (selectedObject == null && !groupFormatFlag()) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder
							.getText("Please select an object first!"));
			return;
		}
		if (groupFormatFlag()) {
			// In group formatting the dialog starts from the group's color and gets row 0 with a
			// null tree.
			Color initBgColor = designPanel.rulerPanel
					.groupFormatInitBackgroundColor();
			ColorDialog colorDialog = new ColorDialog(this, true,
					1, initBgColor, 0, null, forLine);
			colorDialog.setVisible(true);
			return;
		}
		if (forLine && !(selectedObject instanceof ReportLine)) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder
							.getText("Please select a line object first!"));
			return;
		}

		if (!forLine && selectedObject instanceof ReportLine) {
			new JMessageDialog(
					this,
					LanguageEncoder.getText("Warning"),
					LanguageEncoder
							.getText("This option is not available for Line, please use 'Line Color' option!"));
			return;
		}

		ColorDialog colorDialog = new ColorDialog(this, true,
				1, selectedObject.getBgColor(), row, tree, forLine);
		colorDialog.setVisible(true);
	}

	public void setEltWebLink() {
		// Links apply only to cells and columns. Any other selection gets the same warning as no
		// selection.
		if ((selectedObject == null || !(selectedObject instanceof ReportCell || selectedObject instanceof ReportColumn))
				&& !groupFormatFlag()) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder
							.getText("Please select an object first!"));
			return;
		}
		if (groupFormatFlag()) {
			// A group link starts from empty link, hint and target. Undo is turned off after a
			// link change.
			HyperLinkDialog linkDialog = new HyperLinkDialog(this, "", "", "");
			linkDialog.setVisible(true);
			if (!linkDialog.isModified()) {
				return;
			}

			designPanel.rulerPanel.groupFormatSetWebLink(
					linkDialog.getLink(), linkDialog.getHint(),
					linkDialog.getTarget());
			setModified();
			setIsUndoEnabled(false);
			menuBar.setUndoEnabled(false);
			return;
		}
		HyperLinkDialog linkDialog = new HyperLinkDialog(this,
				selectedObject.getLink(), selectedObject.getHint(),
				selectedObject.getTarget());
		linkDialog.setVisible(true);
		if (!linkDialog.isModified()) {
			return;
		}
		selectedObject.setLink(linkDialog.getLink());
		selectedObject.setHint(linkDialog.getHint());
		selectedObject.setTarget(linkDialog.getTarget());
		// A plain web link replaces any drill-down, so the drill-down name is cleared.
		selectedObject.setDrillDownName(null);
		setModified();
		setIsUndoEnabled(false);
		menuBar.setUndoEnabled(false);
	}

	public void setEltDrillDownLink() {
		// Drill-down links are never set during group formatting.
		if (selectedObject == null || groupFormatFlag()) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder
							.getText("Please select an object first!"));

			return;
		}

		// Cross-tab children count here but are left out below. The list may therefore hold only
		// the blank choice.
		if (report.currentNode.getChildCount() <= 0) {
			String msg = LanguageEncoder
					.getText("No drill-down report defined.")
					+ "\n"
					+ LanguageEncoder
							.getText("Please create a drill-down report first.");
			new JMessageDialog(this, LanguageEncoder.getText("Warning"), msg);

			return;
		}

		Vector<DrillDownNode> vec = new Vector<DrillDownNode>();
		for (int i = 0; i < report.currentNode.getChildCount(); i++) {
			if (!(report.currentNode.getChildAt(i)).isCrossTabDrillDown()) {
				vec.addElement(report.currentNode.getChildAt(i));
			}
		}

		// Slot 0 is a blank node. Choosing it removes the link and drill-down name.
		DrillDownNode[] choices = new DrillDownNode[vec.size() + 1];
		choices[0] = new DrillDownNode("");
		choices[0].setDomainPath(relativeDomainPath);
		Object defaultSelection = choices[0];
		for (int i = 0; i < vec.size(); i++) {
			choices[i + 1] = vec.elementAt(i);
			// Preselects the child whose name matches the element's current drill-down name, or
			// the blank entry if none matches.
			if (selectedObject.getDrillDownName() != null
					&& selectedObject.getDrillDownName().equals(
							choices[i + 1].getName()))
				defaultSelection = choices[i + 1];
		}

		DrillDownNode selected = (DrillDownNode) JOptionPane.showInputDialog(
				this, LanguageEncoder
						.getText("Please choose a drill-down report:"),
				LanguageEncoder.getText("Insert Drill-Down Link"),
				JOptionPane.PLAIN_MESSAGE, null, choices, defaultSelection);
		// A null result means the dialog was cancelled, and nothing changes.
		if (selected == null) {
			return;
		}

		if (selected.getUserObject().equals("")) {
			selectedObject.setLink("");
			selectedObject.setDrillDownName(null);
		} else {
			selectedObject.setLink(selected.getFileName());
			selectedObject.setDrillDownName(selected.getName());
		}
		setModified();
		setIsUndoEnabled(false);
		menuBar.setUndoEnabled(false);
	}

	public void setEltZIndex() {
		if (selectedObject == null && !groupFormatFlag()) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder.getText("Please select an object first!"));
			return;
		}
		if (groupFormatFlag()) {
			// A null element tells the dialog there is no single element to start from.
			ZIndexDialog dialog = new ZIndexDialog(this, null);
			dialog.setVisible(true);
			if (!dialog.isModified()) {
				return;
			}

			designPanel.rulerPanel
					.groupFormatSetZIndex(dialog.getZIndex());
			setModified();
			return;
		}
		// Every dialog-driven action below returns unchanged when the dialog reports no
		// modification.
		ZIndexDialog dialog = new ZIndexDialog(this, selectedObject);
		dialog.setVisible(true);
		if (!dialog.isModified()) {
			return;
		}

		selectedObject.setZ(dialog.getZIndex());
		setModified();
		repaintPanel(selectedPanel);
	}

	public void setEltHeight() {
		if (selectedObject == null && !groupFormatFlag()) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder.getText("Please select an object first!"));
			return;
		}
		if (groupFormatFlag()) {
			HeightDialog dialog = new HeightDialog(this, null);
			dialog.setVisible(true);
			if (!dialog.isModified()) {
				return;
			}
			designPanel.rulerPanel
					.groupFormatSetHeight(dialog.getTheHeight());
			setModified();
			return;
		}
		// A height change moves layout, so the panel, the report explorer and the vertical ruler
		// are all refreshed.
		HeightDialog dialog = new HeightDialog(this, selectedObject);
		dialog.setVisible(true);
		if (!dialog.isModified()) {
			return;
		}
		selectedObject.setHeight(dialog.getTheHeight());
		setModified();
		menuBar.setUndoEnabled(true);
		updatePanel();
		updateReportExplorer();
		designPanel.rulerPanel.yRuler.updateYRuler();
	}

	public void editEltAttributes() {
		// The warning shows only when both selectedObject is null and hasNoSelectedObject() is
		// true. A null selection that passes this check still returns further down.
		if (selectedObject == null && hasNoSelectedObject()) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder.getText("Please select an object first!"));
			return;

		} else if (groupFormatFlag()) {
			// Only group types 3, 4, 5 and 6 open the dialog. -1 warns, and any other type returns
			// silently.
			int type = designPanel.rulerPanel.getGroupEditElementType();
			if (type == -1) {
				new JMessageDialog(
						this,
						LanguageEncoder.getText("Warning"),
						LanguageEncoder
								.getText("Group Editing option is not available!"));
			} else if (type != -1 && type != 4
					&& type != 5
					&& type != 3
					&& type != 6) {
				return;
			} else {
				GroupFormatDialog dialog = new GroupFormatDialog(this, type);
				dialog.setVisible(true);
				setIsUndoEnabled(true);
				setModified();
			}
			return;

		} else if (selectedObject == null) {
			return;
		}

		// Only element types 0, 3, 4, 5, 6, 10 and 11 open the attribute dialog. Other types are
		// marked modified and get a warning.
		int type = ReportElement.findElementType(selectedObject);
		if (type != 3 && type != 0
				&& type != 10
				&& type != 11
				&& type != 4
				&& type != 5
				&& type != 6) {
			setModified();
			menuBar.setUndoEnabled(true);
			new JMessageDialog(
					this,
					LanguageEncoder.getText("Warning"),
					LanguageEncoder
							.getText("Attribute editing option is not available for this report element!"));
			return;
		}

		ElementFormatDialog dialog = new ElementFormatDialog(this,
				selectedObject);
		dialog.setVisible(true);
		setModified();
		repaintPanel(selectedPanel);
	}

	public void setEltCustomID() {
		if (selectedObject == null) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder.getText("Please select an object first!"));
			return;
		}

		SetCustomIDDialog dialog = new SetCustomIDDialog(this, selectedObject);
		dialog.setVisible(true);
		if (!dialog.isModified()) {
			return;
		}

		// A custom ID already present in the report is refused, and the element keeps its old ID.
		if (report.customIDExists(dialog.getCustomID())) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder.getText("This Custom ID already exists!"));
			return;
		}

		selectedObject.setCustomID(dialog.getCustomID());
		setModified();
		updateReportExplorer();
	}

	public void setEltStyleClassName() {
		if (selectedObject == null) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder.getText("Please select an object first!"));
			return;
		}

		SetStyleClassNameDialog dialog = new SetStyleClassNameDialog(this,
				selectedObject);
		dialog.setVisible(true);
		if (!dialog.isModified()) {
			return;
		}

		selectedObject.setStyleName(dialog.getStyleName());
		setModified();
	}

    /**
     *Export all style sheet info into an .css file
     */
    public void exportStyleSheet() {
        DHTMLReport export = new DHTMLReport(report);
        ByteArrayOutputStream outstream = new ByteArrayOutputStream(2048);
        try {
            String cssDir = getBrowseDirectories().getCSSDir();
            OpenFileDialog fdlg = new OpenFileDialog(this, LanguageEncoder.getText("Export Style Sheet"), cssDir, new String[]{"CSS"}, cssDir);
            fdlg.setVisible(true);
            String selectedFile = fdlg.getSelectedFile();
            if (selectedFile == null) {
                return;
            }
            // The chosen directory is remembered before the overwrite prompt, so it is kept even
            // if the user declines to overwrite. Cancelling the file dialog returns before this,
            // so the directory is not stored.
            getBrowseDirectories().setCSSDir(fdlg.getCurrentDirectory());
            // The extension test ignores case. "style.CSS" is kept as is, while "style" becomes
            // "style.css".
            if (!selectedFile.toUpperCase().endsWith(".CSS")) {
                selectedFile += ".css";
            }
            if (!OverWriteDialog.continueSave(this, selectedFile)) {
                return;
            }
            // The stylesheet is built fully in memory and flushed before its bytes are passed to
            // WriteDataFile along with the sub-file table.
            PrintStream out = new PrintStream(outstream);
            out.print(export.writeStyleSheet());
            out.flush();
            out.close();
            WriteDataFile wdfile = new WriteDataFile();
            wdfile.output(subFilesTable, outstream.toByteArray(), selectedFile);
        } catch (IOException ex) {
            LOGGER.log(Level.FINE, "Failed to export style sheet", ex);
            errorMessage(ex.getMessage());
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Failed to export style sheet", ex);
            errorMessage(ex.getMessage());
        } finally {
            try {
                outstream.close();
            } catch (IOException ex) {
                LOGGER.log(Level.FINE, "Cannot close output stream", ex);
                errorMessage(ex.getMessage());
            }
        }

    }

    /**
     * This is use to set report elements dual colors
     */
    public void setEltDualColors() {
        // In group-format mode no column needs to be selected, and that mode takes precedence over
        // the current selection.
        if ((selectedObject == null || !(selectedObject instanceof ReportColumn)) && (!groupFormatFlag())) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Please select a column first!"));
            return;
        }
        if (groupFormatFlag()) {
            ReportColumn initColumn = designPanel.rulerPanel.groupFormatDualColorsInitColumn();
            DualColorsDialog secDialog = new DualColorsDialog(this, initColumn);
            secDialog.setVisible(true);
            if (secDialog.isModified() == false) {
                return;
            }
            // In group-format mode the values go to the ruler panel's group columns, and no single
            // panel is repainted.
            designPanel.rulerPanel.groupFormatSetColumnDualColors(secDialog.getRowIndex(),
                    secDialog.getRowBreak(),
                    secDialog.getDualColorColInfoIndex(),
                    secDialog.getBackgroundColor(),
                    secDialog.getFontColor(),
                    secDialog.getFontStyle(),
                    secDialog.isUnderline());
            setModified();
        } else {
            ReportColumn col = (ReportColumn) selectedObject;
            DualColorsDialog secDialog = new DualColorsDialog(this, col);
            secDialog.setVisible(true);
            if (secDialog.isModified() == false) {
                return;
            }
            // Settings are applied only when the dialog reports a change. A cancelled dialog
            // leaves the column untouched.
            col.setAlternateRow(secDialog.getRowIndex());
            col.setDualColorOnRowBreak(secDialog.getRowBreak());
            col.setDualColorColInfoIndex(secDialog.getDualColorColInfoIndex());
            col.setBgColor2(secDialog.getBackgroundColor());
            col.setFontColor2(secDialog.getFontColor());
            col.setFont2(secDialog.getFontStyle());
            col.setStyleName2(secDialog.getStyleName());
            col.setUnderline2(secDialog.isUnderline());
            setModified();
            repaintPanel(selectedPanel);
        }
    }

    public void setEltFont() {
        if ((selectedObject == null || (!(selectedObject instanceof ReportCell) && !(selectedObject instanceof ReportColumn))) && (!groupFormatFlag())) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Please select an object first!"));
            return;
        }
        SetFontDialog setFontDialog = new SetFontDialog(this);
        setFontDialog.setVisible(true);
    }

    public void setEltLineThickness() {
        if ((selectedObject == null) && (!groupFormatFlag())) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Please select an object first!"));
            return;
        }
        // In group-format mode the border dialog opens whatever is selected. The line and grid
        // check below applies only outside that mode.
        if (groupFormatFlag()) {
            SetBorderDialog setBorderDialog = new SetBorderDialog(this, true);
            setBorderDialog.setVisible(true);
            return;
        }
        if (!(selectedObject instanceof ReportLine || selectedObject instanceof ReportGrid)) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Please select a Line object first!"));
            return;
        }
        SetBorderDialog setBorderDialog = new SetBorderDialog(this, true);
        setBorderDialog.setVisible(true);
    }

    public void setEltBorder() {
        if ((selectedObject == null || (!(selectedObject instanceof ReportCell || selectedObject instanceof ReportColumn))) && (!groupFormatFlag())) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Please select an object first!"));
            return;
        }
        if (groupFormatFlag()) {
            SetBorderDialog setBorderDialog = new SetBorderDialog(this, false);
            setBorderDialog.setVisible(true);
            return;
        }
        if (selectedObject instanceof ReportLine || selectedObject instanceof ReportGrid) {
            this.setEltLineThickness();
            return;
        }
        if (selectedObject instanceof TableOfContents) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("'Border' option is not available for TableOfContents!"));
            return;
        }
        SetBorderDialog setBorderDialog = new SetBorderDialog(this, false);
        setBorderDialog.setVisible(true);
    }

    public void setEltRotation() {
        if ((selectedObject == null || !(selectedObject instanceof ReportCell || selectedObject instanceof ReportColumn)) && (!groupFormatFlag())) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Please select a cell / column first!"));
            return;
        }
        // The lock check also runs in group-format mode whenever something is selected. With
        // nothing selected, the dialog receives null.
        if (selectedObject != null && selectedObject.isLocked()) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("The position of this element is locked!"));
            return;
        }
        RotationDialog rotationDialog = new RotationDialog(this, selectedObject);
        rotationDialog.setVisible(true);
    }

    /**
     * With no row given, row 0 is used.
     */
    public void setEltBounds() {
        setEltBounds(0);
    }

    public void setEltBounds(int row) {
        if ((selectedObject == null || !(selectedObject instanceof ReportCell || selectedObject instanceof ReportColumn)) && (!groupFormatFlag())) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Please select a cell / column first!"));
            return;
        }
        if (selectedObject != null && selectedObject.isLocked()) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("The position of this element is locked!"));
            return;
        }
        SetBoundsDialog setBoundsDialog = new SetBoundsDialog(this, selectedObject, row);
        setBoundsDialog.setVisible(true);
    }

    public void setSectionStyle(ReportElementPanel panel, ReportElement elt, boolean b) {
        if (panel.getElement() instanceof ReportSection) {
            ReportSection rs = (ReportSection) panel.getElement();
            if (elt instanceof ReportCell) {
                // true makes elt the section style, and false clears it to null. The warning is
                // shown for a wrong element type even when clearing. Panels holding neither a
                // section nor a table are ignored without a message.
                if (b) {
                    rs.setSectionStyle((ReportCell) elt);
                } else {
                    rs.setSectionStyle(null);
                }
            } else {
                new JMessageDialog(this,
                        LanguageEncoder.getText("Warning"),
                        LanguageEncoder.getText("Please select a Report Cell Object"));
            }
        } else if (panel.getElement() instanceof ReportTable) {
            ReportTable rt = (ReportTable) panel.getElement();
            if (elt instanceof ReportColumn) {
                if (b) {
                    rt.setSectionStyle((ReportColumn) elt);
                } else {
                    rt.setSectionStyle(null);
                }
            } else {
                new JMessageDialog(this,
                        LanguageEncoder.getText("Warning"),
                        LanguageEncoder.getText("Please select a Report Column Object"));
            }
        }
    }

    public void setColumnWrapInfo() {
        // only columnar report types (0, 4 and 1) support column wrap
        if (report.getReportType() != 0 &&
                report.getReportType() != 4 &&
                report.getReportType() != 1) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("This feature only works for columnar report"));
            return;
        }
        // With no column wrap yet, the user confirms before one is inserted. A response of 5
        // leaves the report unchanged. When a wrap already exists, it is edited in the wrap dialog
        // instead.
        if (report.getColumnWrap() == null) {
            JMessageDialog msgDialog = new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Original report format will be lost, do you want to proceed?"),
                    2);
            int response = msgDialog.getResponse();
            if (response == 5) {
                return;
            }
            setInsertColumnWrap();
        } else {
            ColumnWrapDialog wrapDialog = new ColumnWrapDialog(this);
            wrapDialog.setVisible(true);
        }
    }

    public void setLineStyle(javax.swing.JPanel panel) {
        if (selectedObject == null) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Please select a cell / column first!"));
            return;
        }
        LineDialog lineDialog = new LineDialog(this, selectedObject);
        lineDialog.setVisible(true);
        // The report is marked modified and repainted only when the dialog reports a change.
        if (lineDialog.isModified()) {
            setModified();
            repaintPanel(panel);
        }
    }

    /**
     * Opens a dialog to edit the selected report element
     */
    public void setEltText() {
        // The undo checkpoint is set before any edit. The boolean result of the edit is dropped
        // here.
        markUndoCheckPoint();
        setEltText(selectedPanel);
    }

    public boolean setEltText(javax.swing.JPanel panel) {
        // A backup is taken on every call, even when the selection is rejected or the dialog is
        // cancelled.
        createBackupReport();



        if (selectedObject != null && selectedObject instanceof ReportSection) {
            // Only a section whose text is exactly "Master Section" opens the dialog. Any other
            // ReportSection falls through to the "Please select an object first!" warning below.
            if ("Master Section".equals(selectedObject.getText())) {
                try {
                    javax.swing.JPanel temp = panel;
                    ReportSection ms = (ReportSection) selectedObject;
                    ReportMenuBar oldMenu = menuBar;
                    // The dialog is created once and reused on every later edit of the master
                    // section.
                    if (masterSectionDialog == null) {
                        masterSectionDialog = new MasterSectionDialog(this);
                    }
                    masterSectionDialog.setParentPanel(temp);
                    masterSectionDialog.updateHeight();
                    resetSelectedObject();
                    // While the dialog is showing, the menuBar field points at the dialog's own
                    // menu bar, so code that reads menuBar acts on the dialog. The original bar is
                    // kept in oldMenu and restored below.
                    menuBar = (ReportMenuBar) masterSectionDialog.getJMenuBar();
                    masterSectionDialog.setVisible(true, oldMenu.paste.isEnabled());//we are using our own visible function

                    // The paste state set inside the dialog is copied back to the original bar
                    // before the field is restored. Swapping these two lines would read paste from
                    // the wrong bar.
                    oldMenu.setPasteEnabled(menuBar.paste.isEnabled());
                    menuBar = oldMenu;
                    // A positive minimum width is applied as the section width once the dialog
                    // closes. A zero or negative minimum leaves the width unchanged.
                    if (ms.getMinWidth() > 0) {
                        ms.setWidth(ms.getMinWidth());
                    }
                    repaintPanel(temp);
                    try {
                        ((ReportElementPanel) temp).updateRulers();
                    } catch (Exception ex) {
                        LOGGER.log(Level.FINEST, "Failed to update rulers", ex);
                        // suppress this error
                    }
                    return true;
                } catch (Exception ex) {
                    LOGGER.log(Level.FINE, "Failed to edit master section", ex);
                    errorMessage(LanguageEncoder.getText("Failed to edit master section, please re-open this report and try again."));
                    return false;
                }
            }
        }
        if (selectedObject != null && selectedObject instanceof SubReportObject) {
            if (subReports != null) {
                for (int i = 0; i < subReports.size(); i++) {
                    SubReportObject selectedSub = (SubReportObject) selectedObject;
                    SubReportObject tempSub = subReports.elementAt(i);
                    if (tempSub != null) {
                        if (selectedSub.getFileName() != null && selectedSub.getFileName().equals(tempSub.getFileName())) {
                            // Sub-report i is shown in tab i + 1. The bound keeps the target at
                            // most getTabCount() - 2, so the first and last tabs are never chosen
                            // here. For example, with 5 tabs, indices 0 to 2 map to tabs 1 to 3. A
                            // sub-report with no match, or one past the bound, leaves the method
                            // returning false.
                            if (i <= reportDesignerPane.getTabCount() - 3) {
                                reportDesignerPane.setSelectedIndex(i + 1);
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        } else if (selectedObject != null && selectedObject instanceof TableOfContents) {
            this.setEltTableOfContents(panel, false);
            return true;
        } else if (selectedObject == null || (selectedObject instanceof ReportSection || selectedObject instanceof ReportTable)) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Please select an object first!"));
            return false;
        } else if (selectedObject instanceof ReportGrid || selectedObject instanceof ReportLine) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Please select an object first!"));
            return false;
        } else if (selectedObject instanceof ReportChartObject) {
            // The report is marked modified before the chart dialog runs, so it stays marked even
            // if the edit returns false.
            setModified();
            return this.setEltChart(panel);
        } else if (selectedObject instanceof ReportImage) {
            this.setEltImage(panel);
            return true;
        } else if (selectedObject instanceof ReportRTFObject) {
            this.setEltRTF(panel, false);
            return true;
        } else if (selectedObject instanceof ReportCell) {
            ReportCell cell = (ReportCell) selectedObject;

            if (selectedObject instanceof ColumnHeader) {


                NewEditDialog editDialog = new NewEditDialog(this,
                        null, // not a formula cell, instead it is a column header
                        null,
                        cell.getText(),
                        LanguageEncoder.getText("Edit Formula") + " " + cell.getText());
                editDialog.setVisible(true);
                ((ColumnHeader) selectedObject).isFormula = false;
                if (editDialog.isModified == false) {
                    return false;
                }


            } else if (selectedObject instanceof RBColumnHeader) {


                NewEditDialog editDialog = new NewEditDialog(this,
                        null, // not a formula cell, instead it is a column header
                        null,
                        cell.getText(),
                        LanguageEncoder.getText("Edit Formula") + " " + cell.getText());
                editDialog.setVisible(true);
                ((RBColumnHeader) selectedObject).isFormula = false;

                if (editDialog.isModified == false) {
                    return false;
                }


            } else {
                String title = LanguageEncoder.getText("Edit") + " ";
                if (cell.getFormulaName() != null) {
                    title += LanguageEncoder.getText("Formula") + " " + cell.getFormulaName();
                }
                NewEditDialog editDialog = new NewEditDialog(this,
                        cell.getFormulaObj(),
                        null,
                        cell.getText(),
                        title);
                editDialog.setVisible(true);
                if (editDialog.isModified == false) {
                    return false;
                }
            }
        } else if (selectedObject instanceof ReportColumn) {

            try {
                ReportColumn col = (ReportColumn) selectedObject;
                int colIndex = report.getColInfoIndex(col);
                // A negative index means the column has no ColInfo entry. Like a non-formula
                // column below, it returns false with no message.
                if (colIndex < 0) {
                    return false;
                }
                ColInfo colInfo = report.colInfo[colIndex];
                //If not formula column, return
                if (colInfo.getFormulaObj() == null) {
                    return false;
                }
                NewEditDialog editDialog = new NewEditDialog(this,
                        colInfo.getFormulaObj(),
                        null,
                        null,
                        LanguageEncoder.getText("Edit Formula") + " " + colInfo.getFormulaObj().getName());
                editDialog.setVisible(true);
                if (editDialog.isModified == false) {
                    return false;
                }

                // After a formula edit, the report is rebuilt from the updated column info and set
                // again, rather than patched in place.
                setReport(report.updateColInfo(report.colInfo, false));
            } catch (Exception ex) {
                LOGGER.log(Level.FINE, "Failed to edit formula", ex);
                // Any failure in the column path shows the full stack trace as the warning text.
                new JMessageDialog(this,
                        LanguageEncoder.getText("Warning"),
                        IOUtil.getStackTrace(ex));
                return false;
            }
        }


        setModified();
        // The given panel is repainted only outside design mode. The whole view is repainted in
        // both modes.
        if (this.isDesignMode == false) {
            repaintPanel(panel);
        }
        repaintPanel();
        return true;

    }

    public void setEltSecurity() {
        if (selectedObject == null) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Please select an object first!"));
            return;
        }
        // Sections, lines and grids cannot carry a security map. Any other selected element opens
        // the dialog.
        if (selectedObject instanceof ReportSection) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Security cannot be set on a report section. Please select an object and try again."));
            return;
        }

        if (selectedObject instanceof ReportLine || selectedObject instanceof ReportGrid) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Security cannot be set on a line or a rectangle object. Please select an object and try again."));
            return;
        }
        SecurityDialog securityDialog = new SecurityDialog(this, selectedObject);
        securityDialog.setVisible(true);
        if (securityDialog.isModified()) {
            // The new map is applied only on change, and then the view is refreshed.
            selectedObject.setSecurityMap(
                    securityDialog.getSecurityMap());
            setModified();
            repaintPanel(selectedPanel);
            do_Refresh();
        }
    }

    public void setSectionVisible(boolean b) {
        // With no selected panel, nothing changes and undo is not enabled.
        if (selectedPanel == null) {
            return;
        }
        selectedPanel.setElementVisible(b);
        menuBar.setUndoEnabled(true);
        setModified();
        // The vertical ruler is updated before the panel, in both overloads.
        designPanel.rulerPanel.yRuler.updateYRuler();
        updatePanel();
    }

    public void setSectionVisible(boolean b, ReportTableElement elt) {
        elt.setVisible(b);
        menuBar.setUndoEnabled(true);
        setModified();
        designPanel.rulerPanel.yRuler.updateYRuler();
        updatePanel();
    }

    public void setEltVisible(boolean b) {
        this.setEltVisible(b, this.selectedPanel, 0, null);
    }

    public void setEltVisible(boolean b, javax.swing.JPanel panel, int row, Vector<Integer> tree) {
        // Cells are rejected together with a null selection. The column and table-element checks
        // are independent, so an element that is both receives both updates.
        if (selectedObject != null && !(selectedObject instanceof ReportCell)) {
            if (selectedObject instanceof ReportColumn) {
                setColumnVisible(b, panel, row, tree);
            }
            if (selectedObject instanceof ReportTableElement) {
                setSectionVisible(b);
            }
        } else {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Please select a column / section first!"));
        }
    }

    public void selectRow(ReportElement elt, javax.swing.JPanel panel) {
        if (selectedObject == null) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Please select a cell first"));
            return;
        }
        ((ReportElementPanel) panel).setSelectRow(elt);
    }

    public void selectColumn(ReportElement elt, javax.swing.JPanel panel) {
        if (this.selectedObject == null) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Please select a cell first"));
            return;
        }
        ((ReportElementPanel) panel).setSelectColumn(elt);
    }

    /**
     * Returns null for null input, and an empty array when nothing matches. Order is kept.
     */
    private ReportElement[] getCellAndColumns(ReportElement[] elt) {
        if (elt == null) {
            return null;
        }
        Vector<ReportElement> vec = new Vector<ReportElement>();
        for (int i = 0; i < elt.length; i++) {

            // Images are skipped before the cell or column test, so an image that is also a cell
            // is left out.
            if (elt[i] instanceof ReportImage) {
                continue;
            } else if ((elt[i] instanceof ReportCell) || (elt[i] instanceof ReportColumn)) {
                vec.addElement(elt[i]);
            }
        }
        ReportElement[] ret = new ReportElement[vec.size()];
        for (int i = 0; i < vec.size(); i++) {
            ret[i] = vec.elementAt(i);
        }
        return ret;
    }

	public void swapReportCell() {
		Vector<ReportElement[]> eltList = new Vector<ReportElement[]>();
		Vector<ReportElementPanel> eltPanel = new Vector<ReportElementPanel>();
		String msg = null;
		if (groupFormatFlag()) {
			// The last entry of panelList is never examined. In group-format mode, a pair is
			// collected from every panel that has a group selection, and the warning appears only
			// when no panel yields exactly two cells.
			for (int i = 0; i < designPanel.rulerPanel.panelList.size() - 1; i++) {
				ReportElementPanel panel = (ReportElementPanel) designPanel.rulerPanel.panelList
						.elementAt(i);
				if (panel.groupFormat.size() != 0) {
					ReportElement[] elt = designPanel.rulerPanel
							.getSelectedGroup(panel);
					elt = getCellAndColumns(elt);
					if (elt != null && elt.length == 2) {
						eltPanel.addElement(panel);
						eltList.addElement(elt);
					}
				}
			}
			if (eltList.size() == 0)
				msg = LanguageEncoder
						.getText("Please select 2 cells that you want to swap within a same section!");
		} else {
			ReportElement[] elt = designPanel.rulerPanel
					.getSelectedGroup(selectedPanel);
			elt = getCellAndColumns(elt);
			if (elt != null && elt.length == 2) {
				eltPanel.addElement(selectedPanel);
				eltList.addElement(elt);
			} else
				msg = LanguageEncoder
						.getText("Please select 2 cells that you want to swap within a same section!");
		}
		if (msg != null) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"), msg);
			return;
		}
		for (int i = 0; i < eltList.size(); i++) {
			ReportElementPanel panel = eltPanel.elementAt(i);
			ReportElement[] elt = eltList.elementAt(i);
			// Section panels swap within the section data; any other panel's element is treated as
			// a ReportTable and swaps within its table elements.
			if (panel.getElement() instanceof ReportSection)
				ReportElement.swapElements(elt[0], elt[1],
						((ReportSection) panel.getElement()).getData());
			else
				ReportElement.swapElements(elt[0], elt[1],
						((ReportTable) panel.getElement()).getTableElements());
		}
		// Selection and group options are cleared after a swap, so a second call needs a fresh
		// selection.
		setModified();
		if (selectedPanel != null)
			repaintPanel(selectedPanel);
		resetSelectedObject();
		deselectGroupOption();
	}

	private void setColumnVisible(boolean b, JPanel panel, int row,
			Vector<Integer> tree) {
		setColumnVisible(selectedObject, b, panel, row, tree);
	}

	public void setColumnVisible(ReportElement selectedObject, boolean b, JPanel panel, int row,
			Vector<Integer> tree) {
		// Does nothing unless a ReportColumn is selected.
		if (selectedObject != null && (selectedObject instanceof ReportColumn)) {
			// Design mode hides the whole column and keeps the report's colInfo entry in step.
			// Otherwise only the cell at the given row becomes a formatted cell.
			if (isDesignMode) {
				((ReportColumn) selectedObject).setVisible(b);
				report.colInfo[report
						.getColInfoIndex((ReportColumn) selectedObject)]
						.setVisible(b);
				
				ReportElementPanel p = (ReportElementPanel)panel;
				p.unselect(selectedObject);
			} else {
				try {
					ReportElement relt = ((ReportColumn) selectedObject)
							.getFormatCell(row);
					if (relt instanceof ReportCell) {
						FormattedCell cell = new FormattedCell(
								(ReportCell) relt, row);
						cell.setVisible(b);
						((ReportColumn) selectedObject).addFormattedCell(cell);
						ReportTable mainTable = report
								.getReportTables().elementAt(0);
						ReportTable table = mainTable;
						// Descends one subtable per tree index while the table is a
						// ReportTreeTable; the remaining indices are ignored once a plain table is
						// reached.
						for (int i = 0; i < tree.size(); i++) {
							if (table instanceof ReportTreeTable) {
								table = ((ReportTreeTable) table)
										.getSubTable((tree
												.elementAt(i)).intValue());
							}
						}
						// The column is matched by identity in the subtable, and its index is then
						// applied to the main table's column. Any exception on this path is only
						// logged at FINEST.
						int i;
						for (i = 0; i < table.getColumnCount(); i++) {
							if (table.getColumn(i) == selectedObject) {
								break;
							}
						}
						mainTable.getColumn(i).addFormattedCell(row, tree, cell);
					}
				} catch (Exception ex) {
					LOGGER.log(Level.FINEST, "Cannot add formatted cell", ex); //$NON-NLS-1$
				}
			}
			menuBar.setUndoEnabled(true);
			setModified();
			repaintPanel(panel);
			resetSelectedObject();
			return;
		}
	}

	public void setEltFormat() {
		// Row 0 with no tree path.
		setEltFormat(0, null);
	}

	public void setEltFormat(int row, Vector<Integer> tree) {
		// A section on its own cannot be formatted, but group-format mode needs no selection.
		if ((selectedObject == null
				|| (selectedObject instanceof ReportSection)) && !groupFormatFlag()) {
			new JMessageDialog(
					this,
					LanguageEncoder.getText("Warning"),
					LanguageEncoder
							.getText("Please select a cell / column first!")); //$NON-NLS-1$
			return;
		}
		if (groupFormatFlag()) {
			SetWholeGroupDataFormat dataFormat = new SetWholeGroupDataFormat(
					this);
			dataFormat.setVisible(true);
			return;
		}
		if (selectedObject instanceof ReportColumn) {
			// Columns whose mapped data type is 15 get no format dialog. The same test guards the
			// cell branches below.
			if (report.getDataType(report.getColInfoIndex(
					(ReportColumn) selectedObject, tree)) == 15)
				return;
			ReportColumn column = (ReportColumn) selectedObject;
			FormatDialog formatDialog = new FormatDialog(
					this,
					column.getDataFormat(),
					report.getDataType(report.getColInfoIndex(column, tree)));
			formatDialog.setVisible(true);
			// Design mode changes the column format itself. Otherwise the new format goes on a
			// FormattedCell for this row only, found through the same tree walk as in
			// setColumnVisible.
			if (isDesignMode)
				column.setDataFormat(formatDialog.getFormat());
			else {
				try {
					ReportElement relt = column.getFormatCell(row);
					if (relt instanceof ReportCell) {
						FormattedCell cell = new FormattedCell(
								(ReportCell) relt, row);
						cell.setDataFormat(formatDialog.getFormat());
						column.addFormattedCell(cell);
						ReportTable mainTable = report
								.getReportTables().elementAt(0);
						ReportTable table = mainTable;
						for (int i = 0; i < tree.size(); i++) {
							if (table instanceof ReportTreeTable) {
								table = ((ReportTreeTable) table)
										.getSubTable((tree
												.elementAt(i)).intValue());
							}
						}
						int i;
						for (i = 0; i < table.getColumnCount(); i++) {
							if (table.getColumn(i) == column) {
								break;
							}
						}
						mainTable.getColumn(i).addFormattedCell(row, tree, cell);
					}
				} catch (Exception e) {
					LOGGER.log(Level.FINEST, "Failed to add formatted cell", e); //$NON-NLS-1$
				}
			}
			setModified();
			repaintPanel(selectedPanel);
		} else if (selectedObject instanceof FormattedCell) {
			if (DataType.mapType(((ReportCell) selectedObject).getSQLType()) == 15)
				return;
			FormattedCell cell = (FormattedCell) selectedObject;
			ReportTable table = report.getReportTables()
					.elementAt(0);
			ReportColumn column = table.getColumn(cell.getColumnIndex());
			// A default format built from the column type, locale and time zone gives the dialog a
			// starting point.
			if (cell.getDataFormat() == null)
				cell.setDataFormat(FormatUtil.createFormat(report
						.getDataType(report.getColInfoIndex(column)), report
						.getLocale(), report.getTimeZone()));
			FormatDialog formatDialog = new FormatDialog(
					this,
					cell.getDataFormat(),
					report.getDataType(report.getColInfoIndex(column)));
			formatDialog.setVisible(true);
			cell.setDataFormat(formatDialog.getFormat());
			setModified();
			repaintPanel(selectedPanel);
		} else if (selectedObject instanceof ColumnHeader) {
			return;
		} else if (selectedObject instanceof ReportCell) {
			if (DataType.mapType(((ReportCell) selectedObject).getSQLType()) == 15)
				return;
			ReportCell cell = (ReportCell) selectedObject;
			// Cells without a formula get no format dialog.
			if( cell.getFormula() == null)
				return;	
			if (cell.getDataFormat() == null) {
				cell.setDataFormat(FormatUtil.createFormat(DataType.mapType(cell
						.getSQLType()), report.getLocale(), report.getTimeZone()));
			}

			FormatDialog formatDialog = new FormatDialog(this, cell
					.getDataFormat(), DataType.mapType(cell.getSQLType()));
			formatDialog.setVisible(true);
			if (isDesignMode)
				cell.setDataFormat(formatDialog.getFormat());
			else {
				// Outside design mode the original cell is left untouched; a copy carrying the new
				// format is added to the section as an override. This assumes the selected panel
				// holds a ReportSection.
				ReportCell newCell = new ReportCell();
				newCell.copy(cell);
				newCell.setDataFormat(formatDialog.getFormat());

				ReportSection section = (ReportSection) selectedPanel
						.getElement();
				section.addFormattedCell(newCell, cell, tree);
			}
			setModified();
			repaintPanel(selectedPanel);
		} else
			return;

	}

	private String createChartFileName(ReportChartObject chartObj)
			throws Exception {
		// An unsaved report has no file name to derive from, so the chart base name comes from the
		// current time.
		if (title.equals(SaveReport.VERSIONNAME)) {
			return chartObj.getNewChartName(subFilesTable, "CHART_" //$NON-NLS-1$
					+ System.currentTimeMillis());
		}
		return chartObj.getNewChartName(subFilesTable, new File(title).getName());
	}

	public boolean isChartEditorVisible() {
		// chartEditor is typed Object, so anything other than a ChartEditor reports not visible.
		if (chartEditor != null && (chartEditor instanceof ChartEditor))
			return ((ChartEditor) chartEditor).isVisible();
		return false;
	}

	public Object getChartEditor() {
		return chartEditor;
	}

	boolean setEltChart(JPanel panel) {
		String msg = null;
		if (!(selectedObject instanceof ReportChartObject)) {
			msg = LanguageEncoder.getText("Please select chart object first!"); //$NON-NLS-1$
		}
		
		//Need to ask the user to save before editing.
		String rfile = getFileName();
		//if the qrp file has been opened by quickdesigner, prompt the saving dialog
		if(rfile != null && rfile.toUpperCase().endsWith("QRP")){
			JMessageDialog msgDialog = new JMessageDialog(this,"Question", SAVE_RPT_BEFORE_EDIT_TPL, 2);
			if (!saveReportBeforeInsertingChart(msgDialog.getResponse()))
				return false;
		}
		else if (rfile == null && isModified() && isReportOpenedInPakFormat) {
			JMessageDialog msgDialog = new JMessageDialog(this,"Question", SAVE_RPT_BEFORE_INSERTING_CHART, 2);
			if (!saveReportBeforeInsertingChart(msgDialog.getResponse()))
				return false;
			rfile = getFileName();
		}
		if (msg != null) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"), msg); //$NON-NLS-1$
			setInsertChart(false);
			return false;
		}
		try {
			boolean importExistingChart = false;
			boolean createFile = false;
			setTitle(wait);
			ReportChartObject chartObj = (ReportChartObject) selectedObject;

			// Empty text marks a new chart object: its options are gathered here and a template
			// name is assigned. An existing chart opens its current file with createFile false.
			if ((chartObj.getText() == null) || chartObj.getText().equals("")) {
				chartObj.setDomainPath(relativeDomainPath);
				ReportCell footerElt = null;
				if (selectedPanel.getElement() instanceof ReportSection) {
					footerElt = ((ReportSection)selectedPanel.getElement()).getFirstCBColumnFooter(0);
				}

				// Summary data is offered only for a cross-tab fixed-field report whose selected
				// section has a CBColumnFooter as its first column footer, and only when column
				// aggregation is shown.
				boolean disableSummaryData = !report.isCrossTabFixedField() || !(selectedPanel.getElement() instanceof ReportSection) || footerElt == null || !(footerElt instanceof CBColumnFooter);
				if (!report.isShowColumnAggregation())
					disableSummaryData = true;
				InsertChartDialog chartDialog = new InsertChartDialog(this,	disableChartDataSource, disableSummaryData);
				chartDialog.setVisible(true);
				// Cancelling removes the placeholder chart element that was just placed.
				if (chartDialog.isCancelled()) {
					setTitle(title);
					deleteElt();
					setInsertChart(false);
					return false;
				}

				importExistingChart = chartDialog.importChart();

				String tplName = createChartFileName(chartObj);
				chartObj.setText(tplName);

				if (!chartDialog.useReportData() && !chartDialog.useSummaryData()) {
					chartObj.setReportDataUsed(false);
				} else {
					chartObj.setReportDataUsed(true);
					chartObj.setSummaryDataUsed(chartDialog.useSummaryData());
					// Summary data implies section data.
					chartObj.setSectionDataIncluded(chartDialog.useSectionData() 
							|| chartDialog.useSummaryData());
				}
				createFile = true;
			}
			ReportTable tbl = null;
			ReportCell[] cells = null;
			Report newReport = report;
			if (chartObj.isReportDataUsed()) {
				try {
					// Cross-tab fixed-field reports chart a freshly reloaded, formatted copy. If
					// the reload throws, newReport stays the current report.
					if( report.isCrossTabFixedField()) {
						displayRow = -1;
						newReport = reloadData(false);
						newReport.formatTable(); // format the reloaded report
						displayRowState = 2;	
					}
				} catch (Exception ex) {
					LOGGER.log(Level.WARNING, "Failed to reload data", ex); //$NON-NLS-1$
				}

				tbl = getChartTable(selectedPanel, newReport);
				if (chartObj.isSectionDataIncluded())
					cells = getChartCells(selectedPanel, newReport);
			}
			chartEditor = ChartEditor.loadChartEditor(this, newReport, tbl,
					cells, chartObj.isSummaryDataUsed(),
					chartObj.getColDataMapping(), chartEditor, chartObj.getText(), null,
					createFile, importExistingChart);
			if (chartObj.getText() == null || chartObj.getText().equals("")) {
				((ChartEditor) chartEditor).reportChartObject = chartObj;
				((ChartEditor) chartEditor).reportChartPanel = selectedPanel;
			}

			// The master section dialog is hidden while the chart editor is open, and the editor
			// is told to reopen it afterwards.
			if (masterSectionDialog != null && masterSectionDialog.isVisible()) {
				masterSectionDialog.setVisible(false);
				if (chartEditor instanceof ChartEditor) {
					((ChartEditor) chartEditor).reopenMasterSection = true;
					((ChartEditor) chartEditor).reportChartObject = chartObj;
					((ChartEditor) chartEditor).masterSectionParentPanel = masterSectionDialog
							.getParentPanel();
				}
			}
			if (chartEditor instanceof ChartEditor) {
				// A chart that uses report data but produced no chart is abandoned and its editor
				// disposed. A chart without report data continues even when no chart exists.
				if (((ChartEditor) chartEditor).chartPanel.chart != null) {
					((ChartEditor) chartEditor).chartPanel.setSize(
							chartObj.getWidthOfElement(), chartObj
									.getHeightOfElement(), true);
					((ChartEditor) chartEditor).chartPanel.setRecompute();
					((ChartEditor) chartEditor).chartPanel
							.paint(((ChartEditor) chartEditor).chartPanel
									.getGraphics());
				} else if (chartObj.isReportDataUsed()) {
					// data is not available
					((ChartEditor) chartEditor).dispose();
					setTitle(title);
					setInsertChart(false);
					return false;
				}
				if (chartMenuItem_menu != null) {
					JMenuBar chartMenuBar = ((ChartEditor) chartEditor)
							.getChartMenuBar();
					for (int i = 0; i < chartMenuItem_menu.size(); i++) {
						int j = chartMenuItem_menu.elementAt(i)
								.intValue();
						JMenu menu = chartMenuBar.getMenu(j);
						int k = chartMenuItem_item.elementAt(i)
								.intValue();
						JMenuItem item = menu.getItem(k);
						boolean enabled = (chartMenuItem_enabled
								.elementAt(i)).booleanValue();
						item.setEnabled(enabled);
					}
				}
				if (chartMenu_menu != null) {
					JMenuBar chartMenuBar = ((ChartEditor) chartEditor)
							.getChartMenuBar();
					for (int i = 0; i < chartMenu_menu.size(); i++) {
						int j = chartMenu_menu.elementAt(i)
								.intValue();
						JMenu menu = chartMenuBar.getMenu(j);
						boolean enabled = (chartMenu_enabled
								.elementAt(i)).booleanValue();
						menu.setEnabled(enabled);
					}
				}

				if (chartToolbarItem_item != null) {
					ChartToolbar chartToolBar = (ChartToolbar) ((ChartEditor) chartEditor)
							.getChartToolBar();
					for (int i = 0; i < chartToolbarItem_item.size(); i++) {
						int j = chartToolbarItem_item.elementAt(i)
								.intValue();
						boolean enabled = (chartToolbarItem_enabled
								.elementAt(i)).booleanValue();
						chartToolBar.setEnabled(j, enabled);
					}
				}
				if (chartIO != null)
					((ChartEditor) chartEditor).setChartIO(chartIO);

				setRecentColors(((ChartEditor) chartEditor).getRecentColors());
			}
			setTitle(title);
			repaintPanel(panel);
			setInsertChart(false);
			return true;
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Failed to insert chart", ex); //$NON-NLS-1$
			setTitle(title);
			errorMessage(ex.toString());
			setInsertChart(false);
		}
		return false;
	}

	private boolean saveReportBeforeInsertingChart(int response) {
		// A response of 5 removes the chart element and aborts.
		if(response == 5) {
			deleteElt(selectedObject, selectedPanel, false, 0, null);
			deleteElt();
			setInsertChart(false);
			return false;
		}
		// The report is marked modified so that save always writes. The selection is held across
		// the save and put back afterwards.
		setModified();
		boolean old_state = isModified();
		ReportElementPanel tmpPanel = selectedPanel;
		ReportElement tmpObject = selectedObject;
		save(isReportOpenedInPakFormat());
		selectedObject = tmpObject;
		selectedPanel = tmpPanel;
		// Still modified after save means the save did not complete. The earlier flag is restored
		// and the chart element is removed.
		if(isModified()) {
			setModified(old_state);
			deleteElt(selectedObject, selectedPanel, false, 0, null);
			setInsertChart(false);
			return false;
		}
		return true;
	}
	
	private ReportTable getChartTable(ReportElementPanel panel,
			Report newReport) {
		ReportTable tbl = panel.getReportTable();
		// A reloaded report supplies its own first table in place of the panel's table.
		if (report != newReport) {
			tbl = newReport.getReportTables().elementAt(0);
		}

		if (panel.getElement() instanceof ReportTable)
			return tbl;
		if (!(tbl instanceof ReportTreeTable))
			return tbl;
		// Page and report headers and footers, and table headers and footers, chart the whole tree
		// table. These tests run against the current report, not the reloaded one.
		if (report.getPageHeader().sameSection(panel.getElement(), true)
				|| report.getPageFooter().sameSection(panel.getElement(), true)
				|| report.getReportHeader().sameSection(panel.getElement(),
						true)
				|| report.getReportFooter().sameSection(panel.getElement(), true)) {
			return tbl;
		}
		boolean found = false;
		for (int i = 0; i < report.getReportTables().size(); i++) {
			ReportTable tmpTbl = report.getReportTables()
					.elementAt(i);
			if (tmpTbl.getHeader().sameSection(panel.getElement(), true)
					|| tmpTbl.getFooter().sameSection(panel.getElement(), true)) {
				found = true;
				break;
			}
		}
		if (!found) {
			// Any other section of a tree table charts its first subtable.
			return ((ReportTreeTable) tbl).getSubTable(0);
		}
		return tbl;
	}

	/**
	 * Maps a section panel of the current report to the matching section of newReport by identity,
	 * so cells can be read from the new copy. Returns null for table panels or when no section
	 * matches.
	 */
	private ReportCell[] getChartCells(ReportElementPanel panel, Report newReport) {

		if (panel.getElement() instanceof ReportTable)
			return null;
		// When both reports are the same object, the panel's own section is used; this cast
		// assumes the panel holds a ReportSection.
		if (report == newReport)
			return ((ReportSection) panel.getElement()).getData();
		if (panel.getElement() == report.getPageHeader())
			return newReport.getPageHeader().getData();
		if (panel.getElement() == report.getPageFooter())
			return newReport.getPageFooter().getData();
		if (panel.getElement() == report.getReportHeader())
			return newReport.getReportHeader().getData();
		if (panel.getElement() == report.getReportFooter())
			return newReport.getReportFooter().getData();
		ReportTable tmpTbl;
		ReportTable tmpTbl2;
		// The index i reads both table vectors in step, so newReport must have at least as many
		// tables as report, in the same order.
		for (int i = 0; i < report.getReportTables().size(); i++) {
			tmpTbl = (report.getReportTables()).elementAt(i);
			tmpTbl2 = (newReport.getReportTables()).elementAt(i);
			if ((tmpTbl).getHeader() == panel.getElement())
				return (tmpTbl2).getHeader().getData();
			if ((tmpTbl).getFooter() == panel.getElement())
				return (tmpTbl2).getFooter().getData();
			if ((tmpTbl instanceof ReportMultiSectionTable)
					&& (tmpTbl2 instanceof ReportMultiSectionTable)) {
				LOGGER.finest("Is multi...");
				ReportMultiSectionTable mTable = (ReportMultiSectionTable) tmpTbl;
				ReportMultiSectionTable mTable2 = (ReportMultiSectionTable) tmpTbl2;
				// Only row-break levels present in both tables are compared; e.g. 3 levels against
				// 2 checks k = 0 and 1.
				int sectCt = mTable.countRowBreakHeader();
				if (sectCt > mTable2.countRowBreakHeader())
					sectCt = mTable2.countRowBreakHeader();
				for (int k = 0; k < sectCt; k++) {
					if (!(mTable.getRowBreakHeader(k) == panel.getElement())) {
						if (!(mTable.getRowBreakFooter(k) == panel.getElement()))
							continue;
						else
							return mTable2.getRowBreakFooter(k).getData();
					} else {
						return mTable2.getRowBreakHeader(k).getData();
					}
				}

			}
		}

		return null;
	}

	boolean setEltImage(JPanel panel) {
		ReportImage image = (ReportImage) selectedObject;
		BackgroundImageDialog imageDialog = new BackgroundImageDialog(this,
				image);
		imageDialog.setVisible(true);
		// A null URL means no image was chosen, so the element is deleted and false tells the
		// caller it no longer exists.
		if (imageDialog.getImageURL() == null) {
			deleteElt();
			return false;
		}
		if (imageDialog.isModified()) {
			image.setImageURL(imageDialog.getImageURL(), true);
			// A relative URL, when given, also replaces the image path.
			if (imageDialog.getRelativeURL() != null) {
				image.setRelativePath(imageDialog.getRelativeURL());
				image.setImagePath(imageDialog.getRelativeURL(), true);
			}

			// The size is applied in centimetres when isCm is set.
			image.setWidth(imageDialog.getImageWidth(), isCm);
			image.setHeight(imageDialog.getImageHeight(), isCm);
			report.imageSetting = image;
			this.setModified();
			repaintPanel(panel);
		}
		return true;
	}

	public void setEltImageOptions() {
		if (selectedObject != null
				&& selectedObject instanceof ReportChartObject) {
			// The instanceof check above guarantees a ReportChartObject, which this cast treats as
			// a ReportImage.
			ReportImage chart = (ReportImage) selectedObject;
			ImageOptionDialog imgDialog = new ImageOptionDialog(this, chart);
			imgDialog.setVisible(true);
			chart.setImageType(imgDialog.getImageType());
			chart.setPdfImageType(imgDialog.getPdfImageType());
			chart.setJPEGQuality(imgDialog.getJPEGQuality());
			chart.setPNGCompression(imgDialog.getPNGCompression());
			chart.setGIFTransparent(imgDialog.isGIFTransparent());
			chart.setFlashFrameCount(imgDialog.getFlashFrameCount());
			chart.setFlashFrameRate(imgDialog.getFlashFrameRate());
			if (chart instanceof ReportChartObject) {
				ReportChartObject chartObj = (ReportChartObject) chart;
				chartObj.setExportMapFile(imgDialog.isExportMapFile());
			}
			this.setModified();
		} else {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder.getText("Please select a chart object first!"));
		}
	}

	void setEltSubReport(JPanel panel) {
		repaintPanel(panel);
		wizard = new ReportWizard(this, null, null, false, false);
		wizard.init();
		wizard.setDBProvider(this.dbProvider);
		wizard.setSubReportOp(selectedObject, selectedPanel);
		// With forceNewReport the wizard is not shown; it goes straight to a new report from
		// step1.
		if (forceNewReport)
			wizard.newReport(false, true, wizard.step1);
		else
			wizard.setVisible(true);
	}

	boolean setEltRTF(JPanel panel, boolean deleteOnCancel) {
		ReportRTFObject rtfObject = (ReportRTFObject) selectedObject;
		repaintPanel(panel);
		RTFEditorDialog rtfDialog = new RTFEditorDialog(this, rtfObject,
				(report != null ? report.isAdjustFont() : true));
		rtfDialog.setVisible(true);
		if (rtfDialog.isModified()) {
			this.setModified();
			repaintPanel(panel);
		} else if (deleteOnCancel) {
			boolean old_state = isModified();
			deleteElt();
			setModified(old_state);
			return false;
		}
		return true;
	}

	public void getEltProperties() {
		if (selectedObject == null) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder.getText("Please select an object first!"));
			return;
		}
		ColumnPropertiesDialog colDialog = new ColumnPropertiesDialog(this,
				selectedObject);
		colDialog.setVisible(true);
	}

	public void deleteElt() {
		// Only this overload records an undo checkpoint before deleting.
		this.markUndoCheckPoint();
		deleteElt(selectedObject, selectedPanel, true, 0, null);
	}

	public void deleteElt(int row, Vector<Integer> tree) {
		deleteElt(selectedObject, selectedPanel, true, row, tree);
	}

	public void deleteElt(ReportElement selectedObject,
			ReportElementPanel selPanel, boolean completeRemove) {
		deleteElt(selectedObject, selPanel, completeRemove, 0, null);
	}

	public void deleteElt(ReportElement selectedObject,
			ReportElementPanel selPanel, boolean completeRemove, int row,
			Vector<Integer> tree) {

		// Ignore the request when nothing has focus, unless an object is being inserted, the
		// master section dialog exists, or group formatting is on.
		if (!isInsertObject() && getFocusOwner() == null
				&& masterSectionDialog == null && !groupFormatFlag())
			return;
		if (selectedObject == null && !groupFormatFlag()) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder.getText("Please select an object first!"));
			return;
		}
		// In fixed-field cross-tab reports, column-break columns and elements of a cross-tab
		// section are protected from removal.
		if (report.isCrossTabFixedField()) {
			if (selectedObject instanceof ReportColumn) {
				int colInfoIdx = report
						.getColInfoIndex((ReportColumn) selectedObject);
				ColInfo cInfo = report.colInfo[colInfoIdx];
				if (cInfo.isColumnBreakValue() || cInfo.isColumnBreak()) {
					new JMessageDialog(
							this,
							LanguageEncoder.getText("Warning"),
							LanguageEncoder
									.getText("You cannot remove column-break/ column-break value column!"));
					return;
				}
			} else if (selPanel.getElement() instanceof CrossTabReportSection
					&& !isAllowCrosstabElementMove()) {
				new JMessageDialog(
						this,
						LanguageEncoder.getText("Warning"),
						LanguageEncoder
								.getText("You cannot remove element from CrossTab report section!"));
				return;
			}
		}
		// A full removal, except of a guideline, runs this method again with completeRemove false
		// to do the work, then clears selection and dragged objects. The inner call passes row 0
		// and a null tree, not the caller's values.
		if (completeRemove && !(selectedObject instanceof GuideLine)) {
			designPanel.rulerPanel.deleteGroup();
			deleteElt(selectedObject, selPanel, false);
			clearAllSelectedObjects();
			selPanel.clearAllDraggedObjects();
			resetSelectedObject(true);
			return;
		}

		if (selectedObject instanceof ReportColumn) {
			// Columns are hidden, not removed, so they can be shown again.
			setColumnVisible(selectedObject, false, selPanel, row, tree);
			if (completeRemove) {
				resetSelectedObject();
			}
		} else if (selectedObject instanceof ReportSection) {
			// The master section is left in place while its dialog is visible.
			if (!"Master Section".equals(selectedObject.getText())
					|| masterSectionDialog == null
					|| !masterSectionDialog.isVisible()) {
				setSectionVisible(false);
				if (completeRemove) {
					resetSelectedObject();
				}
			}
		} else if (selectedObject instanceof ReportCell) {

			if (selectedObject instanceof ColumnWrap)
				report.setColumnWrap(null);

			if ((selectedObject instanceof ReportLine)
					|| (selectedObject instanceof ReportGrid)) {
				if (this.isDesignMode) {
					// The master section panel is added to a copy of panelList, so the ruler's own
					// list is never changed.
					Vector<JPanel> pList = designPanel.rulerPanel.panelList;
					if (designPanel.rulerPanel.getMasterSectionPanel() != null) {
						pList = new Vector<JPanel>();
						for (int i = 0; i < designPanel.rulerPanel.panelList
								.size(); i++)
							pList.addElement(designPanel.rulerPanel.panelList
									.elementAt(i));
						// The master section panel is not in panelList;
						// insert it before the last panel.
						pList.insertElementAt(
								designPanel.rulerPanel.getMasterSectionPanel(),
								pList.size() - 1);
					}
					if (selectedObject instanceof GuideLine) {
						GuideLine gl = (GuideLine) selectedObject;
						if (gl.isVertical()) {
							// A vertical guideline is removed through its head node.
							ReportLine head = gl.getHeadNode();
							((GuideLine) head).removeAll();
							// One index serves both report.vGuideLines and the ruler's xgl, so the
							// two lists must stay parallel.
							int index = report.vGuideLines.indexOf(head);
							designPanel.rulerPanel.xRuler.xgl
									.removeElementAt(index);
							report.vGuideLines.removeElementAt(index);
						} else {
							gl.removeAll();
							// Likewise, hGuideLines and the ruler's ygl share one index.
							int index = report.hGuideLines.indexOf(gl);
							designPanel.rulerPanel.yRuler.ygl
									.removeElementAt(index);
							report.hGuideLines.remove(gl);
						}
						// Undo is turned off after a guideline is removed.
						setIsUndoEnabled(false);
						menuBar.setUndoEnabled(false);
					}
					(new GridLine(pList)).remove(selectedObject);
					if (completeRemove) {
						resetSelectedObject();
					}
					this.setModified();
					repaintPanel();
				}
				// remove the element from the FormattedRow
				else if (selPanel.getElement() instanceof ReportTable) {
					// The cell is removed from the row of the report's first table and from the
					// row of the panel's own table, so that both copies match.
					ReportTable tbl = report.getReportTables()
							.elementAt(0);
					FormattedRow formattedRow = tbl.getFormattedRow(row, tree);
					if (formattedRow != null) {
						formattedRow.removeElement(selectedObject);
						// An emptied row has its element list set to null, not left as an empty
						// list.
						if (formattedRow.getNumberOfElements() == 0)
							formattedRow.setRowElements(null);
					}

					formattedRow = ((ReportTable) selPanel.getElement())
							.getFormattedRow(row, tree);
					if (formattedRow != null) {
						formattedRow.removeElement(selectedObject);
						if (formattedRow.getNumberOfElements() == 0)
							formattedRow.setRowElements(null);
					}
					if (completeRemove) {
						resetSelectedObject();
					}
					this.setModified();
					repaintPanel(selPanel);
				} else if (selPanel.getElement() instanceof ReportSection) {
					((ReportSection) selPanel.getElement())
							.deleteSectionCell((ReportCell) selectedObject,
									tree);
				}
			} else {
				if (selPanel.getElement() instanceof ReportSection) {
					ReportSection section = (ReportSection) (selPanel
							.getElement());
					// Design mode removes the cell directly; otherwise it is located through the
					// tree path.
					if (isDesignMode)
						section.removeData((ReportCell) selectedObject);
					else
						section.deleteSectionCell((ReportCell) selectedObject,
								tree);
					if (completeRemove) {
						resetSelectedObject();
					}
					this.setModified();
					repaintPanel(selPanel);
				} else if (selPanel.getElement() instanceof ReportTable
						&& selectedObject instanceof ReportImage) {
					selPanel.getOriginalReportTable().removeImage(
							(ReportImage) selectedObject);
					if (completeRemove) {
						resetSelectedObject();
					}
					this.setModified();
					repaintPanel(selPanel);
				} else if (selPanel.getElement() instanceof ReportTable
						&& selectedObject instanceof SubReportObject) {
					selPanel.getOriginalReportTable().removeSubReport(
							(SubReportObject) selectedObject);
					if (completeRemove) {
						resetSelectedObject();
					}
					this.setModified();
					repaintPanel(selPanel);
				} else if (selPanel.getElement() instanceof ReportTable
						&& selectedObject instanceof ReportRTFObject) {
					selPanel.getOriginalReportTable().removeRTFObject(
							(ReportRTFObject) selectedObject);
					if (completeRemove) {
						resetSelectedObject();
					}
					this.setModified();
					repaintPanel(selPanel);
				} // remove the element from the FormattedRow
				else if (selPanel.getElement() instanceof ReportTable) {
					ReportTable tbl = report.getReportTables()
							.elementAt(0);
					FormattedRow formattedRow = tbl.getFormattedRow(row, tree);
					if (formattedRow != null) {
						formattedRow.removeElement(selectedObject);
						if (formattedRow.getNumberOfElements() == 0)
							formattedRow.setRowElements(null);
					}

					formattedRow = ((ReportTable) selPanel.getElement())
							.getFormattedRow(row, tree);
					if (formattedRow != null) {
						formattedRow.removeElement(selectedObject);
						if (formattedRow.getNumberOfElements() == 0)
							formattedRow.setRowElements(null);
					}
					if (completeRemove) {
						resetSelectedObject();
					}
					this.setModified();
					repaintPanel(selPanel);
				}
			}
		}
		if (completeRemove && !(selectedObject instanceof GuideLine)
				&& !(selectedObject instanceof ReportSection))
			menuBar.setUndoEnabled(true);
		// Columns keep their explorer node because they are only hidden.
		if (selectedObject != null && !(selectedObject instanceof ReportColumn))
			explorer.deleteNode(selectedObject.getID());
		resetSelectedObject(true);
	}

	void autoFitColumns() {
		if (report == null) {
			String msg = LanguageEncoder.getText("Please open a report first!");
			new JMessageDialog(this, LanguageEncoder.getText("Warning"), msg);
			return;
		}
		double minX = report.getMinWidth();
		double pageW = report.getActualPageWidth();
		// Nothing to do when the report already fits the page width.
		if (minX <= pageW)
			return;
		JMessageDialog msgDialog = new JMessageDialog(
				this,
				"Auto Fit Columns", //$NON-NLS-1$
				LanguageEncoder.getText("Your report exceeds the page width!\n") + //$NON-NLS-1$
						LanguageEncoder
								.getText("Do you want to shrink it to 1 page?"), //$NON-NLS-1$
				2);
		int response = msgDialog.getResponse();
		// A response of 5 cancels; any other response goes on to the next prompt.
		if (response == 5)
			return;

		msgDialog = new JMessageDialog(this,
				LanguageEncoder.getText("Warning"), //$NON-NLS-1$
				LanguageEncoder
						.getText("format will be lost, do you want to proceed?"), //$NON-NLS-1$
				2);
		response = msgDialog.getResponse();
		if (response == 5)
			return;

		// Only the width is scaled, e.g. page 8 and content 10 give resize(0.8, 1.0).
		report.resize(pageW / minX, 1.0);
		this.setModified();
		this.updatePanel();
	}

	private void checkDataSource() {
		if (report == null) {
			String msg = LanguageEncoder
					.getText("Please only a report first!");
			new JMessageDialog(this, LanguageEncoder.getText("Warning"), msg);
			return;
		}
		// Warns only when sourceData is 0 while the original source is non-negative.
		if (report.sourceData == 0
				&& report.getOriginalSourceData() >= 0)
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder.getText("Data source not found!") + " "
							+ LanguageEncoder
									.getText("Please update your data source!"));
	}

	void pageSetup() {
		String msg = null;
		sellerio.reportdesigner.ReportViewer.swing.ReportCanvas canvas = null;
		if (report == null)
			msg = LanguageEncoder.getText("Please open a report first!");
		if (msg != null) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"), msg);
			return;
		}
		// The canvas is fetched before the dialog opens so its pages can be reset afterwards.
		if (report != null && previewPanel.viewer != null)
			canvas = previewPanel.viewer.getReportCanvas();
		try {
			PageSetupDialog pageSetup = new PageSetupDialog(this);
			pageSetup.setVisible(true);
			if (pageSetup.isModified()) {
				// Group formatting is turned off once page settings change.
				if (groupFormatFlag())
					deselectGroupOption();
				this.setModified();
				// The preview is always the last tab. It is rebuilt in place there; otherwise the
				// design panel UI is rebuilt.
				if (reportDesignerPane.getSelectedIndex() == reportDesignerPane
						.getTabCount() - 1) {
					if (canvas != null)
						canvas.resetPages();
					previewPanel.updatePanel();
					setUpdateReport(false);
					validate();
					repaint();
				} else
					updateDesignPanelUI();
				repaintPanel();
			}

		} catch (Exception ex) {
			// Any failure is logged at FINE level and its stack trace is shown to the user.
			LOGGER.log(Level.FINE, "Failed to setup page", ex); //$NON-NLS-1$
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					IOUtil.getStackTrace(ex));
		}
	}

	@Override
	public void goToNextPage() {
		if (previewPanel != null) {
			previewPanel.goToNextPage();
		}
	}

	@Override
	public void goToPreviousPage() {
		if (previewPanel != null) {
			previewPanel.goToPreviousPage();
		}
	}

	@Override
	public void goToFirstPage() {
		if (previewPanel != null) {
			previewPanel.goToFirstPage2();
		}
	}

	@Override
	public void goToLastPage() {
		if (previewPanel != null) {
			previewPanel.goToLastPage2();
		}
	}

	@Override
	public void goTo() {
		if (previewPanel != null) {
			previewPanel.goTo();
		}
	}

	@Override
	public void goToPageSection(int page, int section) {
		if (previewPanel != null) {
			previewPanel.goToPageSection(page, section);
		}
	}

	@Override
	public void updatePreviewPanel() {
		previewPanel.updatePanel();
		repaint();

	}

	@Override
	public void updatePreviewToolBar() {
		if (previewPanel != null)
			previewPanel.previewToolBar.setEnabled();
	}

	/**
	 * Before the tabbed pane exists, this reports false.
	 */
	private boolean isPreviewWindow() {
		if (reportDesignerPane == null) {
			return false;
		} else {
			int selectedPanel = reportDesignerPane.getSelectedIndex();
			return selectedPanel == reportDesignerPane.getTabCount() - 1;
		}
	}

    /**
     * Handles every tab switch. Moving between design tabs reopens the chosen report into the
     * shared report object. If that open fails, the previous tab is selected again.
     */
    public void stateChanged(ChangeEvent e) {
        try {
            deselectGroupOption();
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Failed to deselect group option", ex);
        }
        int selectedPanel = reportDesignerPane.getSelectedIndex();
        if (selectedPanel == reportDesignerPane.getTabCount() - 1) {
            prevPasteEnabled = menuBar.paste.isEnabled();
            wasPreviewPanel = true;
        }
        menuBar.updateMenu();
        updateFileMenu();

        if (selectedPanel < 0) {
            return;
        }

        if (report == null) {
            return;
        }

        if (!title.toUpperCase().endsWith(".STL") && subReports == null) {
            return;
        }

        boolean opened = false;
        int oldReportIndex = currentReportIndex;

        // While a subreport is being removed, tab changes only refresh the menus and nothing is
        // reopened.
        if (removeSubReport) {
            return;
        }

        if (selectedPanel < reportDesignerPane.getTabCount() - 1) {
            isDesignMode = true;
            menuBar.setMenuEnabled(true);
            if (selectedPanel != currentReportIndex) {
                // Only the report being left is uncached. Index 0 has no subReports entry, so the
                // root is never cleared here.
                if (currentReportIndex > 0) {
                    subReports.elementAt(currentReportIndex - 1).clearReportCache();
                }

                if (drillDownNavigationFrame != null) {
                    drillDownNavigationFrame.setVisible(false);
                    drillDownNavigationFrame.dispose();
                }
                designPanel = (DesignPanel) reportDesignerPane.getSelectedComponent();
                editPanel = designPanel.editPanel;

                // The drill-down state is saved before opening so it can be put back when the open
                // fails.
                DrillDownNode ddn = report.currentNode;
                DrillDownNode pn = report.parentNode;
                JTree ddt = drillDownTree;

                // openSubReport is true only while the open calls below run.
                openSubReport = true;
                if (selectedPanel == 0) {
                	opened = loadRootReport();
                } else {
                    // Keeps the last tree that does not belong to a subreport. loadRootReport
                    // reinstates it when returning to a drill-down file.
                    if (((DrillDownNode) drillDownTree.getModel().getRoot()).getFileName().indexOf("SubReport/") < 0) {
                        old_drillDownTree = drillDownTree;
                    }

                    // The top name is recorded once, from the file open before the first
                    // subreport.
                    if (subFilesTable.getTopName() == null) {
                    	subFilesTable.setTopName(getFileName());
                    }

                    SubReportObject subr = subReports.elementAt(selectedPanel - 1);
                    opened = openFile(subr.getFileName(), subr.getFileName(), report, subr.getByteArray());
                    // If openFile left the tree unchanged, the subreport gets its own one-node
                    // ROOT tree. This stops it reusing the root report's navigation.
                    if (opened && drillDownTree == ddt) {
                        DrillDownNode newNode = new DrillDownNode("ROOT");
                        report.currentNode = newNode;
                        setDrillDownTree(new JTree(newNode));
                        newNode.setFileName(subr.getFileName());
                        newNode.setSelected(true);
                        newNode.setDomainPath(this.relativeDomainPath);
                    }
                }
                openSubReport = false;
                // Open failed, so fall back to the tab that was showing. If report is now null,
                // that report is reopened. If the reopen also fails, the frame closes.
                if (!opened) {
                    designPanel = (DesignPanel) reportDesignerPane.getComponentAt(currentReportIndex);
                    editPanel = designPanel.editPanel;
                    if (report == null) {
                        if (currentReportIndex == 0) {
                            opened = openFile(null, ddn.getFileName());
                            menuBar.setMenuEnabled(true);
                            try {
                                designPanel.designToolBar.setEnabled(true);
                                designPanel.designToolBar2.setEnabled(true);
                                previewPanel.previewToolBar.setEnabled(true);
                            } catch (Exception ex) {
                                LOGGER.log(Level.FINEST, "Failed to initialize toolbars", ex);
                            }
                        } else {
                            SubReportObject subr = subReports.elementAt(currentReportIndex - 1);
                            opened = openFile(subr.getFileName());
                        }

                        if (!opened) {
                            close();
                            return;
                        }
                    }
                    report.currentNode = ddn;
                    drillDownTree = ddt;
                    // This re-fires the listener with selectedPanel equal to currentReportIndex,
                    // which skips the reopen branch.
                    reportDesignerPane.setSelectedIndex(currentReportIndex);
                    return;
                } else if (selectedPanel == 0) {
                    report.parentNode = null;
                } else if (oldReportIndex == 0) {
                    if (ddn != null) {
                        report.parentNode = ddn;
                    }
                } else if (oldReportIndex > 0) {
                    report.parentNode = pn;
                }
            } else if (report.isCrossTabFixedField()) {
                currentCursor = getCursor();
                try {
                    do_retrieveWithoutDataUpdate(true);
                    displayRowState = 0;
                    firstTimePreview = true;
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "Failed to reload report", ex);
                } finally {
                    setCursor(currentCursor);
                }
            }

            // This is reached only after a successful open, so currentReportIndex always names the
            // report actually loaded.
            currentReportIndex = selectedPanel;
            if (currentReportIndex != 0) {
                menuBar.setMenuForSubReport();
                designPanel.designToolBar.setToolbarForSubReport();
            } else if (report.currentNode != null && drillDownTree != null &&
                       !report.currentNode.equals((DrillDownNode)drillDownTree.
                                                  getModel().getRoot())) {
                menuBar.setMenuForDrillDown();
                designPanel.designToolBar.setToolbarForDrillDown();
            } else {
                menuBar.setMenuEnabled(true);
                try {
                    designPanel.designToolBar.setEnabled(true);
                    designPanel.designToolBar2.setEnabled(true);
                    previewPanel.previewToolBar.setEnabled(true);
                } catch (Exception ex) {
                    LOGGER.log(Level.FINEST, "Cannot enable toolbars", ex);
                }
            }

            menuBar.allowCrosstabElementMove.setSelected(isAllowCrosstabElementMove());
            menuBar.enableToc.setSelected(isEnableToc());
            menuBar.showCellOutline.setSelected(report.showCellOutline);
            menuBar.shift.setSelected(isShiftSelected);
            menuBar.formulaName.setSelected(report.showFormulaNameSelected);
            menuBar.prevParamPrompt.setSelected(report.isPrevParamPrompt);

            if (report != null && report.isCrossTab()) {
                menuBar.allowCrosstabElementMove.setEnabled(true);
            } else {
                menuBar.allowCrosstabElementMove.setEnabled(false);
            }
            designPanel.requestFocus();
            // Paste is restored only when returning from preview to the same design tab it was
            // left from.
            if (prevSelectedPanel == selectedPanel && wasPreviewPanel &&
                prevPasteEnabled) {
                designPanel.rulerPanel.enablePaste();
            }
            prevSelectedPanel = selectedPanel;
            wasPreviewPanel = false;
        } else if (selectedPanel == reportDesignerPane.getTabCount() - 1) {
            if (drillDownNavigationFrame != null) {
                drillDownNavigationFrame.setVisible(false);
                drillDownNavigationFrame.dispose();
            }

            // The first preview without live data asks for data options. Cancelling returns to the
            // design tab without previewing.
            if (firstTimePreview && !useLiveData &&!setPreviewDataOptions()) {
                reportDesignerPane.setSelectedIndex(currentReportIndex);
                return;
            }

            if (useLiveData) {
                report.useBackupData = false;
                if (!promptParamValue()) {
                    reportDesignerPane.setSelectedIndex(currentReportIndex);
                    return;
                }
            }

            isDesignMode = false;
            // The panel is refreshed with the update flag off. The old value is restored even when
            // updatePanel throws, because that exception is caught.
            boolean old = isUpdateReport();
            setUpdateReport(false);
            try {
                previewPanel.updatePanel();
            } catch (Exception ex) {
                LOGGER.log(Level.FINEST, "Failed to update preview panel", ex);
            }
            setUpdateReport(old);
            if (isUpdateReport()) {
                currentCursor = getCursor();
                try {
                    // With live data, the first preview (state 0) retrieves and moves to state 2.
                    // A forced refresh retrieves again.
                    if (displayRowState == 0 && useLiveData) {
                        do_retrieve();
                        displayRowState = 2;
                    } else if (forceRetrieveData && useLiveData) {
                        do_retrieve();
                    } else if (report.getReportType() == 2 && (report.dbInfo == null || !(report.dbInfo instanceof QueryFileInfo)) || displayRowState != 1) {
                        if (report.getReportType() == 2 && report.isCrossTabFixedField()) {
                            do_retrieveWithoutDataUpdate(isDesignMode);
                        } else {
                            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            previewPanel.updatePanel();
                        }
                    } else {
                        do_retrieve();
                        displayRowState = 2;
                    }
                    // Both flags are cleared only if no exception escaped, so a failed preview is
                    // retried in full next time.
                    forceRetrieveData = false;
                    firstTimePreview = false;
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "Failed to update report", ex);
                } finally {
                    setCursor(currentCursor);
                }
            }
            menuBar.setMenuForPreview();
        }
    }

    /**
     * Picks the root file: the parent node's file resolved through subFilesTable if there is one,
     * otherwise the current file name. The name is then mapped to the pak or rpt form. Returns
     * false, never throws, if nothing opens.
     */
    private boolean loadRootReport() {
    	boolean opened = false;
    	
    	String filename = getFileName();
    	
    	if (report.parentNode != null) {
    		filename = report.parentNode.getFileName(subFilesTable);
    		// Returning to a drill-down file restores the tree saved before the subreport was
    		// opened.
    		if (filename.indexOf("DrillDown/") > -1)
    			setDrillDownTree(old_drillDownTree);
    	}
    	if (isReportOpenedInPakFormat()) {
    		filename = SaveReport.getPakFileName(filename);
    	} else {
    		filename = getFileNameWithExtension(filename, getRPTFileName());
    	}   	
    	
        try {
        	 if (Report.fileExists(subFilesTable, filename))
        		 opened = openFile(filename);
        	 else {
        		 // For example, "a/b/rep.xml" becomes "a/b/rep.rpt".
        		 if (filename.endsWith(".xml"))
        			 filename = filename.substring(0, filename.length() - 4) + ".rpt";
        		 
        		 if (Report.fileExists(subFilesTable, filename))
        			 opened = openFile(filename);
        		 else {
        			 // fall back to the templates directory, by file name only
        			 filename = filename.replace('\\', '/');
        			 // For example, "C:\r\rep.rpt" becomes "C:/r/rep.rpt" and then "rep.rpt".
        			 filename = filename.substring(filename.lastIndexOf('/') + 1, filename.length());
        			 opened = openFile(getTemplatesDirectory() + filename);
        		 }
        	 }
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Cannot open file", ex);
        }
        
        return opened;
	}

	public void selectDesignPanel() {
        reportDesignerPane.setSelectedIndex(0);
    }

    public void selectPreviewPanel() {
        reportDesignerPane.setSelectedIndex(reportDesignerPane.getTabCount() -
                                            1);
    }

    /**
     * Delete and Backspace both remove the selected element.
     */
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_DELETE ||
            e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
            deleteElt();
        }
    }

    public void keyTyped(KeyEvent e) {}

    public void keyReleased(KeyEvent e) {}

    /**
     * Closing goes through exit() rather than the default frame handling.
     */
    public void windowClosing(WindowEvent e) {
        exit();
    }

    public void windowOpened(WindowEvent e) {}

    public void windowClosed(WindowEvent e) {}

    public void windowIconified(WindowEvent e) {
        if (logoWindow != null) {
            logoWindow.closeWindow();
        }
    }

    public void windowDeiconified(WindowEvent e) {}

    /**
     * Invoked when the Window is set to be the active Window. Brings the
     * chart editor to the front if it was requested.
     *
     * @param e the event to be processed
     */
    public void windowActivated(WindowEvent e) {
        try {
            if (bringChartEditorToFront && chartEditor != null) {
                ( (Frame) chartEditor).toFront();
            }
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Failed to bring chart editor to front", ex);
        }
        // Cleared on every activation, so one request brings the editor forward at most once.
        bringChartEditorToFront = false;
    }

    public void windowDeactivated(WindowEvent e) {

    }

    /**
     * Sends an add-user request to the report server. Returns null on success. Otherwise it
     * returns the server's message, a "can't contact" text with server info, or a stack trace.
     * Name and password are sent, encoded, only when not fromOrganizer. A non-null name is
     * recorded as the org user on success either way.
     */
    public static String addUser(String name, String password, boolean fromOrganizer, boolean fromQbDesigner) {
        String errmessage = null;
        try {
            ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
            DataOutputStream dout = new DataOutputStream(bstream);
            // The leading short and the add/remove boolean are written in the same order as in
            // removeUser.
            dout.writeShort(30831);
            dout.writeBoolean(true); //add user
            dout.writeBoolean(fromOrganizer);
            dout.writeBoolean(fromQbDesigner);
            if (!fromOrganizer) {
                IOUtil.writeString(dout, Coder.encode(name));
                IOUtil.writeString(dout, Coder.encode(password));
            }

            IConnection socket=null;
            try {
                socket = ServerMessage.createConnection();
                byte[] array = bstream.toByteArray();
                // The content length is declared before the body is written.
                socket.setContentLength(array.length);
                socket.getOutputStream().write(array);
                socket.getOutputStream().flush();
            } catch (Exception ex) {
                LOGGER.log(Level.FINE, "Cannot contact Report server", ex);
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (Exception ex2) {
                    LOGGER.log(Level.FINEST, "Cannot close socket", ex2);
                }

                return LanguageEncoder.getText("Can't contact Report Server at") + "\n " + ServerMessage.getServerInfo();
            }

            DataInputStream dstream = null;
            try {
                dstream = new DataInputStream(socket.getInputStream());
                // The reply is an int code. Zero is success; any other code is followed by a
                // message string.
                int code = dstream.readInt();
                if (code != 0) {
                    errmessage = IOUtil.readString(dstream, true);
                }
            }catch(Exception ex) {
                LOGGER.log(Level.FINE, "Failed to read data", ex);
                return IOUtil.getStackTrace(ex);
            } finally {
                if (dstream != null) {
                    dstream.close();
                }
                try {
                    socket.close();
                } catch (Exception ex2) {
                    LOGGER.log(Level.FINEST, "Cannot close socket", ex2);
                }
            }
        } catch (Exception ex) {
        	LOGGER.log(Level.FINE, "Can't add user", ex);
        	return IOUtil.getStackTrace(ex);
        }
        if (errmessage == null) {
            if (name != null) {
            	ServerMessage.setOrgUserName(name);
            }
        }
        return errmessage;
    }

    /**
     * Does nothing when no server is in use. A nonzero reply code is rethrown as an IOException
     * carrying the server's message. The socket is closed on every path after it is created.
     */
    public static void removeUser(boolean fromOrganizer, boolean fromQbDesigner) throws Exception {
        if (!ServerMessage.useServer) {
            return;
        }
        ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
        DataOutputStream dout = new DataOutputStream(bstream);
        dout.writeShort(30831);
        dout.writeBoolean(false); //false means remove
        dout.writeBoolean(fromOrganizer);
        dout.writeBoolean(fromQbDesigner);

        IConnection socket = ServerMessage.createConnection();
        String errmessage = null;
        try {
            byte[] array = bstream.toByteArray();
            socket.setContentLength(array.length);
            socket.getOutputStream().write(array);
            socket.getOutputStream().flush();

        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Failed to write data to output stream", ex);
            socket.close();
            throw ex;
        }

        DataInputStream dstream = null;
        try {
            dstream = new DataInputStream(socket.getInputStream());
            int code = dstream.readInt();
            if (code != 0) {
                errmessage = IOUtil.readString(dstream, true);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Failed to read data", ex);
            throw ex;
        } finally {
            if (dstream != null) {
                dstream.close();
            }
            try {
                socket.close();
            } catch (Exception ex2) {
                LOGGER.log(Level.FINEST, "Cannot close socket", ex2);
            }
        }
        if (errmessage != null) {
            throw new java.io.IOException(errmessage);
        }
    }

    /**
     * Starts the designer without a server. Options are prefix-matched, unknown ones are ignored,
     * and a later duplicate overrides an earlier one. Each substring length equals its prefix
     * length, for example 6 for "-file:".
     */
    public static void main(String[] args) {
        QbUtil.setWindowsLAF();

        try {
        	ServerMessage.useServer = false;

        	if (LCKey.isDashboardOnly()) {
        		throw new Exception("Invalid license key for ReportDesigner: Please contact sales@vendor.example!");
        	}
        	String filename = null,
        	enc = null;
        	String templates_dir = null;
        	boolean metricSys = false;
            String xmlEncoding = null;
            String paperSize = null;
        	for (String arg : args) {
        		if (arg.startsWith("-file:")) {
        			filename = arg.substring(6);
        		} else if (arg.startsWith("-enc:")) {
        			enc = arg.substring(5);
        		} else if (arg.startsWith("-xmlEncoding:")) {
                    xmlEncoding = arg.substring(13);
                    // A blank encoding leaves the current XML encoding in place.
                    if (xmlEncoding != null && !xmlEncoding.trim().equals(""))
                        ServerMessage.setXMLEncoding(xmlEncoding);
                } else if (arg.startsWith("-paperSize:")) {
                    paperSize = arg.substring(11);
                    ServerMessage.setPaperSize(paperSize);
                } else if (arg.startsWith("-metricSystem:")) {
        			// Only the text "true", in any case, turns on the metric system. Anything else
        			// means false.
        			metricSys = arg.substring(14).trim().equalsIgnoreCase("true");
        		} else if (arg.startsWith("-templatesDirectory:")) {
        			templates_dir = arg.substring(20);
        		}
        		else if (arg.startsWith("-debug:")) {
        			QbDebug.setDebugMode(arg.substring(7));
        		}
        	}

        	ReportMain reportMain = new ReportMain(true, filename, enc);
        	reportMain.isCm = metricSys;

        	reportMain.setVisible(true);

        	// The templates directory is applied after the frame is shown.
        	if (templates_dir != null) {
        		reportMain.setTemplatesDirectory(templates_dir);
        	}

        } catch (Throwable t) {
        	// Any startup failure, including the license check, is logged and not rethrown.
        	LOGGER.log(Level.SEVERE, "Cannot start program", t);
        }
    }

    /**
     * The global-format setters differ only in the int passed to GlobalFormatDialog.
     */
    public void setGlobalFormatLabel() {
        GlobalFormatDialog gfd = new GlobalFormatDialog(this,
                ReportElement.LABEL);
        gfd.setVisible(true);
    }

    public void setGlobalFormatChart() {
        GlobalFormatDialog gfd = new GlobalFormatDialog(this,
                ReportElement.CHART);
        gfd.setVisible(true);
    }

    public void setGlobalFormatColumn() {
        GlobalFormatDialog gfd = new GlobalFormatDialog(this,
                ReportElement.COLUMN);
        gfd.setVisible(true);
    }

    public void setGlobalFormatFormula() {
        GlobalFormatDialog gfd = new GlobalFormatDialog(this,
                ReportElement.FORMULA);
        gfd.setVisible(true);
    }

    public void setGlobalFormatImage() {
        GlobalFormatDialog gfd = new GlobalFormatDialog(this,
                ReportElement.IMAGE);
        gfd.setVisible(true);
    }

    public void setGlobalFormatGrid() {
        GlobalFormatDialog gfd = new GlobalFormatDialog(this,
                ReportElement.GRID);
        gfd.setVisible(true);
    }

    public void setGlobalFormatLine() {
        GlobalFormatDialog gfd = new GlobalFormatDialog(this,
                ReportElement.LINE);
        gfd.setVisible(true);
    }

    public void setGlobalFormatColumnHeader() {
        GlobalFormatDialog gfd = new GlobalFormatDialog(this,
                ReportElement.COLUMNHEADER);
        gfd.setVisible(true);
    }

    public void setGlobalFormatTitle() {
        GlobalFormatDialog gfd = new GlobalFormatDialog(this,
                ReportElement.TITLE);
        gfd.setVisible(true);
    }

    /**
     * Writes the report's global formats to a chosen XML file. Cancelling the dialog or declining
     * overwrite does nothing. The browse directory is remembered before the overwrite check.
     */
    public void exportGlobalFormat() {
        ExportGlobalFormat export = new ExportGlobalFormat(report);
        try {
            String
                    directory = getBrowseDirectories().getGlobalFormatDir();
            OpenFileDialog fDialog = new OpenFileDialog(this,
                    LanguageEncoder.getText("Export Global Formats"),
                    directory, new String[] {"XML"}, directory);
            fDialog.setVisible(true);
            String selectedFile = fDialog.getSelectedFile();
            if (selectedFile == null) {
                return;
            }
            getBrowseDirectories().setGlobalFormatDir(fDialog.
                    getCurrentDirectory());

            // For example, "fmt" becomes "fmt.xml", while "FMT.XML" is kept as is.
            if (!selectedFile.toUpperCase().endsWith(".XML")) {
                selectedFile += ".xml";
            }
            if (!OverWriteDialog.continueSave(this, selectedFile)) {
                return;
            }

            currentCursor = getCursor();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            export.exportXML(selectedFile);
            setCursor(currentCursor);
        } catch (IOException ex) {
            LOGGER.log(Level.FINE, "Failed to export global format", ex);
            // The cursor is restored on the IOException path as well as after a successful export.
            setCursor(currentCursor);
            String msg = ex.getMessage();
            errorMessage(msg);
        }
    }

	/**
	*   imports global format from XML file
	*/
	public void importGlobalFormat()
	{
		ImportGlobalFormat import_xml  = new ImportGlobalFormat( this );
		try {
			String directory = getBrowseDirectories().getGlobalFormatDir();
			OpenFileDialog fDialog = new OpenFileDialog( this, LanguageEncoder.getText( "Import Global Formats" ), directory, new String[] {"XML"}, directory );
			fDialog.setVisible( true );
			String selectedFile = fDialog.getSelectedFile();
			// A null selection means the dialog was cancelled; nothing changes.
			if ( selectedFile == null) {
				return;
			}
			getBrowseDirectories().setGlobalFormatDir( fDialog.getCurrentDirectory());

			// The check ignores case, so "a.XML" is kept and "a" becomes "a.xml".
			if ( !selectedFile.toUpperCase().endsWith( ".XML" ) ) {
				selectedFile = selectedFile + ".xml";
			}
			currentCursor = getCursor();
			setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ));
			import_xml.importXML( selectedFile );
			setCursor( currentCursor );
			// After an import the undo menu item is switched off.
			menuBar.setUndoEnabled( false );
			designPanel.rulerPanel.repaintPanel();
			setModified();
		} catch ( IOException ex ) {
			LOGGER.log( Level.FINE, "Failed to import global format", ex );
			// The wait cursor is replaced with the cursor saved before the import, and the message
			// is shown to the user.
			setCursor(currentCursor);
			String msg = ex.getMessage();
			errorMessage(msg);
		}
	}/**< importGlobalFormat */

	/** creates instance of NullDataHandler and set visible */
	public void setNullDataHandler(){
		NullDataHandler handler = new NullDataHandler(this);
		handler.setVisible(true);
	}/**< setNullDataHandler */

	/** adds a title to Html pages in report */
	public void setHTMLPageTitle(){
		SetHTMLPageTitleDialog titleDialog = new SetHTMLPageTitleDialog(this);
		titleDialog.setVisible(true);
	}/**< setHTMLPageTitle */

	// methods and objects - for handling the undo function

	/**
	 * Group operation for setting width of columns in the Designer. <br>
	 * Used in conjunction with group selection, by making the same change to all highlighted elements simultaneously.
	 */
	public void groupSetWidth()
	{
		String msg = null;
		// With no open report a warning dialog is shown and the ruler is not touched.
		if ( report == null ) {
			msg = LanguageEncoder.getText("Please open a report first!");
		}
		if ( msg != null ) {
			new JMessageDialog( this, LanguageEncoder.getText( "Warning" ), msg );
			return;
		}
		designPanel.rulerPanel.xRuler.groupSetWidth();
	}/**<  launches a form where the width of selected columns can be set. */

	/**
	 * @return the flag to indicate whether Undo is enabled.
	 */
	public boolean isUndoEnabled()
	{
		return isUndoEnabled;
	}

	/**
	 * Sets the flag to indicate the state of the Undo button.
	 * @param enabled [in] whether Undo is enabled.
	 */
	public void setIsUndoEnabled( boolean enabled )
	{
		isUndoEnabled = enabled;
	}

	/**
	 * Create a backup copy of the report for the undo operation.
	 * @return A pointer to the backup copy of the report.
	 */
	public Report createBackupReport()
	{
		try {
			// Only one backup is taken until it is consumed or cleared, so repeated calls during
			// one edit keep the state from before that edit. Returns null when no report is open
			// or the copy throws.
			if ( reportBackup == null && report != null ) {
				reportBackup = new Report( report, true );  // make a backup copy of this report
			}
		} catch ( Exception ex ) {
			LOGGER.log( Level.WARNING, "Failed to create backup report", ex );
		}
		return reportBackup;
	}

	void do_undo()
	{
		// getBackupReport pops the top undo entry and overwrites forceRetrieveData with that
		// entry's flag, before the current backup is pushed onto the redo list below.
		Report previousReport = getBackupReport();
		if ( previousReport != null ) {
			try {
				if ( reportBackup != null ) {
					// The pending backup is the state being undone, so it becomes the first redo
					// entry; the redo list is capped at 10 like the undo list.
					redoReportList.insertElementAt( reportBackup, 0 );  // make it first
					redoRetrieveDataList.insertElementAt( forceRetrieveData, 0 );
					if ( redoReportList.size() > 10 ) {
						redoReportList.remove( redoReportList.size() - 1 );
						redoRetrieveDataList.remove( redoRetrieveDataList.size() - 1 );
					}
					reportBackup = null;
				}
			} catch ( Exception ex ) {
				LOGGER.log( Level.WARNING, "Failed to undo operation", ex );
			}
			setReport( previousReport, false );
			setModified();
			designPanel.updatePanel();
			do_enable();
			toFront();
		}
		// Runs even when there was nothing to undo, so the buttons match the list sizes.
		enableUndoRedoButtons();
	}

	void do_redo()
	{
		Report redoReport = getRedoReport();
		if ( redoReport != null ) {
			try {
				if ( reportBackup != null ) {
					undoReportList.insertElementAt( reportBackup, 0 );  // make it first
					undoRetrieveDataList.insertElementAt( forceRetrieveData, 0 );
					if ( undoReportList.size() > 10 ) {
						undoReportList.remove( undoReportList.size() - 1 );
						undoRetrieveDataList.remove( undoRetrieveDataList.size() - 1 );
					}
					reportBackup = null;
				}
			} catch ( Exception ex ) {
				LOGGER.log( Level.WARNING, "Failed to redo a change", ex );
			}
			setReport( redoReport, false );
			designPanel.updatePanel();
			setModified();
			do_enable();
			toFront();
		}
		enableUndoRedoButtons();
	}

	private void saveBackupReportToUndoList()
	{
		if ( reportBackup != null ) {
			// Index 0 is always the most recent entry. The report list and the flag list are
			// pushed and popped together, and the undo list holds at most 10 reports.
			undoReportList.insertElementAt( reportBackup, 0 );
			undoRetrieveDataList.insertElementAt( forceRetrieveData, 0 );
			if ( undoReportList.size() > 10 ) {
				undoReportList.remove( undoReportList.size() - 1 );
				undoRetrieveDataList.remove( undoReportList.size() - 1 );
			}
			reportBackup = null;
			// Any new change made after an undo discards the whole redo history.
			redoReportList.removeAllElements();
			redoRetrieveDataList.removeAllElements();
		} else {
			LOGGER.finest( "No backup" );
		}
	}

	private Report getBackupReport()
	{
		Report newReport;
		if ( undoReportList.size() > 0 ) {
			newReport = undoReportList.elementAt( 0 );
			forceRetrieveData = undoRetrieveDataList.elementAt( 0 );
			undoReportList.remove( 0 );
			undoRetrieveDataList.remove( 0 );
			return newReport;
		}
		return null;
	}

	private Report getRedoReport()
	{
		Report newReport;
		if ( redoReportList.size() > 0 ) {
			newReport = redoReportList.elementAt( 0 );
			forceRetrieveData = redoRetrieveDataList.elementAt( 0 );
			redoReportList.remove( 0 );
			redoRetrieveDataList.remove( 0 );
			return newReport;
		}
		return null;
	}

	void enableUndoRedoButtons()
	{
		menuBar.setRedoEnabled( redoReportList.size() > 0 );
		// designPanel and the save menu items may be null, so each is checked before it is
		// enabled.
		if ( designPanel != null ) {
			designPanel.designToolBar.redoBt.setEnabled( redoReportList.size() > 0 );
			designPanel.designToolBar.undoBt.setEnabled( undoReportList.size() > 0 );
			designPanel.designToolBar.saveBt.setEnabled( isSaveItemEnabled());
		}
		menuBar.setUndoEnabled( undoReportList.size() > 0 );
		if ( menuBar.saveItem != null ) {
			menuBar.saveItem.setEnabled( isSaveItemEnabled());
		}
		if ( menuBar.saveItemWithNoData != null ) {
			menuBar.saveItemWithNoData.setEnabled( isSaveItemEnabled());
		}
	}

	void clearUndoRedoList()
	{
		// Drops the pending backup together with both histories and their flag lists.
		reportBackup = null;
		redoReportList.removeAllElements();
		undoReportList.removeAllElements();
		redoRetrieveDataList.removeAllElements();
		undoRetrieveDataList.removeAllElements();
		enableUndoRedoButtons();
	}

	/**
	 * Clears out the backup report - does not affect the undo history.
	 */
	void clearBackupReport()
	{
		reportBackup = null;
	}

	/**
	* enable parameters for create elements on grid<br>
	* @param enabled [in] has to been set True on adding of new component
	*/
	public void setIsDrawBoundingBoxOp( boolean enabled )
	{
		isDrawBoundingBoxOp = enabled;
	}

	/**
	 * @return  parameter for create elements on grid
	 */
	public boolean isDrawBoundingBoxOp()
	{
		return isDrawBoundingBoxOp;
	}

	/**
	 * disable all formats for all the panels.
	 */
	void deselectGroupOption()
	{
		resetSelectedObject();
		int size = designPanel.rulerPanel.panelList.size();
		ReportElementPanel panel;
		// The last entry of panelList is left out of this loop; the master section panel is
		// handled on its own below.
		for ( int j = 0; j < size - 1; j++ ) {
			panel = (ReportElementPanel) designPanel.rulerPanel.panelList.elementAt(j);
			if ( panel.drawBoundingBox ) {
				panel.drawBoundingBox = false;
				panel.isBoundingBoxOp = false;
				panel.deselectFormatSection();
			}else if ( panel.groupFormat.size() > 0 ) {
				panel.isResizeOp = false;
				panel.isDragOp = false;
				panel.deselectFormatSection();
			}
		}
		ReportElementPanel masterPanel = designPanel.rulerPanel.getMasterSectionPanel();
		if ( masterPanel != null && masterPanel.groupFormat.size() > 0 ) {
			masterPanel.isResizeOp = false;
			masterPanel.isDragOp = false;
			masterPanel.deselectFormatSection();
		}
		designPanel.rulerPanel.xRuler.groupSetWidthOp = false;
		designPanel.rulerPanel.xRuler.repaintNull();
		menuBar.setCopyCutEnabled( false );
		designPanel.designToolBar.setCopyCutEnabled( false );
		// Undo was switched off during the group operation and is switched back on only if undo is
		// enabled.
		if ( isUndoEnabled()) {
			menuBar.setUndoEnabled( true );
		}
	}

	/** returns the report's drill down tree. */
	public JTree getDrillDownTree()
	{
		return drillDownTree;
	}

	/** sets drill down tree. */
	public void setDrillDownTree( JTree tree )
	{
		// A null tree closes and disposes the navigation frame; a different tree is passed on to
		// the frame that is already open.
		if ( tree == null && drillDownNavigationFrame != null ) {
			drillDownNavigationFrame.setVisible( false );
			drillDownNavigationFrame.dispose();
			drillDownNavigationFrame = null;
		} else if (  tree != drillDownTree && drillDownNavigationFrame != null ) {
			drillDownNavigationFrame.updateTree( tree );
		}
		if ( tree != null ) {
			tree.validate();
			tree.repaint();
		}
		drillDownTree = tree;
	}

	/**
	 * Assigns the sub-reports associated with this report and adds a designer panel for each new sub-report.
	 * @param reports [in] vector of subreports
	 */
	public void setSubReports( Vector<SubReportObject> reports )
	{
		setSubReports( reports, 0 );
	}

	private void setSubReports( Vector<SubReportObject> reports, int index )
	{
		// Before the tabbed pane exists, the vector is only stored; no tabs, selection or panel
		// update happen.
		if ( reportDesignerPane == null ) {
			subReports = reports;
			return;
		}
		if ( reports == null ) {
			// wipe out all subreport tabs
			for ( int i = reportDesignerPane.getTabCount() - 2; i > 0; i-- ) {
				// removeSubReport is true only around each removeTabAt, so a tab change fired by
				// the removal can be told apart from one made by the user.
				removeSubReport = true;
				reportDesignerPane.removeTabAt( i );
				removeSubReport = false;
			}
		} else if ( reports != subReports ) {
			// Shrinking or equal size. With 5 tabs (3 sub-reports) and 1 new sub-report, tabs 3
			// and 2 are removed and tab 1 is retitled "Sub-Report_1".
			if ( reportDesignerPane.getTabCount() - 2 >= reports.size() ) {
				for ( int i = reportDesignerPane.getTabCount() - 2; i > 0; i-- ) {
					if ( i > reports.size() ) {
						removeSubReport = true;
						reportDesignerPane.removeTabAt( i );
						removeSubReport = false;
					} else {
						reportDesignerPane.setTitleAt( i, LanguageEncoder.getText( "Sub-Report_" ) + i );
					}
				}
			} else if ( reportDesignerPane.getTabCount() - 2 < reports.size() ) {
				int old_count = reportDesignerPane.getTabCount() - 2;
				for ( int i = 1; i <= reports.size(); i++ ) {
					if ( i <= old_count ) {
						reportDesignerPane.setTitleAt( i, LanguageEncoder.getText( "Sub-Report_" ) + i );
					} else {
						reportDesignerPane.insertTab( LanguageEncoder.getText( "Sub-Report_" ) + i, null, new DesignPanel( this ), null, i );
					}
				}
			}
		}
		// This runs even when reports is the same vector as subReports: the tabs are left alone,
		// but the tab at index is still selected and designPanel and editPanel are taken from it.
		subReports = reports;
		currentReportIndex = index;
		reportDesignerPane.setSelectedIndex( index );
		designPanel = (DesignPanel) reportDesignerPane.getSelectedComponent();
		setUpdateReport();
		updatePanel();
		editPanel = designPanel.editPanel;
	}

	/**
	* copies all the child nodes of a given node to a new file
	*/
	private void copyChildNodes( DrillDownNode node )
	{
		// Children are copied out first because removeAllChildren empties the live list being
		// walked.
		Vector<DrillDownNode> children = new Vector<>();
		for ( int i = 0; i < node.getChildCount(); i++ ) {
			children.addElement( node.getChildAt( i ));
		}
		node.removeAllChildren();
		for ( int i = 0; i < children.size(); i++ ) {
			DrillDownNode oldChild = children.elementAt( i );
			// Each child is recreated under a new file name. Its report is loaded once
			// header-only, just to learn whether it has sub-reports, then loaded in full.
			DrillDownNode newChild = node.createNewChild( oldChild.getName(), getSubFilesTable());
			newChild.setCrossTabDrillDown( oldChild.isCrossTabDrillDown());
			newChild.setColumnMapping( oldChild.getColumnMapping());
			try {
				LoadReport lr = new LoadReport( true );
				lr.setSubFilesTable( subFilesTable );
				String oldFileName = oldChild.getFileName( subFilesTable );
				lr.loadDataHeaderOnly( oldFileName );		// load subreport data to lr
				Vector<SubReportObject> childSRs = lr.getSubReports();
				if ( childSRs != null && childSRs.size() > 0 ) {
					lr = new LoadReport( true );
					lr.setSubFilesTable( subFilesTable );
					lr.setRelativeDomainPath( relativeDomainPath );
					lr.setBackupDataUsed( true );
					Report ddReport = lr.loadReportFromFile( oldFileName );
					ddReport.resetSourceData();
					if ( ddReport.rootNode != null) {
						ddReport.rootNode.setFileName( node.getRoot().getFileName());
					}

					childSRs = lr.getSubReports();
					// Sub-reports of the drill-down report are re-saved under names derived from
					// the new child file name.
					copySubReports_Helper( newChild.getFileName(), ddReport, childSRs );	// rename sub-reports

					SaveReport sr = new SaveReport( ddReport, isDesignMode );
					sr.setSaveNoData( saveWithNoData );
					sr.setSubFilesTable( subFilesTable );
					sr.setSubReports( childSRs );
					saveToFile( sr, newChild.getFileName( subFilesTable ), SaveReport.isPAKFile( node.getFileName()));

				} else {
					lr = new LoadReport( true );
					lr.setSubFilesTable( subFilesTable );
					lr.setRelativeDomainPath( relativeDomainPath );
					lr.setBackupDataUsed( true );
					Report ddReport = lr.loadReportFromFile( oldFileName );
					ddReport.resetSourceData();
					if ( ddReport.rootNode != null) {
						ddReport.rootNode.setFileName( node.getRoot().getFileName( subFilesTable ));
					}
					// Without sub-reports, the in-memory contents stored under the old file name
					// are moved to the new name.
					if ( subFilesTable.containsKey( oldFileName ) && newChild.getFileName( subFilesTable ) != null ) {
						subFilesTable.put( newChild.getFileName( subFilesTable ), subFilesTable.remove( oldFileName ));
					}

					SaveReport sr = new SaveReport(ddReport, isDesignMode);
					sr.setSaveNoData( saveWithNoData );
					sr.setSubFilesTable( subFilesTable );
					sr.setSubReports( childSRs );
					saveToFile( sr, newChild.getFileName( subFilesTable ), SaveReport.isPAKFile( node.getFileName()));
				}
			} catch ( Exception ex ) {
				LOGGER.log( Level.WARNING, "Renaming drilldown nodes: failed to copy nodes", ex );
			}
			if ( !oldChild.isLeaf() ) {
				for ( int j = 0; j < oldChild.getChildCount(); j++ ) {
					newChild.add( oldChild.getChildAt( j ));
				}
				// Recursion re-saves the grandchildren under new names as well.
				copyChildNodes( newChild );
			}
		}
	}

	/**
	* resave all the child nodes of a given node to a new file
	*/
	private void resaveChildNodes( DrillDownNode node )
	{
		Vector<DrillDownNode> children = new Vector<>();
		for ( int i = 0; i < node.getChildCount(); i++ ) {
			children.addElement( node.getChildAt( i ));
		}
		for ( int i = 0; i < children.size(); i++ ) {
			DrillDownNode child = children.elementAt( i );
			try {
				LoadReport lr = new LoadReport( true );
				lr.setSubFilesTable( subFilesTable );
				lr.loadDataHeaderOnly( child.getFileName( subFilesTable ));		// load subreport data to lr

				lr = new LoadReport( true );
				lr.setSubFilesTable( subFilesTable );
				lr.setBackupDataUsed( true );
				lr.setRelativeDomainPath( relativeDomainPath );
				Report ddReport = lr.loadReportFromFile( child.getFileName( subFilesTable ));
				ddReport.resetSourceData();

				Vector<SubReportObject> childSRs = lr.getSubReports();
				copySubReports_Helper( child.getFileName( subFilesTable ), ddReport, childSRs );	// rename sub-reports
				// copy child nodes
				if ( child.getChildCount() > 0 || ddReport.currentNode.getChildCount() > 0 ) {
					ddReport.currentNode.removeAllChildren();
					for ( int j = 0; j < child.getChildCount(); j++ ) {
						DrillDownNode newChild = child.getChildAt( j );
						DrillDownNode copyNode = (DrillDownNode) newChild.clone();

						ddReport.currentNode.add( copyNode );
					}
				}
				SaveReport sr = new SaveReport( ddReport, isDesignMode );
				sr.setSaveNoData( saveWithNoData );
				sr.setSubFilesTable( subFilesTable );
				sr.setSubReports( childSRs );
				saveToFile( sr, child.getFileName( subFilesTable ), SaveReport.isPAKFile( node.getFileName()));
			} catch ( Exception ex ) {
				LOGGER.log( Level.WARNING, "Failed to re-save drilldown nodes", ex );
			}
			if ( !child.isLeaf() ) {
				// Depth first: each child file is saved before its own children.
				resaveChildNodes( child );
			}
		}
	}

	/**
	* copies all sub reports to given file name
	*/
	private void copySubReports( String newtitle )
	{
		copySubReports_Helper( newtitle, report, subReports );
		setUpdateReport();
		updatePanel();
	}/**< copySubReports */

	/**
	* copies all sub reports to given file name
	*/
	private void copySubReports_Helper( String newtitle, Report mainReport, Vector<SubReportObject> srVector )
	{
		if ( srVector != null && srVector.size() > 0) {
			String[] oldnames = new String[srVector.size()];
			String[] newnames = new String[srVector.size()];
			Vector<SubReportObject> newSubReportVector = new Vector<>();
			for ( int i = 0; i < srVector.size(); i++ ) {
				// Each new sub-report name is built from newtitle; oldnames[i] and newnames[i]
				// always refer to the same sub-report.
				SubReportObject newcell = new SubReportObject(newtitle, srVector.elementAt(i).getParamShareReportID(),relativeDomainPath, subFilesTable );
				newcell.setParameterMap( srVector.elementAt( i ).getParameterMap());

				newSubReportVector.addElement( newcell );
				oldnames[i] = srVector.elementAt( i ).getFileName();
				newnames[i] = newcell.getFileName();
				try {
					Report subR;
					LoadReport lr = new LoadReport(true);
					lr.setSubFilesTable( subFilesTable );
					lr.setBackupDataUsed( true );
					lr.setRelativeDomainPath( relativeDomainPath );
					// Reports opened from a pak file are read from the in-memory table when it has
					// the old name, otherwise from disk.
					if ( isReportOpenedInPakFormat() && subFilesTable.containsKey( oldnames[i] )) {
						subR = lr.loadReportFromByteArray( subFilesTable.get(oldnames[i] ));
					} else {
						subR = lr.loadReportFromFile( oldnames[i] );
					}
					// A sub-report without a parent node gets a fresh one, so the new parent file
					// name can be stored on it.
					if ( subR.parentNode == null ) {
						subR.parentNode = new DrillDownNode();
						subR.parentNode.setDomainPath( relativeDomainPath );
					}
					subR.parentNode.setFileName(newtitle);
					subR.currentNode.setFileName(newnames[i]);
					// copy child nodes

					if ( lr.getDrillDownNode() != null ) {
						copyChildNodes( lr.getDrillDownNode());
					}
					if ( subFilesTable != null && subFilesTable.containsKey( oldnames[i] )) {
						subFilesTable.put( newnames[i], subFilesTable.get( oldnames[i] ));
					}
					SaveReport sr = new SaveReport( subR, isDesignMode );
					sr.setSaveNoData( saveWithNoData );
					sr.setSubFilesTable( subFilesTable );
					sr.setDrillDownNode( lr.getDrillDownNode());
					saveToFile( sr, newnames[i], isReportOpenedInPakFormat());
				} catch ( Exception ex ) {
					// If loading or saving fails, the file is copied as it is under the new name
					// instead.
					LOGGER.log( Level.WARNING, "Renaming failed: cannot copy sub-reports", ex );
					Report.copyFile(subFilesTable,oldnames[i],newnames[i]);
				}
			}
			// The vector is refilled in place rather than replaced, so every holder of it, such as
			// subReports, sees the new objects.
			srVector.removeAllElements();
			for ( int i = 0; i < newSubReportVector.size(); i++ ) {
				srVector.addElement( newSubReportVector.elementAt( i ));
			}

			// sub-report handling:
			// report header/footer, set filename parms to the newnames[]
			// report assciated tables, header or details or footer
			// sub-report filename for all tables within
			mainReport.getReportHeader().renameSubReportFileNames( oldnames, newnames );
			mainReport.getPageHeader().renameSubReportFileNames( oldnames, newnames );
			mainReport.getPageFooter().renameSubReportFileNames( oldnames, newnames );
			mainReport.getReportFooter().renameSubReportFileNames( oldnames, newnames );
			ReportTable table = mainReport.getReportTables().elementAt(0);
			table.getHeader().renameSubReportFileNames( oldnames, newnames );
			table.getFooter().renameSubReportFileNames( oldnames, newnames );
			if ( table instanceof ReportMultiSectionTable ) {
				ReportMultiSectionTable mtbl = (ReportMultiSectionTable) table;
				for ( int i = 0; i < mtbl.countRowBreakHeader(); i++ ) {
					mtbl.getRowBreakHeader( i ).renameSubReportFileNames( oldnames, newnames );
					mtbl.getRowBreakFooter( i ).renameSubReportFileNames( oldnames, newnames );
				}
			}
			table.renameSubReportFileNames( oldnames, newnames );
		}
	}

    /* (non-Javadoc)
     * @see sellerio.reportdesigner.util.IReportMain#getItemName()
	 */
	public String getItemName() {
		return null;
	}

    /* (non-Javadoc)
     * @see sellerio.reportdesigner.util.IReportMain#setItemName()
     */
	public void setItemName( String name ) {
	}
	public boolean isFileNameExisted(String fileName) {
		return false;
	}
	public void insertFileToReportOrganizer(String dbLabel,boolean update) {}
	public void insertFileToReportOrganizer(String loc) {}
	
	public String getPath(String loc){
		return loc;
	}

	public String getBackgroundImagesDir() {
		return ServerMessage.backgroundImagesPath;
	}

	/**
	 * Return the default directory which file dialogs in the Designer will use
	 */
	public String getFileDialogDefaultDirectory( ) {
		return System.getProperty("user.dir"); 
	}

	/**
	 * Return the default directory which browse buttons in the Designer will use, which is the current directory
	 * given.
	 */
	public String getBrowseDialogDefaultDirectory( String curDir ){
		return curDir;
	}
	
	/**
	 * Returns true if this is a parameterized report, i.e. the report has a query file name.
	 */
	public boolean isParameterizedReport() {
		// Needs an open report; an empty query file name counts the same as none.
		return (report.queryFilename != null) && !report.queryFilename.equals("");
	}

	/**
	 * Gets the directory location for report templates that the designer uses.
	 */
	public String getTemplatesDirectory(){
		return browseDir.getReportTemplatesDirectory();
	}

	public void setTemplatesDirectory(String dir){
		// use forward slashes and end the directory with a separator
		dir = QbUtil.replace(dir, "\\","/");
		if(!dir.endsWith("/"))
			dir +="/";
		// For example "C:\reports\tpl" is stored as "C:/reports/tpl/".
		browseDir.setReportTemplatesDirectory(dir);
	}

	public ReportWizard getReportWizard()
	{
		return wizard;
	}







	public boolean isFromOrganizer()
	{
		return false;
	}

	public String getURL(String file)
	{
		return null;
	}



	public void setDBProvider(IDBProvider provider)
	{
		dbProvider = provider;
	}



	/**
	 * Reloads the main report from disk instead of using the one in memory. When the open report
	 * has a parent node, it loads the parent's file. Only a FileNotFoundException starts the
	 * fallbacks; other load errors reach the caller.
	 */
	private Report getMainReport() throws Exception
	{


		LoadReport lr = new LoadReport(true);
		lr.setSubFilesTable(subFilesTable);
		lr.setRelativeDomainPath(relativeDomainPath);

		lr.setBackupDataUsed(true);



		String filename = getFileName();
		if (report.parentNode != null)
		{
			filename = report.parentNode.getFileName();
		}







		Report mainReport = null; 

		try
		{
			// In pak format the bytes come from subFilesTable, but only when the table has an
			// entry for this exact file name.
			if ((isReportOpenedInPakFormat() == true) && subFilesTable.containsKey(filename))
			{
				mainReport = lr.loadPakReportFromByteArray(filename, subFilesTable.get(filename));
			}
			else
				mainReport = lr.loadReportFromFile(filename);
		}
		catch (FileNotFoundException ex)
		{
			LOGGER.log(Level.FINEST,"Failed to load report from file", ex);
			// fall back to the .rpt file, then to the templates directory
			try
			{
				// Example: "C:\rep\a.xml" is first retried as "C:\rep\a.rpt". If that also fails,
				// the retry is "a.rpt" in the templates directory. A failure there is not caught.
				if (filename.endsWith(".xml"))
				{
					filename = filename.substring(0, filename.length() - 4) + ".rpt";
				}
				mainReport = lr.loadReportFromFile(filename);

			} 
			catch (IOException ioe) 
			{
				LOGGER.log(Level.FINEST,"Failed to load report from file", ioe);
				// Backslashes are turned into slashes first, so the bare file name is cut out the
				// same way for either separator.
				filename = filename.replace('\\', '/');
				filename = filename.substring(filename.lastIndexOf('/') + 1, filename.length());
				mainReport = lr.loadReportFromFile(getTemplatesDirectory() + filename);
			}
		}




		return mainReport;





	}


	public void setSubReportParameterSharing() 
	{


		try
		{

			Report mainReport = getMainReport();    

			Report[] subArray = mainReport.getSubReportArray();
			// Puts the in-memory sub-report being edited into the loaded main report. The dialog
			// and the saves below then see unsaved edits rather than the copy on disk.
			subArray[currentReportIndex - 1] = report;				



			ParameterShareDialog pDialog = new ParameterShareDialog(this, mainReport, report, currentReportIndex);
			pDialog.setVisible(true);

			// Only modified sub-reports are written, each to the file of the SubReportObject at
			// the same index.
			for (int i = 0; (subArray != null) && (i < subArray.length); i++)
			{
				if ((subArray[i] != null) && subArray[i].modified)
				{
					SaveReport saveReport = new SaveReport(subArray[i], this.isDesignMode);
					saveReport.setSaveNoData(saveWithNoData);
					saveReport.setSubFilesTable(subFilesTable);						
					SubReportObject sro = subReports.elementAt(i);
					saveToFile(saveReport, sro.getFileName(), isReportOpenedInPakFormat());
					// After a pak-format save the new bytes are in subFilesTable. They are copied
					// into the SubReportObject so it matches what was saved.
					if((subFilesTable != null)  && 
							(subFilesTable.containsKey(sro.getFileName())) )
					{



						sro.setByteArray(subFilesTable.get(sro.getFileName()));
					}
				}
			}


			// The main report is saved after its sub-reports, together with the subReports list
			// and file table.
			if (mainReport.modified)
			{



				SaveReport saveReport = new SaveReport(mainReport, this.isDesignMode);
				saveReport.setSaveNoData(saveWithNoData);
				saveReport.setSubReports(subReports);
				saveReport.setSubFilesTable(subFilesTable);						
				saveReport.setDrillDownNode(mainReport.currentNode);

				String filename = getFileName();	    		
				saveToFile(saveReport, filename, isReportOpenedInPakFormat());					  		        

			}		

			if (pDialog.isModified())setModified();

		} 
		catch (Exception ex) 
		{
			LOGGER.log(Level.FINE,"Failed to set sub-report parameter mapping", ex);
			new JMessageDialog(this, LanguageEncoder.getText("Error"), ex.getMessage());
		}	  	



	}

	public void setSubReportParameters() 
	{

		try
		{
			SubReportParameterDialog sDialog = new SubReportParameterDialog(this, report, subReports);			
			sDialog.setVisible(true);

			if (sDialog.isModified())setModified();





		} catch (Exception ex) 
		{
			LOGGER.log(Level.FINE,"Failed to set sub-report parameters", ex);
			new JMessageDialog(this, LanguageEncoder.getText("Error"), ex.getMessage());
		}

	}


	public void setChartParametersMapping() 
	{
		try
		{
			ChartParameterMappingDialog sDialog = new ChartParameterMappingDialog(this, report);

			sDialog.setVisible(true);

			if (sDialog.isModified())setModified();

		} catch (Exception ex) 
		{
			LOGGER.log(Level.FINE,"Failed to set chart parameters mapping", ex);
			new JMessageDialog(this, LanguageEncoder.getText("Error"), ex.getMessage());
		}


	}

	public void setForceNewReport(boolean state)
	{
		forceNewReport = state;
	}

	public boolean  isForceNewReport()
	{
		return forceNewReport;
	}








	/**
	 * Inserts a new section right after the selected one in its parent. The backup is taken before
	 * the change so undo can restore it, and undo stays disabled while the change is made.
	 */
	void addSubSection() 
	{
		if ((selectedObject != null) && (selectedObject instanceof ReportSection)) 
		{
			createBackupReport();
			menuBar.setUndoEnabled(false);
			ReportSection section = (ReportSection) selectedObject;
			ReportSection parent = section.getParentSection();

			if (parent != null) {
				try {
					int index = parent.getSectionIndex(section);

					// A negative index means the parent does not list the section, so the new one
					// goes at the end.
					if (index < 0)
						index = parent.getSectionCount();
					else
						index++;

					parent.insertSection(index);
				} catch (Exception ex) 
				{
					// If insertion fails, the parent appends a section instead, so the user still
					// gets one.
					LOGGER.log(Level.FINEST,"Failed to insert section, adding it as a new one", ex);
					parent.addSection();
				}
			} else 
			{
				// With no parent, the new section becomes the first child of the selected section.
				try {
					section.insertSection(0);
				} catch (Exception ex) 
				{
					LOGGER.log(Level.FINEST,"Failed to insert section, adding it as a new one", ex);
					section.addSection();
				}
			}

			setModified();
			menuBar.setUndoEnabled(true);
			updatePanel();
			updateReportExplorer();
			designPanel.rulerPanel.yRuler.updateYRuler();



			// recreate the guide lines so they follow the new section layout
			if (this.report.vGuideLines == null) return;
			for(int i = 0; i < this.report.vGuideLines.size(); i++)
			{
				GuideLine cell = this.report.vGuideLines.elementAt(i);
				GuideLine gl = designPanel.rulerPanel.createGuideLine(cell.getX(),cell.getY(),true, null); 
				gl.copyElts(cell);
				gl.alignElts();

				this.report.replaceGuideLine(cell,gl);
				designPanel.rulerPanel.removeGuideLine(cell);
			}



			repaintPanel();





		}
	}

	void removeSubSection() 
	{
		if ((selectedObject != null) && (selectedObject instanceof ReportSection)) 
		{
			createBackupReport();
			menuBar.setUndoEnabled(false);
			ReportSection section = (ReportSection) selectedObject;

			ReportSection parent = section.getParentSection();
			// A section with no parent is not removed, yet the report is still marked modified and
			// the views are refreshed.
			if (parent != null)
				parent.removeSection(section);

			setModified();
			menuBar.setUndoEnabled(true);
			updatePanel();
			designPanel.rulerPanel.yRuler.updateYRuler();
			updateReportExplorer();
		}
	}


	public void setSelectedFormula(Formula formula) 
	{
		selectedFormula = formula;
	}

	public Formula getSelectedFormula() 
	{
		return selectedFormula;
	}

	public void setSelectedScript(Script script) 
	{
		selectedScript = script;
	}

	public Script getSelectedScript() 
	{
		return selectedScript;
	}

	public void setSelectedDatabaseField(String[] df) 
	{
		selectedDatabaseField = df;
	}

	public String[] getSelectedDatabaseField() 
	{
		return selectedDatabaseField;
	}

	public void setSelectedDatabaseFieldAggr(String aggr) 
	{
		selectedDatabaseFieldAggr = aggr;
	}

	public String getSelectedDatabaseFieldAggr() 
	{
		return selectedDatabaseFieldAggr;
	}

	public void setSelectedColumnAggrIndex(short cAggrIdx) 
	{
		selectedColumnAggrIndex = cAggrIdx;
	}

	public short getSelectedColumnAggrIndex() 
	{
		return selectedColumnAggrIndex;
	}


	/**
	 * Prompts for parameter values before a preview. It returns false only when the user cancels a
	 * dialog; true means the preview may go on.
	 */
	private boolean promptParamValue() {

		// Reports whose original source data is above 0 are never prompted.
		if (report.getOriginalSourceData() > 0) {
			return true;
		}


		if ((report.dbInfo != null) && (report.dbInfo instanceof SalesForceQueryFileInfo))
		{
			if (((SalesForceQueryFileInfo)report.dbInfo).isParameterized() == false) 
			{
				return true;
			}
		}        
		Report[] subReportArray = report.getSubReportArray();




		if(subReportArray != null)
		{
			// For each sub-report with a security parameter map, the preview security level's
			// values are copied into the sub-report's query parameters. securityParams is read by
			// the same index as masterParams.
			for(Report element : subReportArray)
			{
				if ((element != null) && (element.getSecurityQueryParameterMap() != null)&& 
						(report.getPreviewSecurityLevel() != null )&&
						(element.dbInfo instanceof QueryFileInfo))
				{
					QueryInParam[] masterParams = ((QueryFileInfo)element.dbInfo).getInSet().getParameter();                      


					IQueryInParam[] securityParams = QueryParser.verifyParameters(masterParams, (IQueryInParam[]) element.getSecurityQueryParameterMap().get(report.getPreviewSecurityLevel()));
					if (securityParams != null) 
					{

						boolean different = false;

						for (int j = 0; j < masterParams.length; j++) 
						{
							// Multi-value parameters carry a Vector of values, so they are
							// compared and copied with getValues and setValues instead of
							// getValue.
							if (masterParams[j] instanceof QueryMultiValueInParam) 
							{
								Object sourceObj = ((QueryMultiValueInParam) securityParams[j]).getValues();

								if (!different) 
								{      
									Object destObj = ((QueryMultiValueInParam) masterParams[j]).getValues();                                                

									if ((sourceObj != null) && (destObj != null)) 
									{
										if (!sourceObj.equals(destObj)) 
										{
											different = true;
										}
									} else if ((sourceObj != null) || (destObj != null)) 
									{
										different = true;
									}
								}
								((QueryMultiValueInParam) masterParams[j]).setValues((java.util.Vector) sourceObj);
							} else 
							{
								Object sourceObj = securityParams[j].getValue();

								if (!different) 
								{
									Object destObj = masterParams[j].getValue();
									if ((sourceObj != null) && (destObj != null)) 
									{
										if (!sourceObj.equals(destObj)) 
										{
											different = true;
										}
									} else if ((sourceObj != null) || (destObj != null)) 
									{
										different = true;
									}
								}
								masterParams[j].setValue(sourceObj);
							}
						}
					}

				}

			}
		}






		// The main report's security-level values are applied the same way. Parameters the level
		// leaves null are collected so the user can be asked for just those.
		if (report.getPreviewSecurityLevel() != null
				&& report.getSecurityQueryParameterMap() != null
				&& report.dbInfo != null
				&& report.dbInfo instanceof QueryFileInfo) 
		{
			QueryInParam[] masterParams = ((QueryFileInfo) report.dbInfo).getInSet().getParameter();

			IQueryInParam[] securityParams = QueryParser.verifyParameters(masterParams, (IQueryInParam[]) report.getSecurityQueryParameterMap().get(report.getPreviewSecurityLevel()));
			Vector<QueryInParam> unselectedParameters = new Vector<QueryInParam>();
			if (securityParams != null) 
			{

				boolean different = false;


				for (int i = 0; i < masterParams.length; i++) 
				{
					if (masterParams[i] instanceof QueryMultiValueInParam) 
					{
						Object sourceObj = ((QueryMultiValueInParam) securityParams[i]).getValues();
						if (!different) 
						{
							Object destObj = ((QueryMultiValueInParam) masterParams[i]).getValues();                                                

							if ((sourceObj != null) && (destObj != null)) 
							{
								if (!sourceObj.equals(destObj)) 
								{
									different = true;
								}
							} 
							else if ((sourceObj != null) || (destObj != null)) 
							{
								different = true;
							}
						}

						if (sourceObj == null)
							unselectedParameters.addElement(masterParams[i]);

						((QueryMultiValueInParam) masterParams[i]).setValues((java.util.Vector) sourceObj);
					} else 
					{
						Object sourceObj = securityParams[i].getValue();

						if (!different) 
						{
							Object destObj = masterParams[i].getValue();
							if ((sourceObj != null) && (destObj != null)) 
							{
								if (!sourceObj.equals(destObj)) 
								{
									different = true;
								}
							} 
							else if ((sourceObj != null) || (destObj != null)) 
							{
								different = true;
							}
						}
						if (sourceObj == null)
							unselectedParameters.addElement(masterParams[i]);

						masterParams[i].setValue(sourceObj);
					}
				}



				setUpdateReport(true);
				boolean showDialog = containsParameterInSubReport(report); 
				// With every query parameter set by the security level and no non-shared
				// sub-report parameters, only the formula parameters, if any, are prompted.
				if (unselectedParameters.size() <= 0
						&& showDialog == false) 
				{
					if (report.getFormulaParameters() != null
							&& report.getFormulaParameters().size() > 0) 
					{
						EnterParamDialog dialog;
						dialog = new EnterParamDialog(this, report, null, report
								.getFormulaParameters(), true);
						dialog.setVisible(true);
						if (dialog.isCancelled()) 
						{
							return false;
						}
						different = true;
					}
				} else 
				{
					// prompt only for the parameters the security level leaves unset
					QueryInParam[] unselectedParams = new QueryInParam[unselectedParameters.size()];
					for (int i = 0; i < unselectedParams.length; i++) 
					{
						unselectedParams[i] = unselectedParameters.elementAt(i);
					}

					// Builds a copy of the report's query info holding only the unset parameters.
					// It keeps the JNDI or URL connection settings, so the dialog asks only for
					// what is missing.
					QueryFileInfo reportqfi = (QueryFileInfo) report.dbInfo;
					DBInfoBasic newDBInfo;
					if (reportqfi.isUseJNDIDataSource() == true) 
					{
						newDBInfo = new DBInfoBasic(reportqfi.getJNDIName(), reportqfi.getQuery(), reportqfi.getEnvProperties());
					} else {
						newDBInfo = new DBInfoBasic(reportqfi.getURLString(), reportqfi.getDriverName(), reportqfi.getUserID(), reportqfi.getPassword(), reportqfi.getQuery(), reportqfi.getAdditionalDb());
					}

					QueryFileInfo qfi = new QueryFileInfo(reportqfi.getProductName(), reportqfi.getVersion(), newDBInfo, new QueryInParamSet(unselectedParams));
					EnterParamDialog dialog;
					dialog = new EnterParamDialog(this, report, qfi, report.getFormulaParameters(), true);
					dialog.setVisible(true);
					if (dialog.isCancelled()) 
					{
						return false;
					}
					different = true;
				}
				// Data is retrieved again only when a value may have changed and rows are being
				// displayed (displayRowState != 0). Showing a dialog always counts as a change.
				if (different && displayRowState != 0)
				{		
					do_retrieve();
				}
				return true;
			}
		}
		// When preview parameter prompting is off and no security level applies, no dialog is
		// shown.
		if (report.isPrevParamPrompt == false)return true;


		setUpdateReport(true);
		EnterParamDialog dialog = null;                
		Vector<Parameter> formulaParams = report.getFormulaParameters();
		if (report.dbInfo != null
				&& report.dbInfo instanceof QueryFileInfo
				&& formulaParams != null
				&& formulaParams.size() > 0)
		{
			QueryFileInfo queryFileInfo = (QueryFileInfo) report.dbInfo;
			dialog = new EnterParamDialog(this, report, queryFileInfo, formulaParams, true);
			dialog.setVisible(true);
		}
		else if (formulaParams != null && formulaParams.size() > 0)  
		{
			dialog = new EnterParamDialog(this, report, null, formulaParams, true);
			dialog.setVisible(true);
		}
		else
		{

			// Without formula parameters, a dialog is built only when the report has parameters in
			// sequence. It is shown only if it then reports that it has any.
			boolean showDialog = report.getParametersInSequence().getParamCount() > 0;  
			if (showDialog == false) 
			{
				return true;
			}
			dialog = new EnterParamDialog(this, report, null, formulaParams, true);
			if (dialog.hasParameter() == false)     
			{
				return true;
			}
			dialog.setVisible(true);            
		}                 
		if (dialog.isCancelled())
		{
			return false;
		}                                  
		// Here data is retrieved again only when the dialog says a query parameter changed.
		if (dialog.queryParamHasChanged() && (displayRowState != 0)) 
		{
			do_retrieve();
		}

		return true;
	}



	private boolean containsParameterInSubReport(Report report) 
	{
		Vector<Param> vec =  report.getNonSharedAvailableSubReportParamsAsParam(); 
		return vec != null && vec.size() > 0;
	}



	public void setDefaultParamNames(String[] names)
	{
		defaultParamNames = names;
	}


	public String[] getDefaultParamNames()
	{
		return defaultParamNames;
	}


        public void addDataSourceManagerListener(DataSourceManagerListener listener)
        {
            // Adding the same listener twice keeps two entries. removeDataSourceManagerListener
            // drops every equal entry.
            if(managerListeners == null)
            {
                managerListeners = new Vector<DataSourceManagerListener>();
            }
            
            managerListeners.addElement(listener);                
        }

        public void removeDataSourceManagerListener(DataSourceManagerListener listener)
        {
            if(managerListeners == null)
            {
                return;
            }
            
            // Walks backwards so removing an element does not shift the next one past the loop
            // index.
            for(int i= managerListeners.size()-1; i>=0; i--)
            {
                if(managerListeners.elementAt(i) != null)
                {
                    if(managerListeners.elementAt(i).equals(listener))
                    {
                        managerListeners.removeElementAt(i);                    
                    }
                }
            }
        }
        


        Vector<DataSourceManagerListener> getDataSourceManagerListeners()
        {
            return managerListeners;
        }

	public void setReportBackgroundColor() {
		if (report == null) {
			new JMessageDialog(
					this,
					LanguageEncoder.getText("Warning"),
					LanguageEncoder.getText("Please open a report first."));
			return;
		}
		ColorDialog cDialog = new ColorDialog(this, true, -1,
				report.getBackgroundColor());
		cDialog.setVisible(true);
		if (cDialog.isModified()) {
			report.setBackgroundColor(cDialog.getColor());
			setModified();
		}
	}

	public void setReportBackgroundImage() {
		if (report == null) {
			new JMessageDialog(
					this,
					LanguageEncoder.getText("Warning"),
					LanguageEncoder.getText("Please open a report first."));
			return;
		}
		ReportImage image = report.getBackgroundImage();
		BackgroundImageDialog bgDialog = new BackgroundImageDialog(this, image,
				true, LanguageEncoder.getText("Choose A Background Image"));
		bgDialog.setVisible(true);
		if (bgDialog.isModified()) {
			// A null URL from the dialog means the background image is cleared.
			if (bgDialog.getImageURL() == null) {
				report.setBackgroundImage(null);
				setModified();
				return;
			}
			// An existing image is edited in place. A new one is created only when the report has
			// none.
			if (image == null)
				image = new ReportImage();   

			image.setImageURL(bgDialog.getImageURL(), true);

			// When the dialog gives a relative URL, it also becomes the image path.
			if (bgDialog.getRelativeURL() != null) {
				image.setRelativePath(bgDialog.getRelativeURL());
				image.setImagePath(bgDialog.getRelativeURL(), true);
			}
			image.setWidth(bgDialog.getImageWidth(), isCm);
			image.setHeight(bgDialog.getImageHeight(), isCm);
			image.setImageOption(bgDialog.getDisplayOption());
			report.setBackgroundImage(image);
			setModified();

		}

	}

	public void setFontMapping() {
		if (report == null) {
			new JMessageDialog(
					this,
					LanguageEncoder.getText("Warning"),
					LanguageEncoder.getText("Please open a report first."));
			return;
		}


		FontMappingDialog fDialog = new FontMappingDialog(this, report.getFontMapping());
		fDialog.setBrowseDirectories(getBrowseDirectories());
		fDialog.setVisible(true);
		if(fDialog.isModified()) {
			report.setFontMapping(fDialog.getFontMapping());
			setModified();
		}
	}

	public void setViewerFontProperty() {
		ViewerFontSetupDialog fDialog = new ViewerFontSetupDialog(this);
		fDialog.setVisible(true);
		if (fDialog.isModified()) {
			boolean isAdjustFont = fDialog.isAdjustFont();
			// Fonts are rescaled only when the adjust setting changes. Turning it off leaves the
			// fonts as they are, because getGlobalFont then returns them unchanged.
			if(report.isAdjustFont() != isAdjustFont) {

				Font initFont = report.labelSetting.getFont();
				report.labelSetting.setFont(getGlobalFont(initFont, isAdjustFont));
				initFont = report.columnHeaderSetting.getFont();
				report.columnHeaderSetting.setFont(getGlobalFont(initFont, isAdjustFont));

				initFont = report.stringFormulaSetting.getFont();
				report.stringFormulaSetting.setFont(getGlobalFont(initFont, isAdjustFont));
				initFont = report.stringColumnSetting.getFont();
				report.stringColumnSetting.setFont(getGlobalFont(initFont, isAdjustFont));

			}
			report.setAdjustFont(isAdjustFont);
			setModified();
		}
		repaintPanel();
	}

	/**
	 * Keeps name and style and changes only the size, through QbUtil.getAdjustedFont.
	 */
	private Font getGlobalFont(Font font, boolean isAdjustFont) {
		if(isAdjustFont) {
			return new Font(font.getName(), font.getStyle(), QbUtil.getAdjustedFont(font.getSize(), true));
		}
		else
			return font;
	}

	void setDefaultValueRequiredForParameters(boolean state)
	{
		defaultValueRequiredForParameters = state;
	}

	boolean isDefaultValueRequiredForParameters()
	{	
		return defaultValueRequiredForParameters;
	}

	/**
	 * Only ColumnHeader and RBColumnHeader selections get the flag. Any other selection is just
	 * repainted.
	 */
	void setOriginalColumnHeader(boolean b) 
	{
		if(selectedObject instanceof ColumnHeader)
		{
			((ColumnHeader)selectedObject).isFormula = b; 
		}
		if(selectedObject instanceof RBColumnHeader)
		{
			((RBColumnHeader)selectedObject).isFormula = b;
		}
		repaintPanel(selectedPanel);
	}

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

	public boolean loadFile(String drillDownFile, String file, String oldtitle,
			boolean rememberThisFile, Report parentReport, byte[] pakData) {
		menuBar.setPasteEnabled(false);

		// check the security access
		if (!overrideFileLock(file))
			return false;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			if (oldtitle == null)
				oldtitle = title;
			// Style (.STL) files skip all drill-down and sub-report handling. They only replace
			// the report and the title.
			if (file.toUpperCase().endsWith(".STL")) {
				LoadReportStyle lrs = new LoadReportStyle();
				Report loadedReport = lrs.loadReportFromFile(file);
				setReport(loadedReport);
				setCursor(currentCursor);
				title = file;
				setTitle(title);
				if (rememberThisFile)
					insertLastOpenedFile(file);
				return true;
			}
			LoadReport loadReport = new LoadReport(true);
			loadReport.setSubFilesTable(subFilesTable);
			loadReport.setBackupDataUsed(true);
			loadReport.setDesignerDesignMode(isDesignMode);
			loadReport.setSecurityLevel(securityLevel);
			loadReport.setRelativeDomainPath(relativeDomainPath);
			loadReport.setDesignerDesignMode(true);
			loadReport.setShowWarningDialog(showWarningDialog);
			Report loadedReport = null;
			if (pakData != null)
				loadedReport = loadReport.loadPakReportFromByteArray(file, pakData);
			else
				loadedReport = loadReport.loadReportFromFile(file);
			// On a null result, release the lock on file before returning false.
			if (loadedReport == null) {
				setCursor(Cursor.getDefaultCursor());
				try {
					IOUtil.releaseFileLock(file);
				} catch (Exception exc) {LOGGER.log(Level.FINEST, "Cannot release file lock", exc);}
				setCursor(currentCursor);
				return false;
			}
			// started client designer on no key, drop subreport/chart drill down report
			if (LCKey.isFree()
					&& (loadedReport.getSubReports().length > 0
							|| loadedReport.currentNode.children().hasMoreElements() || loadedReport
							.getReportChartObjects().length > 0)) {
				setCursor(Cursor.getDefaultCursor());
				new JMessageDialog(this, LanguageEncoder.getText("EspressReport"), "This report contains charts/subreports/drilldowns,\n" + "and only can be opened in full version,\n" + "please contact sales@vendor.example for more information.");
				setCursor(currentCursor);
				return false;
			}
			loadedReport.setFileName(file);
			showWarningDialog = loadReport.getShowWarningDialog();
			loadedReport.resetSourceData();
			// Keep the path as opened, because file may be replaced by the save link below. The
			// sub-report lookup and the recent-files list both need the opened path.
			String original_file = file;
			saveAllData = loadedReport.saveAllData;
			LOGGER.finest("loadFile:" + file);
			// Without a drillDownFile, only a report with no parentNode and a drill-down node from
			// the loader may be opened on its own.
			if (drillDownFile == null
					&& (loadedReport.parentNode != null || loadReport
							.getDrillDownNode() == null))
				throw new Exception(LanguageEncoder.getText("Sub-reports and drill-down reports cannot be opened individually.\n")+ LanguageEncoder.getText("Please first open the root report and select the sub report tab or navigate to the specific drill-down for editing."));

			boolean isDrillDownFromSubReport = false;
			// A drill-down tree whose root file lies under "SubReport/" belongs to a sub-report.
			// Such a tree is rebuilt here rather than taken from the loader.
			if (drillDownTree != null && ((DrillDownNode) drillDownTree.getModel().getRoot()).getFileName().indexOf("SubReport/") >= 0)
				isDrillDownFromSubReport = true;
			// The first clause is covered by the second. This branch runs whenever the loader
			// found no drill-down node, or the tree comes from a sub-report.
			if ((loadReport.getDrillDownNode() == null && !loadedReport.isSubReport())
					|| loadReport.getDrillDownNode() == null || isDrillDownFromSubReport) {
				if (loadedReport.rootNode != null
						&& Report.fileExists(subFilesTable,
								loadedReport.rootNode.getFileName(loadedReport.getSubFilesTable()))) {
					LoadReport lr = new LoadReport(true);
					lr.setSubFilesTable(subFilesTable);
					lr.setBackupDataUsed(true);
					lr.setRelativeDomainPath(relativeDomainPath);

					String fname = loadedReport.rootNode.getFileName(loadedReport.getSubFilesTable());
					if (SaveReport.isPAKFile(fname) && subFilesTable.containsKey(fname))
						lr.loadPakReportFromByteArray(fname, subFilesTable.get(fname));
					else
						lr.loadReportFromFile(fname);
					setDrillDownTree(new JTree(lr.getDrillDownNode()));
					loadedReport.currentNode = getCurrentNode(lr.getDrillDownNode(), file);
					if (loadedReport.currentNode != null)
						loadedReport.currentNode.setSelected(true);
				} else { // new drill down tree
					// The previous tree is kept so that reopening a node inside it restores that
					// tree. It is cleared once reused.
					if (old_drillDownTree == null)
						old_drillDownTree = drillDownTree;
					DrillDownNode ddn = null;
					if (old_drillDownTree != null)
						ddn = getCurrentNode((DrillDownNode)old_drillDownTree.getModel().getRoot(), file);
					if (ddn != null) {
						loadedReport.currentNode = ddn;
						drillDownTree = old_drillDownTree;
						old_drillDownTree = null;
					} else {
						loadedReport.currentNode = new DrillDownNode();
						loadedReport.currentNode.setFileName(file);
					}
				}
			} else {
				loadReport.getDrillDownNode().setSelected(true);
				setDrillDownTree(new JTree(loadReport.getDrillDownNode()));
				loadedReport.currentNode = loadReport.getDrillDownNode();
				// The stored node name differs from the path the report was opened from. Rename
				// the node, point the children at it and save, so the saved tree matches the
				// current location.
				if (!file.equals(loadedReport.currentNode.getFileName(subFilesTable))) {
					loadedReport.currentNode.setFileName(file);
					updateChildrenRootNode(loadedReport.currentNode, loadedReport);
					SaveReport sr = new SaveReport(loadedReport);
					sr.setSaveNoData(saveWithNoData);
					sr.setDrillDownNode(loadedReport.currentNode);
					sr.setSubReports(loadedReport.subReports);
					sr.setSubFilesTable(loadedReport.getSubFilesTable());
					file = ServerMessage.getSaveFileLink(file);
					// PAK reports are written to memory, other formats to the file.
					if (SaveReport.isPAKFile(loadedReport.getFileName()))
						sr.saveFileToMemory(file);
					else
						sr.saveToFile(file);
				}
			}

			if (loadedReport.isSubReport()) {
				LoadReport lr = new LoadReport(true);
				lr.setRelativeDomainPath(relativeDomainPath);
				lr.setBackupDataUsed(true);
				lr.setSubFilesTable(subFilesTable);
				String s = loadedReport.parentNode.getFileName(subFilesTable);
				// Give the parent's file name the same extension format as the opened title.
				s = getFileNameWithExtension(s, oldtitle);
				// Reload the parent when none was passed, or when its sub-report count differs
				// from the tabs currently held.
				if (parentReport == null
						|| (parentReport != null && parentReport.subReports != null && subReports != null && parentReport.subReports
								.size() != subReports.size())) {
					try {
						parentReport = lr.loadReportFromFile(s);
					} catch (Exception ex) {
						LOGGER.log(Level.FINEST, "Failed to load report from file", ex);
						try {
							// check for xml
							if (s.endsWith(".xml")) {
								s = s.substring(0, s.length() - 4) + ".rpt";
								parentReport = lr.loadReportFromFile(s);
							} else
								parentReport = lr.loadReportFromFile(oldtitle);
						} catch (IOException ioe) {
							LOGGER.log(Level.FINEST, "Failed to load report from file", ex);
							s = s.replace('\\', '/');
							s = s.substring(s.lastIndexOf('/') + 1, s.length());
							parentReport = lr.loadReportFromFile(getTemplatesDirectory() + s);
						}
					}
				}

				if (parentReport.subReports != null) {
					boolean found = false;
					int index;
					// The loop increments index once more after the match is found, so index ends
					// as the 1-based position of the matching sub-report. For example, a match at
					// element 0 leaves index 1, and no match leaves index equal to the size.
					for (index = 0; !found && index < parentReport.subReports.size(); index++) {
						SubReportObject sro = parentReport.subReports
								.elementAt(index);
						if (sro.getFileName().equals(original_file))
							found = true;
					}
					setSubReports(parentReport.subReports, index);
				}
			} else if (loadReport.getSubReports() != null) { // subreport in
				// this report
				if ((drillDownTree != null && drillDownFile != null)
						|| !isSubReport()) {
					// At the sub-report level the current tabs are kept. Only the parameter map of
					// the selected sub-report is copied into the loaded report.
					setSubReports(loadReport.getSubReports());
				} else { // at the sub-report level, so reset the subreport
					// state
					loadedReport.subReports = subReports; // retain the
					// current state

					SubReportObject sro = subReports.elementAt(currentReportIndex - 1);
					loadedReport.setSubReportParameterMap(sro.getFileName(), sro.getParameterMap());
				}
			} else if (loadReport.getDrillDownNode() != null
					|| loadedReport.rootNode != null) {
				setSubReports(new Vector<SubReportObject>());
			}
			// Tab 0 holds the main report, so tab n maps to sub-report element n-1. Tab 2 selects
			// subReports element 1, and tab 0 gives -1, which is skipped.
			int idx = reportDesignerPane.getSelectedIndex() - 1;
			if ((drillDownTree == null || drillDownFile == null) && subReports != null && idx >= 0 && subReports.elementAt(idx) != null)
				loadedReport.subReportObject = subReports.elementAt(idx);
			setReport(loadedReport);
			if (loadedReport.vGuideLines != null)
				for (int i = 0; i < loadedReport.vGuideLines.size(); i++)
					designPanel.rulerPanel.xRuler.addGuideLineToXRuler(QbUtil.toPixel(loadedReport.vGuideLines.elementAt(i).getX()));
			if (loadedReport.hGuideLines != null)
				for (int i = 0; i < loadedReport.hGuideLines.size(); i++) {
					// Horizontal guide lines store y relative to their own panel. The panel's
					// offset turns this into a ruler position. Vertical lines need no offset.
					GuideLine gl = loadedReport.hGuideLines.elementAt(i);
					int y = QbUtil.toPixel(gl.getY());
					int index = ReportElementPanel.getPanel(gl, designPanel.rulerPanel.getVisiblePanel());
					if (index >= 0) {
						ReportElementPanel panel = (ReportElementPanel) designPanel.rulerPanel.panelList.elementAt(index);
						y += panel.getOffSet(index);
					}
					designPanel.rulerPanel.yRuler.addGuideLineToYRuler(y);
				}

			if (drillDownTree != null && drillDownFile == null) {
				menuBar.setMenuEnabled(true);
				try {
					designPanel.designToolBar.setEnabled(true);
					designPanel.designToolBar2.setEnabled(true);
					previewPanel.previewToolBar.setEnabled(true);
				} catch (Exception ex) {
					LOGGER.log(Level.FINEST, "Can't enable toolbars", ex);
				}
				title = file;
				setTitle(title);
				if (reportFileName == null)
					reportFileName = title;
			} else if (drillDownTree != null && drillDownFile != null) {
				// In a PAK report the top-level file keeps the full toolbar. Every other
				// drill-down report gets the reduced drill-down menus.
				if ((isReportOpenedInPakFormat() && !drillDownFile.equals(subFilesTable.getTopName())) || !isReportOpenedInPakFormat()) {
					designPanel.designToolBar.setToolbarForDrillDown();
					menuBar.setMenuForDrillDown();
				}
				title = oldtitle;
				setTitle(title);
			}
			checkDataSource();
			setCursor(currentCursor);
			// PAK reports keep their modified state after loading.
			if (!isReportOpenedInPakFormat())
				setModified(false);
			designPanel.rulerPanel.repaintPanel();
			// Record the path as the user opened it, not the save link.
			if (rememberThisFile)
				insertLastOpenedFile(original_file);
			return true;
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Cannot load file", ex);
			setCursor(currentCursor);
			String msg = ex.getMessage();
			errorMessage(msg);
			return false;
		}
	}

	/**
	 * Walks the drill-down children of loadedReport recursively. Each child whose stored root name
	 * differs from rootNode is rewritten to point at rootNode and saved. The same rootNode is
	 * passed down every level. A failure on one child is logged and the rest are still processed.
	 */
	private void updateChildrenRootNode(DrillDownNode rootNode, Report loadedReport) {
		if (loadedReport.currentNode == null || loadedReport.currentNode.children() == null)
			return;

		for (Enumeration<DrillDownNode> children = loadedReport.currentNode.children(); children
				.hasMoreElements();) {
			DrillDownNode child = children.nextElement();
			LoadReport lr = new LoadReport(true);
			lr.setBackupDataUsed(true);
			lr.setRelativeDomainPath(relativeDomainPath);
			lr.setShowWarningDialog(false);
			lr.setSubFilesTable(loadedReport.getSubFilesTable());

			try {
				Report r = lr.loadReportFromFile(child.getFileName(subFilesTable));
				if (r.rootNode != null && !rootNode.getFileName(subFilesTable).equals(
						r.rootNode.getFileName())) {
					r.rootNode.setFileName(rootNode.getFileName(subFilesTable));

					SaveReport sr = new SaveReport(r);
					sr.setSaveNoData(saveWithNoData);
					sr.setSubReports(r.subReports);
					sr.setSubFilesTable(subFilesTable);

					String fName = child.getFileName(subFilesTable);
					// The format is chosen by the ".pak" suffix, case-insensitive.
					boolean isPak = fName.toLowerCase().endsWith(".pak");
					sr.saveToOutput(fName, !isPak, isPak);
				}
				updateChildrenRootNode(rootNode, r);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Failed to update drill-down nodes", e);
			}
		}
	}

	private void updateFileMenu() {
		String[] recentFiles = RecentFiles
				.getFilePaths(getLoginUser(), 1);
		updateFileMenu(recentFiles);
	}

	private void updateFileMenu(String[] recentFiles) {
		menuBar.updateRecentFiles(recentFiles);
	}

	/**
	 * Copy and cut are enabled only when exactly one panel has a selection and no guide line is
	 * among the selected objects. While the master section dialog is shown, only the master
	 * section panel counts.
	 */
	public void setCopyCutEnabled() {
		int countPanelWithSelectedObj = 0;
		Vector<JPanel> panels = designPanel.rulerPanel.getVisiblePanel();
		if (masterSectionDialog != null && masterSectionDialog.isVisible()) {
			panels.removeAllElements();
			panels.addElement(designPanel.rulerPanel.getMasterSectionPanel());
		}
		for (Object obj : panels) {
			if (obj instanceof ReportElementPanel) {
				ReportElementPanel p = (ReportElementPanel) obj;
				for (Object element : p.groupFormat) {
					if (element instanceof GuideLine) {
						setCopyCutEnabled(false);
						return;
					}
				}
				if (p.groupFormat.size() != 0)
					countPanelWithSelectedObj++;
			}
			// Stop as soon as a second panel with a selection is seen.
			if (countPanelWithSelectedObj > 1) {
				setCopyCutEnabled(false);
				return;
			}
		}
		setCopyCutEnabled(countPanelWithSelectedObj > 0);
	}

	public void setCopyCutEnabled(boolean state) {
		menuBar.setCopyCutEnabled(state);
		designPanel.designToolBar.setCopyCutEnabled(state);
	}

	public void clearAllDraggedObjects() {
		Vector<JPanel> panels = designPanel.rulerPanel.getVisiblePanel();
		for (Object obj : panels) {
			if (obj instanceof ReportElementPanel) {
				ReportElementPanel p = (ReportElementPanel) obj;
				p.clearAllDraggedObjects();
				return;
			}
		}
	}

	/**
	 * When a report is opened as xml report, "title" has XML extension,
	 * therefore it is ok to append xml to the report.
	 */
	private String getFileNameWithExtension(String s, String title) {
		// Examples: with title "A.xml", "P.rpt" becomes "P.xml" and "P" becomes "P.xml". With
		// title "A.rpt", "P.pak" becomes "P.rpt". With no title, "P" becomes "P.rpt"; that check
		// is case-sensitive.
		if (title != null && title.toUpperCase().endsWith(".XML")) {
			if (s.toUpperCase().endsWith(".RPT")) {
				s = s.substring(0, s.length() - 4) + ".xml";
			} else if (!s.toUpperCase().endsWith(".XML")) {
				s = s + ".xml";
			}
		} else if (title != null && title.toUpperCase().endsWith(".RPT")) {
			// check for pak too
			if (s.toUpperCase().endsWith(".XML")
					|| s.toUpperCase().endsWith(".PAK"))
				s = s.substring(0, s.length() - 4) + ".rpt";
			else if (!s.toUpperCase().endsWith(".RPT"))
				s = s + ".rpt";
		} else if (title == null && !s.endsWith(".rpt") && !s.endsWith(".xml")) {
			s = s + ".rpt";
		}
		return s;
	}

	@Override
	public String getRelativeDomainPath() {
		return this.relativeDomainPath;
	}

	/**
	 * Selects the first element using currentScript in the first visible panel that has one. Shows
	 * a dialog and returns false when no element uses it.
	 */
	public boolean findFirstElementWithCurrentScript() {
		Vector<JPanel> panelList = designPanel.rulerPanel.panelList;
		if (panelList != null && panelList.size() > 0) {
			for (int i = 0; i < panelList.size(); i++) {
				Object ePanelObject = panelList.elementAt(i);
				if (ePanelObject instanceof ReportElementPanel
						&& ((ReportElementPanel) ePanelObject).isVisible()) {
					ReportElement relt = ((ReportElementPanel) ePanelObject)
							.findNextElementWithScript(currentScript);
					if (relt != null) {
						if (selectedObject != null)
							selectedPanel.unselect(selectedObject);
						((ReportElementPanel) ePanelObject).select(relt,
								false);
						selectedPanel.repaintFromScratch();
						((ReportElementPanel) ePanelObject).repaintFromScratch();
						((ReportElementPanel) ePanelObject).updateRulers(relt);
						return true;
					}
				}
			}
		}
		new JMessageDialog(this, "info",
				LanguageEncoder.getText("Script is not applied to any cell/section"));
		return false;
	}

	/**
	 * Searches forward from the selected element in the current panel, then through the later
	 * panels. It then wraps to panel 0 and ends at the current panel, searching it with the
	 * opposite direction flag. Returns false with a dialog when nothing is found.
	 */
	public boolean findNextElementWithCurrentScript() {
		Vector<JPanel> panelList = designPanel.rulerPanel.panelList;
		if (panelList != null && panelList.size() > 0) {
			// If selectedPanel is not in the list, the search starts from panel 0.
			int currentPanelIndex = 0;
			for (int i = 0; i < panelList.size(); i++) {
				if (panelList.elementAt(i) == selectedPanel) {
					currentPanelIndex = i;
					break;
				}
			}

			for (int i = currentPanelIndex; i < panelList.size(); i++) {
				Object ePanelObject = panelList.elementAt(i);
				if (ePanelObject instanceof ReportElementPanel
						&& ((ReportElementPanel) ePanelObject).isVisible()) {
					ReportElement relt = null;
					if (i == currentPanelIndex)
						relt = ((ReportElementPanel) ePanelObject)
								.findNextElementWithScript(currentScript,
										selectedObject, true);
					else
						relt = ((ReportElementPanel) ePanelObject)
								.findNextElementWithScript(currentScript);
					if (relt != null) {
						if (selectedObject != null) {
							selectedPanel.unselect(selectedObject);
							selectedPanel.repaintFromScratch();
						}
						selectedObject = null;
						// selecting is expected to set selectedObject
						while(selectedObject == null){
							((ReportElementPanel) ePanelObject).select(relt, false);
						}
						((ReportElementPanel) ePanelObject).repaintFromScratch();
						((ReportElementPanel) ePanelObject).updateRulers(relt);
						return true;
					}
				}
			}

			for (int i = 0; i <= currentPanelIndex; i++) {
				Object ePanelObject = panelList.elementAt(i);
				if (ePanelObject instanceof ReportElementPanel
						&& ((ReportElementPanel) ePanelObject).isVisible()) {
					ReportElement relt = null;
					if (i == currentPanelIndex)
						relt = ((ReportElementPanel) ePanelObject)
								.findNextElementWithScript(currentScript,
										selectedObject, false);
					else
						relt = ((ReportElementPanel) ePanelObject)
								.findNextElementWithScript(currentScript);
					if (relt != null) {
						if (selectedObject != null) {
							selectedPanel.unselect(selectedObject);
							selectedPanel.repaintFromScratch();
						}
						selectedObject = null;
						// selecting is expected to set selectedObject
						while(selectedObject == null){
							((ReportElementPanel) ePanelObject).select(relt, false);
						}
						((ReportElementPanel) ePanelObject).repaintFromScratch();
						((ReportElementPanel) ePanelObject).updateRulers(relt);
						return true;
					}
				}
			}
		}

		new JMessageDialog(this, "info",
				LanguageEncoder.getText("No more element has this script applied!"));
		return false;
	}

	// Selects the previous element that has the current script applied, wrapping around the panels
	public boolean findPreviousElementWithCurrentScript() {
		Vector<JPanel> panelList = designPanel.rulerPanel.panelList;

		if(panelList != null && panelList.size() > 0) {
			// If selectedPanel is not in the list, the index stays 0 and the search starts at the
			// first panel.
			int currentPanelIndex = 0;
			for(int i = 0; i < panelList.size(); i++) {
				if(panelList.elementAt(i) == selectedPanel) {
					currentPanelIndex = i;
				}
			}

			// The first pass runs from the selected panel back to the first one. Inside the
			// selected panel it searches only before the selected element (flag false).
			for(int i = currentPanelIndex; i >= 0; i--) {

				Object ePanelObject = panelList.elementAt(i);

				if (ePanelObject instanceof ReportElementPanel && ((ReportElementPanel)ePanelObject).isVisible()) {
					ReportElement relt = null;

					if(i == currentPanelIndex) {
						relt = ((ReportElementPanel)ePanelObject).findPrevElementWithScript(currentScript, selectedObject, false);
					} else {
						relt = ((ReportElementPanel)ePanelObject).findPrevElementWithScript(currentScript);
					}

					if (relt != null) {
						// The match may sit in another panel, so the old selection is cleared and
						// repainted in its own panel before selecting the new one.
						if (selectedObject != null) {
							selectedPanel.unselect(selectedObject);
							selectedPanel.repaintFromScratch();
						}
						selectedObject = null;
						while (selectedObject == null) {
							((ReportElementPanel)ePanelObject).select(relt, false);
						}
						((ReportElementPanel)ePanelObject).repaintFromScratch();
						((ReportElementPanel)ePanelObject).updateRulers(relt);

						return true;
					}
				}
			}

			// The second pass wraps to the last panel and walks back down to the selected panel.
			// That panel is searched again with the flag true, so matches after the selection
			// there are still found.
			for(int i = (panelList.size() - 1); i >= currentPanelIndex; i--) {

				Object ePanelObject = panelList.elementAt(i);

				if (ePanelObject instanceof ReportElementPanel && ((ReportElementPanel)ePanelObject).isVisible()) {
					ReportElement relt = null;

					if(i == currentPanelIndex) {
						relt = ((ReportElementPanel)ePanelObject).findPrevElementWithScript(currentScript, selectedObject, true);
					} else {
						relt = ((ReportElementPanel)ePanelObject).findPrevElementWithScript(currentScript);
					}

					if (relt != null) {
						if (selectedObject != null) {
							selectedPanel.unselect(selectedObject);
							selectedPanel.repaintFromScratch();
						}
						selectedObject = null;
						while (selectedObject == null) {
							((ReportElementPanel)ePanelObject).select(relt, false);
						}
						((ReportElementPanel)ePanelObject).repaintFromScratch();
						((ReportElementPanel)ePanelObject).updateRulers(relt);

						return true;
					}
				}
			}
		}

		// Reached when no visible panel yields a match, and also when panelList is null or empty.
		new JMessageDialog(this, "info", LanguageEncoder.getText("No more element has this script applied!"));
		return false;
	}

	public static Vector<String> getHideReportMenuItems() {
		return hideReportMenuItems;
	}

	public static void setHideReportMenuItems(Vector<String> v) {
		hideReportMenuItems = v;
	}

	@Override
	public FileInMemTable getSubFilesTable() {
		return subFilesTable;
	}

	@Override
	public void resetSubFilesTable() {
		// This replaces the table rather than clearing it, so anyone still holding the old table
		// keeps its contents.
		subFilesTable = new FileInMemTable();
	}

    protected boolean overrideFileLock(String infile) {
        String fileLockString = getFileLockString(infile);
        // A null or empty lock string means unlocked, and the open proceeds.
        if (fileLockString != null && ! fileLockString.equals("")) {
            boolean isMyFileLock = compareFileLock(fileLockString);
            if (! isMyFileLock) {
                // Only text before '?' is shown as the machine name. With no '?', or a '?' at
                // index 0, the whole string is shown.
                int loc = fileLockString.indexOf('?');
                String fromMachineName = fileLockString;
                if (loc > 0) {
                    fromMachineName = fileLockString.substring(0, loc);
                }
                JMessageDialog msgDialog = JMessageDialog.optionDialog(this, "Question", "The File is Locked by you on '" + fromMachineName + "',do you want to override the lock?", 2);
                int response = msgDialog.getResponse();
                // A response of 5 aborts the open. Every other response overrides the lock on the
                // server and continues.
                if (response == 5) {
                    return false;
                }
                overrideFileLockOnServer(infile);
            }
            // True both when the lock is the user's own and after an override. The override's
            // reply is not checked.
            return true;
        }
        return true;
    }

    protected String getFileLockString(String infile) {
		// Without a server there is no lock information, and "" lets overrideFileLock proceed.
		if (!ServerMessage.useServer) return "";
        try {
            IConnection socket = null;
            try {
                socket = ServerMessage.createConnection();
                ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
                DataOutputStream dout = new DataOutputStream(bstream);
                // Request layout: short 26004, boolean false, file name, machine string, then a
                // trailing int. overrideFileLockOnServer and isFileLockOverrided send the same
                // bytes with 3 and 7 in place of 1.
                dout.writeShort(26004);
                dout.writeBoolean(false);
                IOUtil.writeString(dout, infile);
                // Format is host?OrgUserName=...&OrgUserToken=..., the same shape compareFileLock
                // parses back out of the lock string.
                String machineStr = ServerMessage.getHostAddress() + "?OrgUserName=" + ServerMessage.getOrgUserName() + "&OrgUserToken=" + ServerMessage.getOrgUserToken();
                IOUtil.writeString(dout, machineStr);
                dout.writeInt(1);
                byte []array = bstream.toByteArray();
                // The whole request is buffered first because the content length must be set
                // before any bytes are written.
                socket.setContentLength(array.length);
                socket.getOutputStream().write(array);
                socket.getOutputStream().flush();
            } catch (Exception connectException) {
				LOGGER.log(Level.FINE, "Communication with server failed", connectException);
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (Exception closeException) {
                    LOGGER.log(Level.FINEST, "Cannot close socket", closeException);
                }
            	return "";
            }
            String fileLockInfo = "";
            DataInputStream dstream = null;
            try {
            	dstream = new DataInputStream(socket.getInputStream());
            	fileLockInfo = IOUtil.readString(dstream, true);
            	return fileLockInfo;
            } catch (Exception ex) {
            	LOGGER.log(Level.FINE, "Failed to read file lock string", ex);
            	return "";
            } finally {
				if (dstream != null) {
					dstream.close();
				}
	            try {
	                socket.close();
	            } catch (Exception closeException) {
					LOGGER.log(Level.FINEST, "Cannot close socket", closeException);
	            }
			}
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Cannot get file lock string", ex);
            return "";
        }
    }

    // The lock belongs to someone else only when the user name matches but the token differs
    protected boolean compareFileLock(String fileLockStr) {
        int loc = fileLockStr.indexOf('?');
        // No '?' means the lock carries no user parameters, so it counts as the user's own.
        if (loc < 0) {
            return true;
        }

        // Without a local user name there is nothing to compare, so the lock counts as own.
        if (ServerMessage.getOrgUserName() == null || ServerMessage.getOrgUserName() == "") {
            return true;
        }

        // Example: lock "h?OrgUserName=a&OrgUserToken=x" with local user a and token y returns
        // false. With local user b, or token x, it returns true.
        String paramStr = fileLockStr.substring(loc + 1);
        StringTokenizer st = new StringTokenizer(paramStr, "&");

        String fileLockUserName = "";
        String fileLockUserToken = "";

        String kvStr, key, val;
        while (st.hasMoreTokens()) {
            kvStr = st.nextToken();
            loc = kvStr.indexOf('=');
            // Each pair is split at its first '=', so a value may itself contain '='.
            key = kvStr.substring(0, loc);
            val = kvStr.substring(loc + 1);
            if (key.equals("OrgUserName")) {
                fileLockUserName = val;
            } else if (key.equals("OrgUserToken")) {
                fileLockUserToken = val;
            }
        }
        // If either field is absent from the lock, it counts as own.
        if (fileLockUserName == "" || fileLockUserToken == "") {
            return true;
        }

        if (fileLockUserName.equals(ServerMessage.getOrgUserName()) && ! fileLockUserToken.equals(ServerMessage.getOrgUserToken())) {
            return false;
        }
        return true;
    }

    /**
     * Returns the server's reply string. It returns "" when no server is used or on any failure.
     */
    protected String overrideFileLockOnServer(String infile) {
		if (!ServerMessage.useServer) return "";
        try {
            ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
            DataOutputStream dout = new DataOutputStream(bstream);
            dout.writeShort(26004);
            dout.writeBoolean(false);
            IOUtil.writeString(dout, infile);
            String machineStr = ServerMessage.getHostAddress() + "?OrgUserName=" + ServerMessage.getOrgUserName() + "&OrgUserToken=" + ServerMessage.getOrgUserToken();
            IOUtil.writeString(dout, machineStr);
            dout.writeInt(3);
            IConnection socket = null;
            try {
                socket = ServerMessage.createConnection();
                byte []array = bstream.toByteArray();
                socket.setContentLength(array.length);
                socket.getOutputStream().write(array);
                socket.getOutputStream().flush();
            } catch (Exception connectException) {
				LOGGER.log(Level.FINE, "Override file lock on server: connection failed", connectException);
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (Exception closeException) {
					LOGGER.log(Level.FINEST, "Can't close socket", closeException);
                }
            	return "";
            }
            String fileLockInfo = "";
            DataInputStream dstream = null;
            try {
            	dstream = new DataInputStream(socket.getInputStream());
            	fileLockInfo = IOUtil.readString(dstream, true);
            	return fileLockInfo;
            } catch (Exception ex) {
            	LOGGER.log(Level.FINE, "Failed to read file lock string", ex);
            	return "";
            } finally {
				CloseUtils.close(dstream);
	            CloseUtils.close(socket);
			}
        } catch (Exception ex) {
        	LOGGER.log(Level.FINE, "Overriding file lock on server failed", ex);
            return "";
        }
    }

    /**
     * True only when the server replies with a non-empty string. No server, or any failure, gives
     * false.
     */
    private boolean isFileLockOverrided(String filename) 
    {
		if (!ServerMessage.useServer) return false;
        try {
            ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
            DataOutputStream dout = new DataOutputStream(bstream);
            dout.writeShort(26004);
            dout.writeBoolean(false);
            IOUtil.writeString(dout, filename);
            String machineStr = ServerMessage.getHostAddress() + "?OrgUserName=" + ServerMessage.getOrgUserName() + "&OrgUserToken=" + ServerMessage.getOrgUserToken();
            IOUtil.writeString(dout, machineStr);
            dout.writeInt(7);
            IConnection socket = null;
            try {
                socket = ServerMessage.createConnection();
                byte []array = bstream.toByteArray();
                socket.setContentLength(array.length);
                socket.getOutputStream().write(array);
                socket.getOutputStream().flush();
            } catch (Exception connectException) {
				LOGGER.log(Level.FINE, "Check for file lock: connection failed", connectException);
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (Exception closeException) {
					LOGGER.log(Level.FINEST, "Cannot close socket", closeException);
                }
                return false;
            }
            String fileOverrideStr = "";
            DataInputStream dstream = null;
            try {
            	dstream = new DataInputStream(socket.getInputStream());
            	fileOverrideStr = IOUtil.readString(dstream, true);
            	if (!fileOverrideStr.equals("")) return true;
            	else return false;
            } catch (Exception ex) {
            	LOGGER.log(Level.FINE, "Failed to read file lock string", ex);
            	return false;
            } finally {
				CloseUtils.close(dstream);
	            CloseUtils.close(socket);
			}
        } catch (Exception ex) {
			LOGGER.log(Level.FINE, "Checking for file lock failed", ex);
            return false;
        }
    }
	
    public boolean isInReadOnlyFolder() {return false;}
    
    public boolean isSaas() {return false;}
    
	public boolean isSaveWithNoData() {
		return saveWithNoData;
	}

	public void setSaveWithNoData(boolean saveWithNoData) {
		this.saveWithNoData = saveWithNoData;
	}
	
	public String getAbsoluteDataRegistryPath() {
		return null;
	}
	
	public boolean isAllowCrosstabElementMove() {
		return allowCrosstabElementMove;
	}

	public void setAllowCrosstabElementMove(boolean allowCrosstabElementMove) {
		this.allowCrosstabElementMove = allowCrosstabElementMove;
	}

	public boolean isEnableToc() {
		return enableToc;
	}

	public void setEnableToc(boolean enableToc) {
		this.enableToc = enableToc;
	}

}
