package sellerio.chart.designer;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowListener;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeListener;
import sellerio.chart.CString;
import sellerio.chart.Chart;
import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.swing.ArrowSlideBar;
import sellerio.common.swing.CanShowHint;
import sellerio.common.swing.FontPanel;
import sellerio.common.swing.NavigatePanel;
import sellerio.common.swing.ToggleButton;
import sellerio.common.swing.YASpeedMeter;
import sellerio.common.swing.ZoomMeter;
import sellerio.common.swing.color.ColorPanel;
import sellerio.common.swing.color.ColorSetPanel;
import sellerio.common.swing.color.PatternPanel;
import sellerio.common.util.internal.CustomizeElement;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;

public class ChartMain
    extends JFrame
    implements ActionListener,
               ItemListener,
               WindowListener,
               ComponentListener,
               ChangeListener {
  public ChartPanel chartPanel;
  public PatternPanel patternPanel;

  protected JMenu drillDownmenu;

  protected JMenuItem closeitem;
  protected JMenuItem saveitem;
  protected JMenuItem saveasitem;
  protected JMenuItem templateitem;
  protected JMenuItem exportitem;
  protected JMenuItem newitem;
  protected JMenuItem openitem;
  protected JMenuItem exititem;

  protected JMenuItem linkitem;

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
  protected boolean isForBean = false;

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

  JPanel navigateAll;

  JPanel globalPanel;

  ArrowSlideBar slideBar;

  double increment = 0.10471975511965977;

  ColorPanel colorpanel;
  JPanel centerPanel;
  FontPanel fontpanel;
  JPanel cfpanel;
  ColorSetPanel csPanel;

  CanShowHint statusBar;
  boolean cfexist = true;
  boolean toolbarExist = false;

  boolean navexist = true;
  SizeLabel sizelabel;

  ArrowSlideBar xscale_bar;
  ArrowSlideBar yscale_bar;
  ArrowSlideBar zscale_bar;
  ArrowSlideBar xlight_bar;
  ArrowSlideBar ylight_bar;
  ArrowSlideBar zlight_bar;
  ArrowSlideBar thickness_bar;

  ChartToolbar toolbar;
  boolean viewmode = false;

  JMenuItem gobackItem;
  JMenuItem drilloptionsitem;
  JMenuItem drillGoToTopitem;
  JMenuItem drillPreviousitem;
  JMenuItem drillNextitem;
  JMenuItem drillRemoveitem;
  JMenuItem drillRemoveAllitem;
  JMenuItem drillDynamicitem;

  JMenuItem drillNavigateItem;

  private JPanel buttonPanel;
  private boolean initializing = false;

  // The frame icon comes from the customization data
  private String QLOGO  = CustomizeElement.getCustomData(
                        "[ERES Organizer][Images][Chart Designer Frame Icon]",
                        ServerMessage.imagesPath + "QuadLogo.png"
                        );
  private JTabbedPane tabbedPane;


  public void init() {
    // Save the caller's initializing state and raise the flag for the whole build. The saved value
    // is put back at the end, so a nested call to init() leaves the flag set for the outer call.
    boolean isInited = initializing;
    initializing = true;

    // View mode hides the toolbar, the font/color panel and the navigation panel. These flags must
    // be set before any panel is built, because the visibility and placement checks below read
    // them.
    if (viewmode) {
      toolbarExist = false;
      cfexist = false;
      navexist = false;
    }

    // Reload the customization data and read the icon path again. The field initializer ran before
    // this load, so it may hold the default "QuadLogo.png" path and not the customized one.
    CustomizeElement.load();
    QLOGO = CustomizeElement.getCustomData(
                        "[ERES Organizer][Images][Chart Designer Frame Icon]",
                        ServerMessage.imagesPath + "QuadLogo.png"
                        );

    Dimension screensize = getToolkit().getScreenSize();
    // Centers a 640x480 window on the screen. This must stay in step with setSize(640, 480)
    // further down. On a 1920x1080 screen it gives (640, 300).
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
    // If the vendor URL mentions "microsoft", the chart panel goes in directly. Otherwise its
    // scroll pane is added, so the chart scrolls when it is larger than the view.
    if (System.getProperty("java.vendor.url").indexOf("microsoft") >= 0) {
      mainPanel.add("Center", chartPanel);
    }
    else {
      mainPanel.add("Center", chartPanel.getScrollPane());
    }

    centerPanel = new JPanel();
    centerPanel.setLayout(new BorderLayout());

    centerPanel.add("Center", mainPanel);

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
    // The color-set list scrolls only vertically. Its width is fixed at 210, and the height of -1
    // lets the layout decide.
    JScrollPane scrollPane = new JScrollPane(csPanel, JScrollPane.
                                             VERTICAL_SCROLLBAR_ALWAYS,
                                             JScrollPane.
                                             HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setPreferredSize(new Dimension(210, -1));

    // Add patterns tab.
    if (IOUtil.isJava14() && IOUtil.isJava2D()) {
      patternPanel = new PatternPanel(null, 6, 5);
      // The pattern starts in the color panel's current color, which is red from the constructor
      // above.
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
      cfpanel.add("Center", cPanel);
    }

    JPanel dpcfPanel = new JPanel(new BorderLayout());

    // The font panel height is fixed at 125, and the width is left to the layout.
    fontpanel.setPreferredSize(new Dimension( -1, 125));
    dpcfPanel.add("North", fontpanel);
    cfpanel.add("South", dpcfPanel);
    fontpanel.addActionListener(this);

    // The font/color panel is always built, even when it is hidden, so the Layout menu can show it
    // later without rebuilding it.
    cfpanel.setVisible(cfexist);
    centerPanel.add("East", cfpanel);

    globalPanel.add("Center", centerPanel);
    // The toolbar is always created and added, but it starts hidden unless toolbarExist is true.
    // It is false by default and in view mode.
    toolbar.setVisible(toolbarExist);

    contentPane.add("North", toolbar);
    contentPane.add("Center", globalPanel);

    sizelabel = new SizeLabel(this);

    JPanel bottombar = new JPanel();
    bottombar.setLayout(new BorderLayout());
    // The status bar is always created, because every hint below is attached to it. In view mode
    // it is simply never placed on screen.
    statusBar = new YAStatusBar();
    bottombar.add("Center", (Component) statusBar);
    bottombar.add("East", sizelabel);

    if (!viewmode) {
      globalPanel.add("South", bottombar);
    }

    ( (YAStatusBar) statusBar).setDelay(100000L);
    
    navigatePanel = new NavigatePanel(50, 50);
    navigatePanel.addActionListener(this);
    navigatePanel.setHint(statusBar,
                          LanguageEncoder.
                          getText(
        "Navigation - Press the center button to toggle between rotation and translation"));

    // The step-size slider runs from 0 to 1000 and maps linearly onto a navigation increment from
    // 0.002 to 0.3141592653589793. The divisor 0.3121592653589793 is the width of that range.
    slideBar = new ArrowSlideBar(0.0, 1000.0, false);
    slideBar.setHint(statusBar,
                     LanguageEncoder.getText("Adjust step size of navigation"));
    // Converts the current increment into a slider position. For the default increment of
    // 0.10471975511965977, this is 1000 * 0.10271975511965977 / 0.3121592653589793, which is about
    // 329.1. An increment of 0.002 gives 0, and 0.3141592653589793 gives 1000.
    slideBar.setDValue(1000.0 * (increment - 0.002) / 0.3121592653589793);
    slideBar.addChangeListener(this);

    zoomMeter = new ZoomMeter(80, 40, 0.0, 100.0, 20);
    zoomMeter.setHint(statusBar, LanguageEncoder.getText("Zoom in / Zoom out"));
    zoomMeter.addActionListener(this);
    if (chart != null) {
      // Zoom factor 0 maps to a meter value of 100, and 4000 maps to 0. For example, a zoom factor
      // of 2000 shows as 50. With no chart, the meter keeps its own default.
      zoomMeter.setValue(100.0f * (1.0f - chart.getZoomfactor() / 4000.0f));
    }

    // The speed range is in radians, from 0.0017453292519943296 (a tenth of a degree) to
    // 0.3141592653589793 (pi/10).
    speedMeter = new YASpeedMeter(0.0017453292519943296,
                                  0.3141592653589793);
    speedMeter.setHint(statusBar, LanguageEncoder.getText("Speed of Animation"));
    speedMeter.addActionListener(this);
    if (chart != null) {
      speedMeter.setValue(chart.getAnimateSpeed());
    }

    // Each axis scale runs from 0.01 to 5.0. It is taken from the chart when one exists, otherwise
    // it starts at 1.0, which means no scaling.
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

    // Thickness ranges from 0.333 to 3.0. Unlike the scale bars, it gets no explicit start value
    // when there is no chart.
    thickness_bar = new ArrowSlideBar(0.333, 3.0, false);
    if (chart != null) {
      thickness_bar.setDValue(chart.thickRatio);
    }

    thickness_bar.setHint(statusBar,
                          LanguageEncoder.getText("Thickness of shape"));
    thickness_bar.addChangeListener(this);

    // The light position bars cover -1000 to 1000 on each axis. Their values are not read from the
    // chart here.
    xlight_bar = new ArrowSlideBar( -1000.0, 1000.0, false);
    ylight_bar = new ArrowSlideBar( -1000.0, 1000.0, false);
    zlight_bar = new ArrowSlideBar( -1000.0, 1000.0, false);

    xlight_bar.addChangeListener(this);
    ylight_bar.addChangeListener(this);
    zlight_bar.addChangeListener(this);

    xlight_bar.setHint(statusBar, LanguageEncoder.getText("Light X position"));
    ylight_bar.setHint(statusBar, LanguageEncoder.getText("Light Y position"));
    zlight_bar.setHint(statusBar, LanguageEncoder.getText("Light Z position"));

    frameButton = new ToggleButton();
    addNewButton(frameButton, statusBar, LanguageEncoder.getText("Toggle between wireframe and solid mode"), "nav_frame");

    frameBorderButton = new ToggleButton();
    addNewButton(frameBorderButton, statusBar, LanguageEncoder.getText("Toggle on/off border drawing"), "nav_flatFrame");

    inLineSeriesButton = new ToggleButton();
    addNewButton(inLineSeriesButton, statusBar, LanguageEncoder.getText("Toggle on/off draw series in-line"), "nav_inLineSeries");

    gouraudButton = new ToggleButton();
    addNewButton(gouraudButton, statusBar, LanguageEncoder.getText("Toggle on/off Gouraud Shading"), "nav_gouraud");
     // The Gouraud button's enabled state is set right after the button is created. It must come
     // after the button exists and before it is added to the panel.
     setGouraudButtonEnabled();

    animateButton = new ToggleButton();
    addNewButton(animateButton, statusBar, LanguageEncoder.getText("Toggle on/off animation"), "nav_animate");

    navigateAll = new JPanel();
    navigateAll.setLayout(new FlowLayout());

    // Every slider shares one 20x70 preferred size so the navigation row lines up.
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

    // The add order fixes the left-to-right order in the flow layout of the navigation row.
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
    buttonPanel = new JPanel();
    buttonPanel.setLayout(new GridLayout(1, 0));

    buttonPanel.add(frameButton);
    buttonPanel.add(frameBorderButton);
    // The in-line series toggle is added only when there is a chart that supports it. Its selected
    // state comes from whether the chart draws series on the category axis.
    if (chart!=null && isInLineSeriesEnabled(chart)) {
        buttonPanel.add(inLineSeriesButton);
        inLineSeriesButton.setSelected(chart.isDrawSeriesOnCategoryAxis());
    }
    buttonPanel.add(gouraudButton);
    buttonPanel.add(animateButton);
    navigateAll.add(buttonPanel);

    // The navigation row is shown only for a 3D chart with navigation enabled. With no chart, or
    // with a 2D chart, it is built but never placed.
    if (chart != null && !chart.is2DimChart() && navexist) {
      centerPanel.add("South", navigateAll);
    }

    // The frame title comes from customization data, falling back to the localized "Chart
    // Designer".
    setTitle(CustomizeElement.getCustomData(
                          "[ERES Organizer][Text][Chart Designer Title]",
                          LanguageEncoder.getText("Chart Designer")
                          ));

    // Set proper icon for ChartDesign's frame
    setIconImage(IOUtil.getImage(QLOGO));

    menubar = new JMenuBar();
    filemenu = new JMenu(LanguageEncoder.getText("File"));

    // Every File item is created whatever the mode, so the item fields are never null. Only the
    // mode decides which items are added to the menu.
    newitem = newMenuItem(LanguageEncoder.getText("New..."), KeyEvent.VK_N);
    openitem = newMenuItem(LanguageEncoder.getText("Open..."), KeyEvent.VK_O);
    closeitem = newMenuItem(LanguageEncoder.getText("Close"), KeyEvent.VK_DELETE);
    saveitem = newMenuItem(LanguageEncoder.getText("Save"), KeyEvent.VK_S);
    saveasitem = newMenuItem(LanguageEncoder.getText("Save As..."), KeyEvent.VK_DELETE);
    templateitem = newMenuItem(LanguageEncoder.getText("Apply Template..."), KeyEvent.VK_DELETE);
    exportitem = newMenuItem(LanguageEncoder.getText("Export..."), KeyEvent.VK_DELETE);
    exititem = newMenuItem(LanguageEncoder.getText("Exit"), KeyEvent.VK_DELETE);
    // Outside view mode the File menu shows Open and Apply Template. Bean use also drops New,
    // Close, Save, Save As and Export, and Export is hidden for SaaS as well.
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
    // Bean use adds Reset and Update. These items are not kept in fields.
    if (isForBean) {
      filemenu.add(newMenuItem(LanguageEncoder.getText("Reset"), KeyEvent.VK_DELETE));
      filemenu.add(newMenuItem(LanguageEncoder.getText("Update"), KeyEvent.VK_DELETE));
      filemenu.addSeparator();
    }
    // Exit is added in every mode.
    filemenu.add(exititem);
    menubar.add(filemenu);

    // In view mode the menu bar has only the File menu. Every item created below, including
    // undoitem, drillDownmenu and layoutmenu, stays null.
    if (!viewmode) {
      editmenu = new JMenu(LanguageEncoder.getText("Insert"));
      editmenu.add( (JMenuItem) newMenuItem(LanguageEncoder.getText("Titles..."),
                                            KeyEvent.VK_DELETE));
      editmenu.add( (JMenuItem) newMenuItem(LanguageEncoder.getText("Text..."),
                                            KeyEvent.VK_DELETE));
      editmenu.add( (JMenuItem) newMenuItem(LanguageEncoder.getText("Background..."),
                                            KeyEvent.VK_DELETE));

      dialForegroundImage = (JMenuItem) newMenuItem(LanguageEncoder.getText
          ("Dial Foreground..."),
          KeyEvent.VK_DELETE);
      editmenu.add(dialForegroundImage);

      dialBackgroundImage = (JMenuItem) newMenuItem(LanguageEncoder.getText
          ("Dial Background..."),
          KeyEvent.VK_DELETE);
      editmenu.add(dialBackgroundImage);

      editmenu.add(linkitem = (JMenuItem) newMenuItem(LanguageEncoder.
          getText("Link..."), KeyEvent.VK_DELETE));
      editmenu.add( (JMenuItem) newMenuItem(LanguageEncoder.getText("Line"),
                                            KeyEvent.VK_DELETE));
      editmenu.add( (JMenuItem) newMenuItem(LanguageEncoder.getText("TrendLine..."),
                                            KeyEvent.VK_DELETE));
      editmenu.add( (JMenuItem) newMenuItem(LanguageEncoder.getText(
          "Horz/Vert Line..."),
                                            KeyEvent.VK_DELETE));
      editmenu.add(controlAreaItem = (JMenuItem) newMenuItem(LanguageEncoder.
          getText("Control Area..."), KeyEvent.VK_DELETE));

      menubar.add(editmenu);

      formatmenu = new JMenu(LanguageEncoder.getText("Format"));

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
      formatmenu.add( (JMenuItem) newMenuItem(LanguageEncoder.getText(
          "Data Properties..."),
                                              KeyEvent.VK_DELETE));
      formatmenu.add(histogramitem = (JMenuItem) newMenuItem(LanguageEncoder.
          getText("Histogram Options..."), KeyEvent.VK_DELETE));
      formatmenu.add(aggregationItem = (JMenuItem) newMenuItem(LanguageEncoder.getText("Aggregation Options..."),
                                         KeyEvent.VK_DELETE));
      formatmenu.add(zoomitem = (JMenuItem) newMenuItem(LanguageEncoder.getText("Time Zooming Options..."),
                                                        KeyEvent.VK_DELETE));

      formatmenu.addSeparator();

      formatmenu.add(display3DOptionItem = (JMenuItem) newMenuItem(LanguageEncoder.
          getText("3D Display Options..."), KeyEvent.VK_DELETE));
      formatmenu.add( (JMenuItem) newMenuItem(LanguageEncoder.getText(
          "Rendering Options..."),
                                              KeyEvent.VK_DELETE));
      formatmenu.add( (JMenuItem) newMenuItem(LanguageEncoder.getText(
          "Font Mapping..."),
                                              KeyEvent.VK_DELETE));
      formatmenu.add( (JMenuItem) newMenuItem(LanguageEncoder.getText(
          "Chart Options..."),
                                              KeyEvent.VK_DELETE));
      formatmenu.addSeparator();
      formatmenu.add( (JMenuItem) newMenuItem(LanguageEncoder.getText(
          "Axis Scale..."),
                                              KeyEvent.VK_DELETE));
      formatmenu.add( (JMenuItem) newMenuItem(LanguageEncoder.getText(
          "Axis Elements..."),
                                              KeyEvent.VK_DELETE));
      formatmenu.add( (JMenuItem) newMenuItem(LanguageEncoder.getText(
          "Canvas..."),
                                              KeyEvent.VK_DELETE));
      formatmenu.add( (JMenuItem) newMenuItem(LanguageEncoder.getText(
          "Data Border..."),
                                              KeyEvent.VK_DELETE));
      formatmenu.add( (JMenuItem) newMenuItem(LanguageEncoder.getText(
          "Legend..."),
                                              KeyEvent.VK_DELETE));

      formatmenu.add(lightingModelItem = (JMenuItem) newMenuItem(LanguageEncoder.
          getText("Lighting Model..."), KeyEvent.VK_DELETE));

      formatmenu.add( (JMenuItem) newMenuItem(LanguageEncoder.getText(
          "Line and Point..."),
                                              KeyEvent.VK_DELETE));
      formatmenu.add( (JMenuItem) newMenuItem(LanguageEncoder.getText(
          "Plot Area..."),
                                              KeyEvent.VK_DELETE));
      formatmenu.add( (JMenuItem) newMenuItem(LanguageEncoder.getText(
          "No Data To Plot Message..."),
                                              KeyEvent.VK_DELETE));
      formatmenu.add( (JMenuItem) newMenuItem(LanguageEncoder.getText(
          "Flash Hintbox Customization..."),
                                              KeyEvent.VK_DELETE));
      formatmenu.add( (JMenuItem) newMenuItem(LanguageEncoder.getText(
          "NULL Data Properties..."),
                                              KeyEvent.VK_DELETE));

      formatmenu.add( (JMenuItem) newMenuItem(LanguageEncoder.getText("Table..."),
          KeyEvent.VK_DELETE));
      formatmenu.add( (JMenuItem) newMenuItem(LanguageEncoder.getText("Text Properties..."),
          KeyEvent.VK_DELETE));
      menubar.add(formatmenu);

      chartTypemenu = new JMenu(LanguageEncoder.getText("Type"));
      chartTypemenu.add(newCheckboxMenuItem(LanguageEncoder.getText("2D Chart")));
      chartTypemenu.add(newCheckboxMenuItem(LanguageEncoder.getText("3D Chart")));
      chartTypemenu.addSeparator();
      // One checkbox item is added per chart type name, in Chart.stypeName order after the 2D/3D
      // entries.
      for (String element : Chart.stypeName) {
        chartTypemenu.add(newCheckboxMenuItem(LanguageEncoder.getText(element)));
      }

      if (chart != null) {
        // The checkbox items must exist before setMenu marks the current dimension and type.
        // Histogram charts then get their own adjustment.
        setMenu(chart.is2DimChart(), chart.chartType);
        if (chart.isHistogram()) {
          setMenuForHistogram(false);
        }
      }

      menubar.add(chartTypemenu);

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
      // The data-source, database, query and parameter items start disabled. Only code elsewhere
      // enables them.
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
      // Schedule Refresh is offered only outside bean use. When it is not created,
      // schedulerefreshitem stays null.
      if (!isForBean) {
        schedulerefreshitem = newMenuItem(LanguageEncoder.
                                          getText("Schedule Refresh"),
                                          KeyEvent.VK_DELETE);
        datamenu.add(schedulerefreshitem);
      }
      datamenu.addSeparator();

      datamenu.add( (JMenuItem) newMenuItem(LanguageEncoder.getText(
          "View Table"),
                                            KeyEvent.VK_DELETE));
      datamenu.add( (JMenuItem) newMenuItem(LanguageEncoder.getText(
          "View Chart Data"),
                                            KeyEvent.VK_DELETE));
      datamenu.add( (JMenuItem) newMenuItem(LanguageEncoder.getText("View Data Source Info"), KeyEvent.VK_DELETE));

      datamenu.addSeparator();
      gobackItem = newMenuItem(LanguageEncoder.getText("Go Back"),
                               KeyEvent.VK_DELETE);
      datamenu.add(gobackItem);
      // Go Back starts disabled.
      gobackItem.setEnabled(false);
      menubar.add(datamenu);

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
      // The Order item appears only in the evaluation version.
      if (ServerMessage.isEvalVersion()) {
        helpmenu.add(newMenuItem(LanguageEncoder.getText("Order..."),
                                 KeyEvent.VK_DELETE));
      }

      menubar.add(helpmenu);
      // This runs after the undo and redo items exist, so their enabled state matches the chart's
      // undo history.
      enableUndoRedoButtons();
    }

    // In view mode the menu bar holds only the File menu.
    getRootPane().setJMenuBar(menubar);

    // The chart panel gets its frame before this frame starts listening to it, and before the size
    // is set.
    chartPanel.setFrame(this);
    setSize(640, 480);

    // Listen to ChartPanel
    chartPanel.addActionListener(this);

    // With no chart loaded, chart-dependent controls are disabled.
    if (chart == null) {
      do_disable();
    }

    QueryFileInfo.setParentFrame(this);

    // The position is applied after setSize, so it overrides the centering done at the start.
    setPosition();
    initializing = isInited;
  } // end of init()
} // end of class
