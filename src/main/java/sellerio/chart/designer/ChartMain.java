/*
 * Builds the chart designer window and runs its editing session. It is a Swing frame that holds a
 * ChartPanel, colour, pattern and font panels, a 3D navigation strip, a toolbar, a status bar and
 * a menu bar. Menu, button, slider and dialog events arrive in actionPerformed, itemStateChanged
 * or stateChanged, which route them to do_ methods that change the shared chart field. setChart
 * and setNewChart keep chart and chartPanel.chart pointing at the same Chart and refresh menus,
 * navigation controls and colour-set selections. Save, close, open and link prompts reply through
 * actionPerformed, so the pending intent is carried in flags such as doClose, actionCallback,
 * isOpen, bgoback and bgoback2. Drill-down keeps the top chart in parentChart and rebuilds each
 * level from a DrillHistory. init must run after the constructor, because it creates the controls
 * and menus that most other methods use.
 */
package sellerio.chart.designer;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import java.util.Vector;
import java.util.logging.Logger;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.ColMetaData;
import sellerio.chart.DrillHistory;
import sellerio.chart.ValueTable;
import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.swing.ArrowSlideBar;
import sellerio.common.swing.CanShowHint;
import sellerio.common.swing.FontPanel;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.NavigatePanel;
import sellerio.common.swing.ToggleButton;
import sellerio.common.swing.YASpeedMeter;
import sellerio.common.swing.ZoomMeter;
import sellerio.common.swing.color.ColorPanel;
import sellerio.common.swing.color.ColorSetPanel;
import sellerio.common.swing.color.PatternPanel;
import sellerio.common.util.BrowseDirectories;
import sellerio.common.util.internal.CustomizeElement;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbBrowseDirectories;
import sellerio.datasourcemanager.manager.DataSourceManagerListener;
import sellerio.datasourcemanager.manager.IChangeDataRegistry;
import sellerio.datasourcemanager.manager.IChangeDataRegistryPlus;
import sellerio.datasourcemanager.manager.Manager;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import sellerio.chart.CString;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.util.internal.IOUtil;
import java.awt.Insets;
import java.net.MalformedURLException;
import java.util.logging.Level;
import javax.swing.AbstractButton;
import sellerio.chart.CAnnotation;
import sellerio.chart.DeleteFile;
import sellerio.chart.FaceData;
import sellerio.chart.GraphicsTable;
import sellerio.chart.IPieChart;
import sellerio.chart.Legend;
import sellerio.chart.MultiDimData;
import sellerio.chart.OffsetCString;
import sellerio.chart.QbPattern;
import sellerio.chart.SaveChart;
import sellerio.chart.Ticker;
import sellerio.common.swing.AboutDialog;
import sellerio.common.swing.ImageCanvas;
import sellerio.util.HyperLink;
import java.awt.Container;
import java.awt.event.ItemEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.event.ChangeEvent;
import sellerio.chart.DrillDownInfo;
import sellerio.chart.chart3d.lib3d.HiddenSurface;
import sellerio.chart.chart3d.lib3d.Space;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.JMessageDialog;
import javax.swing.JOptionPane;
import sellerio.chart.DataAttribute;
import sellerio.chart.DrillDownNode;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Properties;
import sellerio.chart.ReloadChart;
import sellerio.common.client.FileInfo;
import sellerio.common.swing.OverWriteDialog;
import sellerio.common.util.internal.CopyFile;
import sellerio.common.util.internal.OrgUtil;
import sellerio.chart.Area;
import sellerio.chart.Axis;
import sellerio.chart.DataLine;
import sellerio.chart.Grid;
import sellerio.chart.Point3D;
import sellerio.common.util.internal.QbUtil;
import sellerio.util.ControlRange;
import sellerio.util.PolyLine;
import java.awt.Cursor;
import sellerio.util.IReferenceObj;
import java.net.URL;
import sellerio.chart.PreprocInfo;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import sellerio.chart.HorzVertLine;
import sellerio.chart.LoadChart;
import sellerio.chart.ReadDataFile;
import sellerio.chart.TrendLine;
import sellerio.common.util.internal.DataType;
import sellerio.util.PickData;
import java.applet.Applet;
import java.awt.AWTEventMulticaster;
import javax.swing.JToolBar;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.paramquery.SOAPQueryFileInfo;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import java.awt.event.ComponentEvent;
import sellerio.common.util.internal.RecentFiles;

/**
 * The constructor registers the frame as its own window and component listener. init then adds it
 * as the action, item or change listener of each control it creates, so one instance handles the
 * events of every widget in the designer.
 */
