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

public class ChartMain
    extends JFrame
    implements ActionListener, ItemListener, WindowListener, ComponentListener, ChangeListener {

    /**
     * Listener shared by all recent-file menu items; one instance serves every entry.
     */
    class RecentFileOpener
        implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // Menu items are the only sources handled; any other source is ignored so the cast
            // below cannot fail.
            if (! (e.getSource() instanceof JMenuItem))
                return;
            JMenuItem recentfile = (JMenuItem) e.getSource();
            // The item's visible text is used directly as the path of the chart to open, so
            // recent-file items must be labelled with the full file name.
            do_openChart(recentfile.getText());
        }
    }

    public final static String CLOSE_QUESTION = LanguageEncoder.getText(
        "Save changes before exit?");
    public final static String SAVE_QUESTION = LanguageEncoder.getText(
        "Save changes?");
    public final static String BEAN_CLOSE_QUESTION = LanguageEncoder.getText(
        "Update changes to bean before exit?");

    public static final String BACKGROUND_IMG = "backgroundImages/";
    public static final int PIXEL = 0;
    public static final int INCH = 1;
    public static final int CM = 2;
    /**
     * Default frame size in pixels, 640 by 480.
     */
    public final static int width = 640;
    public final static int height = 480;

    private static final Logger LOGGER = Logger.getLogger(ChartMain.class.getName());

    public ChartPanel chartPanel;
    public PatternPanel patternPanel;
    /**
     * -1 means no drill-down level has been selected yet.
     */
    public int currentLevel = -1;
    public ChartWizard chartWizard = null;

    /**
     * Holds one of PIXEL, INCH or CM; starts at PIXEL.
     */
    public int displayUnit = 0;

    // keep track of whether any change in the chartdesigner has occurred
    protected boolean modified;

    protected JMenu drillDownmenu;
    protected JMenu linkParamMenu;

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
     * One saved flag for each of four ticker settings, restored after a temporary change.
     */
    boolean[] oldTickerState = new boolean[4];
    boolean rotateMode = true;
    JPanel navigateAll;
    JPanel globalPanel;
    ArrowSlideBar slideBar;
    /**
     * Rotation step in radians, equal to pi/30 (6 degrees), so 60 steps make a full turn.
     */
    double increment = 0.10471975511965977;
    int movement = 33;
    ColorPanel colorpanel;
    JPanel centerPanel;
    FontPanel fontpanel;
    JPanel cfpanel;
    ColorSetPanel csPanel;
    ChartDesignManager manager = null;
    QbChartDesigner qbChartDesigner = null;
    String filename;
    CanShowHint statusBar;
    boolean cfexist = true;
    boolean toolbarExist = false;

    boolean bchart2d; // flag that indicates chart is 2d
    boolean navexist = true; // flag that indicates if navigation panel exists
    boolean loading = false; // flag that indicates that a chart in loading
    ExportDialog exportDialog;
    SizeLabel sizelabel;

    ArrowSlideBar xscale_bar;
    ArrowSlideBar yscale_bar;
    ArrowSlideBar zscale_bar;
    ArrowSlideBar xlight_bar;
    ArrowSlideBar ylight_bar;
    ArrowSlideBar zlight_bar;
    ArrowSlideBar thickness_bar;

    boolean oldTopValueState;
    boolean oldTopValueState2;

    boolean oldAntiAliasState;
    OptionDialog optionDialog;

    DrillDownDialog drillDialog;
    DrillDownAggregate drillAggDialog;

    ChartToolbar toolbar;
    boolean isnew2DChart;
    int newchartType;
    boolean viewmode = false;
    // a flag indicating that the chart is been refreshed and needs redrawing
    boolean refresh = true;

    boolean isOpen ;
    MessageDialog checksaveDialog;
    MessageDialog exitdialog;
    boolean actionCallback = false;

    boolean isClose = false;
    boolean skipClosingCommand = false;
    private MessageDialog closedialog;
    boolean firstErrorEncounter = true;

    JMenuItem gobackItem;

    /**
     * Stack of links that have been followed, used to go back to earlier charts.
     */
    Vector<Object> linkhistory = new Vector<Object>();
    boolean bgoback = false;
    boolean bgoback2 = false;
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

    Chart parentChart = null;
    boolean isDrillDownDefined = false;
    String drillTemplateName = null;
	String oldTitle = null;
    String lastDir = "";
    MessageDialog drillsaveDialog;
    MessageDialog checkRemoveDialog = null;

    boolean ignoreSave = false;
    boolean nextDrill = false;
    boolean previousDrill = false;
    boolean isNewDrillLevel = false;
    boolean isOkToChange = true;
    
    DrillHistory drillHistory = null;
    Vector<ColMetaData> originalMetaData = null;
    
    ColData[] originalColData = null;

	ValueTable valueTableSave;
    RecordFrame recordFrame;
    ViewTableFrame viewTableFrame;
    DataSourceInfoFrame dataSourceInfoFrame = null;
    boolean changeType = false;
    boolean firstRemovePanel = true;

    Vector<Color> recentColors = new Vector<Color>();
    RecentFileOpener recentFileOpener = new RecentFileOpener();
    private JPanel buttonPanel;
    private IChartIO chartIO;
	private IByPassSaveAsForChart byPassSaveAs;
	private DBInfoBasic presetDBInfo = null;
	private Manager presetManager = null;
	private QueryInParamSet presetQueryInParamSet = null;
	private String presetDataRegistry = null;
    private BrowseDirectories browseDir;
	private Vector<String> dataRegHiddenNodes = null;
	
	/**
	 * When true, a modified chart is saved automatically on exit instead of prompting.
	 */
	private boolean isSaveOnExit = true;  // whether to automatically save the old chart on exit if it has been modified.
	/**
	 * Cleared to make itemStateChanged ignore events fired while controls are set from code.
	 */
	private boolean enableItemStateChanged = true; // a flag to decide whether enabling method itemStateChanged()
	private boolean initializing = false;  // whether the designer is initializing
	
	
    private DrillDownNavigationFrame drillDownNavigationFrame;
    private JTree drillDownTree = null;
    private boolean forceNewChart = false;
    private String[] defaultParamNames = null;

	private Vector<DataSourceManagerListener> managerListeners = null;
	private String loginUser;
	
    private String QLOGO = CustomizeElement.getCustomData(
    		"[ERES Organizer][Images][Chart Designer Frame Icon]",
        ServerMessage.imagesPath + "QuadLogo.png");
    private JTabbedPane tabbedPane;
    /**
     * Earlier chart states for undo; redoChartList holds states that were undone.
     */
    private Vector<Chart> undoChartList = new Vector<Chart>();
    private Vector<Chart> redoChartList = new Vector<Chart>();
    private Chart backupChart = null;
    private boolean showReportDataHasChangedDialog = false;

    /**
     * Takes the chart from the given panel and turns off progressive drawing before registering
     * this frame for its own window and component events.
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
     * Always false here, so the two getters below always return null; callers must check this flag
     * before using them.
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

    /**
     * Always true in this class.
     */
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
     * Colors already present are not added again, so a reused color keeps its old position rather
     * than moving to the front. New colors go to index 0, making the list newest first.
     */
    public void addRecentColor(Color newColor) {
        if (! recentColors.contains(newColor))
            recentColors.insertElementAt(newColor, 0);
    }

    public Vector<Color> getRecentColors() {
        return recentColors;
    }

    /**
     * Replaces the list object itself, so later calls to addRecentColor change the vector the
     * caller passed in.
     */
    public void setRecentColors(Vector<Color> colors) {
        recentColors = colors;
    }

    /**
     * Copies the current list into an array in the same newest-first order; an empty list gives an
     * empty array.
     */
    public Color[] getRecentColorArray() {
        Color[] colors = new Color[recentColors.size()];
        for(int i = 0; i < recentColors.size(); i ++){
        	colors[i] = (Color)recentColors.elementAt(i);
        }
        return colors;
    }
    
    /**
     * A non-null name becomes the window title as given; null falls back to the customizable
     * designer title, picked by whether this is the ERES build.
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
     * Same title fallback as setFileName(null), applied unconditionally.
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
    
}