public class ChartMain
    extends JFrame
    implements ActionListener, ItemListener, WindowListener, ComponentListener, ChangeListener {

    /**
     * Opens the chart whose path is the text of the clicked recent-file menu item.
     * updateRecentFiles attaches the single shared instance held in recentFileOpener to every such
     * item it inserts into the File menu.
     */
    class RecentFileOpener
        implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // The item's text is used as the file path, so events from any other kind of source
            // are ignored.
            if (! (e.getSource() instanceof JMenuItem))
                return;
            JMenuItem recentfile = (JMenuItem) e.getSource();
            // Uses the one-argument do_openChart, which on success also clears undo history,
            // clears the item name and sets the window title to the opened file.
            do_openChart(recentfile.getText());
        }
    }

    /**
     * Prompt shown by do_exit and do_exitOrganizer when a modified chart is closed outside bean
     * mode. It is translated once, when the class is loaded, so a later language change does not
     * alter it.
     */
    public final static String CLOSE_QUESTION = LanguageEncoder.getText(
        "Save changes before exit?");
    /**
     * Prompt shown before a close, open, new chart, drill-level move or link jump discards unsaved
     * changes.
     */
    public final static String SAVE_QUESTION = LanguageEncoder.getText(
        "Save changes?");
    /**
     * Prompt used by do_exit in bean mode, where Yes hands the chart to the bean's listeners
     * instead of writing a file.
     */
    public final static String BEAN_CLOSE_QUESTION = LanguageEncoder.getText(
        "Update changes to bean before exit?");

    public static final String BACKGROUND_IMG = "backgroundImages/";
    /**
     * Unit codes for displayUnit. This class only sets the default, PIXEL; it never reads the
     * field.
     */
    public static final int PIXEL = 0;
    public static final int INCH = 1;
    public static final int CM = 2;
    /**
     * Nominal frame size. init centres the frame using the same 640 by 480 literals, then
     * setPosition resizes it to a share of the screen.
     */
    public final static int width = 640;
    public final static int height = 480;

    private static final Logger LOGGER = Logger.getLogger(ChartMain.class.getName());

    /**
     * Panel that draws the chart. setChartPanel can replace it with a new instance, so other code
     * should read this field each time rather than keep its own reference.
     */
    public ChartPanel chartPanel;
    /**
     * Only created in init when IOUtil reports both Java 1.4 and Java 2D; otherwise it stays null
     * and there is no pattern tab.
     */
    public PatternPanel patternPanel;
    /**
     * Drill number saved by displayDrillDown before it moves parentChart past its last defined
     * level. A value of -1 means nothing is saved; backToCurrentLevel steps parentChart back to
     * the saved number and resets this to -1.
     */
    public int currentLevel = -1;
    /**
     * Wizard that builds or modifies a chart. do_New and doQuery check whether it, or its manager
     * window, is already visible before creating another; setVisible(false) hides both together
     * with the frame.
     */
    public ChartWizard chartWizard = null;

    public int displayUnit = PIXEL;

    // keep track of whether any change in the chartdesigner has occurred
    protected boolean modified;

    protected JMenu drillDownmenu;
    protected JMenu linkParamMenu;

    /**
     * Menu items are kept as fields so that do_enable, do_disable, enableNonDrillDownMenu and
     * enableZoomHistOptions can switch them by chart state. init creates all of the File items,
     * but in bean mode some are never added to the menu.
     */
    protected JMenuItem closeitem;
    protected JMenuItem saveitem;
    protected JMenuItem saveasitem;
    protected JMenuItem templateitem;

    protected JMenuItem exportitem;
    protected JMenuItem newitem;
    protected JMenuItem openitem;
    protected JMenuItem exititem;
    protected JMenuItem linkitem;
    protected JMenuItem vieweritem;
    protected JMenuItem aboutitem;
    protected JMenuItem zoomitem;
    protected JMenuItem histogramitem;
    protected JMenuItem optionsitem;

    protected JMenuItem aggregationItem;
    protected JMenuItem orderingitem;

    protected JMenuItem refreshitem;
    protected JMenuItem schedulerefreshitem;
    protected JMenuItem modifydataitem;
    protected JMenuItem modifyparamitem;
    protected JMenuItem modifydbitem;
    protected JMenuItem modifysqlitem;

    protected JMenuItem undoitem;
    protected JMenuItem redoitem;

    protected JMenuItem display3DOptionItem;
    protected JMenuItem lightingModelItem;
    protected JMenuItem controlAreaItem;

    protected boolean allowOpeningSaveAsDialogForSaveColorsForCategories = false;

    /**
     * True when the designer edits a chart for a bean host. The File menu then offers Reset and
     * Update instead of New, Close, Save, Save As and Export; exit only hides the frame; and
     * showing the frame with no chart, or an empty one, starts a new chart.
     */
    protected boolean isForBean = false;
    /** reference to this ChartMain's ActionListener – can be
     * a general listener to all sorts of actions
     */
    protected ActionListener actionListener;
    JPanel mainPanel;
    ToggleButton animateButton;
    ToggleButton frameButton;
    ToggleButton frameBorderButton;
    ToggleButton inLineSeriesButton;
    ToggleButton gouraudButton;
    JMenuBar menubar;
    JMenu filemenu;
    JMenu helpmenu;
    JMenu editmenu;
    JMenu formatmenu;
    JMenu chartTypemenu;
    JMenu datamenu;
    JMenu layoutmenu;
    JMenuItem dialForegroundImage;
    JMenuItem dialBackgroundImage;
    NavigatePanel navigatePanel;
    ZoomMeter zoomMeter;
    YASpeedMeter speedMeter;

    Chart chart;
    /**
     * Ticker label states saved by saveHideAttribute while animation runs: indices 0 to 2 hold the
     * three main axes and index 3 the secondary axis. restoreAttribute writes them back when
     * animation stops.
     */
    boolean[] oldTickerState = new boolean[4];
    /**
     * When true the navigation arrows rotate the view by increment; when false they translate it
     * by movement. Navigation events 4 and 9 switch between the two modes.
     */
    boolean rotateMode = true;
    JPanel navigateAll;
    JPanel globalPanel;
    ArrowSlideBar slideBar;
    /**
     * Rotation step per arrow press. stateChanged maps the step slider's 0..1000 range onto
     * 0.002..0.3142, so this starting value of 0.1047 corresponds to a slider value of about 329.
     */
    double increment = 0.10471975511965977;
    /**
     * Translation step per arrow press. In translate mode the slider maps 0..1000 onto 5..1000
     * through 5 + value*995/1000, so 33 corresponds to a slider value of about 28.
     */
    int movement = 33;
    ColorPanel colorpanel;
    JPanel centerPanel;
    FontPanel fontpanel;
    JPanel cfpanel;
    ColorSetPanel csPanel;
    /**
     * Design manager supplying the About logo and the server session. cleanup detaches from it and
     * logs out; dispose logs out and may end the process.
     */
    ChartDesignManager manager = null;
    QbChartDesigner qbChartDesigner = null;
    /**
     * Path of the open chart, or the name returned by chartIO after a save. A null value means the
     * chart was never saved, which sends onDocSave and the save prompts to do_SaveAs.
     */
    String filename;
    CanShowHint statusBar;
    /**
     * Whether the colour/font panel is shown; do_LayoutToggle flips it and init hides the panel
     * when it is false.
     */
    boolean cfexist = true;
    /**
     * Whether the toolbar is shown. do_ToggleToolbar flips it, and setNewChart turns the toolbar
     * on for the first chart loaded.
     */
    boolean toolbarExist = false;

    boolean bchart2d; // flag that indicates chart is 2d
    boolean navexist = true; // flag that indicates if navigation panel exists
    boolean loading = false; // flag that indicates that a chart in loading
    /**
     * Replaced on every export by do_Export.
     */
    ExportDialog exportDialog;
    SizeLabel sizelabel;

    ArrowSlideBar xscale_bar;
    ArrowSlideBar yscale_bar;
    ArrowSlideBar zscale_bar;
    ArrowSlideBar xlight_bar;
    ArrowSlideBar ylight_bar;
    ArrowSlideBar zlight_bar;
    ArrowSlideBar thickness_bar;

    /**
     * Top-value label states saved during animation for restoreAttribute.
     */
    boolean oldTopValueState;
    boolean oldTopValueState2;

    /**
     * Anti-aliasing state saved during animation for restoreAttribute.
     */
    boolean oldAntiAliasState;
    /**
     * Data-mapping dialog. do_ChangeDataMappingOption reuses it unless its changeType or
     * isChartType flag is set; chart changes set changeType so that a fresh dialog is built for
     * the new chart.
     */
    OptionDialog optionDialog;

    DrillDownDialog drillDialog;
    DrillDownAggregate drillAggDialog;

    ChartToolbar toolbar;
    /**
     * Target dimension for a chart type change, set by itemStateChanged and read by
     * changeChartType, changeDrillDownChartType and isSurfaceSupport.
     */
    boolean isnew2DChart;
    /**
     * Target chart type chosen in the Type menu. It is also read by resumeMenuBar to clear the
     * check mark of a rejected choice.
     */
    int newchartType;
    /**
     * When set before init, hides the toolbar, the colour/font panel, the navigation strip and the
     * status bar, and builds only the File menu.
     */
    boolean viewmode = false;
    // a flag indicating that the chart is been refreshed and needs redrawing
    boolean refresh = true;

    /**
     * Set by do_Open before it shows the save prompt, so that the checksaveDialog branch of
     * actionPerformed reopens the file dialog after the answer. do_New clears it so that startNew
     * runs the wizard instead.
     */
    boolean isOpen ;
    /**
     * Save prompt whose answer actionPerformed recognises by identity, then acts on doClose,
     * actionCallback and isOpen.
     */
    MessageDialog checksaveDialog;
    /**
     * Prompt shared by exit, go-back and link-jump requests; bgoback and bgoback2 tell the handler
     * which request is pending.
     */
    MessageDialog exitdialog;
    /**
     * Set by do_New before the save prompt. After the answer, or after a save completes, startNew
     * runs and the flag is cleared.
     */
    boolean actionCallback = false;

    /**
     * Marks an exit in progress. The save methods clean up and dispose the frame when they finish,
     * and windowClosing disposes at once if it is set.
     */
    boolean isClose = false;
    /**
     * Set by windowClosing when the exit did not finish, so setVisible swallows the next hide
     * request.
     */
    boolean skipClosingCommand = false;
    private MessageDialog closedialog;
    /**
     * Lets actionPerformed and itemStateChanged show only one error dialog until the next qbpaint
     * or qbrepaint sets it back to true; errors are still logged every time.
     */
    boolean firstErrorEncounter = true;

    JMenuItem gobackItem;

    /**
     * Go-back history for hyperlink jumps and field drill-downs. It holds either file names
     * (String) or whole Chart objects, and do_goback takes the last entry.
     */
    Vector<Object> linkhistory = new Vector<Object>();
    /**
     * Link jump that do_JumpLink put on hold behind the save prompt; it resumes after a save or
     * after a No answer in the exit dialog.
     */
    boolean bgoback = false;
    /**
     * Go-back step that do_goback put on hold behind the save prompt, resumed in the same way as
     * bgoback.
     */
    boolean bgoback2 = false;
    /**
     * Set by do_Close and do_CloseChart before they ask to save. Once the chart is saved or the
     * answer is No, do_Close runs again with modified already cleared.
     */
    boolean doClose = false;
    JMenuItem drilloptionsitem;
    JMenuItem drillGoToTopitem;
    JMenuItem drillPreviousitem;
    JMenuItem drillNextitem;
    JMenuItem drillRemoveitem;
    JMenuItem drillRemoveAllitem;
    JMenuItem drillDynamicitem;
    JMenuItem drillNavigateItem;

    MessageDialog evalBox;

    /**
     * Top-level chart that owns the drill-down definitions; its drill number tracks the level on
     * screen, while chart holds the rendered level itself.
     */
    Chart parentChart = null;
    /**
     * True while parentChart has at least one drill-down definition. createDrillTemplateName,
     * nextDrillDown and openNewChart recompute it from drillDownVector.
     */
    boolean isDrillDownDefined = false;
    /**
     * Base name for drill-level template files. createDrillTemplateName adds the level index and
     * .tpl; do_drillDown asks for a name when this is empty.
     */
    String drillTemplateName = null;
	String oldTitle = null;
    /**
     * Returned by getBrowseDialogDefaultDirectory; nothing in this class changes it from the empty
     * string.
     */
    String lastDir = "";
    MessageDialog drillsaveDialog;
    MessageDialog checkRemoveDialog = null;

    /**
     * When true, drill navigation does not ask to save a level whose template file is missing. It
     * is set after a save, or after a No answer, and cleared once the move completes.
     */
    boolean ignoreSave = false;
    /**
     * Which drill move, next or previous, to resume once the drillsaveDialog answer arrives.
     */
    boolean nextDrill = false;
    boolean previousDrill = false;
    /**
     * When set, a failed nextDrillDown also removes the drill definition at
     * parentChart.drillNumber and, if none remain, resets to a plain chart.
     */
    boolean isNewDrillLevel = false;
    /**
     * itemStateChanged and do_drillRemoveAll set this true, show a modal warning and then test it;
     * a false value stops the change, and the code sets it back to true afterwards.
     */
    boolean isOkToChange = true;
    
    /**
     * Created lazily by nextDrillDown from parentChart's metadata. It builds the data for each
     * drill level and is dropped whenever the designer returns to the top level or closes.
     */
    DrillHistory drillHistory = null;
    /**
     * Metadata of parentChart captured for drill history; cleared on refresh, close and open.
     */
    Vector<ColMetaData> originalMetaData = null;
    
    ColData[] originalColData = null;

	/**
	 * Value table of the chart that a drill step replaces. setChart copies it into the incoming
	 * chart once and then clears it.
	 */
	ValueTable valueTableSave;
    /**
     * These three viewer frames are created on first use; later requests only bring the existing
     * frame to the front.
     */
    RecordFrame recordFrame;
    ViewTableFrame viewTableFrame;
    DataSourceInfoFrame dataSourceInfoFrame = null;
    boolean changeType = false;
    /**
     * Starts true. On the VM for which init adds chartPanel directly, setChartPanel removes the
     * bare panel once and clears this flag, and do_Close restores the bare panel and sets it
     * again.
     */
    boolean firstRemovePanel = true;

    /**
     * Recent colours with the newest first. addRecentColor adds at the front and skips colours
     * already present; this class sets no size limit.
     */
    Vector<Color> recentColors = new Vector<Color>();
    RecentFileOpener recentFileOpener = new RecentFileOpener();
    private JPanel buttonPanel;
    /**
     * When set, charts are written to a byte buffer and passed to chartIO.saveChartFile, whose
     * return value becomes the new filename, instead of being written to disk.
     */
    private IChartIO chartIO;
	/**
	 * When set, do_SaveAs asks it for properties and a file name, and saves without showing a
	 * dialog whenever a name comes back.
	 */
	private IByPassSaveAsForChart byPassSaveAs;
	/**
	 * Preset data source settings. do_New uses a preset DB info first, then a preset manager, and
	 * otherwise starts a plain wizard.
	 */
	private DBInfoBasic presetDBInfo = null;
	private Manager presetManager = null;
	private QueryInParamSet presetQueryInParamSet = null;
	private String presetDataRegistry = null;
    private BrowseDirectories browseDir;
	private Vector<String> dataRegHiddenNodes = null;
	
	private boolean isSaveOnExit = true;  // whether to automatically save the old chart on exit if it has been modified.
	private boolean enableItemStateChanged = true; // a flag to decide whether enabling method itemStateChanged()
	private boolean initializing = false;  // whether the designer is initializing
	
	
    private DrillDownNavigationFrame drillDownNavigationFrame;
    /**
     * Field drill-down tree loaded with the chart. A root with children marks the chart as a field
     * drill-down chart, which disables several drill and data menu items.
     */
    private JTree drillDownTree = null;
    /**
     * Read by addDrillDown: when true the wizard builds the drill chart directly instead of being
     * shown.
     */
    private boolean forceNewChart = false;
    private String[] defaultParamNames = null;

	private Vector<DataSourceManagerListener> managerListeners = null;
	private String loginUser;
	
    /**
     * Frame icon path from the customisation data. init reads it again after
     * CustomizeElement.load, so customised values take effect.
     */
    private String QLOGO = CustomizeElement.getCustomData(
    		"[ERES Organizer][Images][Chart Designer Frame Icon]",
        ServerMessage.imagesPath + "QuadLogo.png");
    private JTabbedPane tabbedPane;
    /**
     * Undo stack, newest first, capped at ten charts. Each entry is a full chart copy taken before
     * an edit.
     */
    private Vector<Chart> undoChartList = new Vector<Chart>();
    /**
     * Redo stack, newest first, capped at ten charts. Any new edit clears it.
     */
    private Vector<Chart> redoChartList = new Vector<Chart>();
    /**
     * Snapshot of the chart taken before the edit in progress. saveBackupChartToUndoList moves it
     * onto the undo list, and do_undo and do_redo move it onto the opposite list.
     */
    private Chart backupChart = null;
    /**
     * When true, checkDataSource warns that report data changed and then opens the data mapping
     * dialog, which is told to reload data.
     */
    private boolean showReportDataHasChangedDialog = false;

    /**
     * Takes the panel and its current chart, which may be null; init must still be called to build
     * the interface. Progressive drawing is off except during the first update of a newly shown
     * chart.
     */
    public ChartMain(ChartPanel _chartPanel) {
		this.chartPanel = _chartPanel;
                chart = chartPanel.chart;
                chartPanel.progressiveDraw = false;
        addWindowListener(this);
        addComponentListener(this);
        this.browseDir = new QbBrowseDirectories();
    }

    /**
     * Hook reporting no data-registry change support. This and the two methods below return false
     * or null in this class, and public subclasses can override them.
     */
    public boolean isChangeDataRegistryEnabled() {
    	return false;
    }
    
    public IChangeDataRegistry getChangeDataRegObj(){
    	return null;
    }
    
    public IChangeDataRegistryPlus getChangeDataRegPlusObj(){
    	return null;
    }

    public boolean canModify(){
    	return true;
    }

    public boolean hasBean(){
    	return isForBean;
    }

    public void setBean(boolean bean){
    	isForBean = bean;
    }

    public boolean showNavButtons(){
    	return navexist;
    }

    /**
     * Adds the colour at the front so that getRecentColorArray lists it first; a colour already
     * present keeps its old position.
     */
    public void addRecentColor(Color newColor) {
        if (! recentColors.contains(newColor))
            recentColors.insertElementAt(newColor, 0);
    }

    public Vector<Color> getRecentColors() {
        return recentColors;
    }

    public void setRecentColors(Vector<Color> colors) {
        recentColors = colors;
    }

    /**
     * Copies into a new array in list order, newest first; an empty list gives an empty array.
     */
    public Color[] getRecentColorArray() {
        Color[] colors = new Color[recentColors.size()];
        for(int i = 0; i < recentColors.size(); i ++){
        	colors[i] = recentColors.elementAt(i);
        }
        return colors;
    }
    
    /**
     * A null name shows the customised designer title, picking the customisation key by
     * CustomizeElement.isERES; any other name becomes the window title.
     */
    public void setFileName(String name) {
        filename = name;
        if(filename!= null) {
        	this.setTitle(name);
        } else {
        	if(CustomizeElement.isERES()){
            	this.setTitle(CustomizeElement.getCustomData(
            			"[ERES Organizer][Text][Chart Designer Title]",
        			    LanguageEncoder.getText("Chart Designer")));	
            }else{
            	this.setTitle(CustomizeElement.getCustomData(
            			"[Organizer][Text][Chart Designer Title]",
        			    LanguageEncoder.getText("Chart Designer")));
            }
        }
    }

    /**
     * Same title choice as setFileName(null), written out separately.
     */
    public void setFilenameToNull() {
      filename = null;
      
      if(CustomizeElement.isERES()){
      	this.setTitle(CustomizeElement.getCustomData(
      			"[ERES Organizer][Text][Chart Designer Title]",
  			    LanguageEncoder.getText("Chart Designer")));	
      }else{
      	this.setTitle(CustomizeElement.getCustomData(
      			"[Organizer][Text][Chart Designer Title]",
  			    LanguageEncoder.getText("Chart Designer")));
      }
    }


  public void init() {
    // Saves the previous value and sets initializing so that listeners ignore events fired while
    // controls get their first values. The saved value is restored at the end, so a nested call
    // does not clear an outer one.
    boolean isInited = initializing;
    initializing = true;

    // View mode forces the toolbar, the colour/font panel and the navigation strip off, whatever
    // their defaults were.
    if (viewmode) {
      toolbarExist = false;
      cfexist = false;
      navexist = false;
    }

    CustomizeElement.load();
    QLOGO = CustomizeElement.getCustomData(
                        "[ERES Organizer][Images][Chart Designer Frame Icon]",
                        ServerMessage.imagesPath + "QuadLogo.png"
                        );

    // Centres a 640 by 480 frame; on a 1920 by 1080 screen the top-left corner lands at (640,
    // 300). setPosition later resizes and re-centres the frame.
    Dimension screensize = getToolkit().getScreenSize();
    setLocation( (screensize.width - 640) / 2,
                 (screensize.height - 480) / 2);

    globalPanel = new JPanel();
    globalPanel.setBackground(Color.lightGray);

    JPanel contentPane = (JPanel) getContentPane();
    contentPane.setLayout(new BorderLayout());
    globalPanel.setLayout(new BorderLayout());

    toolbar = new ChartToolbar(this);

    mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout());
    // On a VM whose java.vendor.url contains the checked word, the panel is added directly,
    // otherwise inside its scroll pane. setChartPanel and do_Close take into account which of the
    // two is currently in mainPanel.
    if (System.getProperty("java.vendor.url").indexOf("microsoft") >= 0) {
      mainPanel.add("Center", chartPanel);
    }
    else {
      mainPanel.add("Center", chartPanel.getScrollPane());
    }

    centerPanel = new JPanel();
    centerPanel.setLayout(new BorderLayout());

    centerPanel.add("Center", mainPanel);

    // The colour, colour-set and font panels all send their events to actionPerformed, which
    // applies them to the current selection.
    colorpanel = new ColorPanel(this, Color.red, 6, 7);
    colorpanel.addActionListener(this);

    fontpanel = new FontPanel(CString.defaultfont);

    cfpanel = new JPanel();
    cfpanel.setLayout(new BorderLayout());
    JPanel cPanel = new JPanel();
    cPanel.setLayout(new BorderLayout());

    cPanel.add("Center", colorpanel);

    csPanel = new ColorSetPanel();
    csPanel.addActionListener(this);
    // The colour-set list scrolls vertically only and is given a preferred width of 210 pixels.
    JScrollPane scrollPane = new JScrollPane(csPanel, JScrollPane.
                                             VERTICAL_SCROLLBAR_ALWAYS,
                                             JScrollPane.
                                             HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setPreferredSize(new Dimension(210, -1));

    // Add patterns tab.
    if (IOUtil.isJava14() && IOUtil.isJava2D()) {
      // The pattern panel starts in the colour panel's current colour. Tab changes in the tabbed
      // pane are sent to stateChanged as well.
      patternPanel = new PatternPanel(null, 6, 5);
      patternPanel.setPatternColor(colorpanel.getColor());
      patternPanel.addActionListener(this);

      tabbedPane = new JTabbedPane();
      tabbedPane.addTab(LanguageEncoder.getText("Color"),
                        cPanel); // Color Panel
      tabbedPane.addTab(LanguageEncoder.getText("Color Set"),
                        scrollPane); // Color Settings Panel
      tabbedPane.addTab(LanguageEncoder.getText("Pattern"),
                        patternPanel); // Pattern Panel
      tabbedPane.addChangeListener(this);
      cfpanel.add("Center", tabbedPane);
    }
    else {
      // Without Java 2D only the plain colour panel is shown, and patternPanel and tabbedPane stay
      // null.
      cfpanel.add("Center", cPanel);
    }

    JPanel dpcfPanel = new JPanel(new BorderLayout());

    fontpanel.setPreferredSize(new Dimension( -1, 125));
    dpcfPanel.add("North", fontpanel);
    cfpanel.add("South", dpcfPanel);
    fontpanel.addActionListener(this);

    // The colour/font panel is built even when hidden, so do_LayoutToggle only has to flip its
    // visibility.
    cfpanel.setVisible(cfexist);
    centerPanel.add("East", cfpanel);

    globalPanel.add("Center", centerPanel);
    toolbar.setVisible(toolbarExist);

    contentPane.add("North", toolbar);
    contentPane.add("Center", globalPanel);

    sizelabel = new SizeLabel(this);

    JPanel bottombar = new JPanel();
    bottombar.setLayout(new BorderLayout());
    statusBar = new YAStatusBar();
    bottombar.add("Center", (Component) statusBar);
    bottombar.add("East", sizelabel);

    // View mode shows no status bar, but statusBar is still created because every hint call writes
    // to it.
    if (!viewmode) {
      globalPanel.add("South", bottombar);
    }

    ( (YAStatusBar) statusBar).setDelay(100000L);
    
    // Navigation panel events carry their command in the event ID, which actionPerformed decodes.
    navigatePanel = new NavigatePanel(50, 50);
    navigatePanel.addActionListener(this);
    navigatePanel.setHint(statusBar,
                          LanguageEncoder.
                          getText(
        "Navigation - Press the center button to toggle between rotation and translation"));

    // Step slider over 0..1000. stateChanged turns its value into increment or movement depending
    // on rotateMode.
    slideBar = new ArrowSlideBar(0.0, 1000.0, false);
    slideBar.setHint(statusBar,
                     LanguageEncoder.getText("Adjust step size of navigation"));
    // Inverse of the increment formula in stateChanged: an increment of 0.1047 gives (0.1047 -
    // 0.002) * 1000 / 0.31216 = about 329.
    slideBar.setDValue(1000.0 * (increment - 0.002) / 0.3121592653589793);
    slideBar.addChangeListener(this);

    // Zoom meter over 0..100, shown as 100 * (1 - zoomfactor / 4000); a zoom factor of 1000 shows
    // as 75, and zooming inverts the same formula.
    zoomMeter = new ZoomMeter(80, 40, 0.0, 100.0, 20);
    zoomMeter.setHint(statusBar, LanguageEncoder.getText("Zoom in / Zoom out"));
    zoomMeter.addActionListener(this);
    if (chart != null) {
      zoomMeter.setValue(100.0f * (1.0f - chart.getZoomfactor() / 4000.0f));
    }

    // The speed meter's value is passed straight to chart.setAnimateSpeed; the two arguments are
    // its lower and upper bounds.
    speedMeter = new YASpeedMeter(0.0017453292519943296,
                                  0.3141592653589793);
    speedMeter.setHint(statusBar, LanguageEncoder.getText("Speed of Animation"));
    speedMeter.addActionListener(this);
    if (chart != null) {
      speedMeter.setValue(chart.getAnimateSpeed());
    }

    // Scale sliders cover 0.01..5.0 and start at 1.0 when there is no chart; initControlParam
    // reloads them from each chart shown.
    xscale_bar = new ArrowSlideBar(0.01, 5.0, false);
    if (chart != null) {
      xscale_bar.setDValue(chart.getX_scale());
    }
    else {
      xscale_bar.setDValue(1.0);
    }
    xscale_bar.setHint(statusBar, LanguageEncoder.getText("Scaling in X dimension"));
    xscale_bar.addChangeListener(this);

    yscale_bar = new ArrowSlideBar(0.01, 5.0, false);
    if (chart != null) {
      yscale_bar.setDValue(chart.getY_scale());
    }
    else {
      yscale_bar.setDValue(1.0);
    }
    yscale_bar.setHint(statusBar, LanguageEncoder.getText("Scaling in Y dimension"));
    yscale_bar.addChangeListener(this);

    zscale_bar = new ArrowSlideBar(0.01, 5.0, false);
    if (chart != null) {
      zscale_bar.setDValue(chart.getZ_scale());
    }
    else {
      zscale_bar.setDValue(1.0);
    }
    zscale_bar.setHint(statusBar, LanguageEncoder.getText("Scaling in Z dimension"));
    zscale_bar.addChangeListener(this);

    // Thickness covers 0.333..3.0. With no chart no starting value is set here; initControlParam
    // sets one later.
    thickness_bar = new ArrowSlideBar(0.333, 3.0, false);
    if (chart != null) {
      thickness_bar.setDValue(chart.thickRatio);
    }

    thickness_bar.setHint(statusBar,
                          LanguageEncoder.getText("Thickness of shape"));
    thickness_bar.addChangeListener(this);

    // Light position sliders cover -1000..1000 on each axis; stateChanged sends all three values
    // whenever any one moves.
    xlight_bar = new ArrowSlideBar( -1000.0, 1000.0, false);
    ylight_bar = new ArrowSlideBar( -1000.0, 1000.0, false);
    zlight_bar = new ArrowSlideBar( -1000.0, 1000.0, false);

    xlight_bar.addChangeListener(this);
    ylight_bar.addChangeListener(this);
    zlight_bar.addChangeListener(this);

    xlight_bar.setHint(statusBar, LanguageEncoder.getText("Light X position"));
    ylight_bar.setHint(statusBar, LanguageEncoder.getText("Light Y position"));
    zlight_bar.setHint(statusBar, LanguageEncoder.getText("Light Z position"));

    // addNewButton loads the button's .gif icon by name, sets its status-bar hint and registers
    // this frame as its listener.
    frameButton = new ToggleButton();
    addNewButton(frameButton, statusBar, LanguageEncoder.getText("Toggle between wireframe and solid mode"), "nav_frame");

    frameBorderButton = new ToggleButton();
    addNewButton(frameBorderButton, statusBar, LanguageEncoder.getText("Toggle on/off border drawing"), "nav_flatFrame");

    inLineSeriesButton = new ToggleButton();
    addNewButton(inLineSeriesButton, statusBar, LanguageEncoder.getText("Toggle on/off draw series in-line"), "nav_inLineSeries");

    gouraudButton = new ToggleButton();
    addNewButton(gouraudButton, statusBar, LanguageEncoder.getText("Toggle on/off Gouraud Shading"), "nav_gouraud");
     // Returns at once for a null or 2D chart; otherwise it enables the button only when the chart
     // has no patterns and no translucency.
     setGouraudButtonEnabled();

    animateButton = new ToggleButton();
    addNewButton(animateButton, statusBar, LanguageEncoder.getText("Toggle on/off animation"), "nav_animate");

    navigateAll = new JPanel();
    navigateAll.setLayout(new FlowLayout());

    // All vertical sliders share a 20 by 70 preferred size so that the navigation strip lines up.
    Dimension vslideDim = new Dimension(20, 70);
    thickness_bar.setPreferredSize(vslideDim);
    slideBar.setPreferredSize(vslideDim);
    xlight_bar.setPreferredSize(vslideDim);
    ylight_bar.setPreferredSize(vslideDim);
    zlight_bar.setPreferredSize(vslideDim);
    xscale_bar.setPreferredSize(vslideDim);
    yscale_bar.setPreferredSize(vslideDim);
    zscale_bar.setPreferredSize(vslideDim);
    thickness_bar.setPreferredSize(vslideDim);

    navigateAll.add(slideBar);
    navigateAll.add(xlight_bar);
    navigateAll.add(ylight_bar);
    navigateAll.add(zlight_bar);

    navigateAll.add(navigatePanel);
    navigateAll.add(zoomMeter);

    navigateAll.add(xscale_bar);
    navigateAll.add(yscale_bar);
    navigateAll.add(zscale_bar);

    navigateAll.add(thickness_bar);

    navigateAll.add(speedMeter);
    // Single-row grid of toggles. The in-line series button is only included when
    // isInLineSeriesEnabled holds; updateNavigationPanel later adds or removes it, keeping it
    // before the gouraud and animate buttons.
    buttonPanel = new JPanel();
    buttonPanel.setLayout(new GridLayout(1, 0));

    buttonPanel.add(frameButton);
    buttonPanel.add(frameBorderButton);
    if (chart!=null && isInLineSeriesEnabled(chart)) {
        buttonPanel.add(inLineSeriesButton);
        inLineSeriesButton.setSelected(chart.isDrawSeriesOnCategoryAxis());
    }
    buttonPanel.add(gouraudButton);
    buttonPanel.add(animateButton);
    navigateAll.add(buttonPanel);

    // The navigation strip is only attached for 3D charts when navexist is set; setChart and
    // setNewChart attach or detach it for later charts.
    if (chart != null && !chart.is2DimChart() && navexist) {
      centerPanel.add("South", navigateAll);
    }

    setTitle(CustomizeElement.getCustomData(
                          "[ERES Organizer][Text][Chart Designer Title]",
                          LanguageEncoder.getText("Chart Designer")
                          ));

    // Set proper icon for ChartDesign's frame
    setIconImage(IOUtil.getImage(QLOGO));

    // actionPerformed and itemStateChanged recognise menu items by comparing their translated
    // text, so a label changed here must also be changed where it is matched.
    menubar = new JMenuBar();
    filemenu = new JMenu(LanguageEncoder.getText("File"));

    // newMenuItem treats VK_DELETE as meaning "no mnemonic", so only New, Open and Save get
    // keyboard mnemonics.
    newitem = newMenuItem(LanguageEncoder.getText("New..."), KeyEvent.VK_N);
    openitem = newMenuItem(LanguageEncoder.getText("Open..."), KeyEvent.VK_O);
    closeitem = newMenuItem(LanguageEncoder.getText("Close"), KeyEvent.VK_DELETE);
    saveitem = newMenuItem(LanguageEncoder.getText("Save"), KeyEvent.VK_S);
    saveasitem = newMenuItem(LanguageEncoder.getText("Save As..."), KeyEvent.VK_DELETE);
    templateitem = newMenuItem(LanguageEncoder.getText("Apply Template..."), KeyEvent.VK_DELETE);
    exportitem = newMenuItem(LanguageEncoder.getText("Export..."), KeyEvent.VK_DELETE);
    exititem = newMenuItem(LanguageEncoder.getText("Exit"), KeyEvent.VK_DELETE);
    // Outside view mode the non-bean File menu holds New, Open, Close, Apply Template, a
    // separator, Save, Save As, Export (unless isSaas) and a separator; updateRecentFiles counts
    // on these entries plus Exit.
    if (!viewmode) {
      if (!isForBean) {
        filemenu.add(newitem);
      }
      filemenu.add(openitem);
      if (!isForBean) {
        filemenu.add(closeitem);
      }
      filemenu.add(templateitem);
      filemenu.addSeparator();
      if (!isForBean) {
        filemenu.add(saveitem);
      }
      if (!isForBean) {
        filemenu.add(saveasitem);
      }
      if (!isForBean && !isSaas()) {
      	filemenu.add(exportitem);
      }
      if (!isForBean) {
        filemenu.addSeparator();
      }
    }
    // Reset and Update are not kept in fields; actionPerformed routes them by text to do_ResetBean
    // and do_UpdateBean.
    if (isForBean) {
      filemenu.add(newMenuItem(LanguageEncoder.getText("Reset"), KeyEvent.VK_DELETE));
      filemenu.add(newMenuItem(LanguageEncoder.getText("Update"), KeyEvent.VK_DELETE));
      filemenu.addSeparator();
    }
    filemenu.add(exititem);
    menubar.add(filemenu);

    // In view mode the menu bar holds only the File menu; every menu built below exists only
    // outside view mode.
    if (!viewmode) {
      // The editmenu field holds the menu titled Insert; its items add titles, text, images, links
      // and lines to the chart.
      editmenu = new JMenu(LanguageEncoder.getText("Insert"));
      editmenu.add( newMenuItem(LanguageEncoder.getText("Titles..."),
                                            KeyEvent.VK_DELETE));
      editmenu.add( newMenuItem(LanguageEncoder.getText("Text..."),
                                            KeyEvent.VK_DELETE));
      editmenu.add( newMenuItem(LanguageEncoder.getText("Background..."),
                                            KeyEvent.VK_DELETE));

      dialForegroundImage = newMenuItem(LanguageEncoder.getText
          ("Dial Foreground..."),
          KeyEvent.VK_DELETE);
      editmenu.add(dialForegroundImage);

      dialBackgroundImage = newMenuItem(LanguageEncoder.getText
          ("Dial Background..."),
          KeyEvent.VK_DELETE);
      editmenu.add(dialBackgroundImage);

      editmenu.add(linkitem = newMenuItem(LanguageEncoder.
          getText("Link..."), KeyEvent.VK_DELETE));
      editmenu.add( newMenuItem(LanguageEncoder.getText("Line"),
                                            KeyEvent.VK_DELETE));
      editmenu.add( newMenuItem(LanguageEncoder.getText("TrendLine..."),
                                            KeyEvent.VK_DELETE));
      editmenu.add( newMenuItem(LanguageEncoder.getText(
          "Horz/Vert Line..."),
                                            KeyEvent.VK_DELETE));
      editmenu.add(controlAreaItem = newMenuItem(LanguageEncoder.
          getText("Control Area..."), KeyEvent.VK_DELETE));

      menubar.add(editmenu);

      formatmenu = new JMenu(LanguageEncoder.getText("Format"));

      // Ctrl+Z and Ctrl+Y accelerators are given to Undo and Redo only; enableUndoRedoButtons
      // keeps both items in step with the undo and redo lists.
      formatmenu.add(undoitem = newMenuItem(LanguageEncoder.getText("Undo"),
                                            KeyEvent.VK_DELETE));
      // Ctrl+Z
      undoitem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z,
          ActionEvent.
          CTRL_MASK));

      formatmenu.add(redoitem = newMenuItem(LanguageEncoder.getText("Redo"),
                                            KeyEvent.VK_DELETE));
      // Ctrl+Y
      redoitem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y,
          ActionEvent.
          CTRL_MASK));

      formatmenu.addSeparator();
      formatmenu.add( newMenuItem(LanguageEncoder.getText(
          "Data Properties..."),
                                              KeyEvent.VK_DELETE));
      formatmenu.add(histogramitem = newMenuItem(LanguageEncoder.
          getText("Histogram Options..."), KeyEvent.VK_DELETE));
      formatmenu.add(aggregationItem = newMenuItem(LanguageEncoder.getText("Aggregation Options..."),
                                         KeyEvent.VK_DELETE));
      formatmenu.add(zoomitem = newMenuItem(LanguageEncoder.getText("Time Zooming Options..."),
                                                        KeyEvent.VK_DELETE));

      formatmenu.addSeparator();

      formatmenu.add(display3DOptionItem = newMenuItem(LanguageEncoder.
          getText("3D Display Options..."), KeyEvent.VK_DELETE));
      formatmenu.add( newMenuItem(LanguageEncoder.getText(
          "Rendering Options..."),
                                              KeyEvent.VK_DELETE));
      formatmenu.add( newMenuItem(LanguageEncoder.getText(
          "Font Mapping..."),
                                              KeyEvent.VK_DELETE));
      formatmenu.add( newMenuItem(LanguageEncoder.getText(
          "Chart Options..."),
                                              KeyEvent.VK_DELETE));
      formatmenu.addSeparator();
      formatmenu.add( newMenuItem(LanguageEncoder.getText(
          "Axis Scale..."),
                                              KeyEvent.VK_DELETE));
      formatmenu.add( newMenuItem(LanguageEncoder.getText(
          "Axis Elements..."),
                                              KeyEvent.VK_DELETE));
      formatmenu.add( newMenuItem(LanguageEncoder.getText(
          "Canvas..."),
                                              KeyEvent.VK_DELETE));
      formatmenu.add( newMenuItem(LanguageEncoder.getText(
          "Data Border..."),
                                              KeyEvent.VK_DELETE));
      formatmenu.add( newMenuItem(LanguageEncoder.getText(
          "Legend..."),
                                              KeyEvent.VK_DELETE));

      formatmenu.add(lightingModelItem = newMenuItem(LanguageEncoder.
          getText("Lighting Model..."), KeyEvent.VK_DELETE));

      formatmenu.add( newMenuItem(LanguageEncoder.getText(
          "Line and Point..."),
                                              KeyEvent.VK_DELETE));
      formatmenu.add( newMenuItem(LanguageEncoder.getText(
          "Plot Area..."),
                                              KeyEvent.VK_DELETE));
      formatmenu.add( newMenuItem(LanguageEncoder.getText(
          "No Data To Plot Message..."),
                                              KeyEvent.VK_DELETE));
      formatmenu.add( newMenuItem(LanguageEncoder.getText(
          "Flash Hintbox Customization..."),
                                              KeyEvent.VK_DELETE));
      formatmenu.add( newMenuItem(LanguageEncoder.getText(
          "NULL Data Properties..."),
                                              KeyEvent.VK_DELETE));

      formatmenu.add( newMenuItem(LanguageEncoder.getText("Table..."),
          KeyEvent.VK_DELETE));
      formatmenu.add( newMenuItem(LanguageEncoder.getText("Text Properties..."),
          KeyEvent.VK_DELETE));
      menubar.add(formatmenu);

      // Item layout is relied on elsewhere: index 0 is 2D, index 1 is 3D, index 2 the separator,
      // and chart type n sits at index 3 + n, which setMenu, setMenuForHistogram and resumeMenuBar
      // all use.
      chartTypemenu = new JMenu(LanguageEncoder.getText("Type"));
      chartTypemenu.add(newCheckboxMenuItem(LanguageEncoder.getText("2D Chart")));
      chartTypemenu.add(newCheckboxMenuItem(LanguageEncoder.getText("3D Chart")));
      chartTypemenu.addSeparator();
      for (String element : Chart.stypeName) {
        chartTypemenu.add(newCheckboxMenuItem(LanguageEncoder.getText(element)));
      }

      // For a histogram chart every type item is disabled, so the chart type cannot be changed
      // until the histogram is removed.
      if (chart != null) {
        setMenu(chart.is2DimChart(), chart.chartType);
        if (chart.isHistogram()) {
          setMenuForHistogram(false);
        }
      }

      menubar.add(chartTypemenu);

      // Drill-down items are enabled and disabled by enableNonDrillDownMenu and changeChartType
      // according to the drill state.
      drillDownmenu = new JMenu(LanguageEncoder.getText("Drill-Down"));
      drilloptionsitem = newMenuItem(LanguageEncoder.getText("Add..."),
                                     KeyEvent.VK_DELETE);
      drillDownmenu.add(drilloptionsitem);

      drillRemoveitem = newMenuItem(LanguageEncoder.getText("Remove This..."),
                                    KeyEvent.VK_DELETE);
      drillDownmenu.add(drillRemoveitem);
      drillRemoveAllitem = newMenuItem(LanguageEncoder.getText("Remove All..."),
                                       KeyEvent.VK_DELETE);
      drillDownmenu.add(drillRemoveAllitem);

      drillPreviousitem = newMenuItem(LanguageEncoder.getText("Previous..."),
                                      KeyEvent.VK_DELETE);
      drillDownmenu.add(drillPreviousitem);
      drillNextitem = newMenuItem(LanguageEncoder.getText("Next..."),
                                  KeyEvent.VK_DELETE);
      drillDownmenu.add(drillNextitem);
      drillGoToTopitem = newMenuItem(LanguageEncoder.getText(
          "Go To Top Level..."),
                                     KeyEvent.VK_DELETE);
      drillDownmenu.add(drillGoToTopitem);
      drillDownmenu.addSeparator();
      drillDynamicitem = newMenuItem(LanguageEncoder.getText("Dynamic..."),
                                     KeyEvent.VK_DELETE);
      drillDownmenu.add(drillDynamicitem);
      drillDownmenu.addSeparator();

      drillNavigateItem = newMenuItem(LanguageEncoder.getText(
          "Parameter Drill Down..."), KeyEvent.VK_DELETE);
      drillDownmenu.add(drillNavigateItem);

      menubar.add(drillDownmenu);

      datamenu = new JMenu(LanguageEncoder.getText("Data"));
      datamenu.add(optionsitem = newMenuItem(LanguageEncoder.getText(
          "Modify Data Mapping"), KeyEvent.VK_DELETE));
      datamenu.add(modifydataitem = newMenuItem(LanguageEncoder.getText("Modify Data Source"), KeyEvent.VK_DELETE));
      // These data-source items start disabled; enableZoomHistOptions and enableNonDrillDownMenu
      // enable them once a chart and its data source are known.
      modifydataitem.setEnabled(false);
      datamenu.add(modifydbitem = newMenuItem(LanguageEncoder.getText(
          "Modify Database"), KeyEvent.VK_DELETE));
      modifydbitem.setEnabled(false);
      datamenu.add(modifysqlitem = newMenuItem(LanguageEncoder.getText(
          "Modify Query"), KeyEvent.VK_DELETE));
      modifysqlitem.setEnabled(false);
      datamenu.add(modifyparamitem = newMenuItem(LanguageEncoder.getText(
          "Query Parameters"), KeyEvent.VK_DELETE));
      modifyparamitem.setEnabled(false);

      orderingitem = newMenuItem(LanguageEncoder.getText("Ordering"),
                                 KeyEvent.VK_DELETE);
      datamenu.add(orderingitem);

      datamenu.addSeparator();
      refreshitem = newMenuItem(LanguageEncoder.getText("Refresh"),
                                KeyEvent.VK_DELETE);
      datamenu.add(refreshitem);
      if (!isForBean) {
        schedulerefreshitem = newMenuItem(LanguageEncoder.
                                          getText("Schedule Refresh"),
                                          KeyEvent.VK_DELETE);
        datamenu.add(schedulerefreshitem);
      }
      datamenu.addSeparator();

      datamenu.add( newMenuItem(LanguageEncoder.getText(
          "View Table"),
                                            KeyEvent.VK_DELETE));
      datamenu.add( newMenuItem(LanguageEncoder.getText(
          "View Chart Data"),
                                            KeyEvent.VK_DELETE));
      datamenu.add( newMenuItem(LanguageEncoder.getText("View Data Source Info"), KeyEvent.VK_DELETE));

      datamenu.addSeparator();
      // Go Back starts disabled and is enabled whenever a link jump or field drill-down adds an
      // entry to linkhistory.
      gobackItem = newMenuItem(LanguageEncoder.getText("Go Back"),
                               KeyEvent.VK_DELETE);
      datamenu.add(gobackItem);
      gobackItem.setEnabled(false);
      menubar.add(datamenu);

      // The three layout items are addressed by index 0, 1 and 2 in do_LayoutToggle, do_NavLayout
      // and do_ToggleToolbar.
      layoutmenu = new JMenu(LanguageEncoder.getText("Layout"));
      layoutmenu.add(newCheckboxMenuItem(LanguageEncoder.getText("Show Font/Color Panel")));
      layoutmenu.add(newCheckboxMenuItem(LanguageEncoder.getText("Show Navigation Panel")));
      layoutmenu.add(newCheckboxMenuItem(LanguageEncoder.getText("Show Toolbar")));
      ( (JCheckBoxMenuItem) layoutmenu.getItem(0)).setSelected(cfexist);
      ( (JCheckBoxMenuItem) layoutmenu.getItem(1)).setSelected(navexist);
      ( (JCheckBoxMenuItem) layoutmenu.getItem(2)).setSelected(toolbarExist);

      menubar.add(layoutmenu);

      helpmenu = new JMenu(LanguageEncoder.getText("Help"));
      helpmenu.add(aboutitem = newMenuItem(LanguageEncoder.getText("About..."),
                                           KeyEvent.VK_DELETE));
      if (!isForBean) {
        helpmenu.add(newMenuItem(LanguageEncoder.getText("Contents..."),
                                 KeyEvent.VK_DELETE));
      }
      if (ServerMessage.isEvalVersion()) {
        helpmenu.add(newMenuItem(LanguageEncoder.getText("Order..."),
                                 KeyEvent.VK_DELETE));
      }

      menubar.add(helpmenu);
      // With empty lists this disables Undo and Redo, then runs enableZoomHistOptions, which ends
      // in do_enable; the do_disable call below greys the menus out again when there is no chart.
      enableUndoRedoButtons();
    }

    getRootPane().setJMenuBar(menubar);

    // The panel keeps a reference to this frame.
    chartPanel.setFrame(this);
    setSize(640, 480);

    // Listen to ChartPanel
    chartPanel.addActionListener(this);

    // Without a chart, the chart-dependent menus and the close/save items are disabled and the
    // default title is shown.
    if (chart == null) {
      do_disable();
    }

    // Registers the frame statically as the parent for query file dialogs.
    QueryFileInfo.setParentFrame(this);

    setPosition();
    // Restores the value saved at the start rather than clearing it, so a caller that was already
    // initializing stays protected.
    initializing = isInited;
  } // end of init()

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

    protected void setPosition() {
        // Packs first so the layout is computed, then sets the size to 76% of screen width and 80%
        // of height (1459 by 864 on a 1920 by 1080 screen) and centres it on the parent, or on the
        // screen when getParent returns null.
        pack();

        Dimension screenSize = getToolkit().getScreenSize();
        Dimension dim = getPreferredSize();
        dim.height = (int) (screenSize.height * 0.8);
        dim.width = (int) (screenSize.width * 0.76);

        setSize(dim);

        setLocationRelativeTo(getParent());
    }

    public void do_CloseChart() {
        // Two-button variant of do_Close's prompt. The answer arrives in actionPerformed's
        // checksaveDialog branch, which saves or clears modified and, because doClose is set,
        // calls do_Close again.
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
        // A missing icon is only logged; the button is still configured and appears without an
        // image.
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
        // IOUtil.getImageIcon resolves the path; a malformed URL is passed to addNewButton, which
        // logs it.
        b.setIcon(IOUtil.getImageIcon(img));
    }

    void do_Close() {
        // With unsaved changes this only shows the Yes/No/Cancel prompt and returns. The actual
        // close happens on a second call, made from actionPerformed or from the save methods once
        // modified has been cleared.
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

        // The drill-down navigation frame belongs to the closed chart, so it is hidden and
        // dropped; a failure here is only logged.
        if (drillDownNavigationFrame != null) {
            try {
                drillDownNavigationFrame.setVisible(false);
                drillDownNavigationFrame = null;
            } catch (Exception ex) {
                LOGGER.log(Level.FINEST, "Failed to close drilldown navigation frame", ex);  // NOI18N
            }
        }

        // chart and chartPanel.chart are cleared together so the two never point at different
        // charts.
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
        // Menus are re-enabled for top level before do_disable greys out the chart menus.
        // enableZoomHistOptions ends by calling do_enable, so do_disable has to come after it.
        this.enableNonDrillDownMenu(true);
        this.enableZoomHistOptions(true);
        do_disable();
        // The toolbar is removed and re-added at the top. If it was visible, do_ToggleToolbar
        // hides it and flips toolbarExist, so a closed designer shows no toolbar until the next
        // chart turns it back on.
        JPanel contentPane = (JPanel) getContentPane();
        contentPane.remove(toolbar);
        if (toolbarExist) {
            do_ToggleToolbar();
        }
        contentPane.add("North", toolbar);   // NOI18N
        chartPanel.chart = null; // clear out chart panel
        // Every container is validated after the panel contents change, from the inside outwards.
        mainPanel.validate();
        centerPanel.validate();
        globalPanel.validate();
        contentPane.validate();
        // Reverses setChartPanel's handling for the vendor VM checked in init: the bare panel
        // takes the scroll pane's place again.
        if (!firstRemovePanel && System.getProperty("java.vendor.url").indexOf("microsoft") >= 0) {  // NOI18N
            firstRemovePanel = true; // do only once
            mainPanel.remove(chartPanel.getScrollPane());
            mainPanel.add("Center", chartPanel);   // NOI18N
        }
        validate();
    }

    public void do_New() {
        // Cannot create a brand-new chart inside a drilldown
        if (isDrillDownDefined && parentChart != null && parentChart.getDrillNumber() > 0) {
            showHint(LanguageEncoder.getText("This function is only available for top level chart"),// NOI18N
                    true);
            return;
        }
        // Sets actionCallback and clears isOpen, so the checksaveDialog handler, or the save it
        // triggers, calls startNew and runs the wizard rather than the open dialog.
        if (modified && chart != null) {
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
            if (chartWizard != null && chartWizard.isVisible()
                    || (chartWizard != null && chartWizard.manager != null && chartWizard.manager.isVisible())) {
                // do NOT show another one if there is already one visible somewhere
                return;
            }
            // A preset DB info wins over a preset manager. Only the first branch calls setVisible
            // here; the other two constructors are left to show themselves or be driven by init
            // and newChart.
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

    private void saveHideAttribute() {
        // Called when animation starts. It switches off anti-aliasing, ticker labels, axis titles,
        // top values and annotations and disables the panel, keeping the previous states for
        // restoreAttribute.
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

    private void restoreAttribute() {
        // Axis titles are set visible rather than restored, because saveHideAttribute keeps no
        // record of their earlier state.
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

    private void startNew() {
        // Reached after the save prompt has been answered. It clears undo history, then shows the
        // open dialog when isOpen is set, or otherwise starts the new-chart wizard at step1.
        clearUndoRedoList();
        if (isOpen) {
            (new OpenSaveDialog(this,
                    LanguageEncoder.getText("Open File..."),   // NOI18N
                    OpenSaveDialog.OPENCHART,
                    0)).setVisible(true);
        } else {
            chartWizard = new ChartWizard(this);
            chartWizard.init();
            chartWizard.newChart(true, chartWizard.step1, false);
        }
    }

	// Routes action events from dialogs, toolbar buttons, panels and menu items to their handlers.
	public void actionPerformed(ActionEvent e){
		// Read and cleared on every event; the colour panel branch below applies its colour only
		// when this was set.
		boolean isHexField = colorpanel.hexPanel.isHexField();
		colorpanel.hexPanel.setIsHexField(false);
		// Events fired while controls are being initialised, or while the panel is in line-drawing
		// mode, are dropped entirely.
		if(initializing)
			return;
		if(chartPanel.isLineMode())
			return;
		try{
			String cmd = e.getActionCommand();
			Object target = e.getSource();
			String tplName = null;
			// The image dialog is told apart by comparing its translated title, so these titles
			// must match the ones passed by do_ImageDialog, do_DialPlotFGDialog and
			// do_DialPlotBGDialog.
			if(target instanceof ImageDialog){
				ImageDialog imageDialog = (ImageDialog)target;
				if(imageDialog.getTitle().equalsIgnoreCase(LanguageEncoder.getText("Choose A Background Image"))){
					// A null URL is only accepted with display option 3, the same null-with-3 pair
					// that do_enable uses to clear the dial images; for dial images a null URL is
					// simply ignored.
					if(imageDialog.getImageURL()==null &&imageDialog.getDisplayOption()!=3 )
						return;
					chart.setBackgroundImage(imageDialog.getImageURL(),imageDialog.getRelativeURL(),imageDialog.getDisplayOption());
					// Relative image paths are turned into absolute URLs right after the image is
					// set.
					setURLForRelativeBGImagePath();
					qbpaint();
					setModified();
					return;
				}else if(imageDialog.getTitle().equalsIgnoreCase(LanguageEncoder.getText("Choose A Dial Foreground Image"))){
					if(imageDialog.getImageURL()==null)
						return;
					chart.setDialPlotFGImage(imageDialog.getImageURL(),imageDialog.getRelativeURL(),imageDialog.getDisplayOption());
					chart.setDialPlotFGRatio(imageDialog.getRatio());
					setURLForRelativeFGDialImagePath();
					qbpaint();
					setModified();
					return;
				}else{
					if(imageDialog.getImageURL()==null)
						return;
					chart.setDialPlotBGImage(imageDialog.getImageURL(),imageDialog.getRelativeURL(),imageDialog.getDisplayOption());
					chart.setDialPlotBGRatio(imageDialog.getRatio());
					setURLForRelativeBGDialImagePath();
					qbpaint();
					setModified();
					return;
				}
			}else if(target==drillsaveDialog){
				// Computed before any move, since the name depends on the current drill number.
				tplName = createDrillTemplateName();
                if(cmd.equals(LanguageEncoder.getText("Cancel"))){
                    ignoreSave = false;
                    nextDrill = false;
                    previousDrill = false;
                    return;

                }else if(cmd.equals(LanguageEncoder.getText("No"))){
                    ignoreSave = true;
                    setUnModified();
                    if(nextDrill)
                    	nextDrillDown();
                    if(previousDrill)
                    	previousDrillDown();
                    return;

                }else if(cmd.equals(LanguageEncoder.getText("Yes"))){
                    doSaveDrillTemplate(chart, tplName);
                	if(nextDrill)
                		nextDrillDown();
                	if(previousDrill)
                		previousDrillDown();
                    return;
                }
			}else if(target == checkRemoveDialog){
				if(cmd.equals(LanguageEncoder.getText("No")) ||cmd.equals(LanguageEncoder.getText("Cancel")))
					return;
				// Removing a level first sets ignoreSave and clears modified so that
				// do_drillPrevious goes up one level without asking to save the level being
				// removed. Then the definition at the new drill number and its template file are
				// deleted.
				if(parentChart != null){
					ignoreSave = true;
					setUnModified();
					do_drillPrevious();
					parentChart.removeDrillDown(parentChart.drillNumber);
					String tplName2 = createDrillTemplateName();
					if(tplName2 !=null){
						try{
							new DeleteFile(tplName2, parentChart.getDrillNumber()).delete();
						}catch(Exception ex)	{
							LOGGER.log(Level.FINEST, "Failed to delete drilldown template", ex);
						}
					}
					// With no definitions left the chart is reset to a plain chart; otherwise the
					// menus are set for top level or for a lower level.
					if(parentChart.drillDownVector.size() <= 0)	{
						resetDrillDownChart();
					}else if(parentChart.getDrillNumber() <= 0){
						enableNonDrillDownMenu(true);
					}else {
						enableNonDrillDownMenu(false);
					}
					return;
				}
			}else if(target==checksaveDialog){
				if(cmd.equals(LanguageEncoder.getText("Cancel"))){
					doClose = false;
					isClose = false;
					return;
				}else if(cmd.equals(LanguageEncoder.getText("Yes"))){
					// Yes with no file name opens Save As and stops here; doClose, actionCallback
					// and isOpen stay set, and do_saveChart acts on them when the save completes.
					if(filename==null){
						do_SaveAs();
						return;
					}else{
						// do_Save itself handles doClose and actionCallback, so by the time the
						// checks below run they have usually been cleared already.
						do_Save();
						modified=false;
					}
				}

				// No clears modified so that the repeated do_Close call passes its check.
				if(cmd.equals(LanguageEncoder.getText("No"))){
					modified = false;
					if(doClose){
						doClose = false;
						do_Close();
					}
				}

				if(actionCallback){
					startNew();
					actionCallback = false;
				}

				if(isOpen){
					do_Open();
					isOpen = false;
				}
				return;
			}else if(target==exitdialog){
				if(cmd.equals(LanguageEncoder.getText("Cancel"))){
					bgoback2 = false;
					bgoback = false;
					setVisible(true);
					return;
				}
				if(cmd.equals(LanguageEncoder.getText("No"))){

					// No on an exit prompt closes without saving: the frame is disposed, or only
					// hidden in bean mode.
					if(!bgoback && !bgoback2){
						cleanup();
						if(drillDownNavigationFrame != null){
							try{
							drillDownNavigationFrame.setVisible(false);
							drillDownNavigationFrame = null;
							}catch(Exception ex){
								LOGGER.log(Level.FINEST, "Failed to close drilldown navigation frame", ex);
							}
						}
						if(isForBean){
							setVisible(false);
						}else{
							dispose();
						}

					}else{
						// No on a navigation prompt discards the changes and resumes the pending
						// jump or go-back.
						modified = false;
						if(bgoback){
							bgoback = false;
							do_JumpLink();
							return;
						}else{
							bgoback2 = false;
							do_goback();
							return;
						}

					}
					return;
				}
				// Yes marks isClose only for a real exit, so the save methods dispose the frame
				// once saving is done.
				if(!bgoback && !bgoback2)
					isClose = true;
				if(isForBean){
					do_UpdateBean();
					setVisible(false);
				}else{
					onDocSave();
				}
				// A title still equal to the default designer title is taken to mean that no chart
				// file was written, so the window is shown again and the exit is called off.
				if(getTitle().equals(CustomizeElement.getCustomData("[ERES Organizer][Text][Chart Designer Title]",LanguageEncoder.getText("Chart Designer"))) ){
					setVisible(true);
					isClose = false;
				}
				return;
			}else if(target==gouraudButton){
				// Snapshot before the change, then pushed onto the undo list. The setModified call
				// that follows finds no backup left and adds nothing further.
				createBackupChart();
				// The draw type combines two toggles: gouraud with border gives 4, gouraud alone
				// 3, border alone 2, and neither 1. setDrawMode then syncs all three buttons to
				// the result.
				if(gouraudButton.isSelected()){
					if(frameBorderButton.isSelected())
						chart.set3DDrawType(4);
					else
						chart.set3DDrawType(3);
				}else{
					if(frameBorderButton.isSelected())
						chart.set3DDrawType(2);
					else
						chart.set3DDrawType(1);
				}
				setDrawMode();
				saveBackupChartToUndoList();
				enableUndoRedoButtons();
				setModified();
				qbpaint();
				return;
			}else if(target==frameBorderButton){
				createBackupChart();
				// Besides the draw type, the data border flag is stored on the chart directly.
				chart.setDataBorder(frameBorderButton.isSelected());
				if(!frameBorderButton.isSelected()){
					if(gouraudButton.isSelected())
						chart.set3DDrawType(3);
					else
						chart.set3DDrawType(1);
				}else{
					if(gouraudButton.isSelected())
						chart.set3DDrawType(4);
					else
						chart.set3DDrawType(2);
				}
				setDrawMode();
				saveBackupChartToUndoList();
				enableUndoRedoButtons();
				setModified();
				qbpaint();
				return;
			}else if(target==inLineSeriesButton){
				// Changing series placement changes geometry, so the 3D surface is rebuilt.
				// setModified pushes the backup onto the undo list here.
				createBackupChart();
				boolean state = inLineSeriesButton.isSelected();
				chart.setDrawSeriesOnCategoryAxis(state);
				setModified();
				chart.doNewSurface();
				chartPanel.repaint();
				return;
			}else if(target==frameButton){
				createBackupChart();
				// Wireframe is type 0; turning it off returns to the type implied by the border
				// and gouraud toggles.
				if(frameButton.isSelected()){
					chart.set3DDrawType(0);
				}else{
					if(frameBorderButton.isSelected()){
						if (gouraudButton.isSelected())
							chart.set3DDrawType(4);
						else
							chart.set3DDrawType(2);
					}else{
						if (gouraudButton.isSelected())
							chart.set3DDrawType(3);
						else
							chart.set3DDrawType(1);
					}
				}
				setDrawMode();
				setModified();
				saveBackupChartToUndoList();
				enableUndoRedoButtons();
				// Type 12 uses repaint instead of a direct paint after the draw mode changes.
				if (chart.chartType == 12)
					qbrepaint();
				else
					qbpaint();
				return;
			}else if(target==animateButton){
				// Starting animation hides labels and disables navigation, the toolbar and the
				// menus. Stopping restores them and paints at once through getGraphics.
				if(animateButton.isSelected()){
					saveHideAttribute();
					chartPanel.animation = true;
					chartPanel.stop();
					chartPanel.start();
					disableNavControl();
					toolbar.setAllEnabledWithSave(false);
					setMenuBarEnabled(false);
				}else{
					chartPanel.animation = false;
					chartPanel.stop();
					restoreAttribute();
					chartPanel.paint(chartPanel.getGraphics());
					enableNavControl();
					toolbar.setAllEnabledWithSave(true);
					setMenuBarEnabled(true);
				}
			}if(target == navigatePanel){
				createBackupChart();
				// The event ID carries the command: 0 to 3 move in a direction, 4 switches to
				// translation and 9 to rotation. Each switch reloads the step slider with that
				// mode's step, for example movement 33 shows as (1000 * 28) / 995 = 28 in integer
				// arithmetic.
				int argument =  e.getID();

				if(argument == 0 || argument == 1 || argument == 2 || argument == 3) {
					setModified();
					navigate(argument);
				}else if(argument == 4){
					rotateMode = false;
					slideBar.setDValue((1000*(movement-5))/995);
				}else if(argument == 9){
					slideBar.setDValue((1000*(increment-0.002))/0.3121592653589793);
					rotateMode = true;
				}
			}else if(target == zoomMeter){
				// Moving the zoom meter marks the chart modified and applies the new zoom at once
				// through zooming.
				createBackupChart();
				setModified();
				if(zoomMeter != null)
					zooming(zoomMeter.getValue());
			}else if(target == speedMeter){
				// Animation speed is stored on the chart without a backup snapshot.
				setModified();
				if(chart != null && speedMeter != null)
					chart.setAnimateSpeed(speedMeter.getValue());
			}else if(target == colorpanel){
				if(chart == null)
					return;
                // The colour panel applies its colour only for changes made in the hex field;
                // other colour picks appear to reach the chart through the panel's other events.
                if(!isHexField)
					return;
				setObjectColor(colorpanel.getColor());
				qbrepaint();
			}else if(target == patternPanel){
				if(chart == null)
					return;
				// A pattern only applies to a data series; any other selection takes the plain
				// colour.
				if (chartPanel.selectobj instanceof MultiDimData )
					setObjectColor(patternPanel.getPattern());
				else
					setObjectColor(colorpanel.getColor());
				qbrepaint();
			}else if(target == csPanel){
				if(chart == null)
					return;
				createBackupChart();
				setModified();

				// Selected value axis 0 means the primary axis; any other value applies the set to
				// the second value axis.
				if(csPanel.getSelectedValueAxis() == 0)
					chart.setColorSetForValueAxis(csPanel.getSelectedValueColorSet(),true);
				else
					chart.setColorSetForSecondValueAxis(csPanel.getSelectedSecondValueColorSet(),true);

				// If a series is selected, its pattern type is kept and redrawn in the colour the
				// new set gives it, and the colour panel shows the result.
				if(chartPanel.selectobj instanceof MultiDimData){
					int patternID = patternPanel.getPattern().getPatternTypeID();
					QbPattern pattern = new QbPattern(chart.getDataColor((MultiDimData)chartPanel.selectobj),patternID );
					chart.setDataColor((MultiDimData)chartPanel.selectobj, pattern);
					colorpanel.setColor(pattern, true);
				}

				// Both legends are invalidated after a colour change, as setObjectColor does
				// through invalidateLegend.
				chart.legend.invalidate();
				chart.legend2.invalidate();

				qbrepaint();
			}else if(target == fontpanel){
				if(chart == null)
					return;
				if(chartPanel.selectobj != null){
					createBackupChart();
					// Table select codes, as the hints below show: 0 header background, 1 cell
					// background, 2 header text, 3 cell text. Only the text parts take fonts, and
					// the table resizes only when the font really changed.
					if(chartPanel.selectobj instanceof GraphicsTable){
						setModified();
						GraphicsTable tmpgt = (GraphicsTable)chartPanel.selectobj;
						boolean isModifiedText = false;
						if(tmpgt.select == 2){
							isModifiedText = !tmpgt.headFont.equals(fontpanel.getNewFont());
						}else if(tmpgt.select == 3){
							isModifiedText = 	!tmpgt.cellFont.equals(fontpanel.getNewFont());
						}
						if (isModifiedText) {
							if(tmpgt.select == 2){
								tmpgt.headFont = fontpanel.getNewFont();
							}else if(tmpgt.select == 3){
								tmpgt.cellFont = fontpanel.getNewFont();
							}
							tmpgt.resizeTableByFontSize();
						}
						chartPanel.paint();
					}else if(chartPanel.selectobj instanceof Ticker){
						setModified();
						((Ticker)chartPanel.selectobj).setFont(fontpanel.getNewFont(),fontpanel.getAngle(),false);
					}else if(chartPanel.selectobj instanceof CString){
						setModified();
						((CString)chartPanel.selectobj).setFont(fontpanel.getNewFont(),fontpanel.getAngle(),false);
					}else if(chartPanel.selectobj instanceof CString []){
						setModified();
						// For pie label groups the chart's targetName prefix decides which pie
						// font field is stored, in addition to restyling the selected strings.
						if(chartPanel.chart.targetName.startsWith("percentage")){
							((IPieChart)chartPanel.chart).getPieChart().piePercentFont = fontpanel.getNewFont();
							((IPieChart)chartPanel.chart).getPieChart().piePercentAngle = fontpanel.getAngle();
						}else if(chartPanel.chart.targetName.startsWith("name")){
							((IPieChart)chartPanel.chart).getPieChart().pieLabelFont = fontpanel.getNewFont();
							((IPieChart)chartPanel.chart).getPieChart().pieLabelAngle = fontpanel.getAngle();
						}else if(chartPanel.chart.targetName.startsWith("value")){
							((IPieChart)chartPanel.chart).getPieChart().pieValueFont = fontpanel.getNewFont();
							((IPieChart)chartPanel.chart).getPieChart().pieValueAngle = fontpanel.getAngle();
						}else if(chartPanel.chart.targetName.startsWith("category")){
							((IPieChart)chartPanel.chart).getPieChart().catLabelFont = fontpanel.getNewFont();
							((IPieChart)chartPanel.chart).getPieChart().catLabelAngle = fontpanel.getAngle();
						}
						CString.setStringsFont((CString[])chartPanel.selectobj, fontpanel.getNewFont(),fontpanel.getAngle(),false);
					}else if(chartPanel.selectobj instanceof CString[][]){
						setModified();
						if(chartPanel.chart.targetName.startsWith("percentage")){
							((IPieChart)chartPanel.chart).getPieChart().piePercentFont = fontpanel.getNewFont();
							((IPieChart)chartPanel.chart).getPieChart().piePercentAngle = fontpanel.getAngle();
						}else if(chartPanel.chart.targetName.startsWith("name")){
							((IPieChart)chartPanel.chart).getPieChart().pieLabelFont = fontpanel.getNewFont();
							((IPieChart)chartPanel.chart).getPieChart().pieLabelAngle = fontpanel.getAngle();
						}else if(chartPanel.chart.targetName.startsWith("value")){
							((IPieChart)chartPanel.chart).getPieChart().pieValueFont = fontpanel.getNewFont();
							((IPieChart)chartPanel.chart).getPieChart().pieValueAngle = fontpanel.getAngle();
						}else if(chartPanel.chart.targetName.startsWith("category")){
							((IPieChart)chartPanel.chart).getPieChart().catLabelFont = fontpanel.getNewFont();
							((IPieChart)chartPanel.chart).getPieChart().catLabelAngle = fontpanel.getAngle();
						}
						CString.setStringsFont((CString[][])chartPanel.selectobj, fontpanel.getNewFont(),fontpanel.getAngle(),false);
					}else if(chartPanel.selectobj instanceof Legend){
						setModified();
						((Legend)chartPanel.selectobj).setFont(fontpanel.getNewFont(),fontpanel.getAngle());
					}else if(chartPanel.selectobj instanceof CAnnotation){
						setModified();
						((CAnnotation)chartPanel.selectobj).setFont(fontpanel.getNewFont(),fontpanel.getAngle());
					}else if(chartPanel.selectobj == chart.topLabels){
						setModified();
						chart.setTopValueFont(fontpanel.getNewFont(),fontpanel.getAngle());
						// Types 4 and 5 in 3D rebuild their surface after a top-value font change.
						if((chart.getChartType() == 4 ||chart.getChartType() == 5) && !chart.is2DimChart())
							chart.newSurface();
					}else if(chartPanel.selectobj == chart.topLabels2){
						setModified();
						chart.setTopValueFont2(fontpanel.getNewFont(),fontpanel.getAngle());
					}

					qbpaint();
				}
			}else if(target == chartPanel){
				// Events from the chart panel clear the hint first. Hyperlinks and surface faces
				// only show their hint, or their link when there is no hint, in the status bar.
				showHint("");
				if(chartPanel.getValue() instanceof HyperLink){
					String s = null;
					s = ((HyperLink)chartPanel.getValue()).hint;
					if(s == null || s.equals("")){
						s = ((HyperLink)chartPanel.getValue()).link;
					}
					if(s != null){
						s = s.trim();
						if(!s.equals(""))
							showHint(LanguageEncoder.getText("[HyperLink]")+s);
					}
					return;
				}else if(chartPanel.getValue() instanceof FaceData){
					String s = null;
					s = ((FaceData)chartPanel.getValue()).getHint();
					if(s == null || s.equals(""))
						s = ((FaceData)chartPanel.getValue()).getHyperLink();
					if(s == null)
						return;
					s = s.trim();
					if(!s.equals("")){
						showHint(LanguageEncoder.getText("[HyperLink]")+s);
					}
					return;
				}if(!(chartPanel.getValue() instanceof Color))
					return;
				// The font panel starts disabled, and the setFont calls below load the selection's
				// font into it.
				fontpanel.setEnabled(false);
				// A table selection loads only the colour and, for the text parts, the font of the
				// part shown by select.
				if(chartPanel.chart.tableInPanel && chartPanel.selectobj instanceof GraphicsTable){
					GraphicsTable tmpgt = (GraphicsTable)chartPanel.selectobj;
					if(tmpgt.select == 2 ){
						showHint(LanguageEncoder.getText("table header text"));
						colorpanel.setColor(tmpgt.headTextColor, true);
						fontpanel.setFont(tmpgt.headFont,0);
					}else if(tmpgt.select == 3){
						showHint(LanguageEncoder.getText("table cell text"));
						colorpanel.setColor(tmpgt.cellTextColor, true);
						fontpanel.setFont(tmpgt.cellFont,0);
					}else if(tmpgt.select == 0){
						showHint(LanguageEncoder.getText("table header background"));
						colorpanel.setColor(tmpgt.headColor, true);
					}else if(tmpgt.select == 1){
						showHint(LanguageEncoder.getText("table cell background"));
						colorpanel.setColor(tmpgt.cellColor, true);
					}
					return;
				}
				showHint(LanguageEncoder.getText("Current selection :") + " " +chart.targetName);
				colorpanel.setColor((Color)chartPanel.getValue(), true);

				if(chartPanel.selectobj instanceof Ticker){
					CString str = ((Ticker)chartPanel.selectobj).getString();
					fontpanel.setFont(str.getFont(),str.getAngle());
				}else if(chartPanel.selectobj instanceof CString){
					CString str = (CString)(chartPanel.selectobj);
					fontpanel.setFont(str.getFont(),str.getAngle());
				}else if(chartPanel.selectobj instanceof CString []){
					CString [] str = (CString [])chartPanel.selectobj;
					// Groups of strings show the font and angle of their first element.
					fontpanel.setFont(str[0].getFont(),str[0].getAngle());
				}else if(chartPanel.selectobj instanceof OffsetCString [][]){
					OffsetCString []str = ((OffsetCString [][])chartPanel.selectobj)[0];
					fontpanel.setFont(str[0].getFont(),str[0].getAngle());
				}else if(chartPanel.selectobj instanceof Legend){
					fontpanel.setFont(((Legend)chartPanel.selectobj).getFont(),((Legend)chartPanel.selectobj).getAngle());
				}else if(chartPanel.selectobj instanceof CAnnotation){
					CAnnotation cAnno = (CAnnotation) chartPanel.selectobj;
					fontpanel.setFont(cAnno.getFont(),cAnno.getAngle());
				}else if(chartPanel.selectobj == chart.topLabels){
					fontpanel.setFont(
							chart.topLabels.elementAt(0).getFont(),
							chart.topLabels.elementAt(0).getAngle());
				}else if(chartPanel.selectobj == chart.topLabels2){
					fontpanel.setFont(
							chart.topLabels2.elementAt(0).getFont(),
							chart.topLabels2.elementAt(0).getAngle());
				}
			}else if(target instanceof JMenuItem){
				// Menu commands are ignored while data loads or animation runs. A backup is taken
				// for every command, so any dialog that later calls setModified gets an undo
				// entry.
				if(loading || chartPanel.animation)
					return;
				createBackupChart();
				String menustr = ((JMenuItem)target).getText();
				if(ServerMessage.isEvalVersion()){
					if(menustr.equals(LanguageEncoder.getText("Order..."))){
						showEvalBox();
						return;
					}
				}
				if(menustr.equals(LanguageEncoder.getText("Exit"))){
					do_exit();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Contents..."))){
					do_help();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("About..."))){
					ImageCanvas imgCanvas;
					if (manager==null) {
					    String logoName = ServerMessage.imagesPath+"cyberLogo.gif";
					    imgCanvas = new ImageCanvas(IOUtil.getImage(logoName));
					} else {
					    imgCanvas = manager.logo;
					}
					// The version text joins the SaveChart version name, a fixed build number and
					// the update version.
					new AboutDialog(this, imgCanvas,
					    SaveChart.VERSIONNAME + "." + 6612 + " Update " +SaveChart.getUpdateVersion()).setVisible(true);
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Export..."))){
					do_Export();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Save As..."))){
					do_SaveAs();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Apply Template..."))){
					do_OpenTemplate();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Open..."))){
					do_Open();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Close"))){
					do_Close();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("New..."))){
					do_New();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Save"))){
					onDocSave();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("3D Display Options..."))){
					do_3DOption();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Rendering Options..."))){
					do_RenderingOption();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Font Mapping..."))){
					setFontMapping();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Chart Options..."))){
					do_ChartOption();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Modify Data Mapping"))){
					// Passes the report-data flag so that the mapping dialog reloads data when the
					// report changed.
					do_ChangeDataMappingOption(showReportDataHasChangedDialog);
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Add..."))){
					do_drillDown();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Remove This..."))){
					do_drillRemove();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Remove All..."))){
					do_drillRemoveAll();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Go To Top Level..."))){
					do_drillGoToTop();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Previous..."))){
					do_drillPrevious();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Next..."))){
					do_drillNext();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Dynamic..."))){
					do_drillDynamic();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Parameter Drill Down..."))){
					do_drillNavigate();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Canvas..."))){
					do_CanvasSize();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Data Border..."))){
					do_DataBorder();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Lighting Model..."))){
					do_Lightmodel();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Legend..."))){
					do_Legend(chart.legend);
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Plot Area..."))){
					do_PlotArea();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("No Data To Plot Message..."))){
					do_NoDataToPlotMessage();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Flash Hintbox Customization..."))){
					do_FlashHintBoxCustomization();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Table..."))){
					do_TableDirection();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Text Properties..."))){
					do_TextProperties();
					return;
				}else if (menustr.equals(LanguageEncoder.getText("NULL Data Properties..."))){
                	do_NullDataProperties();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Viewer Options..."))){
					do_ChartViewer();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Line and Point..."))){
					do_PointLine();
					return;
                }else if(menustr.equals(LanguageEncoder.getText("Axis Scale..."))){
					do_AxisDialog();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Time Zooming Options..."))){
					do_ZoomOptions();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Histogram Options..."))){
					do_HistogramOptions();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Aggregation Options..."))){
					do_AggregationOptions();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Axis Elements..."))){
					do_FormatValue();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Data Properties..."))){
					do_DataProp();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Undo"))){
					do_undo();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Redo"))){
					do_redo();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Refresh"))){
					do_Refresh();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Schedule Refresh"))){
					do_PeriodicRefresh();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Modify Data Source"))){
					doQuery();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Go Back"))){
					// Go Back first steps back a drill level; hyperlink history is used only when
					// no drill level is open.
					if(isPreviousDrillDownEnabled()){
						previousDrillDown();
						return;
					}else if (isGoBackLinkEnabled()){
						do_goback();
					}
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Modify Database"))){
					do_modifyDatabase();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Modify Query"))){
					do_modifySQL();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Query Parameters"))){
					do_param();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("View Table"))){
					do_viewRecord();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("View Chart Data"))){
					do_viewTable();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("View Data Source Info"))){
					do_viewDataSourceInfo();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("item_go_back"))){
					do_goback();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Ordering"))){
					do_DataOrder();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Titles..."))){
					do_Titles();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Text..."))){
					do_Text(true);
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Background..."))){
					do_ImageDialog();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Dial Foreground..."))){
					do_DialPlotFGDialog();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Dial Background..."))){
					do_DialPlotBGDialog();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Link..."))){
					do_DefineHyperLink();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("TrendLine..."))){
					do_DefineTrendLine();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Horz/Vert Line..."))){
					do_DefineHorzVertLine();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Control Area..."))){
					do_DefineControlRange();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Line"))){
					do_AddLine();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Update"))){
					do_UpdateBean();
					return;
				}else if(menustr.equals(LanguageEncoder.getText("Reset"))){
					do_ResetBean();
					return;
				}
			}else{
				if(e.getSource()==closedialog){
					if(e.getActionCommand().equals(LanguageEncoder.getText("Cancel"))){
					}else if(e.getActionCommand().equals(LanguageEncoder.getText("Yes"))){
						onDocSave();
					}
					dispose();
				}
			}
		}catch(Exception ex){
			// Errors are logged every time but shown in a dialog only once, until the next paint
			// sets firstErrorEncounter back to true.
			LOGGER.log(Level.WARNING, "Failed to perform action", ex);
			if(firstErrorEncounter){
				new MessageDialog(this,LanguageEncoder.getText("Error")).show(ex.toString());
				firstErrorEncounter = false;
			}
		}catch(Error err){
			LOGGER.log(Level.WARNING, "Failed to perform action", err);
			// For an Error, a garbage collection is requested before the dialog is shown.
			System.gc();
			if(firstErrorEncounter){
				new MessageDialog(this,LanguageEncoder.getText("Error")).show(err.toString());
				firstErrorEncounter = false;
			}
		}
	}

	//Handle scroll bars state changing event,scroll bars include:Rotate/Move bars,Object 
	//scaling/highlight angle bars
	@Override
	public void stateChanged(ChangeEvent e) {
		// initControlParam sets initializing while it loads slider values, so their change events
		// are not treated as user edits.
		if (initializing) {
			return;
		}
		Object target = e.getSource();

		if (target == slideBar) {
			// Slider 500 gives an increment of 0.002 + 500 * 0.31216 / 1000 = 0.158 in rotate
			// mode, or a movement of 5 + 497.5 = 502 in translate mode.
			if (rotateMode) {
				increment = 0.002 + slideBar.getDValue() * 0.3121592653589793 / 1000;
			} else {
				movement = (int) (5 + (slideBar.getDValue() * 995) / 1000);
			}
			return;
		}

		if (target == thickness_bar) {
			// For 3D circular charts thickness goes through the Z scale instead: thickRatio stays
			// 1, and slider 3.0 gives a Z scale of 5.0, slider 1.5 gives 2.5.
			if (chart.isCircularChart() && !chart.is2DimChart()) {
				chart.thickRatio = 1.0;
				float kz = (float) ((thickness_bar.getDValue() / 3.0) * 5.0);
				chart.scaleSpace((float) xscale_bar.getDValue(), (float) yscale_bar.getDValue(), kz);
			} else {
				chart.thickRatio = thickness_bar.getDValue();
			}
			((HiddenSurface) chart.gethiddenSurface()).reset();
			qbrepaint();
			// Slider drags mark the chart modified but clear undo history instead of pushing
			// snapshots.
			setModifiedOnly();
			return;
		}

		if (target == xlight_bar || target == ylight_bar || target == zlight_bar) {
			// All three light coordinates are sent together, whichever slider moved.
			float ld[] = new float[3];
			ld[0] = (float) xlight_bar.getDValue();
			ld[1] = (float) ylight_bar.getDValue();
			ld[2] = (float) zlight_bar.getDValue();
			chart.setLightPos(ld);
			setModifiedOnly();
			qbpaint();
			return;
		}

		if (target == xscale_bar || target == yscale_bar || target == zscale_bar) {
			// All three scales are applied together, whichever slider moved.
			chart.scaleSpace((float) xscale_bar.getDValue(), (float) yscale_bar.getDValue(),
					(float) zscale_bar.getDValue());
			((HiddenSurface) chart.gethiddenSurface()).reset();
			qbrepaint();
			setModifiedOnly();
			return;
		}

	}

	//Handle all item state changing events,item include main menu items,Buttons.  
	@Override
	public void itemStateChanged(ItemEvent e) {
		if (initializing) {
			return;
		}
		// setMenu, do_NavLayout and resumeMenuBar clear this flag while they change check marks,
		// so their changes are not treated as user choices.
		if (!enableItemStateChanged) {
			return;
		}

		try {
			// Every item registered through newCheckboxMenuItem is a JMenuItem, whose text
			// identifies the choice.
			String menustr = ((JMenuItem) e.getSource()).getText();
			if (menustr.equals(LanguageEncoder.getText("Show Font/Color Panel"))) {
				do_LayoutToggle();
				return;
			} else if (menustr.equals(LanguageEncoder.getText("Show Navigation Panel"))) {
				do_NavLayout();
				return;
			} else if (menustr.equals(LanguageEncoder.getText("Show Toolbar"))) {
				do_ToggleToolbar();
				return;
			}

			// Type items are disabled again for histogram charts, so only a non-histogram chart
			// can reach the type change below.
			if (chart.isHistogram()) {
				setMenuForHistogram(false);
			} else {
				setMenuForHistogram(true);
			}
			createBackupChart();
			// Starts from the current dimension and type, then overrides whichever one the clicked
			// item names; findChartType returns 0 for an unknown name.
			isnew2DChart = chart.is2DimChart();
			newchartType = chart.chartType;

			if (menustr.equals(LanguageEncoder.getText("2D Chart"))) {
				isnew2DChart = true;
			} else if (menustr.equals(LanguageEncoder.getText("3D Chart"))) {
				isnew2DChart = false;
			} else {
				newchartType = findChartType(menustr);
			}

			// An unsupported combination is refused, and the check marks are restored to the
			// current chart.
			if (Chart.isValidChartType(isnew2DChart, newchartType) == false) {
				new MessageDialog(this, LanguageEncoder.getText("Error"))
						.show(LanguageEncoder.getText("This chart type is not supported."));
				setMenu(chart.is2DimChart(), chart.chartType);
				return;
			}

			isOkToChange = true;

			// Popup warning for surface chart conversion
			if (chart.chartType == 12) { // surface chart conversion
				new YesNoDialog(this, LanguageEncoder.getText("Warning"), LanguageEncoder
						.getText("You may not be able to change back to surface chart later. Continue?")).setVisible(true);
			}
			if (!isOkToChange) {
				return;
			}

			boolean popupOptionDialog = false;

			// Check marks are reset to the current chart before any change, so every early return
			// below leaves the menu showing the old type; setChart later marks the new one.
			setMenu(chart.is2DimChart(), chart.chartType);

			// Clicking the type the chart already has does nothing.
			if (newchartType == chart.chartType && (isnew2DChart == chart.is2DimChart())) {
				return;
			}

			// Moving to a type that cannot carry drill-downs warns that all drill-down charts will
			// be lost.
			if (isDrillDownEnabled()) {
				if (!DrillDownInfo.checkDrillDownType(newchartType)) {
					new DrillYesNoDialog(this, LanguageEncoder.getText("Warning"),
							LanguageEncoder.getText("It will lose all the drill-down charts. Continue?")).setVisible(true);
				}
			}

			// Switching to or from a circular chart, or from a non-stack type to a stack type or
			// type 11, is blocked for a zoomed (time) chart. The message depends on whether a
			// drill-down is defined.
			if (((chart.chartType != newchartType)
					&& (Chart.isCircularChart(newchartType) || chart.isCircularChart() || (!chart.isStackType() && (Chart
							.isStackChart(newchartType) || newchartType == 11)))) && isOkToChange) {

				if (chart.isTimeChart()) {

					if (chart.isDrillDownDefined()) {
						new JMessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Warning"),
								LanguageEncoder.getText("Please remove drill-down before change chart type!"));

					} else {
						new JMessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Warning"),
								LanguageEncoder.getText("Please undo zooming before change chart type!"));
					}

					isOkToChange = false;
				}
			}

			// Leaving a circular chart for a non-circular type other than 8, 5, 4 or 11 warns that
			// attributes may be lost; a surface target is first tried with isSurfaceSupport, which
			// builds a throwaway chart.
			if (chart.isCircularChart() && !Chart.isCircularChart(newchartType) && newchartType != 8 && newchartType != 5
					&& newchartType != 4 && newchartType != 11 && isOkToChange) {

				// Surface chart may not be supported
				if (newchartType == 12 && !isSurfaceSupport()) {
					isOkToChange = false;
					return;
				}

				new YesNoDialog(this, LanguageEncoder.getText("Warning"), LanguageEncoder
						.getText("Attributes of current chart may be lost. Continue?")).setVisible(true);
			}

			// A chart with three data dimensions warns for any target other than types 4 and 5.
			if (chart.dataDim == 3 && newchartType != 4 && newchartType != 5) {
				new YesNoDialog(this, LanguageEncoder.getText("Warning"), LanguageEncoder
						.getText("Attributes of current chart may be lost. Continue?")).setVisible(true);
			}

			// Each of the following cases means the current data mapping may not fit the new type,
			// so changeChartType offers to redo the mapping.
			if (chart.chartType != newchartType) {
				if (newchartType == 18 || chart.chartType == 18) {
					popupOptionDialog = true;
				}
			}

			if (chart.chartType != newchartType) {
				if (newchartType == 17 && chart.dataDim > 1) {
					popupOptionDialog = true;
				}
			}

			if (newchartType == 8 || newchartType == 5 || newchartType == 4 || newchartType == 11) {
				if (chart.isCircularChart() || chart.chartType == 17) {
					popupOptionDialog = true;
				}
			}

			if (Chart.isCoordinateType(newchartType) != Chart.isCoordinateType(chart.chartType)) {
				popupOptionDialog = true;
			}

			// An X axis at the top is only kept for 2D targets that are neither stack types nor
			// one of the listed types.
			if (!isnew2DChart
					|| (chart.chartType != newchartType && (Chart.stackType(newchartType) || newchartType == 15
							|| newchartType == 3 || newchartType == 17 || newchartType == 16 || newchartType == 14 || newchartType == 7))) {
				chart.setXAxisAtTop(false);
			}

			// Type 14 starts without a sub-value column.
			if (chart.chartType != newchartType && newchartType == 14)
				chart.subvalueCol = -1;

			if (isOkToChange) {
				changeChartType(popupOptionDialog);

			} else {
				// After a refused change the check marks show the current chart again, and the
				// answer slot is reset for the next prompt.
				setMenu(chart.is2DimChart(), chart.chartType);
				isOkToChange = true;
			}

		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Error changing item state", ex);
			if (firstErrorEncounter) {
				new MessageDialog(this, LanguageEncoder.getText("Error")).show(ex.toString());
				firstErrorEncounter = false;
			}
		} catch (Error err) {
			LOGGER.log(Level.WARNING, "Error changing item state", err);
			System.gc();
			if (firstErrorEncounter) {
				new MessageDialog(this, LanguageEncoder.getText("Error")).show(err.toString());
				firstErrorEncounter = false;
			}
		}
	}

	//Zoom chart by degree
	private void zooming(double degree) {
		// Maps meter 0..100 to a zoom factor of 4000..0, treating 100 as 99 so the factor never
		// reaches 0: 100 gives 40, 50 gives 2000, 0 gives 4000.
		float zoomBound = 4.0f; //the magnification factor
		float a;
		a = (float) (1.0 - ((degree != 100 ? degree : 99) / 100.0));
		chart.zoomSpace(zoomBound * a * 1000.0f);
		qbpaint();
		return;
	}

	private void navigate(int direction) {
		// Converts the viewing vector to azimuth alpha and elevation pheta, changes one of them by
		// increment (or translates by movement), then places the eye on a sphere of radius
		// spaceScale around the look-to point.
		Space space = ((Space) (chart.getSpace()));
		float h = space.spaceScale;
		double alpha = Math.atan2(-space.viewVec.k, -space.viewVec.i);
		double pheta = Math.asin(-space.viewVec.j);
		switch (direction) {
		case 0:
			if (rotateMode) {
				pheta -= increment;
				// Elevation is kept just inside asin's range of plus or minus 1.5708, so the eye
				// never sits exactly above or below the target, where the azimuth would have no
				// defined value.
				if (pheta < -1.5707963267948966) {
					pheta = -1.5702963267948966;
				}
			} else {
				// In translate mode the space is shifted; the eye is still recomputed below from
				// the unchanged angles.
				chart.translateSpace(0, movement, 0);
				break;
			}
			break;
		case 1:
			if (rotateMode) {
				pheta += increment;
				if (pheta > 1.5707963267948966) {
					pheta = 1.5702963267948966;
				}
			} else {
				chart.translateSpace(0, -movement, 0);
				break;
			}
			break;
		case 2:
			if (rotateMode) {
				alpha -= increment;
			} else {
				chart.translateSpace(-movement, 0, 0);
				break;
			}
			break;
		case 3:
			if (rotateMode) {
				alpha += increment;
			} else {
				chart.translateSpace(movement, 0, 0);
				break;
			}
			break;
		}
		// For example, spaceScale 10 and pheta 0.5 put the eye 8.78 units out horizontally and
		// 4.79 units above the look-to point.
		double t = Math.cos(pheta) * h;
		double t2 = Math.sin(pheta) * h;
		chart.setlookfrom_x((float) (t * Math.cos(alpha) + chart.getlookto_x()));
		chart.setlookfrom_y((float) (t2 + chart.getlookto_y()));
		chart.setlookfrom_z((float) (t * Math.sin(alpha) + chart.getlookto_z()));
		space.lookat(chart.getlookfrom_x(), chart.getlookfrom_y(), chart.getlookfrom_z(), chart.getlookto_x(), chart
				.getlookto_y(), chart.getlookto_z());
		qbpaint();
	}

	//Enable or disable the menu bar.
	private void setMenuBarEnabled(boolean b) {
		// Used only while animation runs, to keep menu commands from changing the chart.
		filemenu.setEnabled(b);
		helpmenu.setEnabled(b);
		editmenu.setEnabled(b);
		formatmenu.setEnabled(b);
		drillDownmenu.setEnabled(b);
		chartTypemenu.setEnabled(b);
		datamenu.setEnabled(b);
		layoutmenu.setEnabled(b);
	}

	//Disable all the navigation buttons
	private void disableNavControl() {
		// Called when animation starts.
		enableNavControl(false);
	}

	//Enable all the navigation buttons	
	private void enableNavControl() {
		// Called when animation stops and when a 3D chart is shown or its mapping or drill state
		// changes.
		enableNavControl(true);
	}

	private void enableNavControl(boolean b) {
		this.navigatePanel.setEnabled(b);
		this.zoomMeter.setEnabled(b);
		this.frameButton.setEnabled(b);
		this.frameBorderButton.setEnabled(b);
		this.inLineSeriesButton.setEnabled(b);
		this.gouraudButton.setEnabled(b);
		// Runs after the gouraud button is enabled, so patterns or translucency can disable it
		// again.
		setGouraudButtonEnabled();
		this.xscale_bar.setEnabled(b);
		this.yscale_bar.setEnabled(b);
		this.zscale_bar.setEnabled(b);
		this.xlight_bar.setEnabled(b);
		this.ylight_bar.setEnabled(b);
		this.zlight_bar.setEnabled(b);
		this.thickness_bar.setEnabled(b);

		// synchronize zoom meter with current viewing scale 
		if (chart.getSpace() != null) {
			// With a zoom factor of 2000 the meter shows 100 * (1 - 0.5) = 50.
			if (b) {
				zoomMeter.setValue(100.0f * (1.0f - ((Space) chart.getSpace()).zoomfactor / 4000.0f));
			}
		}

	}

	public Chart getChart() {
		// Reads through the panel, which setChartPanel may have replaced.
		return chartPanel.chart;
	}

	public String getChartFile() {
		return filename;
	}

	/**
	 * Hiding the designer also hides the wizard and its manager window. In bean mode, showing it
	 * with no chart or an empty one starts a new chart, with modified cleared so that do_New does
	 * not ask to save.
	 */
	@Override
	public void setVisible(boolean x) {
		// The one hide request that follows a close which did not exit is swallowed.
		if ((!x && skipClosingCommand)) {
			skipClosingCommand = false;
			return;
		}

		if ((!x && chartWizard != null)) {
			if (chartWizard.manager != null)
				chartWizard.manager.setVisible(false);
			chartWizard.setVisible(false);
		}

		super.setVisible(x);

		if (x && isForBean && (chart == null || chart.isEmpty())) {
			modified = false;
			do_New();
		}
	}

	// whether the current chart can use the in-line series label
	private boolean isInLineSeriesEnabled(Chart chart) {
		// Types 0 and 1 need at least two data dimensions, and types 4, 5 and 11 at least three;
		// type 4 with two dimensions returns false.
		int tmpchartType = chart.getChartType();
		int dim = chart.getDataDimension();
		if (((tmpchartType == 0 || tmpchartType == 1) && dim > 1)
				|| ((tmpchartType == 4 || tmpchartType == 5 || tmpchartType == 11) && dim > 2))
			return true;
		return false;

	}

	private boolean findComponent(Container buttonPanel, Component comp) {
		// Checks identity against the container's direct children only.
		Component children[] = buttonPanel.getComponents();
		for (Component comp2 : children) {
			if (comp2 == comp) {
				return true;
			}
		}
		return false;
	}

	void updateNavigationPanel(Chart chart) {
		// Adding removes and re-adds the gouraud and animate buttons so the series button lands
		// before them, giving the order frame, border, series, gouraud, animate.
		boolean isButtonExisted = findComponent(buttonPanel, inLineSeriesButton);
		if (isInLineSeriesEnabled(chart)) {
			if (!isButtonExisted) { // not existed, add in-line series button
				buttonPanel.remove(animateButton);
				buttonPanel.remove(gouraudButton);
				buttonPanel.add(inLineSeriesButton);
				buttonPanel.add(gouraudButton);
				buttonPanel.add(animateButton);
			}

			// The button's state is always taken from the chart shown.
			inLineSeriesButton.setSelected(chart.isDrawSeriesOnCategoryAxis());
		} else { // not enabled, remove series button if it exists
			// Nothing to remove, so the panel is left as it is without revalidating.
			if (!isButtonExisted) {
				return;
			}
			buttonPanel.remove(inLineSeriesButton);
		}

		buttonPanel.validate();
		buttonPanel.repaint();
	}

	private void checkDataSource() {
		String msg = "";

		// Called at the end of openNewChart, so every chart that is opened is checked here.
		if (chart == null) {
			msg = LanguageEncoder.getText("Please insert a chart first!");
			new JMessageDialog(this, LanguageEncoder.getText("Warning"), msg);
			return;
		}

		// A source of 0 together with an original source of 0 or more means the original data
		// source could not be found.
		if (chart.sourceData == 0 && chart.getOriginalSourceData() >= 0) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"), LanguageEncoder.getText("Data source not found!")
					+ " " + LanguageEncoder.getText("Please update your data source!"));
		}

		if (showReportDataHasChangedDialog) {
			JMessageDialog jMessageDialog = new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder.getText("Report data has changed, please update chart data mapping!"));
			// The data mapping dialog opens only after the warning window has been closed.
			jMessageDialog.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					do_ChangeDataMappingOption(showReportDataHasChangedDialog);
				}
			});
		}
	}

	public void setNewChart(Chart newchart) {
		// With a chart already present this delegates to setChart. The rest handles the first
		// chart after a close or at start-up, where navigation, toolbar and colour-set panels are
		// set up from scratch.
		if (chart != null) {
			setChart(newchart, true);
			return;
		}

		// Any drill-down navigation frame belongs to the previous chart and is closed.
		if (drillDownNavigationFrame != null) {
			try {
				drillDownNavigationFrame.setVisible(false);
				drillDownNavigationFrame = null;
			} catch (Exception ex) {
				LOGGER.log(Level.FINEST, "Failed to close drilldown navigation frame", ex);
			}
		}

		// The check marks are set before chart changes, while item events are suppressed by
		// setMenu.
		setMenu(newchart.is2DimChart(), newchart.chartType);
		chart = newchart;
		chartPanel.chart = newchart;

		if (!chart.is2DimChart()) {
			centerPanel.add("South", navigateAll); // show the chart navigation panel
		} else {
			centerPanel.remove(navigateAll); // hide the chart navigation panel
		}

		this.updateNavigationPanel(chart);
		// The first chart shown always turns the toolbar on.
		if (!toolbarExist) {
			do_ToggleToolbar();
		}
		centerPanel.validate();
		// Progressive drawing is enabled only for this first update and then turned off again.
		chartPanel.progressiveDraw = true;

		chartPanel.setSize(chart.getSize());
		chartPanel.update();

		chartPanel.progressiveDraw = false;
		initControlParam();
		if (csPanel != null) {
			// A colour-set index is selected only when no per-point colours are stored; otherwise
			// the selection is cleared, since the colours no longer come from one set.
			if (((chart.chartColorSet != null) && chart.chartColorSet.getChartDataPointsColors().length == 0)) {
				csPanel.setSelectedValueColorSet(chart.chartColorSet.getColorSetIndex());
			} else {
				csPanel.clearValueColorSetSelection();
			}
			// The axis chooser is shown only when a second value series exists.
			if (chart.mData2 != null) {
				csPanel.setSelectAxisPanelVisible(true);
				if (((chart.chartColorSet2 != null) && chart.chartColorSet2.getChartDataPointsColors().length == 0)) {
					csPanel.setSelectedSecondValueColorSet(chart.chartColorSet2.getColorSetIndex());
				} else {
					csPanel.clearSecondValueColorSetSelection();
				}
			} else {
				csPanel.setSelectAxisPanelVisible(false);
			}
		}

		if (optionDialog != null) {
			optionDialog.changeType = true;
		}

		// A different scroll bar option needs a new panel, which setChartPanel builds.
		if (chart.getScrollBarOption() != chartPanel.scrollBarOption) {
			setChartPanel(chart);
		}
		do_enable();
	}

	/**
	 * Replaces the displayed chart and keeps the old chart's axis colour across a switch between
	 * 2D and 3D. With no current chart it falls back to setNewChart.
	 */
	void setChart(Chart newchart, boolean progressive) {
		if (drillDownNavigationFrame != null) {
			try {
				drillDownNavigationFrame.setVisible(false);
				drillDownNavigationFrame = null;
			} catch (Exception ex) {
				LOGGER.log(Level.FINEST, "Failed to close drilldown navigation frame", ex);
			}
		}
		if (chart == null) {
			setNewChart(newchart);
			return;
		}

		// A value table saved by a drill step is handed to the new chart once and then dropped.
		if (valueTableSave != null) {
			newchart.valueTable = new ValueTable(newchart, valueTableSave);
			valueTableSave = null;
		}

		boolean isold2DChart = chart.is2DimChart();
		Color axisColor = chart.getAxisColor();

		setMenu(newchart.is2DimChart(), newchart.chartType);
		chartPanel.chart = newchart;
		chart = newchart;

		// In drill-down the navigation strip follows only the new chart's dimension; otherwise it
		// changes only on a 2D/3D switch, and the in-line series button is updated.
		if (isDrillDownDefined) {
			if (!chart.is2DimChart() && navexist) {
				centerPanel.add("South", navigateAll); // show the chart navigation panel
			} else {
				centerPanel.remove(navigateAll); // hide the chart navigation panel
			}

		} else {

			if (isold2DChart && !chart.is2DimChart()) {
				chart.setAxisColor(axisColor);
				if (navexist)
					centerPanel.add("South", navigateAll); // show the chart navigation panel
			} else if (!isold2DChart && chart.is2DimChart()) {
				chart.setAxisColor(axisColor);
				centerPanel.remove(navigateAll); // hide the chart navigation panel
			}

			this.updateNavigationPanel(chart);
		}

		if (csPanel != null) { // color tab might not be shown
			// An index of -1 clears the selection when the chart holds per-point colours.
			if (chart.chartColorSet.getChartDataPointsColors().length == 0)
				csPanel.setSelectedValueColorSet(chart.chartColorSet.getColorSetIndex());
			else
				csPanel.setSelectedValueColorSet(-1);
			if (chart.chartColorSet2 != null && chart.chartColorSet2.getChartDataPointsColors().length == 0)
				csPanel.setSelectedSecondValueColorSet(chart.chartColorSet2.getColorSetIndex());
			else
				csPanel.setSelectedSecondValueColorSet(-1);
			csPanel.setSelectAxisPanelVisible(chart.mData2 != null);
		}
		centerPanel.validate();

		chartPanel.selectobj = null; // chart has changed, selected points are no longer useful

		chartPanel.progressiveDraw = progressive;

		// set the new chart size
		if (chart.getSize().width != 0 && chart.getSize().height != 0) // may not be initialized
			chartPanel.setSize(chart.getSize());

		// The panel redraws with progressive drawing as requested, which is then switched off
		// again.
		chartPanel.update();
		chartPanel.progressiveDraw = false;

		// Loads 3D control values from the new chart; 2D charts skip this step.
		initControlParam();
		if (optionDialog != null)
			optionDialog.changeType = true;
		if (chart.getScrollBarOption() != chartPanel.scrollBarOption) {
			setChartPanel(chart);
		}
		do_enable();
	}


  void setChartPanel(Chart newChart){
    // Builds a new ChartPanel for the chart, detaching this frame from the old panel and
    // registering it on the new one, whose scroll pane takes the centre of mainPanel.
    chartPanel.removeActionListener(this);
    chartPanel.removeChartPanelListener();
    if (firstRemovePanel &&
        System.getProperty("java.vendor.url").indexOf("microsoft")>=0){
      // on a Microsoft VM the first removal takes the panel itself
      mainPanel.remove(chartPanel);
      firstRemovePanel = false;
    }
    else{
      mainPanel.remove(chartPanel.getScrollPane());
    }
    chartPanel = new ChartPanel(newChart);
    mainPanel.add("Center",chartPanel.getScrollPane());
    chartPanel.setFrame(this);
    chartPanel.addActionListener(this);
    validate();
  }

  private void initControlParam(){
    // 2D charts have no navigation controls to load.
    if(chart.is2DimChart()){
      return;
    }
    boolean isInited = initializing;
    initializing = true;
    enableNavControl();
    // Scale and light listeners are removed while their values load, and initializing also blocks
    // stateChanged; adding them again afterwards leaves each slider with exactly one registration
    // of this frame.
    removeScaleChangeListeners();
    removeLightChangeListeners();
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
  private int findChartType(String chartTypeName){
    // Compares against the untranslated type names; an unknown name gives type 0.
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
    // When false, exit skips the save prompt and discards changes.
    return isSaveOnExit;
  }

  /**
   * Set the save-at-exit flag.
   * @param enabled if the current chart should be saved at exit.
   */
  void setSaveOnExitEnabled(boolean enabled){
    isSaveOnExit = enabled;
  }

  public boolean do_exitOrganizer(){
    // Synchronous alternative to do_exit using JOptionPane. Yes saves (Save As when unnamed), No
    // discards, and Cancel or closing the dialog returns false and keeps the chart.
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
      modified = false;
      do_Close();
    }
    return close;
  }

  public boolean do_exit(){
    // Also cancels an open wizard and offers Cancel in the prompt.
    return do_exit(true);
  }

  public boolean do_exit(boolean checkWizard){
    // Offers Cancel in the prompt.
    return do_exit(checkWizard, true);
  }

  /**
   * Returns true only when the frame closed right away. False means the request was blocked or a
   * prompt is waiting, and actionPerformed handles its answer.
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

    // In bean mode an unmodified chart is just hidden and closed rather than disposed.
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

    // Order on a direct exit: release the manager or designer, dispose the frame, close the drill
    // frame, then cancel any wizard.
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
    // With a chart designer bean the cleanup is delegated to it; otherwise the designer reference
    // is cleared and the server session logged out, with failures only logged.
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

  void createBackupChart(){
    try{
      // Copies the chart once per edit. An existing backup is kept, so several changes made before
      // setModified collapse into one undo step; failures are logged and leave no backup.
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

  void do_undo() {
    // The menu handler took a backup of the current chart just before calling this, and that copy
    // is what goes onto the redo list. The oldest redo entry is dropped beyond ten.
    Chart previousChart = getBackupChart();
    if (previousChart != null) {
      try {
        if (backupChart != null) {
          redoChartList.insertElementAt(backupChart, 0);
          if (redoChartList.size() > 10) {
            redoChartList.remove(redoChartList.size()-1);
          }
          backupChart = null;
        }
      }
      catch (Exception ex) {
        LOGGER.log(Level.WARNING, "Failed to load backup chart", ex);
      }
      // The old selection belongs to the replaced chart, so the colour and font panels are reset.
      chartPanel.selectobj = null;
      fontpanel.setEnabled(false);
      colorpanel.setColor(Color.WHITE, true);
      showHint("");
      setChart(previousChart, true);
    }
    enableUndoRedoButtons();
  }

  void do_redo() {
    // Mirror of do_undo: the backup of the current chart goes onto the undo list, capped at ten.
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

  private void saveBackupChartToUndoList() {
    // A new edit makes the redo list obsolete, so it is cleared whenever a backup is pushed.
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
    // Removes and returns the newest undo entry, or null when the list is empty.
    if (undoChartList.size() > 0) {
      Chart newChart = undoChartList.elementAt(0);
      undoChartList.remove(0);
      return newChart;
    }
    return null;
  }

  private Chart getRedoChart() {
    // Removes and returns the newest redo entry, or null when the list is empty.
    if (redoChartList.size() > 0) {
      Chart newChart = redoChartList.elementAt(0);
      redoChartList.remove(0);
      return newChart;
    }
    return null;
  }

  private void enableUndoRedoButtons() {
    // Also refreshes 3D-only menu items and the zoom and histogram options, so it runs after every
    // chart change made through setModified.
    redoitem.setEnabled(redoChartList.size() > 0);
    // The toolbar undo and redo buttons are kept in step with the menu items.
    toolbar.button[ChartToolbar.REDO].setEnabled(redoChartList.size() > 0);
    undoitem.setEnabled(undoChartList.size() > 0);
    toolbar.button[ChartToolbar.UNDO].setEnabled(undoChartList.size() > 0);
    enableMenuItems();
    enableZoomHistOptions(!isDrillDownEnabled());
  }

  private void clearUndoRedoList() {
    // Used when a different chart is opened or a drill level changes, where snapshots of another
    // chart must not be restored.
    backupChart = null;
    redoChartList.removeAllElements();
    undoChartList.removeAllElements();
    enableUndoRedoButtons();
  }

  private void enableMenuItems(){
    // 3D display and lighting options apply only to 3D charts, and control areas only where the
    // chart supports them.
    if(chart != null){
      display3DOptionItem.setEnabled(!chart.is2DimChart());
      lightingModelItem.setEnabled(!chart.is2DimChart());
      controlAreaItem.setEnabled(chart.isControlRangeEnabled());
    }
  }

  public void do_Save() {
    // Writes the chart to filename and then resumes whatever the prompt flags describe.
    if (ServerMessage.isEvalVersion()) {
      showEvalBox();
    }
    String oldtitle = this.getTitle();
    this.setTitle(LanguageEncoder.getText("Saving..."));

    // With category colours saved, the current per-point colours of both value series are captured
    // into their colour sets before writing.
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
      // For a drill-down subnode, the node's own template is written and then the whole tree under
      // the PAC name or filename.
      if (drillDownTree != null && !chart.currentNode.equals((DrillDownNode)drillDownTree.getModel().getRoot())) {
        String nodeName = chart.currentNode.getFileName();
        // Strips the four-character extension, so region.tpl becomes region.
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
		    // For an XML chart, the chart goes to its XML chart location and the XML wrapper file
		    // to filename; the chart's extension decides template or pack.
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
          // Otherwise the name without its extension is saved: a .tpl name as a template, a .pac
          // name as a pack.
          saveToFile(saveChart,
                     filename.substring(0,filename.length()-4),
                     (filename.endsWith(".tpl") ? true : false), (filename.endsWith(".pac") ? true : false));
		    }
      }
      setTitle(filename);
    }
    catch (Exception ex) {
      LOGGER.log(Level.SEVERE, "Saving failed", ex);
      // A failed save cancels every pending follow-up so that the chart is not closed or replaced
      // unsaved.
      actionCallback = false;
      isClose = false;
      doClose = false;
      new MessageDialog(this, LanguageEncoder.getText("Error")).show(ex.toString());
      setTitle(oldtitle);
      return;
    }
    // Both organizer hooks do nothing in this class.
    insertChartFileToOrganizer(null, false);
    setUnModified();
    this.showStatus(LanguageEncoder.getText("Save success"));

    // A pending close comes first and ends the method; a new chart, an exit and link navigation
    // follow in that order.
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
    // A new name and ID are made when the chart is unnamed, is not chart data, or the label
    // differs from the current item name; createChartDataName is a hook that returns null in this
    // class.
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
        // The database copy is always written as a pack, through saveToDatabase below.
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
    // The label becomes the item name before the organizer is told about the file.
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
    // Inside a drill-down only the current level's template is saved.
    if(parentChart != null && parentChart.getDrillNumber() > 0){
      String tplName = createDrillTemplateName();
      LOGGER.finest("Saving drill template: "+tplName);
      doSaveDrillTemplate(chart,tplName);
      return;
    }
    // Step line states are reset for combo charts that are not type 3 before saving.
    if(chart.chartType != 3 && chart.getComboType() != 0){
      // -- reset step line states --
      chart.setStepLineState(false);
      chart.setStepLineState2(false);
    }
    // Names ending in QCH (any case) and null names go to Save As, chart-data names go to the
    // database, and all others go to do_Save.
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

  private void doSaveDrillTemplate(Chart chart, String file){
    // Adds .tpl when it is missing and saves as a template. Even after a failure, which is
    // reported, the level is marked unmodified and ignoreSave is set, so the pending navigation
    // goes ahead.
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
    // Called with the name chosen by Save As or by the bypass; a null name means nothing was
    // chosen.
    if (file == null) {
      return;
    }
    if (ServerMessage.isEvalVersion()) {
      showEvalBox();
    }
    file = getPath(file);
    String lfile = file.toLowerCase();

    // A bare "name.xml" is kept only for a chart with an XML chart location, which is saved
    // there; any other name ending in .xml, such as Save As's "sales.pac.xml", loses its
    // extension. A name without a known extension gets .pac appended, so "chart" becomes "chart.pac".
    if (lfile.endsWith(".xml") && (lfile.matches(".*\\.(cht|pac|tpl|qch)\\.xml") || chart == null ||
        chart.getXMLChartLocation() == null || chart.getXMLChartLocation().equals(""))) {
      file = file.substring(0, file.length() - 4);
      lfile = file.toLowerCase();
    }
    // For example, "chart" becomes "chart.pac", while "chart.cht" and "chart.tpl" are kept.
    if (!lfile.endsWith(".xml") && !lfile.endsWith(".tpl") && !lfile.endsWith(".cht") &&
             !lfile.endsWith(".qch") && !lfile.endsWith(".pac")) {
      file = file + ".pac";
    }
    String oldtitle = this.getTitle();
    this.setTitle(LanguageEncoder.getText("Saving..."));
    try {
      SaveChart saveChart = new SaveChart(chart);
      // The HTML and XML options are set on the SaveChart before anything is written.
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
    // The final name becomes filename only after a successful save.
    if (file != null) {
      filename = file;
    }

    insertChartFileToOrganizer(null, generateXML);
    this.setUnModified();
    this.showStatus(LanguageEncoder.getText("Save success"));
    // Unlike do_Save, a pending exit is handled before a pending close.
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

  void do_SaveAs()
  {
 
	// The bypass path always uses viewer type 0, and its HTML, Swing viewer and XML flags default
	// to false when the properties lack them.
	if(byPassSaveAs!=null)
	{
		String tmp=null;
		if (filename!=null)
			tmp=filename;
		
		Properties prop = byPassSaveAs.getSaveAsProperties(tmp);
		tmp =byPassSaveAs.getFileName(tmp);
		boolean generateHtml=getBoolean(prop.getProperty("CREATE_HTML"),false);
		int viewerType=0;
		boolean useSwing=getBoolean(prop.getProperty("USE_SWINGVIEWER"),false);
		boolean generateXML=getBoolean(prop.getProperty("GENERATE_XML"),false);
		
		if (tmp!=null)
		{
			do_saveChart(tmp,generateHtml,viewerType,useSwing,generateXML);
			return;
		}
	}    
	  
    // Save As is refused below top level so the drill levels keep their parent's file.
    if (this.isDrillDownDefined == true && parentChart!=null && parentChart.getDrillNumber()>0)
    {
      showHint(LanguageEncoder.getText("This function is only available for top level chart."), true);
      return;
    }  
    String defaultDir   = getBrowseDirectories().getChartTemplatesDirectory();
    // The directory is normalised to end in a backslash: "charts/" becomes "charts\".
    if (defaultDir.endsWith("/"))
      defaultDir = defaultDir.substring(0, defaultDir.length()-1);
    if (defaultDir.endsWith("\\") == false) {
 	    defaultDir += "\\";
 	}
    String defaultFileName = null;
    // save format follows the extension of the current file
    int    defaultSaveFormat = OpenSaveDialog.PAC;
    if (filename != null)
    {
      // The save format follows the extension: sales.tpl opens with format TPL and default name
      // sales; a name with no known extension is kept whole with the PAC default.
      String str = filename.toLowerCase();
      if (str.endsWith(".cht") || str.endsWith(".tpl")|| str.endsWith(".pac") || str.endsWith(".xml"))
      {
    	 if (str.endsWith(".cht"))
        	 defaultSaveFormat = OpenSaveDialog.CHT;
        else if (str.endsWith(".tpl"))
        	defaultSaveFormat = OpenSaveDialog.TPL;
        else if (str.endsWith(".xml"))
        	defaultSaveFormat = OpenSaveDialog.XML;
         defaultFileName = filename.substring(0, filename.length()-4);
      }
      else
        defaultFileName = filename;
      // The directory is whatever precedes the last slash of either kind.
      int index = filename.replace('\\','/').lastIndexOf('/');
      if (index >= 0)
      {
        defaultDir = filename.substring(0, index);
      }  
    }
    OpenSaveDialog dialog = new OpenSaveDialog(this, LanguageEncoder.getText("Save As..."), OpenSaveDialog.SAVECHART, defaultSaveFormat);
    dialog.setCurrentDirectory(defaultDir, defaultFileName);
    dialog.setVisible(true);
    try {
    	// The dialog's directory is remembered as the template directory only if it exists.
    	if (new FileInfo(dialog.getCurrentDirectory()).exists()) {
    		getBrowseDirectories().setChartTemplatesDirectory(dialog.getCurrentDirectory()); 
    	}
	    } catch (Exception ex) {
	    	LOGGER.log(Level.FINEST, "Failed to set templates directory", ex);
	    }
    // After saving from the top level of a field drill-down, the child nodes are recreated with
    // their template files copied, and the tree is rebuilt from the current node.
    if (this.chart!=null &&this.drillDownTree!=null &&
    		this.chart.currentNode.equals((DrillDownNode)(drillDownTree.getModel().getRoot())))
    {
    	chart.currentNode.setFileName(filename);
    	copyChildNodes(chart.currentNode);
    	setDrillDownTree(new JTree(new DrillDownTreeModel(chart.currentNode)));
    }
  }

  
  private boolean getBoolean(String property, boolean defaultVal)
  {
	  
	  // Only a case-insensitive "true" counts; null gives the default.
	  if (property==null)
		  return defaultVal;
	  else
		  return property.equalsIgnoreCase("true");
  }
 
  private void saveToFile(SaveChart saveChart, String fileName) throws Exception
  {
	  // Without explicit flags a file is written as a template and not as a pack.
	  saveToFile(saveChart,fileName,true,false);
  }

  private void saveToFile(SaveChart saveChart, String fileName,boolean template,boolean pack)  throws Exception
  {
	     // The pack flag is stored on the SaveChart before it writes anything.
	     saveChart.pack=pack;
		 
		 if (!saveChart.createXML)
		 {
		      // At the drill-down root, the file name with .tpl or .cht is recorded on the node.
		      if (this.chart.currentNode != null &&this.drillDownTree!=null &&
		    		  this.chart.currentNode.equals((DrillDownNode)(drillDownTree.getModel().getRoot())))
		      {
		    	  chart.currentNode.setFileName(fileName + (template?".tpl" : ".cht"));
		      }
			  // Without chartIO the chart is written to disk; with chartIO it goes into a byte
			  // buffer, and chartIO's returned name becomes filename.
			  if (chartIO==null)
			    saveChart.saveToFile(this.getPath(fileName),template,isReportPakFile());
			  else
			  {  
				ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
				DataOutputStream out=new DataOutputStream(fstream);
				
				String name=saveChart.saveToFile(fileName,out,template);
				out.close();
				fstream.close();
				this.filename=chartIO.saveChartFile(fstream.toByteArray(),name);
			  } 
		  }
		  else
		  {
		      String xmlName = null;
		      // xmlName replaces a .pac, .cht or .tpl extension or appends .xml, so a.pac gives
		      // a.xml; a name already ending in .xml leaves xmlName null.
		      if (fileName.toLowerCase().endsWith(".pac") ||
		    		  fileName.toLowerCase().endsWith(".cht") || fileName.toLowerCase().endsWith(".tpl"))
		      {
		        xmlName = fileName.substring(0, fileName.length()-4) + ".xml";
		      }
		      else if (!fileName.toLowerCase().endsWith(".xml"))
		        xmlName = fileName.substring(0, fileName.length()) + ".xml";
			  // The user may refuse to overwrite an existing XML file, which silently skips the
			  // save.
			  if (!OverWriteDialog.continueSave(this, xmlName))
			    return; 
		      ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
			     
		      saveChart.createXMLChartFile(fstream,fileName);
			    
			  fstream.close();
	  
			  if (chartIO!=null)
			  {
				this.filename=chartIO.saveChartFile(fstream.toByteArray(),xmlName);
			  }
			  else
				  saveChart.saveToFile(getPath(fileName),template,isReportPakFile());
		 }
	  }
	  
  private void saveToDatabase(SaveChart saveChart, String fileName,boolean template,boolean newID) throws Exception
  {
	  	 
	     // Database copies are always packed; the bytes go to the byte-array saveToDatabase with
	     // .pac appended, which does nothing in this class.
	     saveChart.pack=true;
		 
	      if (this.chart.currentNode != null &&this.drillDownTree!=null &&
	    		  this.chart.currentNode.equals((DrillDownNode)(drillDownTree.getModel().getRoot())))
	      {
	    	  chart.currentNode.setFileName(fileName + (template?".tpl" : ".cht"));
	      }
	   
		  	ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
		    DataOutputStream out=new DataOutputStream(fstream);
			
			saveChart.saveToFile(fileName,out,template);
			out.close();
			fstream.close();
			this.saveToDatabase(fstream.toByteArray(),fileName + ".pac",newID);
		 
	  }
   
  public String createChartDataName()
  {
	  // Hook that gives no name in this class.
	  return null;  
  }

  void saveTree(String url, DrillDownNode rootNode) throws Exception
  {
	   // Like saveToFile, the tree goes to disk without chartIO or through a byte buffer to
	   // chartIO, whose returned name becomes filename.
	   if (chartIO==null)
		 SaveChart.saveTree(chart,url,rootNode);
	   else
	   {  
		  ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
		  DataOutputStream out=new DataOutputStream(fstream);
		  SaveChart.saveTree(url,rootNode,out);
		  out.close();
		  fstream.close();
		  filename=chartIO.saveChartFile(fstream.toByteArray(),url);
	   } 
	  
  }

  void do_Export()
  {
    // A new dialog is built on every export; if it fails to build, the error is shown and nothing
    // else happens.
    exportDialog = null;
    try
    {
      exportDialog = new ExportDialog(this, LanguageEncoder.getText("Export..."));
    }
    catch (Exception ex)
    {
      LOGGER.log(Level.FINE, "Failed to initialize export dialog", ex);
      new MessageDialog(this, LanguageEncoder.getText("Error")).show(ex.toString());
      return;
    }
    // Tables are restored to their stored size on both the dialog's chart and its panel's chart
    // before export.
    if (chartPanel.chart.tableInPanel)
    {
      GraphicsTable.recoverTableSize(exportDialog.chartmain.chart);
      GraphicsTable.recoverTableSize(exportDialog.chartmain.chartPanel.chart);
    }
    exportDialog.setVisible(true);
  }

  void do_ChangeDataMappingOption(boolean reloadData)
  {
	 // The mapping cannot change while a derived view is active: field drill-down, drill-down,
	 // zoom, histogram or aggregation each has to be undone first.
	 if (isFieldDrillDownChart())
	 {
		 showHint(LanguageEncoder.getText("Please undo field drill-down before modify data mapping!"), true);
		 return;
	 }  
    if (isDrillDownEnabled())
    {
    	showHint(LanguageEncoder.getText("Please remove drill-down layer before modify data mapping!"), true);
    	return;
    }
    if (chart.isTimeChart())
	{
		(new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Warning")))
			.show(LanguageEncoder.getText("Please undo zooming before modify data mapping!"));
		return;
	}
	if (chart.isHistogram())
	{
		(new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Warning")))
			.show(LanguageEncoder.getText("Please remove histogram before modify data mapping!"));
		return;
	}
	if (chart.isAggregationChart())
	{
		(new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Warning")))
			.show(LanguageEncoder.getText("Please remove aggregation before modify data mapping!"));
		return;
	}
    if (chartPanel.chart.tableInPanel)
    {
      GraphicsTable.recoverTableSize(chart);
    }
    // Animation is stopped for 3D charts before the dialog opens.
    if (!chart.is2DimChart())
    {
    	this.chartPanel.animation  = false;
    	this.animateButton.setSelected(false);
    	this.enableNavControl();
    }
    this.bchart2d = chart.is2DimChart();
    // The dialog is reused unless it was built for a type change or its chart changed since.
    if (optionDialog == null || optionDialog.isChartType || optionDialog.changeType)
    {
      optionDialog = new OptionDialog(this);
      optionDialog.init();
    }  
    optionDialog.initialize (reloadData);
    optionDialog.setVisible(true);
  }
  
  private void do_drillDynamic()
  {
    DrillDynamicDialog dynamicDialog = null;
    // Dynamic drill-down is only offered when no drill-down exists yet.
    if (this.isDrillDownDefined == true)
    	return;
    if(chart.hyperlinkList != null && chart.hyperlinkList.size() > 0)
	{
      MessageDialog.showError(this, true, LanguageEncoder.getText("Please remove all the hyperlinks before contine."));
      return;
	}
    // Value and sub-value columns must not be boolean, since drill levels aggregate them.
    if (chartPanel.chart.colData[chartPanel.chart.valueCol].dataType == DataType.BOOLEAN)
	{
	  MessageDialog.showError(this, true, LanguageEncoder.getText("Type of vaue column cannot be boolean/logical."));
	  return;
	}
    if (chartPanel.chart.subvalueCol >= 0 && chartPanel.chart.colData[chartPanel.chart.subvalueCol].dataType == DataType.BOOLEAN)
	{
	  MessageDialog.showError(this, true, LanguageEncoder.getText("Type of subvalue column cannot be boolean/logical."));
	  return;
	}
    // Only for a first drill-down: reset the template name and aggregates, and refuse histogram,
    // aggregation or zoomed charts.
    if (isDrillDownEnabled() == false)
    {
    	drillTemplateName = null;
    	chartPanel.chart.primaryAggregate = -1;
    	chartPanel.chart.secondaryAggregate = -1;
    	if (chart.isHistogram())
    	{
    		MessageDialog.showError(this, true, LanguageEncoder.getText("Drill-Down not available for historgram plots!"));
    		return;
    	}
    	if (chart.isAggregationChart())
    	{
    		MessageDialog.showError(this, true, LanguageEncoder.getText("Drill-Down not available for aggregation plots!"));
    		return;
    	}
    	if (chart.isTimeChart())
		{
			(new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Warning")))
				.show(LanguageEncoder.getText("Please undo zooming before drill-down!"));
			return;
		}
    }
    if (!chart.is2DimChart())
    {
    	this.chartPanel.animation = false;
    	this.animateButton.setSelected(false);
    	this.enableNavControl();
    }
    // The table is restored to its stored size before the dynamic drill dialog opens.
    GraphicsTable.recoverTableSize(chart);
    dynamicDialog = new DrillDynamicDialog(this);
    dynamicDialog.setVisible(true);
  }

  
  public JTree getDrillDownTree()
  {
	return drillDownTree;
  }

  public void setDrillDownTree(JTree t)
  {
	  this.getTitle();
	  
	  // A null tree closes and disposes the navigation frame, and a different tree is pushed into
	  // an open frame.
	  if (t==null&&this.drillDownNavigationFrame!=null)
	  {
		  drillDownNavigationFrame.setVisible(false);
		  drillDownNavigationFrame.dispose();
		  drillDownNavigationFrame=null;
	  }
	  else if (t!=this.drillDownTree&&this.drillDownNavigationFrame!=null)
	  {
		  this.drillDownNavigationFrame.updateTree(t);  
	  }
	  
	  if (t!=null)
	  {
	    t.validate();
	    t.repaint();
	  }  
	   
	  this.drillDownTree=t;
  }

  private void do_drillNavigate()
  {
    // Same checks as do_drillDynamic; the navigation frame is built once and then reused.
    if (this.isDrillDownDefined == true)
    	return;
    if(chart.hyperlinkList != null && chart.hyperlinkList.size() > 0)
	{
      MessageDialog.showError(this, true, LanguageEncoder.getText("Please remove all the hyperlinks before contine."));
      return;
	}
    if (chartPanel.chart.colData[chartPanel.chart.valueCol].dataType == DataType.BOOLEAN)
	{
	  MessageDialog.showError(this, true, LanguageEncoder.getText("Type of vaue column cannot be boolean/logical."));
	  return;
	}
    if (chartPanel.chart.subvalueCol >= 0 && chartPanel.chart.colData[chartPanel.chart.subvalueCol].dataType == DataType.BOOLEAN)
	{
	  MessageDialog.showError(this, true, LanguageEncoder.getText("Type of subvalue column cannot be boolean/logical."));
	  return;
	}
    if (isDrillDownEnabled() == false)
    {
    	drillTemplateName = null;
        chartPanel.chart.primaryAggregate = -1;
        chartPanel.chart.secondaryAggregate = -1;
    	if (chart.isHistogram())
    	{
    		MessageDialog.showError(this, true, LanguageEncoder.getText("Drill-Down not available for historgram plots!"));
    		return;
    	}
    	if (chart.isAggregationChart())
    	{
    		MessageDialog.showError(this, true, LanguageEncoder.getText("Drill-Down not available for aggregation plots!"));
    		return;
    	}
    	if (chart.isTimeChart())
		{
			(new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Warning")))
				.show(LanguageEncoder.getText("Please undo zooming before drill-down!"));
			return;
		}
    }
    if (!chart.is2DimChart())
    {
    	this.chartPanel.animation = false;
    	this.animateButton.setSelected(false);
    	this.enableNavControl();
    }
    if(null == this.drillDownNavigationFrame)
    {
    	try
    	{
    		this.drillDownNavigationFrame = new DrillDownNavigationFrame(this);
    	}
    	catch (final Exception e)
	    {
	      LOGGER.log(Level.FINE, "Failed to initialize drilldown navigation frame", e);
	      (new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Error"))).show(e.toString());
	      return;
	    }
    }
    this.drillDownNavigationFrame.setPosition();
    this.drillDownNavigationFrame.setVisible(true);
  }  
  
  public void addDrillDown()
  {
    // Field drill-down needs a saved parent. A modified chart asks first, and response 5 cancels.
    if (isModified())
    {
      JMessageDialog msgDialog = new JMessageDialog(this, "Question", LanguageEncoder.getText("Current Chart must be saved before inserting a drill-down chart. Continue?"), 2);
      int response = msgDialog.getResponse();
      if (response == 5)
      { 
        return;
      }
    }
    boolean old_state = isModified();
    // setModified forces a save even for an unmodified chart. If the chart is still modified
    // afterwards, for example because Save As was cancelled, the old modified state comes back and
    // nothing is added.
    setModified();
    onDocSave();
    if (isModified())
    {
      modified = old_state;
      return;
    }  
    chartWizard = new ChartWizard(this, null, null, false);
    chartWizard.init();
    chartWizard.setFieldDrillDownOp(true);
    // forceNewChart builds the drill chart straight away instead of showing the wizard.
    if(forceNewChart)
    {
    	chartWizard.newChart(false, null);
    }
    else       
    chartWizard.setVisible(true);
  }  

  private void do_drillDown()
  {
    DrillNameDialog dnameDialog = null;
    if(chart.hyperlinkList != null && chart.hyperlinkList.size() > 0)
	{
      MessageDialog.showError(this, true, LanguageEncoder.getText("Please remove all the hyperlinks before continue."));
      return;
	}
    if (chartPanel.chart.colData[chartPanel.chart.valueCol].dataType == DataType.BOOLEAN)
	{
	  MessageDialog.showError(this, true, LanguageEncoder.getText("Type of vaue column cannot be boolean/logical."));
	  return;
	}
    if (chartPanel.chart.subvalueCol >= 0 && chartPanel.chart.colData[chartPanel.chart.subvalueCol].dataType == DataType.BOOLEAN)
	{
	  MessageDialog.showError(this, true, LanguageEncoder.getText("Type of subvalue column cannot be boolean/logical."));
	  return;
	}
    if (isDrillDownEnabled() == false)
    {
    	drillTemplateName = null;
    	chartPanel.chart.primaryAggregate = -1;
    	chartPanel.chart.secondaryAggregate = -1;
    	if (chart.isHistogram())
    	{
    		MessageDialog.showError(this, true, LanguageEncoder.getText("Drill-Down not available for historgram plots!"));
    		return;
    	}
    	if (chart.isAggregationChart())
    	{
    		MessageDialog.showError(this, true, LanguageEncoder.getText("Drill-Down not available for aggregation plots!"));
    		return;
    	}
    	if (chart.isTimeChart())
		{
			(new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Warning")))
				.show(LanguageEncoder.getText("Please undo zooming before drill-down!"));
			return;
		}
    }
    if (!chart.is2DimChart())
    {
    	this.chartPanel.animation = false;
    	this.animateButton.setSelected(false);
    	this.enableNavControl();
    }
    // A first drill-down needs an aggregation. Date/time categories go through the zoom dialog and
    // continue only if the chart became a time chart; other categories open the aggregate dialog
    // and this method stops.
    if (chartPanel.chart.primaryAggregate < 0 && isDrillDownEnabled() == false)
    {
    	int categoryType = chartPanel.chart.getCategoryType();
    	// date/time categories are zoomed instead of aggregated
    	if (categoryType == 92 || categoryType == 91 || categoryType == 93)
    	{
    		do_ZoomOptions(true);
    		if (!chart.isTimeChart())
    			return;
    	}
    	else
    	{
    		displayAggregatesDialog(true);
    		return;
    	}
    }
    // With a base name already set, the drill dialog opens directly; otherwise the name dialog
    // asks for one.
    if (drillTemplateName != null && !drillTemplateName.equals(""))
    {
    	displayDrillDown();
    	return;
    }
    dnameDialog = new DrillNameDialog(this, LanguageEncoder.getText("Enter a base drill-down name to use."), null);
    dnameDialog.pack();
    dnameDialog.setVisible(true);
  }

  private void copyChildNodes(DrillDownNode node)
  {
	// Replaces every child with a new child of the same name, carrying over its column mapping and
	// a copy of its template file.
	Vector<DrillDownNode> children = new Vector<DrillDownNode>();
  	for(int i=0;i<node.getChildCount();i++)
  	{
  		children.addElement(node.getChildAt(i));
  	}
  	node.removeAllChildren();
  	for(int i =0; i< children.size(); i++)
  	{
  		DrillDownNode oldChild = children.elementAt(i);
  		DrillDownNode newChild = node.createNewChild(oldChild.getName());
  		newChild.setColumnMapping(oldChild.getColumnMapping());
  		try
        {
  			CopyFile.copy(oldChild.getFileName(), newChild.getFileName());
        }
  		catch (Exception ex)
  		{
  			LOGGER.log(Level.WARNING, "Failed to rename drilldown template", ex);
  		}
  		if(!oldChild.isLeaf())
  		{
  			// Grandchildren move under the new child one at a time; the loop keeps taking index 0
  			// until the count reaches zero, which relies on add taking the node out of oldChild.
  			// The moved subtree is then processed recursively.
  			while (oldChild.getChildCount() > 0)
  			{
  				newChild.add(oldChild.getChildAt(0));
  			}
  			copyChildNodes(newChild);
  		}
  	}
  }

  private void do_drillRemove()
  {
	// The answer is handled in actionPerformed's checkRemoveDialog branch.
	checkRemoveDialog = new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Question"), true, true, 
		LanguageEncoder.getText("Yes") + "," + LanguageEncoder.getText("No") + "," + LanguageEncoder.getText("Cancel"));
    checkRemoveDialog.addActionListener(this);
	checkRemoveDialog.show(LanguageEncoder.getText("Remove this drill-down chart from list?"));
  }

  private void do_drillRemoveAll()
  {
	// Asks only when a drill-down exists; callers test isDrillDownEnabled afterwards to learn
	// whether it was removed.
	if (isDrillDownEnabled())
	{
	    isOkToChange = true;
	    (new DrillYesNoDialog(this, LanguageEncoder.getText("Warning"), LanguageEncoder.getText("It will lose all the drill-down charts. Continue?"))).setVisible(true);
	    if (isOkToChange == false)
    	{
	    	isOkToChange = true;
	    	return;
    	}
	}
  }

  void resetDrillDownChart()
  {
	// Strips every drill definition and history from parentChart, reloads its data and shows it as
	// a plain chart marked modified.
	GraphicsTable.recoverTableSize(parentChart);
	Chart tempChart = parentChart;  
	
	tempChart.drillDownVector = null;
	tempChart.usedColumns = null;
	tempChart.summaryChart = false;
	tempChart.drillNumber = 0;
	tempChart.valueTable.setDrillHistory(null);
	tempChart.setTimeChart(false);
	tempChart.isDynamicDrillDown = false;
	tempChart = ReloadChart.reloadData(tempChart, true, true);
	this.parentChart=tempChart;
	this.nextDrill = false;
	this.previousDrill = false;
	drillHistory = null;
	enableZoomHistOptions(true);
	isDrillDownDefined = false;
	enableNonDrillDownMenu(true);
	this.setNewChart(tempChart);
	this.setFileName(filename);
	setModified();
  }

  
  public String getDrillDownName()
  {
    
    // Derives the name from filename for chart-data files only, and isChartData is false in this
    // class.
    if (this.filename!=null &&this.drillTemplateName==null  &&this.isChartData(filename))
    {  
      setDrillDownName(OrgUtil.createTemplateName(filename));
    }
    
    return drillTemplateName;
  }
  
  public void setDrillDownName(String dName)
  {
    drillTemplateName=dName;
    // The name is copied onto the chart as well.
    this.chart.drillTemplateName=this.drillTemplateName;
   
  }

    private String createDrillTemplateName()
    {
        // Sets parentChart when it is missing and recomputes isDrillDownDefined, then returns null
        // when no drill-down exists.
        String drillTName = null;
        if(parentChart == null)
            parentChart = chart;
        if(parentChart.drillDownVector.size() > 0)
            isDrillDownDefined = true;
        else
            isDrillDownDefined = false;
        if(parentChart.drillDownVector.size() <= 0)
            return null;
        // The level index is the drill number minus one, never below 0. A base name containing ':'
        // is used as a full path; otherwise drillTemplatePath is prefixed, so base "sales" at
        // drill number 2 with path "/tpl/" gives "/tpl/sales1.tpl".
        int num = parentChart.getDrillNumber() - 1;
        if(num < 0)
            num = 0;
        int index = getDrillDownName().indexOf((char) 58); // 58 is ':'
        if(index < 0)
            drillTName = chart.drillTemplatePath + getDrillDownName() + num + ".tpl";
        else
            drillTName = getDrillDownName() + num + ".tpl";
        return drillTName;
    }

    private void displayAggregatesDialog(boolean displayDrillWizard)
    {
        // A secondary index of 0 or more means a second value axis exists and is offered in the
        // dialog.
        boolean secAxisExists = false;
        int secAxis = chartPanel.chart.getSecondaryIndex();
        if(secAxis >= 0)
            secAxisExists = true;
        drillAggDialog = new DrillDownAggregate(this, secAxisExists, displayDrillWizard);
        drillAggDialog.pack();
        drillAggDialog.setVisible(true);
    }

    public void displayDrillDown()
    {
        // The title shows a wait message while columns are checked; each early return restores it.
        String oldTitle = getTitle();
        setTitle(LanguageEncoder.getText("Please wait..."));
        pickingData();
        // For an existing drill-down, parentChart is moved past its last defined level so that the
        // new one is appended, and the old level is kept in currentLevel. If no unused columns
        // remain, the drill number is wound back.
        if(isDrillDownDefined)
        {
            currentLevel = parentChart.getDrillNumber();
            while(parentChart.isDrillDownDefined())
            {
                parentChart.incrementDrillNumber();
            }
            originalMetaData = ReloadChart.getMetaDataInfo(parentChart);
            boolean moreCols = parentChart.fillUsedColumns2(originalMetaData);
            if(chartPanel.chart.notEnoughData() || moreCols == false)
            {
                new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Warning")).show(LanguageEncoder.getText("No more data available to plot."));
                while(parentChart.getDrillNumber() > currentLevel)
                {
                    parentChart.decrementDrillNumber();
                }
                currentLevel = -1;
                setTitle(oldTitle);
                return;
            }
        } else
        {
            // For a first drill-down, used columns are recomputed from the current chart.
            currentLevel = -1;
            chart.usedColumns = null;
            boolean moreCols = chart.fillUsedColumns();
            if(chartPanel.chart.notEnoughData() || moreCols == false)
            {
                new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Warning")).show(LanguageEncoder.getText("No more data available to plot."));
                setTitle(oldTitle);
                chart.usedColumns = null;
                if(parentChart != null)
                    parentChart.usedColumns = null;
                return;
            }
        }
        drillDialog = new DrillDownDialog(this);
        drillDialog.init();
        setTitle(oldTitle);
        // The dialog is shown only when it managed to build a chart panel.
        if(drillDialog.chartOptionPanel.chartPanel != null)
        {
            drillDialog.setVisible(true);
        } else
            drillDialog.setVisible(false);
    }

    public void backToCurrentLevel()
    {
        // Restores the drill number saved by displayDrillDown, stepping down or up one level at a
        // time.
        if(currentLevel < 0)
            return;
        if(parentChart == null)
        {
            currentLevel = -1;
            return;
        }
        while(parentChart.getDrillNumber() > currentLevel)
        {
            parentChart.decrementDrillNumber();
        }
        while(parentChart.getDrillNumber() < currentLevel)
        {
            parentChart.incrementDrillNumber();
        }
        currentLevel = -1;
    }

    void do_3DOption()
    {
        // 3D display options only exist for 3D charts.
        if(chart.is2DimChart())
        {
            MessageDialog.showError(this, true, LanguageEncoder.getText("This option is only available for 3D chart."));
            return;
        }
        ApproximateDialog dialog = new ApproximateDialog(this, chart);
        dialog.setVisible(true);
    }

    void do_RenderingOption()
    {
        new RenderingDialog(this, LanguageEncoder.getText("Rendering Options...")).setVisible(true);
    }

    /**
     * for calling chart options dialog
     */
    void do_ChartOption()
    {
        // Picks a dialog by chart type. The boolean arguments to ChartOptionDialog choose which
        // option groups it shows, as defined by that class; cases without a dialog set showDialog
        // and share one message.
        boolean showDialog = false;
        if(chart.isCircularChart())
        {
            PieOptionsDlg d = new PieOptionsDlg(this, chart);
            d.pack();
            d.setVisible(true);
        } else if(chart.is2DimChart() && chart.chartType == 10 && chart.comboType == 3)
        {
            new ChartOptionDialog(this, chart, false, true, false, true).setVisible(true);
        } else if(chart.chartType == 10)
        {
            if(chart.getComboType() == 0 && chart.is2DimChart() && chart.getSubValueMap() != -1)
            {
                new ChartOptionDialog(this, chart, false, false, false, true, true).setVisible(true);
            } else
            {
                new ChartOptionDialog(this, chart, false, false, false, true, false).setVisible(true);
            }
        } else if(chart.chartType == 2 && !chart.is2DimChart())
        {
            ChartOptionDialog optDialog = new ChartOptionDialog(this, chart, false, false, false, false, false, false, true);
            // A 3D type 2 chart with nothing to show falls back to the shared message.
            if(optDialog.isNothingToShow())
            {
                showDialog = true;
            } else
                optDialog.setVisible(true);

        } else if(chart.chartType != 0 && chart.chartType != 1)
        {
            if(!chart.is2DimChart())
            {
                showDialog = true;
            } else if(chart.chartType == 13)
            {
                new BubbleDialog(this, chart).setVisible(true);
            } else if(chart.chartType == 19)
            {
                new PolarDialog(this, chart).setVisible(true);
            } else if(chart.chartType == 16)
            {
                new RadarDialog(this, chart).setVisible(true);
            } else if(chart.chartType == 17)
            {
                new DialDialog(this, chart).setVisible(true);
            } else if(chart.chartType == 18)
            {
                new GanttDialog(this, chart).setVisible(true);
            } else if(chart.chartType == 15)
            {
                if(chart.getComboType() == 0 && chart.getSubValueMap() != -1)
                {
                    new ChartOptionDialog(this, chart, false, false, false, false, true, true).setVisible(true);
                } else
                {
                    new ChartOptionDialog(this, chart, false, false, false, false, false, true).setVisible(true);
                }
            } else if(chart.chartType == 2)
            {
                new ChartOptionDialog(this, chart, false, false, false, false, true, false, true).setVisible(true);
            } else if(chart.chartType == 3)
            {
                // Type 3 needs dataDim 1, or two or more dimensions with at least two series in
                // the first; dataDim 2 with mDataLen[0] of 1 is refused.
                if((chart.dataDim < 2 || chart.mDataLen[0] < 2) && chart.dataDim != 1)
                {
                    MessageDialog.showError(this, true, LanguageEncoder.getText("This option is only available for 2D line chart with more than 1 series or no series."));
                    return;
                }
                new LineDialog(this, chart).setVisible(true);
            } else if(chart.getComboType() == 0 && chart.getSubValueMap() != -1 && chart.getChartType() != 8
                    && chart.chartType != 14)
            {
                new ChartOptionDialog(this, chart, false, false, false, false, true).setVisible(true);
            } else if(chart.chartType == 8 && chart.comboType == 3)
            {
                new ChartOptionDialog(this, chart, false, true, true, false).setVisible(true);
            } else if(chart.chartType == 8 && chart.comboType == 0)
            {
                new ChartOptionDialog(this, chart, false, false, true, false, true).setVisible(true);
            } else if(chart.chartType == 14)
            {
                if(chart.getComboType() == 0)
                {
                    new ChartOptionDialog(this, chart, true, false, false, false, true).setVisible(true);
                } else
                {
                    new ChartOptionDialog(this, chart, true, false, false, false).setVisible(true);
                }
            } else if(chart.comboType == 3)
            {
                new ChartOptionDialog(this, chart, false, true, false, false).setVisible(true);
            } else if(chart.getChartType() != 8 && chart.getComboType() != 1)
            {
                showDialog = true;
            } else
            {
                new ChartOptionDialog(this, chart, false, false, true, false).setVisible(true);
            }
        } else if(chart.getComboType() == 0 && chart.is2DimChart() && chart.getSubValueMap() != -1)
        {
            new ColumnDialog(this, chart, Boolean.valueOf(true)).setVisible(true);
        } else
        {
            new ColumnDialog(this, chart).setVisible(true);
        }
        // when cannot display dialog, show a message...
        if(showDialog)
        {
            MessageDialog.showError(this, true, LanguageEncoder.getText("This option is only available for column, bar, scatter, hlco, box, radar, polar, bubble, dial, Gantt, overlay, pie, 2D line or 2D stack area chart / combo chart."));
        }
    }

    /*****************************
     * for canvas size dialog
     ****************************/
    void do_CanvasSize()
    {
        // The dialog starts from the chart's current pixel size.
        Dimension size = chart.getSize();
        new SizeDialog(this, size.width, size.height).setVisible(true);
    }

    /*****************************
     * for data border dialog
     ****************************/
    private void do_DataBorder()
    {
        // Data borders are offered for every type except those listed, which get a message
        // instead.
        int chartType = chart.getChartType();
        if(chartType != 12 && chartType != 2 && chartType != 3 && chartType != 13 && chartType != 15 && chartType != 16
                && chartType != 17 && chartType != 19)
        {
            new DataBorderDialog(this).setVisible(true);
            return;
        }
        MessageDialog.showError(this, true, LanguageEncoder.getText("This option is not available for Surface, Scatter, Line, Bubble, Box, Radar, Dial and Polar charts."));
    }

    /*******************************
     * help component responding
     *******************************/
    protected void do_help()
    {
        QbUtil.showDocumentation();
    }

    /*******************************
     * plotarea component responding
     *******************************/
    void do_PlotArea()
    {
        // Circular charts have no plot area to format.
        if(chart.isCircularChart())
        {
            showHint(LanguageEncoder.getText("This function is not available for Pie Chart."), true);
        } else
            new PlotAreaDialog(this, LanguageEncoder.getText("Plot Area...")).setVisible(true);
    }

    private void do_NoDataToPlotMessage()
    {
        new NoDataToPlotMessageDialog(this, LanguageEncoder.getText("No Data To Plot Message...")).setVisible(true);

    }

    private void do_FlashHintBoxCustomization()
    {
        // The chart's fields are updated only when the dialog was not cancelled.
        FlashHintBoxDialog dialog = new FlashHintBoxDialog(this, chart.flashHintFont, chart.flashHintFontColor, chart.flashHintBgColor, chart.flashHintBorderColor, chart.flashEnableHintBox);
        dialog.setVisible(true);
        if(!dialog.isCancel())
        {
            chart.flashHintFont = dialog.getFont();
            chart.flashHintFontColor = dialog.getFlashFontColor();
            chart.flashHintBgColor = dialog.getFlashBgColor();
            chart.flashHintBorderColor = dialog.getFlashBorderColor();
            chart.flashEnableHintBox = dialog.isFlashEnableHintBox();
        }
    }

    /**************************************
     * textformat component responding
     **************************************/
    void do_TextProperties()
    {
        new TextPropertiesDialog(this, LanguageEncoder.getText("Text Properties...")).setVisible(true);
    }

    /**************************************
     * null data component responding
     **************************************/
    private void do_NullDataProperties()
    {
        // Null data settings cannot change while the chart is zoomed.
        if(chart.isTimeChart())
        {
            MessageDialog.showError(this, true, LanguageEncoder.getText("Please undo zoom first!"));
            return;
        }
        new NullDataPropertiesDialog(this, LanguageEncoder.getText("Null Data Properties...")).setVisible(true);
    }

    /**************************************
     * Viewer Option component responding
     **************************************/
    private void do_ChartViewer()
    {
        new ChartViewerDialog(this, LanguageEncoder.getText("Viewer Options...")).setVisible(true);
    }

    /*******************************
     * point and line component responding
     *******************************/
    void do_PointLine()
    {
        // A free polyline gets its own dialog; 2D charts get a data-line dialog or the general
        // line-and-point dialog; type 12 gets the point dialog.
        Object selectobj = chartPanel.selectobj;
        if(selectobj instanceof PolyLine)
        {
            new PolyLineDialog(this, (PolyLine) selectobj).setVisible(true);
        } else if(chart.is2DimChart())
        {
            if(selectobj instanceof DataLine)
            {
                DataLine dLine = (DataLine) selectobj;
                new LineStyleDialog(this, dLine).setVisible(true);
            } else
                new LinePointDialog(this, LanguageEncoder.getText("Line and Point...")).setVisible(true);
        } else if(chart.chartType == 12)
        {
            new PointDialog(this, LanguageEncoder.getText("Point ...")).setVisible(true);

        } else
        {
            String str = LanguageEncoder.getText("Current chart type does not support this function.");
            showHint(str);
            new JMessageDialog(this, LanguageEncoder.getText("Warning"), str);
        }
    }

    private void do_LayoutToggle()
    {
        // Flips the colour/font panel and its check mark with item events ignored, then rebuilds
        // the chart panel for the new layout.
        boolean isInited = initializing;
        initializing = true;
        cfpanel.setVisible(!cfexist);
        cfexist = !cfexist;
        ((JCheckBoxMenuItem) layoutmenu.getItem(0)).setSelected(cfexist);
        centerPanel.validate();
        setChartPanel(chart);
        qbpaint();
        sizelabel.setSize();
        initializing = isInited;
    }

    //
    // set the color to the selected item
    //
    private void setObjectColor(Color color)
    {
        // Dispatches on the type of the selection; nothing happens without one.
        if(chartPanel.selectobj == null)
        {
            return;
        }
        createBackupChart();
        if(chartPanel.selectobj instanceof FaceData && chart.chartType == 12) //only available to surface chart
        {
            setModified();
            chart.set3DSurfaceColor(color);
        } else if(chartPanel.chart.tableInPanel && chartPanel.selectobj instanceof GraphicsTable)
        {
            setModified();
            GraphicsTable tmpgt = (GraphicsTable) chartPanel.selectobj;
            // Table select codes: 0 header background, 1 cell background, 2 header text, 3 cell
            // text.
            if(tmpgt.select == 0)
                tmpgt.headColor = color;
            else if(tmpgt.select == 1)
                tmpgt.cellColor = color;
            else if(tmpgt.select == 2)
                tmpgt.headTextColor = color;
            else if(tmpgt.select == 3)
                tmpgt.cellTextColor = color;
        } else if(chartPanel.selectobj instanceof MultiDimData)
        {
            setModified();
            MultiDimData selectedMData = (MultiDimData) chartPanel.selectobj;
            Color c = chart.getDataColor(selectedMData);
            // A pattern replaces the series colour outright; a plain colour on a patterned series
            // keeps the pattern type and changes only its colour.
            if(color instanceof QbPattern)
            {
                chart.setDataColor(selectedMData, color);
            } else if(c instanceof QbPattern)
            {
                // keep the existing pattern, only change its color
                int patternID = ((QbPattern) c).getPatternTypeID();
                QbPattern pattern = new QbPattern(color, patternID);
                chart.setDataColor(selectedMData, pattern);
                colorpanel.setColor(pattern, true);
            } else
            {
                chart.setDataColor(selectedMData, color);
            }

            // Only a real RGB change, or any pattern, updates the stored per-point colours and
            // clears the colour-set highlight for the axis the series belongs to. A series under
            // mData2 counts as the second axis.
            if(c.getRGB() != color.getRGB() || color instanceof QbPattern)
            {
                if(chart.mData2 != null && chart.mData2 == selectedMData.getRootMData())
                {
                    if(!(color instanceof QbPattern)) // if it is not a QbPattern, clear selection
                    {
                        csPanel.clearSecondValueColorSetSelection();
                    }
                    DataAttribute dataAttr = new DataAttribute(chart.mData2, true, chart.is2DChart, chart.chartType);
                    chart.chartColorSet2.setChartDataPointsColors(dataAttr.dataColor);
                } else
                {
                    if(!(color instanceof QbPattern)) // if it is not a QbPattern, clear selection
                    {
                        csPanel.clearValueColorSetSelection();
                    }
                    DataAttribute dataAttr = new DataAttribute(chart.mData, false, chart.is2DChart, chart.chartType);
                    chart.chartColorSet.setChartDataPointsColors(dataAttr.dataColor);
                }
            }
            setGouraudButtonEnabled();
            invalidateLegend();
        } else if(chartPanel.selectobj instanceof Axis)
        {
            setModified();
            chart.setAxisColor(color, (Axis) chartPanel.selectobj);
        } else if(chartPanel.selectobj instanceof Area)
        {
            setModified();

            // The drop bar's two colours are chosen by the area's automatic flag.
            if(chartPanel.chart.targetName != null && chartPanel.chart.targetName.equals("Drop bar"))
            {
                if(((Area) chartPanel.selectobj).automatic)
                    chart.setDropBarColor(color);
                else
                    chart.setDropBarColor2(color);
            } else
                ((Area) chartPanel.selectobj).setColor(color);
        } else if(chartPanel.selectobj instanceof Grid)
        {
            setModified();
            ((Grid) chartPanel.selectobj).setColor(color);
        } else if(chartPanel.selectobj instanceof Ticker)
        {
            setModified();
            // For tickers, targetName decides between label colour and line colour.
            if(chartPanel.chart.targetName.indexOf(" axis label") != -1)
                ((Ticker) chartPanel.selectobj).setLabelColor(color);
            else
                ((Ticker) chartPanel.selectobj).setTickerColor(color);
        } else if(chartPanel.selectobj instanceof CString)
        {
            setModified();
            ((CString) chartPanel.selectobj).setColor(color);
        } else if(chartPanel.selectobj instanceof CString[])
        {
            setModified();
            // For pie string groups, targetName's prefix chooses which pie colour field to store
            // as well.
            if(chartPanel.chart.targetName.startsWith("percentage"))
                ((IPieChart) chartPanel.chart).getPieChart().piePercentColor = color;
            else if(chartPanel.chart.targetName.startsWith("name"))
                ((IPieChart) chartPanel.chart).getPieChart().pieLabelColor = color;
            else if(chartPanel.chart.targetName.startsWith("value"))
                ((IPieChart) chartPanel.chart).getPieChart().pieValueColor = color;
            else if(chartPanel.chart.targetName.startsWith("category"))
                ((IPieChart) chartPanel.chart).getPieChart().catLabelColor = color;
            CString.setStringsColor((CString[]) chartPanel.selectobj, color);
        } else if(chartPanel.selectobj instanceof CString[][])
        {
            setModified();
            if(chartPanel.chart.targetName.startsWith("percentage"))
                ((IPieChart) chartPanel.chart).getPieChart().piePercentColor = color;
            else if(chartPanel.chart.targetName.startsWith("name"))
                ((IPieChart) chartPanel.chart).getPieChart().pieLabelColor = color;
            else if(chartPanel.chart.targetName.startsWith("value"))
                ((IPieChart) chartPanel.chart).getPieChart().pieValueColor = color;
            CString.setStringsColor((CString[][]) chartPanel.selectobj, color);
        } else if(chartPanel.selectobj instanceof Legend)
        {
            setModified();
            ((Legend) chartPanel.selectobj).setfontColor(color);
        } else if(chartPanel.selectobj instanceof CAnnotation)
        {
            setModified();
            CAnnotation cAnno = (CAnnotation) chartPanel.selectobj;
            Object annoPart = cAnno.selectedObj;
            if(annoPart instanceof Area)
            {
                ((Area) annoPart).setColor(color);
            } else if(annoPart instanceof CString)
            {
                cAnno.setfontColor(color);
            }
        } else if(chartPanel.selectobj == chart.topLabels)
        {
            setModified();
            // The top-value colour is stored on the chart as well as applied to each label.
            Vector topLabels = chart.topLabels;
            chart.topvalueLabel_color = color;
            CString.setStringsColor(topLabels, color);
        } else if(chartPanel.selectobj == chart.topLabels2)
        {
            setModified();
            Vector topLabels2 = chart.topLabels2;
            chart.topvalueLabel2_color = color;
            CString.setStringsColor(topLabels2, color);
        } else if(chartPanel.selectobj instanceof PolyLine && chart.targetName.equals("line"))
        {
            setModified();
            ((PolyLine) chartPanel.selectobj).setColor(color);
        } else if(chartPanel.selectobj instanceof Point3D)
        {
            setModified();
            ((Point3D) chartPanel.selectobj).color = color;
        } else if(chartPanel.selectobj instanceof DataLine)
        {
            setModified();
            ((DataLine) chartPanel.selectobj).setColor(color);
            invalidateLegend();
        } else if(chartPanel.selectobj instanceof ControlRange)
        {
            setModified();
            ((ControlRange) chartPanel.selectobj).setColor(color);

            invalidateLegend();
        } else if(chartPanel.selectobj instanceof GraphicsTable)
        {
            setModified();
            GraphicsTable tmpgt = (GraphicsTable) chartPanel.selectobj;
            if(tmpgt.select == 0)
                tmpgt.headColor = color;
            else if(tmpgt.select == 1)
                tmpgt.cellColor = color;
            else if(tmpgt.select == 2)
                tmpgt.headTextColor = color;
            else if(tmpgt.select == 3)
                tmpgt.cellTextColor = color;
        }
    }

    private void do_ToggleToolbar()
    {
        // Flips toolbar visibility and its check mark with item events ignored.
        boolean isInited = initializing;
        initializing = true;
        toolbar.setVisible(!toolbarExist);
        validate();
        toolbarExist = !toolbarExist;
        ((JCheckBoxMenuItem) layoutmenu.getItem(2)).setSelected(toolbarExist);
        initializing = isInited;
    }

  // This method enables/disables the gouraud button
  // according to the chart attributes:
  void setGouraudButtonEnabled() {
    // Pattern and translucency are not compatible with gouraud shading, so the button and its hint
    // change to say so.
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
      // 2D charts have no navigation strip, so the request is refused and the check mark reset
      // with item events suppressed.
      showHint(
          LanguageEncoder.getText(
              "This function is available for 3D chart only."), true);
      // recover;
      enableItemStateChanged = false;
      ((JCheckBoxMenuItem) layoutmenu.getItem(1)).setSelected(navexist);
      enableItemStateChanged = true;
      return;
    }
    // The strip is added at the bottom or removed, then the layout and size label are refreshed.
    if (navexist) {
      centerPanel.remove(navigateAll);
    } else {
      centerPanel.add("South", navigateAll);
    }
    navexist = !navexist;
    enableItemStateChanged = false;
    ((JCheckBoxMenuItem) layoutmenu.getItem(1)).setSelected(navexist);
    enableItemStateChanged = true;
    centerPanel.validate();
    qbpaint();
    sizelabel.setSize();
  }

  ColData[] getOriginalColData() {
    // Recomputed from parentChart on every call and cached in originalColData.
    this.originalColData = ReloadChart.getOriginalColData(parentChart, true);
    return this.originalColData;
  }

  
  //User clicked "refresh" button. Similar to Reload, but it keeps the table
  //position.
  synchronized void do_Refresh() {
    // Cached originals are cleared and the table keeps its position across the reload.
    originalColData = null;
    originalMetaData = null;
    chartPanel.chart.gt.keepPosition = true;
    GraphicsTable.recoverTableSize(chartPanel.chart);
    if (chart.getTable() != null) {
      chart.getTable().clear();
    }
    do_Reload();
  }

  
  protected synchronized void do_Reload() {
    // The frame is disabled during the reload; on failure the title, the loading flag and the
    // frame are restored and the error message is shown.
    Chart newchart = null;

    loading = true;
    String oldtitle = getTitle();
    setTitle(LanguageEncoder.getText("Refresh data ..."));
    setEnabled(false);

    String errorMessage = "";
    try {
      chart.usedColumns = null;
      // With saved category colours, the current colours are stored as unused attributes before
      // reloading and recomputed on the new data afterwards.
      if (chart.isSaveColorsForCategories()) {
        chart.setUnusedDataAttribute(new DataAttribute(chart.mData, false,
            chart.is2DChart, chart.chartType, true));
        chart.chartColorSet.setDataPointsColorsMapped(true);
        chart.chartColorSet
            .setChartDataPointsColors(chart.getUnusedDataAttribute().dataColor);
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
    originalMetaData = null;
    originalColData = null;
  }

  
  // User clicked Add line button.
  // Puts the system in "draw line" mode.
  void do_AddLine() {
    // The chart is marked modified as line drawing starts; actionPerformed drops all events while
    // the panel is in line mode.
    setModified();
    showHint(LanguageEncoder.getText(
        "Click the left mouse button to add point, when done click the right mouse button."));
    chartPanel.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
    chartPanel.do_AddLine();
  }

  private void removeRepaint() {
    // Clears the selection so that no panel keeps editing a removed object.
    setModified();
    chartPanel.selectobj = null;
    qbrepaint();
  }

  // delete the selected object from the chart
  void do_Remove() {
    // Tests run in a fixed order and the first match wins; a selection that matches nothing leaves
    // the chart unchanged and shows the hint.
    Object obj = chartPanel.selectobj;

    if (obj != null) {
      createBackupChart();
      if (obj == chart.gt) {
        setModified();

        // Removing the table shrinks the window by its size: direction 2 subtracts the height, any
        // other direction the width, so a 120-pixel table below the chart reduces winHeight by
        // 120.
        int dx = 0;
        int dy = 0;
        // direction 2: table placed below/above the chart
        if (chartPanel.chart.gt.direction == 2) {
          dy = chartPanel.chart.gt.getHeight();
        } else {
          dx = chartPanel.chart.gt.getWidth();
        }

        chartPanel.chart.gt.clear();
        chartPanel.chart.gt.shift = false;
        chartPanel.chart.tableInPanel = false;
        GraphicsTable.shiftWithoutTable(chartPanel.chart);

        chartPanel.chart.winWidth -= dx;
        chartPanel.chart.winHeight -= dy;

        // tableWidth and tableHeight hold the removed size only during the update and are set back
        // to 0 afterwards.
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

      // Titles are hidden by emptying their text rather than being removed.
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
        if (chartPanel.chart.targetName.indexOf(" axis label") != -1) {
          chart.setTickerLabelState(ax, false);
        } else {
          chart.setTickerLineState(ax, false);
        }
        removeRepaint();
        return;
      }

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

        // Column data axes follow the four main axes, so axis i is removed under index i + 4.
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

      // Legend parts are recognised by targetName, since they share object types with other
      // elements.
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
        // Removing an annotation's border or background only hides that part; removing the text
        // removes the whole annotation from its owner.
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
      if (obj instanceof ControlRange) {
        chart.getControlRangeList().removeElement(obj);
        invalidateLegend();
        removeRepaint();
        return;
      }

    }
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
    // Opens for the first of the four main axes that has a step size, then for the first column
    // data axis, numbered i + 4; with none it does nothing.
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
    // The Titles dialog edits the current chart's titles.
    TitleDialog d = new TitleDialog(this, chart);
    d.pack();
    d.setVisible(true);
  }

  private void do_ZoomOptions() {
    // The plain menu entry uses the non-drill title.
    do_ZoomOptions(false);
  }

  public boolean do_ZoomOptions(boolean isForDrillDown) {
    // Returns true when zoom is unavailable (after showing why), false when the dialog is
    // cancelled, and otherwise whether the dialog ended without a cancel.
    int categoryType = this.chartPanel.chart.getCategoryType();
    ZoomDialog zoomDialog = null;
    String dialogTitle = null;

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

    // The dialog can be cancelled while being built, before it is shown.
    if (zoomDialog.isCancelled()) {
      return false;
    }

    zoomDialog.setVisible(true);

    enableZoomHistOptions(true);

    return ! (zoomDialog.isCancelled());
  }

  private boolean isZoomEnabled(boolean displayMessage) {

    // Zoom needs a time, date or timestamp category and none of the listed chart types; it is also
    // blocked by a second series, a histogram, an aggregation or drawn null columns.
    if ( (this.chartPanel == null) || (chart == null)
        || (this.chartPanel.chart == null)) {
      return false;
    }

    int categoryType = this.chartPanel.chart.getCategoryType();
    int chartType = chart.chartType;
    String message = null;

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

    return message == null;
  }

  // this method implements aggregating data.
  private void do_AggregationOptions() {
    // The enabling check shows its own message when it refuses.
    if ( !isAggregationEnabled(true)) {
      return;
    }

    AggregationDialog aggrDialog = new AggregationDialog(this);

    aggrDialog.pack();
    aggrDialog.setVisible(true);
    enableZoomHistOptions(true);

  }

  private boolean isAggregationEnabled(boolean displayMessage) {

    // Aggregation is refused for the listed types, a second series, a histogram, a zoomed chart or
    // a missing data source.
    if (chart == null) {
      return false;
    }

    String message = null;

    // this chart type doesn't support aggregation.
    int chartType = chart.chartType;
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

    // After the dialog, the type menu is enabled only for non-histogram charts.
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

    // Histograms are refused for the listed types, charts with a second legend, aggregations,
    // time-like categories and a missing data source.
    if (chart == null) {
      return false;
    }

    String message = null;

    int chartType = chart.chartType;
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
    // The dialog shows the axis with index j.
    AxisDialog dialog =
        new AxisDialog(this, LanguageEncoder.getText("Axis Options..."));
    dialog.show(j);
  }

  void do_FormatValue() {
    // Opens the formatting dialog for axis 0.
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
    // Scheduled refresh is only for the top-level chart.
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
    // Edits the primary legend.
    do_Legend(chart.legend);
  }

  void do_Legend(Legend legend) {
    // The second legend is passed only when it is shown, and the comparison tells the dialog which
    // legend is being edited.
    new LegendDialog(this, chart.legend, (chart.showLegend2() ? chart.legend2 : null),
                     legend == chart.legend, LanguageEncoder.getText("Legend")).setVisible(true);
  }

  void do_Text() {
    do_Text(false);
  }

  // This method is invoked by do_Text(), to popup the dialog to insert
  // a new text annotation, or edit an existing one.
  private void do_Text(boolean alwaysInsertNewText) {
    // A selection that can carry annotations gets a new one attached; an existing annotation is
    // edited unless alwaysInsertNewText is set; anything else adds text to the chart. The
    // selection is then cleared.
    Object target = chartPanel.selectobj;
    if (target instanceof IReferenceObj) {
      do_Text(null, (IReferenceObj) target);
    } else if (!alwaysInsertNewText && target instanceof CAnnotation) {
      do_Text((CAnnotation) target, null);
    } else {
      do_Text(null, chartPanel.chart);
    }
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
    // Coordinate-type charts with a single dimension have no series to order.
    if ( (Chart.isCoordinateType(chart.chartType)) && (chart.dataDim == 1)) {
      new MessageDialog(QbDialog.findFrame(this),
              LanguageEncoder.getText("Warning"))
          .show(
          LanguageEncoder.getText("Data ordering is not supported for scatter, surface, bubble and polar charts without series!"));
      return;
    }

    // A non-negative axis index opens the dialog at the data dimension whose field name matches
    // the axis ticker.
    if (i >= 0) {
      for (int j = 0; j < chart.dataDim; j++) {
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
    // Item events were suppressed while the rejected type's check mark was cleared, since setMenu
    // had already re-checked the current type; they are turned back on here.
    enableItemStateChanged = true;
  }

    private void changeChartType(boolean popupOptionDialog) {
        {
            // The inner block checks guards that refuse the change with a message before anything
            // is built.
            if (chart.chartType == 2 && (chart.isLabelDateTimeDisplay(0) || chart.isLabelDateTimeDisplay(1))) {
                new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Warning")).show(LanguageEncoder.getText("Please remove date/time column from your column mapping before change chart type!"));
                return;
            }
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
            if (chart.comboType == 3 && newchartType == 1) {
                new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Warning")).show(LanguageEncoder.getText("BAR chart can't have OVERLAY as combo chart type, please set 2nd value to NONE or set its chart type to LINE!"));
                return;
            }
            // A new type 3 chart takes its step line state from the second series.
            if (newchartType == 3){
                chart.setStepLineState(chart.getStepLineState2());
            }
        }

        Chart newchart = chart;
        // At a lower drill level the level's definition is rewritten instead of replacing the
        // chart directly.
        if (isDrillDownDefined && parentChart.getDrillNumber() > 0) {
            changeDrillDownChartType();
        } else {
            if (isDrillDownEnabled()) {
                  // Definitions that no longer fit the new dimension force all drill-downs to be
                  // removed; if the user declines, the change stops.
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
                GraphicsTable.recoverTableSize(chartPanel.chart);
                newchart.gt.tableWidth = chart.gt.tableWidth;
                newchart.gt.tableHeight = chart.gt.tableHeight;
                // The new chart is built from the old one with the same used columns; too little
                // data raises IllegalArgumentException, which is reported and rolls back the menu.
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

            // A real type change resets the new chart to its defaults.
            if (newchartType != chart.chartType) {
               newchart.setDefault();
            }

            changeType = true;
            // Any response other than 4 abandons the change, as does cancelling the mapping
            // dialog.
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
            
            // Going from 3D to 2D squares the plot area: with winWidth 800, winHeight 600, width
            // share 0.8 and height share 0.5, the plot is 640 by 300, so the width share becomes
            // 300 / 800 = 0.375.
            if(newchart.is2DimChart() && !chart.is2DimChart()) {
               float chartheight = newchart.chart_heightProp * newchart.winHeight;
               float chartwidth = newchart.chart_widthProp * newchart.winWidth;
               if(chartheight > chartwidth)
                  newchart.chart_heightProp = chartwidth / newchart.winHeight;
               else if(chartheight < chartwidth)
                  newchart.chart_widthProp = chartheight / newchart.winWidth;
            }
            
            setChart(newchart, true);
            // The surface is rebuilt after setChart so that it matches the new type.
            newchart.newSurface();
            
            // A drill parent always follows the top-level chart after a type change.
            if (parentChart != null) {
                parentChart = chart;
            }
            
            sizelabel.setSize();
            // Outside report data, drill items are enabled by what the new type allows, and field
            // drill-down or dynamic drill-down remove most of them.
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
              if (isFieldDrillDownChart()) {
                 drillNavigateItem.setEnabled(true);
                 drilloptionsitem.setEnabled(false);
                 drillDynamicitem.setEnabled(false);
                 modifydataitem.setEnabled(false);
                 modifydbitem.setEnabled(false);
                 modifysqlitem.setEnabled(false);
              } else {
                 modifydataitem.setEnabled(true);
                 modifydbitem.setEnabled(chart.sourceData == 1);
                 modifysqlitem.setEnabled(chart.sourceData == 1);
              }
            }
            setModified();
            // Only charts with a table or top values are painted again at once.
            if (chart.showTable() || chart.showTopValue) {
              qbpaint();
            }
        }
    }

    private Chart redoMappingForChangingChartType(Chart newChart) {
        // Returns the chart built by the mapping dialog, or null when it was cancelled.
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
            // Builds a throwaway chart only to see whether creating it throws.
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
        // The current level's definition sits at drill number minus one, so the number is stepped
        // down before reading and rewriting it and stepped back up afterwards.
        parentChart.decrementDrillNumber();
        int[] map = parentChart.getDrillDownMap();
        int dim = parentChart.getDrillDownDimension();
        int[] oldMap = parentChart.getDrillDownMap();
        int oldDim = parentChart.getDrillDownDimension();
        int oldcType = parentChart.getDrillDownType();
        boolean olddType = parentChart.isDrillDown2D();
        String tplName = null;
        // recalculate the map
        if(newchartType != chart.chartType){
           // Going from 2D to a stack type needs two mapped columns, so the first is duplicated:
           // map {5} becomes {5, 5}.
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
              // Between stack and non-stack types with two dimensions, the first two mapped
              // columns are swapped; three dimensions drop to two.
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
        parentChart.modifyDrillDown(parentChart.getDrillNumber(), newchartType, map, dim,isnew2DChart);
        parentChart.incrementDrillNumber();
        tplName = createDrillTemplateName();
        // A missing template, or unsaved changes, brings up the drill save prompt, whose answer
        // arrives in actionPerformed.
        if ((!doesTemplateFileExist(tplName) && !ignoreSave) || modified) {
                // ask for save
                drillsaveDialog = new MessageDialog(this, LanguageEncoder.getText("Question"), true, true,
                    LanguageEncoder.getText("Yes")+","+LanguageEncoder.getText("No"));
                drillsaveDialog.addActionListener(this);
                drillsaveDialog.show(SAVE_QUESTION);
        }
        parentChart.decrementDrillNumber();
        int cType = newchartType;
        boolean dType = isnew2DChart;
        String oldTitle = getTitle();
        int valCol = parentChart.getValueMap();
        int subvalCol = parentChart.getSubValueMap();
        // For summary charts the value columns are translated back through originalMap.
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
        // Too little data restores the old definition and drill number and returns.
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
        // A level with a saved template loads it; otherwise the rebuilt chart is shown as a new
        // chart.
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

    private void setMenu(boolean newDim2D, int newType) {
        // Item events are suppressed while the check marks are set. There are 21 type items after
        // the two dimension items and the separator, so type n is at index 3 + n.
        enableItemStateChanged = false;

        ((JCheckBoxMenuItem) chartTypemenu.getItem(0)).setSelected(newDim2D);
        ((JCheckBoxMenuItem) chartTypemenu.getItem(1)).setSelected(!newDim2D);

        for (int i = 0; i < 21; i++) {
            ((JCheckBoxMenuItem) chartTypemenu.getItem(3+i)).setSelected(false);
        }
        ((JCheckBoxMenuItem) chartTypemenu.getItem(3 + newType)).setSelected(true);

        enableItemStateChanged = true;
    }

    private void setMenuForHistogram(boolean b) {
        // Enables or disables every type item but not the 2D/3D items.
        for (int i = 0; i < 21; i++) {
            ((JCheckBoxMenuItem) chartTypemenu.getItem(3+i)).setEnabled(b);
        }
    }

    void do_ImageDialog() {
        // The dialog opens with the current background image when one is shown; otherwise it opens
        // empty.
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
        // The images directory is offered as an extra choice when it converts to a URL; failures
        // are only logged.
        URL urldir = null;
        ImageDialog imageDialog = new ImageDialog(this, true, LanguageEncoder.getText("Choose A Dial Foreground Image"));
        imageDialog.addActionListener(this);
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
        // Same flow as do_DialPlotFGDialog, for the dial background.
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
        // The data source cannot change under a drill-down, and an open modify wizard is brought
        // to the front instead of opening a second one.
        if (isDrillDownEnabled() || isFieldDrillDownChart()) {
            showHint(LanguageEncoder.getText("This function is not available for drill-down chart."), true);
            return;
        }
        if(chartWizard!=null && (chartWizard instanceof ModifyWizard) && (chartWizard.isVisible() || (chartWizard.manager!=null && chartWizard.manager.isVisible()))) {
            chartWizard.toFront();
            return;
        }
        chartWizard = new ModifyWizard(this);
        chartWizard.toFront();
    }
    
    private void do_modifyDatabase() {
        // Database and query changes are refused under a drill-down.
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
            // After the parameters are edited, the ticker order is refreshed and the chart
            // repainted; errors are reported.
            new ParamDialog(this).setVisible(true);
            chart.setTickerOrder();
            qbrepaint();
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Failed to modify query parameters", ex);
            new MessageDialog(this, LanguageEncoder.getText("Error")).show(ex.toString());
        }
    }

    private void showStatus(String s) {
        // Status messages share the status bar used for hints.
        showHint(s);
    }

    private void do_OpenTemplate() {
        // Templates need a chart. Any drill-down must be removed first, and if the user declines
        // nothing opens.
        if (chart == null) {
            showStatus(LanguageEncoder.getText("Please create a chart first before using a template."));
            return;
        }
        
        do_drillRemoveAll();
        if (isDrillDownEnabled())
            return;

        OpenSaveDialog dialog;
        // if current chart is gauge, only match gauge chart types
        if(chart.chartType == 17) {
        	dialog = new ApplyGaugeTemplateDialog(this, LanguageEncoder.getText("Apply Template..."), 2);
        } else {
        	dialog = new OpenSaveDialog(this, LanguageEncoder.getText("Apply Template..."), OpenSaveDialog.OPENTEMPLATE);
        }
        dialog.setCurrentDirectory(getBrowseDirectories().getChartTemplatesDirectory());
        dialog.setVisible(true);
        try {
            if (new FileInfo(dialog.getCurrentDirectory()).exists())
                getBrowseDirectories().setChartTemplatesDirectory(dialog.getCurrentDirectory());
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Failed to set templates directory", ex);
        }
    }
    
    private boolean doesTemplateFileExist(String file) {
        // Adds .tpl when it is missing; a failed check counts as missing.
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
        // Adds .tpl unless the name ends in .tpl or .xml. Any failure while loading, including an
        // Error, is reported as an invalid file format and re-enables the panel.
        if (file == null)
            return;
        if (!file.endsWith(".tpl") && !file.endsWith(".xml")) {
            file = file + ".tpl";
        }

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

        // Relative image paths in the loaded template are turned into URLs before the chart is
        // shown.
        setURLForRelativeImagePath();
        setChart(newChart, true);
        setModified();
        chartPanel.setEnabled(true);
    }

    public void do_Open() {
        // Opening is only for the top-level chart.
        if (isDrillDownDefined && parentChart != null && parentChart.getDrillNumber() > 0){
            showHint(LanguageEncoder.getText("This function is only available for top level chart."), true);
            return;
        }
        // With unsaved changes only the prompt is shown, and the open resumes through isOpen in
        // actionPerformed.
        if (modified && chart != null) {
            isOpen = true;
            checksaveDialog = new MessageDialog(this, LanguageEncoder.getText("Question"),
                true, true, LanguageEncoder.getText("Yes") + "," + LanguageEncoder.getText("No") + "," + LanguageEncoder.getText("Cancel"));
            checksaveDialog.addActionListener(this);
            checksaveDialog.show(SAVE_QUESTION);
        } else {
            // modified is false here, so do_Close closes at once.
            if (chart != null) {
                do_Close();
            }

            OpenSaveDialog dialog = new OpenSaveDialog(this, LanguageEncoder.getText("Open File..."), OpenSaveDialog.OPENCHART);
            dialog.setCurrentDirectory(getBrowseDirectories().getChartTemplatesDirectory());
            dialog.setVisible(true);

            try {
                if (new FileInfo(dialog.getCurrentDirectory()).exists()) {
                    getBrowseDirectories().setChartTemplatesDirectory(dialog.getCurrentDirectory());
                }
            } catch (Exception ex) {
                LOGGER.log(Level.FINEST, "Failed to set templates directory", ex);;
            }
        }
    }

    public boolean do_openChart(String file) {
        // On success, undo history and the item name are cleared and the title shows the file.
        boolean isOpen = do_openChart(file, (byte[]) null, false);

        if (isOpen) {
            clearUndoRedoList();

            clearItemName();

            setTitle(getChartFile());
        }

        return isOpen;
    }

    public boolean do_openChart(String file, byte[] bytes) {
        // Opening from bytes clears undo history on success but leaves title and item name alone.
        boolean isOpen = do_openChart(file, bytes, false);
        if (isOpen) {
            clearUndoRedoList();
        }
        return isOpen;
    }

    public boolean do_openChart(String file, byte[] bytes, boolean dontExpandSubFilesForPac) {
        // The isOpen field is cleared so that no pending reopen from the save prompt remains.
        isOpen = false;
        
        if (file == null) {
            return false;
        }
        
        // Names without a known extension get .cht, so "report" becomes "report.cht"; http and
        // https paths are refused.
        if (!file.toLowerCase().endsWith(".tpl") && !file.toLowerCase().endsWith(".cht") && !file.toLowerCase().endsWith(".xml") && !file.toLowerCase().endsWith(".qch") && !file.toLowerCase().endsWith(".pac")) {
            file += ".cht";
        }

        if (file.toLowerCase().startsWith("http://") || file.toLowerCase().startsWith("https://")) {
            new JMessageDialog(this, LanguageEncoder.getText("Warning"), "Cannot open URL path file in designer", 6);
            return false;
        }

        chartPanel.setEnabled(false);

        Chart newchart;
        ReadDataFile readfile = new ReadDataFile();

        // XML files are built by ReadDataFile and carry their own drill-down tree.
        if (IOUtil.isXMLFormat(file)) {
            try {
                newchart = readfile.createXMLChart(file, chartPanel);
                setDrillDownTree(new JTree(new DrillDownTreeModel(newchart.currentNode)));
            } catch (Exception ex) {
                LOGGER.log(Level.FINE, "Cannot create chart", ex);
                new MessageDialog(this, LanguageEncoder.getText("Error")).show(LanguageEncoder.getText("Cannot create chart!\n") + ex.toString());
                chartPanel.setEnabled(true);
                return false;
            }
        } else {
            DataInputStream din;
            // Other formats are read from the given bytes when present, otherwise from the file
            // stream.
            if (bytes != null) {
                din = new DataInputStream(new ByteArrayInputStream(bytes));
            } else {
                try {
                    din = readfile.getInputStream(chart, file);
                } catch (Exception ex) {
                    LOGGER.log(Level.FINE, "Can't read file", ex);
                    new MessageDialog(this, LanguageEncoder.getText("Error")).
                            show(LanguageEncoder.getText("File not found!\n") + file);
                    chartPanel.setEnabled(true);
                    return false;
                }

            }

            try {
                LoadChart lchart = new LoadChart();
                lchart.setDontExpandSubFilesForPac(dontExpandSubFilesForPac);
                newchart = lchart.load(chartPanel, din, file.endsWith(".tpl"), null);

                // Sub-file tables of the current chart are merged into the new one.
                if (chart != null) {
                    newchart.mergeSubFilesTable(chart.getSubFilesTable());
                }
                if (lchart.getDrillDownNode() != null) {
                    lchart.getDrillDownNode().setSelected(true);
                    setDrillDownTree(new JTree(new DrillDownTreeModel(lchart.getDrillDownNode())));
                    newchart.currentNode = lchart.getDrillDownNode();
                }
            } catch (Exception ex) {
                LOGGER.log(Level.FINE, "Failed to load chart", ex);
                new MessageDialog(this, LanguageEncoder.getText("Error")).
                        show(LanguageEncoder.getText("Invalid file format!\n") + ex.toString());
                chartPanel.setEnabled(true);
                try {
                    readfile.close();
                } catch (Exception ex2) {
                    LOGGER.log(Level.FINEST, "Failed to close read data file", ex2);
                }
                return false;
            } catch (Error err) {
                LOGGER.log(Level.FINE, "Failed to load chart", err);
                new MessageDialog(this, LanguageEncoder.getText("Error")).
                        show(LanguageEncoder.getText("Invalid file format!\n") + err.toString());
                chartPanel.setEnabled(true);
                try {
                    readfile.close();
                } catch (Exception ex2) {
                    LOGGER.log(Level.FINEST, "Failed to close read data file", ex2);
                }
                return false;
            }
            try {
                readfile.close();
            } catch (Exception ex2) {
                LOGGER.log(Level.FINEST, "Failed to close read data file", ex2);
            }
        }
        
        // Relative image paths are resolved against the new chart before it is shown.
        setURLForRelativeImagePath(newchart);
        boolean success = openNewChart(newchart, file);
        if (success) {
            insertLastOpenedFile(file);
        }
        if(newchart.isHistogram()){
            setMenuForHistogram(false);
        }
        return success;
    }
    
    // Opens a linked or drilled-down chart; returns the entry to push onto the go-back history, or null on failure.
    private Object do_openChart(String s, Object[] params) {
        // A link target needs a .cht, .tpl, .xml or .qch extension; unlike the public overloads,
        // .pac is not accepted here.
        Object object = null;

        String chartName = filename;

        java.awt.Cursor currentCursor = getCursor();
        if (!s.toLowerCase().endsWith(".cht") && !s.toLowerCase().endsWith(".tpl") &&
                !s.toLowerCase().endsWith(".xml") && !s.toLowerCase().endsWith(".qch")) {
            return null;
        }
        try {
            setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
            Chart cht;
            // Without params a plain link is opened; with params it is a field drill-down, the new
            // chart's node is the first child of the current node, and the current Chart itself
            // goes into history.
            if (params == null) {
                LoadChart lr = new LoadChart();
                lr.setSubFilesTable(chart.getSubFilesTable());
                cht = lr.loadChartFromFile(this, s, null);
                if (lr.getDrillDownNode() != null) {
                    cht.currentNode = lr.getDrillDownNode();
                }
                
            } else {
                
                chartName = chart.currentNode.getFileName();

                Vector<Object[]> vect = new Vector<Object[]>();
                vect.addElement(params);
                LoadChart loadChart = new sellerio.chart.LoadChart();
                loadChart.setSubFilesTable(chart.getSubFilesTable());
                cht = loadChart.loadChartFromFile(this, s, vect);
                cht.currentNode = chart.currentNode.getChildAt(0);
                object = chart;
            }
            setCursor(currentCursor);
            // For links, the history entry is the current file name, or the Chart when there is no
            // name.
            if (object == null) {
                if (chartName != null && !chartName.equals("")) {
                    object = chartName;
                } else {
                    object = chart;
                }
            }
            if (!openNewChart(cht, s)) {
                return null;
            }
            repaint();

            if(chart.isHistogram()){
                setMenuForHistogram(false);
            }
            return object;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Failed to open chart", ex);
        }
        setCursor(currentCursor);
        return null;
    }
    
    protected boolean openNewChart(Chart newchart, String file) {
        // Opens without the report-data warning.
        return openNewChart(newchart, file, false);
    }

    protected boolean openNewChart(Chart newchart, String file, boolean showReportDataHasChangedDialog) {
        // Shows the chart through setChart or setNewChart, then resets all drill state to the new
        // chart as the top level.
        this.showReportDataHasChangedDialog = showReportDataHasChangedDialog;
        if (chart != null) {
            setChart(newchart, true);
            if (isForBean) {
                modified = true;
            }

            chartPanel.setEnabled(true);
        } else {
            do_enable();

            if (isForBean) {
                modified = true;
            }
            
            setNewChart(newchart);
        }
        // With a field drill-down tree, a non-PAC file takes the root node's file name as the
        // window's name, while a PAC file becomes the root's file name.
        if (drillDownTree != null &&
                drillDownTree.getModel().getChildCount(drillDownTree.getModel().getRoot()) > 0) {
            String rootFile = ((DrillDownNode) drillDownTree.getModel().getRoot()).getFileName();
            if ((!file.toLowerCase().endsWith(".pac")) && (rootFile != null) && (!rootFile.trim().equals(""))) {
                setFileName(rootFile);
            } else {
                setFileName(file);
                if (file.toLowerCase().endsWith(".pac")) {
                    ((DrillDownNode) drillDownTree.getModel().getRoot()).setFileName(file);
                }
            }
        } else {
            setFileName(file);
        }
        
        toFront();
        parentChart = newchart;

        // The drill definitions stored in the opened chart decide whether drill-down is defined.
        if (parentChart.drillDownVector != null && parentChart.drillDownVector.size() > 0) {
            isDrillDownDefined = true;
        } else {
            isDrillDownDefined = false;
        }
        
        drillTemplateName = parentChart.drillTemplateName;
        oldTitle = null;
        originalMetaData = null;
        originalColData = null;
        drillHistory = null;

        // Both branches enable the top-level menus, but zoom and histogram options stay off for
        // drill-down charts.
        if (isDrillDownEnabled()) {
            enableNonDrillDownMenu(true);
            enableZoomHistOptions(false);
        } else {
            enableNonDrillDownMenu(true);
            enableZoomHistOptions(true);
        }

        checkDataSource();

        return true;
    }
    
    
    protected void do_disable() {
        // Shows the default title and clears filename, and the item name when there was a file,
        // before disabling the chart menus.
        if (CustomizeElement.isERES()) {
            setTitle(CustomizeElement.getCustomData("[ERES Organizer][Text][Chart Designer Title]",
                LanguageEncoder.getText("Chart Designer")));
        } else {
            setTitle(CustomizeElement.getCustomData("[Organizer][Text][Chart Designer Title]",
                LanguageEncoder.getText("Chart Designer")));
        }

        showHint("");
        if (getChartFile() != null) {
            clearItemName();
        }
        filename = null;

        editmenu.setEnabled(false);
        formatmenu.setEnabled(false);
        drillDownmenu.setEnabled(false);
        chartTypemenu.setEnabled(false);
        datamenu.setEnabled(false);
        layoutmenu.setEnabled(false);

        closeitem.setEnabled(false);
        saveitem.setEnabled(false);
        saveasitem.setEnabled(false);
        templateitem.setEnabled(false);
        exportitem.setEnabled(false);
        
        globalPanel.setEnabled(false);
    }

    protected void do_enable() {
        // Dial image items are enabled only for type 17; other types drop any dial images with the
        // same null-with-3 clearing pair and repaint.
        chartPanel.setEnabled(true);
        
        globalPanel.setEnabled(true);

        editmenu.setEnabled(true);
        formatmenu.setEnabled(true);
        drillDownmenu.setEnabled(true);
        chartTypemenu.setEnabled(true);
        datamenu.setEnabled(true);
        layoutmenu.setEnabled(true);

        closeitem.setEnabled(true);
        saveitem.setEnabled(true);
        saveasitem.setEnabled(true);
        templateitem.setEnabled(true);
        exportitem.setEnabled(true);
        
        if (chart != null && chart.chartType == 17) {
            dialForegroundImage.setEnabled(true);
            dialBackgroundImage.setEnabled(true);
        } else {
            dialForegroundImage.setEnabled(false);
            dialBackgroundImage.setEnabled(false);
            if (chart != null) {
                chart.setDialPlotBGImage(null, 3);
                chart.setDialPlotFGImage(null, 3);
            }
            repaint();
        }
        
        toFront();

    }

    private void do_viewRecord() {
        // Each viewer frame is created once; later requests only bring it to the front.
        if (recordFrame == null) {
            recordFrame = new RecordFrame(this, LanguageEncoder.getText("View Table"), chart.colData);
            recordFrame.setVisible(true);
        } else {
            recordFrame.toFront();
        }
    }
    
    private void do_viewTable() {
        if (viewTableFrame == null) {
            viewTableFrame = new ViewTableFrame(this, "View Chart Data", chart);
            viewTableFrame.setVisible(true);
        } else {
            viewTableFrame.toFront();
        }
    }
    
    private void do_viewDataSourceInfo() {
        if (dataSourceInfoFrame == null) {
            dataSourceInfoFrame = new DataSourceInfoFrame(this, LanguageEncoder.getText("View Data Source Info"));
            dataSourceInfoFrame.setVisible(true);
        } else {
            dataSourceInfoFrame.toFront();
        }
    }

    void qbpaint() {
        // A successful paint lets the next error show a dialog again.
        chartPanel.paint();
        firstErrorEncounter = true;
    }

    void qbrepaint() {
        // Same as qbpaint but schedules a repaint.
        chartPanel.repaint();
        firstErrorEncounter = true;
    }

    void do_DefineControlRange() {
        do_DefineControlRange(null);
    }

    void do_DefineControlRange(ControlRange controlRange) {
        // Control areas are offered only where the chart supports them.
        if (!chart.isControlRangeEnabled()) {
            MessageDialog.showError(this, true, LanguageEncoder.getText("This chart type does not support control area!"));
            return;
        }
        new ControlRangeListDialog(this, controlRange).setVisible(true);
    }

    void do_DefineTrendLine() {
        do_DefineTrendLine(null);
    }

    void do_DefineTrendLine(sellerio.chart.TrendLine tline) {
        // A new trend line is checked against the chart type, and an existing one checks itself.
        if (tline == null && sellerio.chart.TrendLine.invalidchart(chart)
                || tline != null && tline.invalidchart()) {
            MessageDialog.showError(this, true, LanguageEncoder.getText("TrendLine does not support this chart type!"));
            return;
        }
        new TrendLineListDialog(this).show(tline);
    }

    void do_DefineHorzVertLine() {
        do_DefineHorzVertLine(null);
    }

    void do_DefineHorzVertLine(sellerio.chart.HorzVertLine hline) {
        // Same checks as for trend lines, for horizontal and vertical lines.
        if (hline == null && sellerio.chart.HorzVertLine.invalidchart(chart)
                || hline != null && hline.invalidchart()) {
            MessageDialog.showError(this, true, LanguageEncoder.getText("Horz/Vert Line does not support this chart type!"));
            return;
        }
        new HorzVertLineListDialog(this).show(hline);
    }

    private void do_DefineHyperLink() {
        PickData pd = null;

        // The empty strings mark which fields a link can be keyed on: two dimensions use sum-by
        // for stack types or series otherwise, three dimensions use both, and surface charts pass
        // null.
        if (chart.chartType != 12) {
            pd = new PickData();
            pd.category = "";
            switch (chart.dataDim) {
                case 2:
                    if (chart.isStackType()) {
                        pd.sumBy = "";
                    } else {
                        pd.series = "";
                    }
                    break;
                case 3:
                    pd.sumBy = "";
                    pd.series = "";
                    break;
            }
        }
        do_DefineHyperLink(pd, true);
    }

    void do_DefineHyperLink(PickData pd, boolean showfirst) {
        // Hyperlinks are refused once a drill-down is defined.
        if (parentChart != null && parentChart.isDrillDownDefined()) {
            MessageDialog.showError(this, true, "Cannot add hyperlink to drill-down chart!");
            return;
        } else {
            if (chart.chartType == 12) {
                HyperLinkListForSurfaceDialog hs = new HyperLinkListForSurfaceDialog(this,
                        LanguageEncoder.getText("Define HyperLink..."));

                hs.setVisible(true);
                
                setModified();

                if (!showfirst) {
                    hs.show(pd);
                }
            } else {
                // The non-surface path expects a PickData with at least one key field set.
                if (pd.category != null || pd.series != null || pd.sumBy != null) {
                    HyperLinkListDialog hd = new HyperLinkListDialog(this,
                            LanguageEncoder.getText("Define HyperLink..."), pd);

                    if (!showfirst) {
                        hd.show(pd);
                    }
                    hd.setVisible(true);
                }
            }
        }
    }

    void do_goback() {
        // With unsaved changes it asks through exitdialog with bgoback2 set. Otherwise it takes
        // the last entry: a Chart is shown again under the current filename, and a String is
        // reopened by name.
        if (linkhistory.size() > 0) {
            if (modified) {
                bgoback2 = true;
                exitdialog = new MessageDialog(this, LanguageEncoder.getText("Question"),
                    true, true, LanguageEncoder.getText("Yes") + "," + LanguageEncoder.getText("No") + "," + LanguageEncoder.getText("Cancel"));
                exitdialog.addActionListener(this);
                exitdialog.show(SAVE_QUESTION);
            } else {
                if (linkhistory.lastElement() instanceof Chart) {
                    Chart tmpCht = (Chart) linkhistory.lastElement();
                    linkhistory.removeElement(tmpCht);
                    if (linkhistory.size() == 0) {
                        gobackItem.setEnabled(false);
                    }
                    openNewChart(tmpCht, filename);
                } else {
                    String s = (String) linkhistory.lastElement();
                    linkhistory.removeElementAt(linkhistory.size() - 1);
                    if (linkhistory.size() == 0) {
                        gobackItem.setEnabled(false);
                    }
                    do_openChart(s);
                }
            }
        }

    }

    boolean isGoBackLinkEnabled() {
        // Go Back is possible whenever history holds an entry.
        return (linkhistory.size() > 0);
    }
    
    boolean isFieldDrillDownChart() {
        // True when a drill-down tree exists and its root has children.
        if (drillDownTree == null) {
            return false;
        } else {
            if (((DrillDownNode) drillDownTree.getModel().getRoot()).getChildCount() <= 0) {
                return false;
            }
        }
        return true;
    }
    
    boolean isFieldDrillDownEnabled() {
        // True when the current node has children to drill into.
        if ((drillDownTree == null) || (chart.currentNode == null)) {
            return false;
        } else if (chart.currentNode.getChildCount() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    void nextFieldDrillDownFromLegend(int x, int y) {
        // A click that hits no legend entry does nothing.
        MultiDimData lData = chart.legend.getSelectedData(x, y);
        if (lData == null) {
            return;
        }
        chart.getInformation(lData);
        nextFieldDrillDown();
    }

    void nextFieldDrillDown() {
        Object obj;
        // Builds parameter values for the first child node from the current pick data.
        DrillDownNode cNode = chart.currentNode.getChildAt(0);

        int[] mapping = cNode.getColumnMapping();
        if (mapping == null) {
            LOGGER.fine("Mapping is null");
            return;
        }

        Object[] value = new Object[mapping.length];
        // Each mapped column is matched by name against the picked value, series, category or
        // sum-by name; a negative mapping gives the literal "UnMapped".
        for (int i = 0; i < mapping.length; i++) {
            if (mapping[i] >= 0) {
                String param = chart.colData[mapping[i]].getName();

                if (param.equals(chart.pickdata.valueName)) {
                    try {
                        // The picked value is converted to the column's data type; if conversion
                        // fails, an empty string is used.
                        value[i] = DataType.createObject(chart.pickdata.value + "", chart.colData[mapping[i]].getDataType());
                    } catch (Exception ex) {
                        LOGGER.log(Level.WARNING, "ChartMain:  Cannot get field data!", ex);
                        value[i] = "";
                    }
                } else if (param.equals(chart.pickdata.seriesName)) {
                    value[i] = chart.pickdata.series;
                } else if (param.equals(chart.pickdata.categoryName)) {
                    value[i] = chart.pickdata.category;
                } else if (param.equals(chart.pickdata.sumByName)) {
                    value[i] = chart.pickdata.sumBy;
                }

            } else {
                value[i] = "UnMapped";
            }

            // The grouped "others" slice of a pie chart cannot be drilled into
            if (chart.getChartType() == 6) {
                if (chart.getPieGroupOthersLimit() > 0.0) {
                    if (chart.getPieGroupOthersName().equals(value[i])) {
                        return;
                    }
                }
            }
        }
        
        // The chart is saved before leaving so the level being left keeps its changes.
        if (modified) {
            do_Save();
        }
        
        // A successful open records the go-back entry and enables Go Back.
        obj = do_openChart(cNode.getFileName(), value);
        if (obj != null) {
            gobackItem.setEnabled(true);
            linkhistory.addElement(obj);
        }
    }

    /**
     * Enables or disables the menus depending on the drill-down state.
     *
     * @param enable to be true if menus are needed to be enabled or
     * disabled if otherwise.
     */
    public void enableNonDrillDownMenu(boolean enable) {
        // enable is true at top level; the file items follow it, while Go To Top is enabled only
        // below top level.
        newitem.setEnabled(enable);
        openitem.setEnabled(enable);
        closeitem.setEnabled(enable);
        exititem.setEnabled(enable);
        saveasitem.setEnabled(enable);
        templateitem.setEnabled(enable);

        drillDynamicitem.setEnabled(!isDrillDownDefined);
        drillNavigateItem.setEnabled(!isDrillDownDefined);

        drillDownmenu.setEnabled(chart != null);

        // With drill-down defined, Add and Remove All stay available, but dynamic and parameter
        // drill-down are not.
        if (isDrillDownDefined) {
            drillRemoveAllitem.setEnabled(true);
            drilloptionsitem.setEnabled(true);
            drillDynamicitem.setEnabled(false);
            drillNavigateItem.setEnabled(false);
        } else {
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

        drillGoToTopitem.setEnabled(!enable);

        // Previous and Remove need a level below the top; Next needs a definition beyond the
        // current level.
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

        // Dynamic drill-down and then field drill-down override the choices above, in that order.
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
            // A chart with no rows cannot change type.
            if (chartPanel.chart.nRow <= 0) {
                chartTypemenu.setEnabled(false);
            } else {
                chartTypemenu.setEnabled(true);
            }
        }
        if (!isForBean) {
            schedulerefreshitem.setEnabled(enable);
        }
    }

    /**
     * Enable if it is a drill-down chart.
     */
    boolean isDrillDownEnabled() {
        // True for a defined drill-down or a dynamic drill-down on parentChart.
        if (isDrillDownDefined) {
            return true;
        }
        if ((parentChart != null) && parentChart.isDynamicDrillDown) {
            return true;
        }
        return false;
    }

    public void enableZoomHistOptions(boolean enable) {
        // Each option is enabled only when enable is set and the chart allows it; the method ends
        // in do_enable.
        zoomitem.setEnabled(enable && isZoomEnabled(false));
        histogramitem.setEnabled(enable && isHistogramEnabled(false));
        optionsitem.setEnabled(enable);
        modifydataitem.setEnabled(enable && !isFieldDrillDownChart());
        aggregationItem.setEnabled(enable && isAggregationEnabled(false));
        // Database and query items need a database source, either current (1) or original (1 with
        // current 0), and no field drill-down.
        boolean enabledb = enable && (chart != null)
                && ((chart.sourceData == 1)
                || ((chart.sourceData == 0) && (chart.getOriginalSourceData() == 1)))
                && !isFieldDrillDownChart();
        modifydbitem.setEnabled(enabledb);
        modifysqlitem.setEnabled(enabledb);
        // Query parameters are offered only for query files with parameters that are neither
        // SalesForce nor SOAP queries.
        modifyparamitem.setEnabled(enable && (chart != null) && (chart.getQueryFileInfo() != null)
                && !(chart.getQueryFileInfo() instanceof SalesForceQueryFileInfo)
                && !(chart.getQueryFileInfo() instanceof SOAPQueryFileInfo)
                && QueryParser.hasParameters(chart.getQueryFileInfo().getQuery()));
        do_enable();
    }

    private void do_drillGoToTop() {
        String tplName = null;

        // The save prompt's answer arrives later in actionPerformed, where with no pending move it
        // only saves or skips; this method goes on to the top level either way.
        if (parentChart == null) {
            return;
        }
        if (parentChart.getDrillNumber() > 0) {
            tplName = createDrillTemplateName();
            if ((!doesTemplateFileExist(tplName) && !ignoreSave) || modified) {
                drillsaveDialog = new MessageDialog(this, LanguageEncoder.getText("Question"), true, true,
                        LanguageEncoder.getText("Yes") + "," + LanguageEncoder.getText("No"));
                drillsaveDialog.addActionListener(this);
                drillsaveDialog.show(SAVE_QUESTION);
            }
        }
        // Steps back to level 0, reloads parentChart's data and shows it.
        while (parentChart.getDrillNumber() > 0) {
            parentChart.decrementDrillNumber();
        }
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
        // Previous is possible only below top level.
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
        // Below top level, a missing template or unsaved changes must be handled first: PAC files
        // save silently, while others ask and resume through previousDrill.
        if (parentChart.getDrillNumber() > 0) {
            tplName = createDrillTemplateName();
            if ((!doesTemplateFileExist(tplName) && !ignoreSave) || modified) {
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
        parentChart.decrementDrillNumber();
        // Reaching level 0 reloads and shows parentChart as the top chart.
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
        if (drillHistory == null) {
            return;
        }
        setTitle(LanguageEncoder.getText("Please wait..."));

        // The definition for the level now displayed lives one number lower, so the drill number
        // is stepped down to read it and back up afterwards.
        originalMetaData = ReloadChart.getMetaDataInfo(parentChart);
        parentChart.decrementDrillNumber();
        int[] map = parentChart.getDrillDownMap();
        int dim = parentChart.getDrillDownDimension();
        int cType = parentChart.getDrillDownType();
        boolean dType = parentChart.isDrillDown2D();

        parentChart.incrementDrillNumber();

        int valCol = parentChart.getValueMap();
        int subvalCol = parentChart.getSubValueMap();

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
        // A level with a saved template loads it; otherwise the rebuilt chart is shown.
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
        // Next is refused when the current chart has too little data.
        if (chartPanel.chart.notEnoughData()) {
            new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Warning"))
                    .show(LanguageEncoder.getText("No more data available to plot"));
            return;
        }
        pickingData();
        nextDrillDown();
    }

    private void pickingData() {
        // With no series selected, any leaf series supplies the pick data so a drill can go ahead.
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
        // A click that hits no legend entry does nothing.
        MultiDimData lData = chart.legend.getSelectedData(x, y);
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

        // Drill history is created lazily, on the first step.
        if (parentChart == null) {
            parentChart = chart;
        }
        if (!parentChart.isDrillDownDefined()) {
            return;
        }
        if (drillHistory == null) {
            originalMetaData = ReloadChart.getMetaDataInfo(parentChart);
            drillHistory = new DrillHistory(parentChart, originalMetaData);
            chart.valueTable.setDrillHistory(drillHistory);
        }
        if (parentChart.getDrillNumber() > 0) {
            String tplName = createDrillTemplateName();
            if ((!doesTemplateFileExist(tplName) && !ignoreSave) || modified) {
                // PAC files save the level silently and call this method again; the save sets
                // ignoreSave and clears modified, so the second call skips this branch.
                if (parentChart.isPACFile()) {
                    doSaveDrillTemplate(chart, tplName);
                    nextDrillDown();
                    return;
                }
                nextDrill = true;
                drillsaveDialog = new MessageDialog(this, LanguageEncoder.getText("Question"), true, true,
                        LanguageEncoder.getText("Yes") + "," + LanguageEncoder.getText("No") + ","
                        + LanguageEncoder.getText("Cancel"));
                drillsaveDialog.addActionListener(this);
                drillsaveDialog.show(SAVE_QUESTION);
                return;
            }
        }
        // Keeps isDrillDownDefined in step with parentChart's definitions.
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
        valueTableSave = chart.valueTable;
        Chart tempChart = Chart.createChart(chartPanel, cType, dType, null,
                drillHistory.nextDrill(chart.pickdata, tsInfo), null);
        tempChart.setSubFilesTable(parentChart.getSubFilesTable());
        // Too little data drops the pick from history, and a newly added level is removed again.
        if (tempChart.notEnoughData()) {
            new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Warning"))
                    .show("Not enough data available to plot.\nPlease try other data point.");
            drillHistory.removeLastDrill();
            setTitle(oldTitle);
            ignoreSave = false;
            nextDrill = previousDrill = false;
            setUnModified();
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
        parentChart.incrementDrillNumber();
        chart.setSize(parentChart.getSize());
        String tplName = createDrillTemplateName();

        // A level with a saved template loads it; otherwise the new chart is shown, and undo
        // history starts afresh.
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
        // Uses the current pick data to find the link.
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

        // The link comes from a surface face, from a link drawn at (x, y), or from the hyperlink
        // list matched against the pick data.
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
        // Chart files open in the designer, with the old name pushed onto history when there was
        // one; unsaved changes are asked about first.
        if (s.toLowerCase().endsWith(".cht") || s.toLowerCase().endsWith(".tpl")
                || s.toLowerCase().endsWith(".qch")) {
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
                if (oldname != null) {
                    gobackItem.setEnabled(true);
                    linkhistory.addElement(oldname);
                }
            }
        } else {
            // Other links go to the applet context when there is one, with relative links resolved
            // against the document base; an application only shows the URL.
            try {
                Applet applet = ServerMessage.getApplet();
                if (applet != null) {
                    if (s.startsWith("http:") || s.startsWith("https:")) {
                        applet.getAppletContext().showDocument(new URL(s), target);
                    } else {
                        applet.getAppletContext().showDocument(new URL(applet.getDocumentBase(), s), target);
                    }
                } else {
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
        // Listeners are chained with AWTEventMulticaster, so repeated adds notify the same
        // listener more than once.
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
        // ID 0 tells listeners to take the chart; modified is cleared even without a listener.
        if (actionListener != null) {
            actionListener.actionPerformed(new ActionEvent(this, 0, null));
        }
        modified = false;
        LOGGER.finest("Updating bean");
    }

    private void do_ResetBean() {
        // ID 1 tells listeners to reset.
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
        // Strips every U+001D character before the hint is shown.
        s = s.replaceAll("\u001D", "");
        statusBar.showHint(s);
        if (showDialog) {
            MessageDialog.showError(this, true, s);
        }
    }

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

  void do_Lightmodel() {
    // Lighting only applies to 3D charts.
    if (chart.is2DimChart()) {
      MessageDialog.showError(this, true, LanguageEncoder.getText("This function is available for 3D chart only."));
      return;
    }
    new LightDialog(this).setVisible(true);
  }

  private JMenuItem newMenuItem(String s, int key) {
    JMenuItem m;
    // VK_DELETE means no mnemonic.
    if (key != KeyEvent.VK_DELETE) {
      m = new JMenuItem(s, key);
    } else {
      m = new JMenuItem(s);
    }
    m.addActionListener(this);
    return m;
  }

  private JCheckBoxMenuItem newCheckboxMenuItem(String s) {
    // Every checkbox item reports to itemStateChanged.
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

  public boolean launchAggregateDialog(boolean isSecondaryAxis, int categoryType, boolean changeTSChart,
                                       boolean showCancelButton, boolean isForDrillDown) {
    // The listed types need no aggregation and count as accepted; otherwise the result is false
    // only on cancel.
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

  public void setLoginUser(String username) {
    // Recent files are stored per user, so the menu is rebuilt for the new user.
    loginUser = username;
    updateRecentFiles();
  }

  private void insertLastOpenedFile(String fn) {
    // Stores the path under the user in list 2 and rebuilds the menu.
    RecentFiles.insertFilePath(getLoginUser(), 2, fn);
    updateRecentFiles();
  }

  private void updateRecentFiles() {
    String[] recentFiles = RecentFiles.getFilePaths(getLoginUser(), 2);
    updateRecentFiles(recentFiles);
  }

  private void updateRecentFiles(String[] files) {
    // The non-bean File menu has ten fixed entries with Exit last. Extra entries are removed at
    // index 9 until Exit is back there, then recent files are inserted before Exit, from last to
    // first, so files[0] ends on top.
    final int origTotalItems = 10;
    if (files == null || files.length == 0) {
      return;
    }

    while (filemenu.getItemCount() > origTotalItems) {
      filemenu.remove(origTotalItems - 1);
    }

    for (int i = files.length - 1; i >= 0; i--) {
      // Null entries, the text "null" and chart-data names are skipped.
      if (files[i] == null || files[i].equals("null") || isChartData(files[i])) {
        continue;
      }
      JMenuItem jmenuitem = new JMenuItem(files[i]);
      jmenuitem.addActionListener(recentFileOpener);
      filemenu.insert(jmenuitem, origTotalItems - 1);
    }

    // A separator is added before Exit when any file was added.
    if (filemenu.getItemCount() > origTotalItems) {
      filemenu.insertSeparator(filemenu.getItemCount() - 1);
    }
  }

  public void setChartIO(IChartIO chartIO) {
    this.chartIO = chartIO;
  }

  public void setByPassSaveAsIO(IByPassSaveAsForChart saveAsCHT) {
    this.byPassSaveAs = saveAsCHT;
  }

  public void setModified() {
    // Pushes the pending backup onto the undo list and refreshes undo-related items.
    modified = true;
    saveBackupChartToUndoList();
    enableUndoRedoButtons();
  }

  public void setModifiedOnly() {
    // Marks the chart modified but clears undo history, for changes that take no snapshot.
    this.modified = true;
    clearUndoRedoList();
  }

  public void setUnModified() {
    // Used after saves and drill moves; it clears undo history as well.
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

  public void windowClosing(WindowEvent e) {
    // No Cancel option is offered. With the default hide-on-close behaviour, skipClosingCommand
    // makes setVisible ignore the hide that follows while a prompt is open.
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

  public void componentResized(ComponentEvent e) {
    // The chart is laid out again for the new frame size.
    chartPanel.update();
  }

  public void componentShown(ComponentEvent e) {
  }

  private void showEvalBox() {
    // Doubles the dialog height to fit the order text.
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
    dim = new Dimension(dim.width, dim.height * 2);
    mDialog.setSize(dim);
    mDialog.setVisible(true);
  }

  /**
   * Hook that does nothing in this class; the database save path calls it.
   */
  public void saveToDatabase(byte[] data, String fileName, boolean newID) {
  }

  /**
   * False here, so no file counts as chart data.
   */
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
    // Returns the name unchanged here; save paths call it so that a subclass can map names to real
    // locations.
    return loc;
  }

  public String getBackgroundImagesDir() {
    return ServerMessage.backgroundImagesPath;
  }

  public String getFileDialogDefaultDirectory() {
    // Starts file dialogs in the process's working directory.
    return System.getProperty("user.dir");
  }

  public String getBrowseDialogDefaultDirectory() {
    // lastDir never changes in this class, so this returns the empty string.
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
    // True when the chart has a non-empty query file name.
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

  public void addDataSourceManagerListener(DataSourceManagerListener listener) {
    // Created on first add; duplicates are allowed.
    if (managerListeners == null) {
      managerListeners = new Vector<DataSourceManagerListener>();
    }
    managerListeners.addElement(listener);
  }

  public void removeDataSourceManagerListener(DataSourceManagerListener listener) {
    if (managerListeners == null) {
      return;
    }
    // Removes every equal entry, walking from the end so that removal does not shift unchecked
    // entries.
    for (int i = managerListeners.size() - 1; i >= 0; i--) {
      if (managerListeners.elementAt(i) != null &&
          managerListeners.elementAt(i).equals(listener)) {
        managerListeners.removeElementAt(i);
      }
    }
  }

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

  private void setFontMapping() {
    // Font mapping needs a chart; a changed mapping marks the chart modified without an undo
    // snapshot.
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

  private void setURLForRelativeImagePath(Chart chart) {
    // Resolves the background image and both dial images.
    setURLForRelativeBGImagePath(chart);
    setURLForRelativeFGDialImagePath(chart);
    setURLForRelativeBGDialImagePath(chart);
  }

  private void setURLForRelativeBGImagePath() {
    setURLForRelativeBGImagePath(null);
  }

  private void setURLForRelativeBGImagePath(Chart chart) {
    // Skipped when there is no image, no relative URL, or option 3.
    if (chart == null) {
      chart = this.chart;
    }
    if (chart.getBackgroundImage() == null || chart.getBackgroundImage().getRelativeUrl() == null || chart.getBackgroundImage().getOption() == 3) {
      return;
    }
    try {
      // The relative path is made absolute, passed through getURL (null here) and fixUrlString; in
      // an applet the code base plus the relative path is used instead.
      String relative = (new FileInfo(chart.getBackgroundImage().getRelativeUrl())).getAbsolutePath();

      relative = getURL(relative);
      relative = QbUtil.fixUrlString(relative);

      if (relative == null && ServerMessage.getApplet() != null) {
        // for applet case only -- use the code base as base URL.
        relative = IOUtil.getCodeBase(ServerMessage.getApplet()) + chart.getBackgroundImage().getRelativeUrl();
      }
      if (relative != null) {
        chart.getBackgroundImage().setAppletDesigner(true);
        chart.setBackgroundImage(new URL(relative), chart.getBackgroundImage().getRelativeUrl(), chart.getBackgroundImage().getOption());
      }
    } catch (Exception e) {
      LOGGER.log(Level.FINE,"Failed to set URL for background image", e);
    }
  }

  private void setURLForRelativeFGDialImagePath() {
    setURLForRelativeFGDialImagePath(null);
  }

  private void setURLForRelativeFGDialImagePath(Chart chart) {
    // Same as the background resolution, for the dial foreground, without fixUrlString.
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

  private void setURLForRelativeBGDialImagePath(Chart chart) {
    // Same as the foreground resolution, for the dial background.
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
    // Outside bean and organizer use with a manager, the frame logs out before disposing and ends
    // the JVM afterwards when not running in an applet.
    if (!isForBean && !isFromOrganizer() && manager != null) {
      try {
        manager.getInitPanel().logoutFromServer();
      } catch (Exception ex) {
        LOGGER.log(Level.FINEST,"Failed to log out from server", ex);
      }
    }

    super.dispose();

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
		// False in this class, so Export stays in the File menu.
		return false;
	}
    
}
