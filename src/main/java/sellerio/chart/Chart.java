package sellerio.chart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.RenderingHints;
import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Map;
import sellerio.chart.chart3d.FaceHyperLink;
import sellerio.common.param.ChartParameterPage;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.SOAPQueryFileInfo;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.LCKey;
import sellerio.common.util.internal.ExcelFileInfo;
import sellerio.common.util.internal.XMLFileQueryInfo;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.text.Format;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.chart.chart2d.types2d.general2d.AreaChart2D;
import sellerio.chart.chart2d.types2d.general2d.BarChart2D;
import sellerio.chart.chart2d.types2d.general2d.BoxChart2D;
import sellerio.chart.chart2d.types2d.general2d.BubbleChart2D;
import sellerio.chart.chart2d.types2d.general2d.ColChart2D;
import sellerio.chart.chart2d.types2d.general2d.DialChart2D;
import sellerio.chart.chart2d.types2d.general2d.DoughnutChart2D;
import sellerio.chart.chart2d.types2d.general2d.GanttChart2D;
import sellerio.chart.chart2d.types2d.general2d.LineChart2D;
import sellerio.chart.chart2d.types2d.general2d.OverlayChart2D;
import sellerio.chart.chart2d.types2d.general2d.PieChart2D;
import sellerio.chart.chart2d.types2d.general2d.PolarChart2D;
import sellerio.chart.chart2d.types2d.general2d.RadarChart2D;
import sellerio.chart.chart2d.types2d.general2d.ScatterChart2D;
import sellerio.chart.chart2d.types2d.hilow2d.HiLowChart2D;
import sellerio.chart.chart2d.types2d.stack2d.PercentColChart2D;
import sellerio.chart.chart2d.types2d.stack2d.StackAreaChart2D;
import sellerio.chart.chart2d.types2d.stack2d.StackBarChart2D;
import sellerio.chart.chart2d.types2d.stack2d.StackColChart2D;
import sellerio.chart.chart3d.types3d.general3d.AreaChart3D;
import sellerio.chart.chart3d.types3d.general3d.BarChart3D;
import sellerio.chart.chart3d.types3d.general3d.ColChart3D;
import sellerio.chart.chart3d.types3d.general3d.DoughnutChart3D;
import sellerio.chart.chart3d.types3d.general3d.LineChart3D;
import sellerio.chart.chart3d.types3d.general3d.PieChart3D;
import sellerio.chart.chart3d.types3d.general3d.ScatterChart3D;
import sellerio.chart.chart3d.types3d.general3d.SurfaceChart3D;
import sellerio.chart.chart3d.types3d.hilow3d.HLCOChart3D;
import sellerio.chart.chart3d.types3d.hilow3d.HiLowChart3D;
import sellerio.chart.chart3d.types3d.stack3d.PercentColChart3D;
import sellerio.chart.chart3d.types3d.stack3d.StackAreaChart3D;
import sellerio.chart.chart3d.types3d.stack3d.StackBarChart3D;
import sellerio.chart.chart3d.types3d.stack3d.StackColChart3D;
import sellerio.common.util.internal.DataType;
import sellerio.util.ColorSpectrum;
import sellerio.util.ControlRange;
import sellerio.util.HyperLink;
import sellerio.util.IAnnotation;
import sellerio.util.IChartGraphics;
import sellerio.util.IChartTypeConstants;
import sellerio.util.IDataLabelInfo;
import sellerio.util.ICustomizeImageMapDataHintBox;
import sellerio.util.IFormat;
import sellerio.util.IGradientSupport;
import sellerio.util.IReferenceObj;
import sellerio.util.IStringCustomizer;
import sellerio.util.ITextString;
import sellerio.util.PickData;
import sellerio.util.Point_2D;
import sellerio.util.PolyLine;
import sellerio.util.Position;
import sellerio.util.internal.IOUtil;
import sellerio.util.internal.ImageData;
import sellerio.util.internal.RenderingChart;

/**
 * The base of every chart, 2D and 3D. A chart takes its data as columns (ColData), maps some of
 * them onto the dimensions of its data table (category, series, sum-by) and onto the value,
 * sub-value, coordinate or hi-low columns its type needs, and builds the table, a tree of
 * MultiDimData whose leaves hold the plotted values. It keeps every setting of the chart (axes,
 * titles, legends, labels, colours, lines, annotations, data source, drill-down, zoom), lays the
 * chart out in its window, has its type compute the coordinates of the data and draw it, and finds
 * the chart object under a point.
 * <p>
 * Positions: winWidth and winHeight are the window size; chart_XProp, chart_YProp,
 * chart_widthProp and chart_heightProp give the plot area as fractions of the window, measured
 * from its top left corner. Legend and title positions are fractions measured from the bottom left
 * corner, the way the chart graphics count y.
 */
public abstract class Chart implements IChartTypeConstants, IReferenceObj {

	private static final Logger LOGGER = Logger.getLogger(Chart.class.getName());

	/** Display names of the chart types, indexed by type. */
	public static final String[] stypeName = {"Column", "Bar", "Scatter", "Line", "Stack Column",
			"Stack Bar", "Pie", "Area", "Stack Area", "Hi-Low", "HLCO", "100% Column", "Surface",
			"Bubble", "Overlay", "Box", "Radar", "Dial", "Gantt", "Polar", "Doughnut"};

	/** Thrown when the data has no column that can be a category. */
	public static final IllegalArgumentException nocategoryError =
			new IllegalArgumentException("The data has no column that can be used as category");
	/** Thrown when the data has too few numeric columns for the chart type. */
	public static final IllegalArgumentException nonumericError =
			new IllegalArgumentException("The data has not enough numeric columns for this chart type");
	/** Thrown when the data has too few columns for the chart type. */
	public static final IllegalArgumentException notenoughError =
			new IllegalArgumentException("The data has not enough columns for this chart type");

	/** Whether new charts check that manual axis scales cover the data. */
	public static boolean ENABLEMINMAXERRORCHECK = true;
	/** Whether new charts of one series give all categories one colour. */
	public static boolean DEFAULTSINGLECOLORFORCATEGORIES = false;

	// ------------------------------------------------------------------ type and data

	/** The chart type, one of the IChartTypeConstants type codes. */
	public int chartType;
	public boolean is2DChart;
	public Component component;
	public Graphics g;

	/** The data columns. */
	public ColData[] colData;
	/** The number of columns; a dimension mapped to nCol counts the records. */
	public int nCol;
	/** The number of records. */
	public int nRow;
	/** Columns already used by drill-down levels above this chart, or null. */
	public boolean[] usedColumns;

	/** Counts and indexes of the columns by kind. */
	public int nstring, nint, nreal, ntime, ndatetime;
	/**
	 * The arrays are nCol long, but only their first nstring, nint, nreal and ndatetime entries
	 * are set.
	 */
	public int[] nstringcol, nintcol, nrealcol, ndatetimecol;

	/** The number of dimensions of the data table, 1 to 3. */
	public int dataDim = 1;
	/** The column of each dimension: series first, then category, then sum-by. */
	public int[] mDataMap;
	/** Which dimensions are mapped. */
	public boolean[] bmDataMap;
	/** The number of entries of each dimension. */
	public int[] mDataLen = new int[3];
	/** The x, y and z columns of a coordinate chart. */
	public int[] coordCol = {0, 0, 0};
	/**
	 * True for each coordinate column in use. bcoordCol[2] decides whether a z value is shown.
	 */
	public boolean[] bcoordCol = new boolean[3];
	/**
	 * -1 until a value column is mapped. setChartType keeps the old one when it is given a column
	 * out of range.
	 */
	public int valueCol = -1;
	public boolean bvalueCol = false;
	/**
	 * -1 means no sub-values. Then mData2 is null, and the secondary legend and axis are not
	 * shown.
	 */
	public int subvalueCol = -1;
	/**
	 * The hi, low, open and close columns of a hi-low, HLCO or Gantt chart.
	 */
	public HiLowMap hilowCol = new HiLowMap();
	/** The mapping of the data the chart was made from, before pre-processing. */
	public int[] originalMap = {-1, -1, -1, -1, -1};
	/**
	 * The hi-low mapping before pre-processing, kept as originalMap is.
	 */
	public HiLowMap originalHiLowMap = new HiLowMap();
	/** True when the columns of the chart were added by its own data mapping. */
	public boolean addNewColumnFromDataMapping = false;
	/** True when the table must be built again before the next draw. */
	public boolean remakeTable = false;

	/** The data table of the values and of the sub-values. */
	public MultiDimData mData;
	/**
	 * Null when there is no sub-value column; otherwise it has the same shape as mData.
	 */
	public MultiDimData mData2;

	/** The range of the values and of the sub-values. */
	public double maxvalue, minvalue, maxvalue2, minvalue2;
	public double avgvalue;
	/** The range of the coordinates of a coordinate chart. */
	public Coordinate maxCoord = new Coordinate(0, 0, 0), minCoord = new Coordinate(0, 0, 0);
	/** The largest number of categories shown, 0 for all. */
	public int maxDataLen = 0;
	/** The order of the fields of each dimension set by the user, or null. */
	public Object[][] customDataOrdering;
	/**
	 * 0 means no value sort; 1 to 4 are set by setValueOrder.
	 */
	public int sortValue = 0;

	/** The attributes of the data that is not shown now, kept for when it is again. */
	public DataAttribute unusedDataAttribute, unusedDataAttribute2;
	/**
	 * Separate palettes, so the secondary data has colours of its own.
	 */
	public ChartColorSet chartColorSet = new ChartColorSet(false);
	public ChartColorSet chartColorSet2 = new ChartColorSet(true);
	/**
	 * Read from the static default when the chart is made, so changing the default later leaves
	 * existing charts alone.
	 */
	public boolean singleColorForCategories = DEFAULTSINGLECOLORFORCATEGORIES;
	public boolean colDataHasChangedBecauseOfAggrHistZoom = false;
	public ColorSpectrum colorSpectrum;

	// ------------------------------------------------------------------ chart objects

	/** The axes: x, y, z and the secondary (sub-value) axis. */
	public Axis[] axis;
	/**
	 * The same objects as axis[0] to axis[3]; init sets both together.
	 */
	public Axis a_x, a_y, a_z, a_s;
	/** The extra value axes of an overlay chart, one per series, and their formats. */
	public Axis[] colDataAxis;
	public ColData[] axisData;
	/** The format of the secondary axis when it shows the primary values of an overlay. */
	public ColData secData;
	/**
	 * In pixels.
	 */
	public int axisThickness = 2;

	public CString mainTitle;
	public Legend legend, legend2;
	/** The table drawn with the chart, or null. */
	public GraphicsTable gt;
	/**
	 * showTable also needs a table that exists and is not cleared.
	 */
	public boolean tableInPanel = false;
	/** The run-time values of the chart's texts. */
	public ValueTable valueTable;
	public AnnotationSet annotationSet;
	public DataLineSet dataLineSet;
	/** The floating lines and texts of the chart. */
	public Vector<PolyLine> lineList = new Vector<PolyLine>();
	public Vector<PropCString> stringList = new Vector<PropCString>();
	public Vector<HyperLink> hyperlinkList = new Vector<HyperLink>();
	/**
	 * Holds FaceHyperLink objects, which getSurfaceHyperLinkInString casts to.
	 */
	public Vector surfaceHyperLinkList = new Vector();

	/** The window, the plot area border, the plot area and the 3D walls. */
	public Area desktopArea, border, background, wallbackground;
	/** The frame of the table. */
	public Area farea;
	/** The graphics of the last draw. */
	public CGraphics cgraphics;

	/** The labels over the data points. */
	public Vector<CString> topLabels = new Vector<CString>();
	public Vector<CString> topLabels2 = new Vector<CString>();
	public int toplabel_count = 0, toplabel2_count = 0;
	public boolean showTopValue = false, showTopValue2 = false;
	public boolean showStackLabel = false, showStackTotalLabel = false;
	public int topLabel_Alignment = 0, topLabel2_Alignment = 0, stackLabel_Alignment = 0;
	/**
	 * A shared font object; setDefault puts it back.
	 */
	public Font topvalueLabel_font = CString.defaultfont, topvalueLabel2_font = CString.defaultfont;
	public Color topvalueLabel_color = Color.black, topvalueLabel2_color = Color.black;
	/** The colour of labels of negative values, null for the colour of the others. */
	public Color topvalueNegativeLabel_color = null;
	public int topvalueLabel_angle = 0, topvalueLabel2_angle = 0;
	/**
	 * Pixel offsets of 2D labels. setTopValueOffset writes either these or the 3D ones, by the
	 * chart's dimension.
	 */
	public int toplabel_offset_up = 5, toplabel_offset_side = 0;
	public int toplabel2_offset_up = 5, toplabel2_offset_side = 0;
	/**
	 * 3D labels start further up, 30 pixels.
	 */
	public int toplabel_offset3D_up = 30, toplabel_offset3D_side = 0;
	public int toplabel2_offset3D_up = 30, toplabel2_offset3D_side = 0;
	private boolean labelOnPositiveSide = false, labelOnNegativeSide = false;
	private boolean showSeriesInTopLabel = false;
	private IDataLabelInfo primaryDataLabelInfo, secondaryDataLabelInfo;

	// ------------------------------------------------------------------ layout

	public int winWidth = 500, winHeight = 375;
	/**
	 * The plot area starts 15% in from the left and the top and covers 60% by 68% of the window.
	 * In 500 by 375 that is x 75, y 56, 300 by 255 pixels.
	 */
	public float chart_XProp = 0.15f, chart_YProp = 0.15f, chart_widthProp = 0.6f, chart_heightProp = 0.68f;
	/**
	 * The legend sits at 87% across and half way up, counted from the bottom.
	 */
	public float legend_XProp = 0.87f, legend_YProp = 0.5f;
	public float legend2_XProp = 0.87f, legend2_YProp = 0.25f;
	/**
	 * The title is centred at 93% up from the bottom: row 348 in a 375-pixel window.
	 */
	public float title_XProp = 0.5f, title_YProp = 0.93f;
	/** The plot area in pixels. */
	public int chartxorigin, chartyorigin, chartwidth, chartheight;
	/** The bounding box of the chart in pixels. */
	public int xboundmin, xboundmax, yboundmin, yboundmax;
	/** The offset of a moved table from the corner of the plot area. */
	public int aTCX = 0, aTCY = 0;
	private boolean referenceAtTop = false;
	/**
	 * resizeFont multiplies its ratio by this. With 1, a ratio of 0.2 makes the fonts 20% larger.
	 */
	private float fontResizeRatio = 1f;
	private boolean adjustFont = false;
	/** The shift of the first category from the y axis, in pixels. */
	public int x_shift = 0;
	/** The number of rows the x axis labels are staggered over. */
	public int xlabelrow = 1;
	/** The pixel of the base line of the secondary values. */
	public int yAxisCenter;
	/** The last horizontal reference line drawn. */
	public int hLineX1, hLineX2, hLineY;

	// ------------------------------------------------------------------ appearance

	public boolean showLine = false, showLine2 = true;
	public boolean showPoint = false, showPoint2 = true;
	public boolean showArea = false;
	public boolean showArrow = false;
	public boolean showNulldataLine = true;
	private boolean applyLineStyleToNullData = true;
	private boolean nullDataAsZero = false;
	private boolean zeroAsNullData = false;
	private boolean showNullInScatter = false;
	private boolean drawNullColumn = false;
	private String nullColumnName = "NULL";
	public boolean showStepLine = false, showStepLine2 = false;
	public boolean isSelectiveStep = false;
	public boolean[] selectStep;
	public boolean isSelectiveStep2 = false;
	public boolean[] selectStep2;
	/**
	 * 0.5 makes a step rise half way between two points.
	 */
	public double stepRatio = 0.5, stepRatio2 = 0.5;
	private boolean drawPointBorder = false, drawPointBorder2 = false;
	private Color drawPointBorderColor = Color.black, drawPointBorderColor2 = Color.black;
	private int[] dataPtShapes, dataPtSizes;
	private boolean syncPointColorForLine = false;
	private boolean lineInOriginalOrder = false;
	private boolean drawConnectLineArrows = false;
	private boolean showShadowOnLine = false, showShadowOnPoint = false;
	public boolean drawDataBorder = false;
	public int dataBorderThickness = 1;
	private Color dataBorderColor = Color.black;
	private boolean drawBorderForWhiteArea = false;
	private boolean drawBorderForWMF = false;
	public double barwidthRatio = 0.5;
	public double thickRatio = 1.0;
	private boolean uniqueColorForCol = false;
	private boolean saveColorsForCategories = false;
	private boolean patternOn = false;
	private boolean gridInFront = false;
	private boolean gridAlignedWithTicker = false;
	private boolean showOffsetTicker = false;
	public boolean xAxisAtTop = false;
	private boolean joinAxis = false;
	private boolean synchronizeRadarAxis = false;
	private boolean drawCircularGrid = false;
	private boolean autoAxisPosition = true;
	private int axisGapOffset = 5;
	private Double areaCutOffPoint = null;
	/**
	 * 0 or 1; isVertical reads it for box and line charts.
	 */
	private int layout = 0;
	private boolean drawSeriesOnCategoryAxis = false;
	private boolean dataLimitAtAxisScale = false;
	private boolean drawAreaUnderLine = false;
	public boolean dataDrawnOnTop = false;
	public boolean showWallFrame = true;
	public boolean showbackgroundImage = false;
	private ImageData backgroundImage;
	private boolean backgroundTransparent = false;
	private boolean translucent = false;
	/**
	 * 1 would be opaque and 0 invisible.
	 */
	private float translucentValue = 0.7f;
	public boolean setAntiAliasForChartOnly = false;
	private boolean antiAliasForText = false;
	/** The rendering hints set on the graphics of the chart, keys and values by index. */
	public Vector renderingKey = new Vector(), renderingValue = new Vector();
	private boolean j2DRotateEnabled = true;
	private boolean disableJava2DForStraightText = false;
	private int cutOffThresholdForText = -1;
	private boolean formatHint = true;
	private boolean showDataState = true;
	/**
	 * An image type with no alpha.
	 */
	private int bufferedImageType = java.awt.image.BufferedImage.TYPE_INT_RGB;
	private boolean bufferedImageUsed = false;
	private boolean chartInReport = false;
	/**
	 * Static, so it is shared by every chart; copyChartAttributes assigns it as well.
	 */
	private static boolean forExportOnly = false;
	/**
	 * The JVM defaults at the time the chart is made.
	 */
	private Locale locale = Locale.getDefault();
	private TimeZone timeZone = TimeZone.getDefault();
	private IStringCustomizer stringCustomizer;
	private ICustomizeImageMapDataHintBox customizeImageMapDataHintBox;
	private IChartGraphics chartGraphics;
	private String htmlTarget;
	private int[] reportDrillDownMapping;
	private String reportDrillDownLinkPrefix;
	private GradientSupport primaryDataGradientSupport = new GradientSupport();
	private GradientSupport secondaryDataGradientSupport = new GradientSupport();
	private AddOnChart addOnChart;

	/** The message drawn when there is no data to plot. */
	private String noDataToPlotMessage = "No data to plot";
	private Font noDataToPlotMessageFont = new Font("Dialog", Font.BOLD, 14);
	private Color noDataToPlotMessageColor = Color.black;
	private int noDataToPlotMessageAngle = 0;
	private boolean noDataToPlotMessageVisible = true;

	/** The combination of the secondary values with the primary ones. */
	public int comboType = COMBO_LINE;
	public int comboSeries = -1;
	private int[] seriesType;
	/**
	 * Empty rather than null, so drawSecAxisForOverlay can loop over it without a check.
	 */
	private int[] axisPosition = new int[0];

	/** Pie and doughnut. */
	public double pieOthersLimit = -1;
	private String pieGroupOthersName = "Others";
	public double colorThresholdForPie = -1;
	public Color[] colorArrayForPieThreshold;
	private Color pieBorderColor = Color.black;
	private boolean radialBorderState = true;

	/** Hi-low and candle stick. */
	public boolean candleStick = false;
	private float candleWidth = 1f;
	private float maxBarWidthRatio = 0.3f;
	private int scatterCubeWidth = 30;
	private IFormat ganttLabelFormat;
	private IFormat specNumericFormat;
	private float positionFromOrigin = 0f;
	private boolean chartVisible = true;
	private boolean fitOnCanvas = false;
	public Color upAreaColor = Color.green, downAreaColor = Color.red;

	/** Bubble. */
	public int bubbleDrawMode = 1;
	public double axisUnitToRadiusRatio = 1.0;
	public boolean bubble3D = false;
	public int bubble3DLight = 30;
	public boolean bubbleAreaRelativeToValue = true;

	/** Dial. */
	private double startAngleForDial = 225, endAngleForDial = -45;
	/**
	 * A tenth of the dial's radius.
	 */
	private double radiusForInternalDial = 0.1;
	private Color centerColorForDial = Color.darkGray;
	private boolean drawFullCircleForDial = false;
	/**
	 * In pixels and counts: 4 small ticks between each pair of ticks.
	 */
	private int subTickerLength = 3, tickerLength = 6, subTickerCount = 4, subTickerThickness = 1;
	private boolean shadowForTickerOn3D = false;
	private boolean pointerUsed = true;
	private int needleOption = 0;
	public ImageData dialPlotFGImage, dialPlotBGImage;
	public boolean showDialPlotFGImage = false, showDialPlotBGImage = false;
	public double dialFGPlotSizeRatio = 1.0, dialBGPlotSizeRatio = 1.0;
	private double[] handLength;
	private int[] lineThickness;
	private Dimension[] labelOffset;

	/** Polar. */
	public int noSectionForPolar = 12;
	/**
	 * In radians, as calulateStartAngleForPolar expects.
	 */
	public double startAngleForPolar = 0;
	public boolean isRadianForPolar = false;
	public boolean clockWiseForPolar = true;

	/** Gantt. */
	private boolean ganttArrowsDrawn = false;
	private Point3D ganttEndPoint;

	/** Line drop bars. */
	private boolean showDropBarForLine = false;
	private boolean dropBarBorderState = true;
	private Color dropBarColor = Color.green, dropBarColor2 = Color.red;
	/**
	 * Drop bars join series 0 and 1 unless set otherwise.
	 */
	private int dropBarSeries1 = 0, dropBarSeries2 = 1;
	private boolean showDoubleValueForLine = false;

	/** Pie labels. */
	private boolean labelState = true, percentState = false, valueState = false, catLabelState = true;
	private boolean smartState = true, pieLabelAtTheSide = false, pieExtendLineDrawn = true;
	private boolean concentricDoughnut = false;
	private boolean zeroLabelsVisible = true;
	/**
	 * 50 percent: the ring is half the radius wide.
	 */
	private int doughnutArcLength = 50;

	/** 3D. */
	public Color surfaceColor = Color.cyan;
	public boolean is3DApproximationUsed = false;
	public int approximationThreshold = 500;
	public boolean adjust3DView = true;
	public boolean adjustScaleOnly = false;
	private boolean changing3DChartType = false;
	private boolean autoRotate = false;

	/** The axes show dates; the dates are shown by week. */
	public boolean[] labelDateTime = new boolean[4];
	/**
	 * One entry for each of axes 0 to 3. setDisplayByWeek grows the array for the extra axes of an
	 * overlay.
	 */
	public boolean[] displayByWeek = new boolean[4];
	private boolean timeChart = false;

	// ------------------------------------------------------------------ menus and viewer

	private int scrollBarOption = 0;
	private boolean popupMenuEnabled = true;
	public boolean enableDimMenu = true, enableTypeMenu = true;
	private boolean prevParamPrompt = false;
	private boolean secondaryDataShownInPrimaryTab = false;
	public String targetName;
	public CString targetstr;
	/** The data point last picked. */
	public PickData pickdata = new PickData();
	public boolean doDrawAnnotation = true;
	public boolean imagemap = false;
	public boolean flashEnableHintBox = true;
	public Font flashHintFont = new Font("Dialog", Font.PLAIN, 10);
	public Color flashHintFontColor = Color.black, flashHintBgColor = new Color(255, 255, 225), flashHintBorderColor = Color.black;
	public int flashFrameCount = 1;
	public float flashFrameRate = 12f;
	/** The part of the animation drawn, from 0 to 1. */
	public double flashRatio = 1.0;
	public boolean flashIsFirstLoopForPie = false;

	/** The control ranges of the value axis. */
	private Vector<ControlRange> controlRangeList = new Vector<ControlRange>();
	private boolean controlRangeEnabled = true;

	// ------------------------------------------------------------------ data source

	/** Where the data comes from: 0 memory, 1 database, 2 data file, and the other sources. */
	public int sourceData = 0;
	/**
	 * -1 until data taken from another source is kept in memory.
	 */
	public int originalSourceData = -1;
	public String sourceFile;
	public String sourceFileEncoding;
	public DBInfoBasic dbInfo;
	public XMLFileQueryInfo xmlFileQueryInfo;
	public SOAPQueryFileInfo soapInfo;
	public SalesForceQueryFileInfo sfQueryInfo;
	public ExcelFileInfo excelInfo;
	public String jndiName, homeName, remoteName, selectedMethodName;
	public Object[] selectedMethodParamVal;
	public Hashtable<String, String> environment;
	public String mondrianConnectionString, MDXQuery, xmlaURI, xmlaDataSource, xmlaCatalog;
	public int inputMethod;
	public Object olapRS;
	public ColData[] originalColDataFromMemSource;
	public Object[] sourceList;
	public int[] sourceType;
	public boolean[] doTranspose;
	public Object[] transposeColList;
	public String queryFilename;
	public Vector parameters;
	public String registryID, dataSourceID, dataSourceLoc;
	public boolean isTransposed = false;
	public boolean[] transposeCol;
	private int dbSourceType = 0;
	private byte[][] queryFileBytes;
	private QueryFileInfo queryFileInfo;
	private String xmlChartLocation;
	/** The pre-processing of a time series, histogram or aggregation chart. */
	public PreprocInfo tsInfo;
	public boolean isTSChart = false;
	private boolean histogram = false;
	private boolean aggregationChart = false;
	private boolean showPercentage = false;
	private int binNumber = 0;
	public FileInMemTable subFilesTable;
	public Hashtable<String, String> fontMapping;
	public long refreshInterval = 0;
	public boolean disableSchedule = false;
	public boolean processedChart = false;

	// ------------------------------------------------------------------ drill-down

	public DrillDownNode currentNode;
	/** The drill-down levels: chart type, mapping and dimension of each. */
	public Vector drillDownVector;
	/** The drill-down level shown. */
	public int drillNumber = 0;
	public boolean isDynamicDrillDown = false;
	public boolean summaryChart = false;
	public int primaryAggregate = -1, secondaryAggregate = -1;
	public String drillTemplateName, drillTemplatePath = "";
	/**
	 * -1 until one of the fillUsedColumns methods counts the columns.
	 */
	public int countUnusedCol = -1;
	public boolean isSubFieldDrillDownChart = false;

	// ------------------------------------------------------------------ zoom

	/** The part of the plot shown when zoomed: start and size as fractions of the plot. */
	public float xmin = 0f, xratio = 1f, ymin = 0f, yratio = 1f;
	public boolean isXZoomed = false, isYZoomed = false;
	/** 0 zooms the x axis, 1 the y axis, 2 both, -1 none. */
	private int zoomOption = -1;
	private boolean zoomScrollEnabled = true;

	// ================================================================== construction

	{
		// Runs for every chart, after the field initialisers and before the constructor body.
		LCKey.isValidEC();
	}

	/**
	 * Makes a chart of a type from another chart: the settings, data and mapping of the other
	 * chart are taken over, and the subclass then adapts the mapping to its type and builds the
	 * table with copyTable.
	 * @param type the chart type.
	 * @param is2D true for a 2D chart.
	 * @param chart the chart to take over.
	 */
	public Chart(int type, boolean is2D, Chart chart) {
		// Order matters: usedColumns before classifyColumns, which skips those columns;
		// classifyColumns before init; and init before copyChartAttributes, which writes into the
		// axes and maps that init and classifyColumns made.
		chartType = type;
		is2DChart = is2D;
		component = chart.component;
		colData = chart.colData;
		// The column data and the used flags are shared with the other chart, not copied.
		usedColumns = chart.usedColumns;
		classifyColumns();
		init();
		copyChartAttributes(chart);
	}

	public Chart(Component component, int type, boolean is2D, ColData[] colData) {
		this(component, type, is2D, colData, null);
	}

	/**
	 * Makes a chart of a type for data. The subclass chooses the columns of its type and builds
	 * the table with makeTable.
	 * @param usedColumns the columns used by drill-down levels above this chart, which this chart
	 *            does not map, or null.
	 */
	public Chart(Component component, int type, boolean is2D, ColData[] colData, boolean[] usedColumns) {
		// The same order as the other constructor: usedColumns must be set before classifyColumns
		// reads it.
		this.component = component;
		chartType = type;
		is2DChart = is2D;
		this.colData = colData;
		this.usedColumns = usedColumns;
		classifyColumns();
		init();
	}

	/**
	 * Sorts the columns into string, integer, real and date/time columns. The last column of the
	 * data is its qbCount column, the number of each record, which is not one of the data columns:
	 * a dimension mapped to nCol has a field for each record.
	 */
	private void classifyColumns() {
		// The last column is qbCount, so 4 ColData give nCol 3. Null or empty data gives 0.
		nCol = colData == null ? 0 : Math.max(0, colData.length - 1);
		nRow = 0;
		// Columns may differ in length; nRow is the longest.
		for (int i = 0; i < nCol; i++)
			nRow = Math.max(nRow, colData[i].getSize());
		nstringcol = new int[nCol];
		nintcol = new int[nCol];
		nrealcol = new int[nCol];
		ndatetimecol = new int[nCol];
		nstring = nint = nreal = ndatetime = 0;
		for (int i = 0; i < nCol; i++) {
			// Columns used by drill-down levels above are left out of every kind, so no mapping
			// made from the kinds picks them.
			if (usedColumns != null && i < usedColumns.length && usedColumns[i])
				continue;
			int type = colData[i].getDataType();
			// Integers are tested before reals, and each column counts in one kind only. Dates
			// count with the strings.
			if (DataType.isInt(type))
				nintcol[nint++] = i;
			else if (DataType.isReal(type) || DataType.isNumeric(type))
				nrealcol[nreal++] = i;
			else {
				nstringcol[nstring++] = i;
				// A date/time column is a string column too, and is listed again in ndatetimecol.
				if (DataType.isDateTime(type))
					ndatetimecol[ndatetime++] = i;
			}
		}
		// ntime always equals ndatetime.
		ntime = ndatetime;
		// At least 3, the most dimensions, and at least one more than the number of columns.
		int len = Math.max(3, nCol + 1);
		// A map that is already long enough is kept, so new data of the same columns keeps its
		// mapping, as setNewData needs.
		if (mDataMap == null || mDataMap.length < len) {
			mDataMap = new int[len];
			// Every slot starts at nCol, which maps a dimension to the records.
			for (int i = 0; i < len; i++)
				mDataMap[i] = nCol;
			bmDataMap = new boolean[len];
		}
	}

	/** Creates the chart objects: axes, titles, legends, areas, tables. */
	private void init() {
		// setAxis, newArea and newDataLineSet run in the subclass before the subclass's own fields
		// are initialised, so they must not rely on those fields.
		Font font = CString.defaultfont;
		// Axes are indexed 0 x, 1 y, 2 z, 3 secondary, and only y shows its grid at first.
		axis = new Axis[4];
		axis[0] = a_x = setAxis(Axis.X, new CString("", font, CString.C), false);
		axis[1] = a_y = setAxis(Axis.Y, new CString("", font, CString.C), true);
		axis[2] = a_z = setAxis(Axis.Z, new CString("", font, CString.C), false);
		axis[3] = a_s = setAxis(Axis.S, new CString("", font, CString.C), false);
		mainTitle = new CString("", new Font("Dialog", Font.BOLD, 14), new Point3D(), Color.black, CString.C);
		mainTitle.bshow = true;
		desktopArea = newArea(Color.white);
		desktopArea.drawBorder = false;
		border = newArea(Color.black);
		// The border draws its outline only.
		border.drawArea = false;
		border.drawBorder = true;
		background = newArea(new Color(240, 240, 240));
		background.drawBorder = false;
		// The plot background is not drawn unless its drawing is turned on.
		background.appearance = Area.NONE;
		wallbackground = newArea(Color.lightGray);
		farea = newArea(Color.black);
		farea.drawArea = false;
		valueTable = new ValueTable(this);
		annotationSet = new AnnotationSet(this);
		dataLineSet = newDataLineSet();
		legend = new Legend(null, this);
		legend2 = new Legend(null, this);
		// The secondary legend starts hidden.
		legend2.showLegend = false;
		currentNode = new DrillDownNode("ROOT");
		// a chart can be laid out before it is first drawn, e.g. when it is read from a file
		cgraphics = new CGraphics(null, component, winHeight, winWidth, this);
		// The same plot area that layoutPlotArea computes, but without calcForDraw. That abstract
		// call would run subclass code before the subclass's fields are set.
		chartxorigin = (int) (winWidth * chart_XProp);
		chartyorigin = (int) (winHeight * chart_YProp);
		chartwidth = (int) (winWidth * chart_widthProp);
		chartheight = (int) (winHeight * chart_heightProp);
	}

	/** Takes over the settings and the data of another chart. */
	protected void copyChartAttributes(Chart c) {
		// Taken from the other chart, although classifyColumns already counted the same shared
		// columns.
		nCol = c.nCol;
		nRow = c.nRow;
		dataDim = c.dataDim;
		// Only as many entries as the shorter map has are copied; the rest keep the values
		// classifyColumns gave them.
		for (int i = 0; i < Math.min(mDataMap.length, c.mDataMap.length); i++) {
			mDataMap[i] = c.mDataMap[i];
			bmDataMap[i] = c.bmDataMap[i];
		}
		for (int i = 0; i < 3; i++) {
			coordCol[i] = c.coordCol[i];
			bcoordCol[i] = c.bcoordCol[i];
		}
		valueCol = c.valueCol;
		bvalueCol = c.bvalueCol;
		subvalueCol = c.subvalueCol;
		// A new HiLowMap, so a later change here does not reach the other chart.
		hilowCol = new HiLowMap();
		hilowCol.copy(c.hilowCol);
		// A clone, so the two charts' original maps are separate.
		originalMap = c.originalMap.clone();
		originalHiLowMap.copy(c.originalHiLowMap);
		processedChart = c.processedChart;
		maxDataLen = c.maxDataLen;
		customDataOrdering = c.customDataOrdering;
		sortValue = c.sortValue;

		// data source
		sourceData = c.sourceData;
		originalSourceData = c.originalSourceData;
		sourceFile = c.sourceFile;
		sourceFileEncoding = c.sourceFileEncoding;
		// The source objects, query files and pre-processing are shared with the other chart, not
		// copied.
		dbInfo = c.dbInfo;
		xmlFileQueryInfo = c.xmlFileQueryInfo;
		soapInfo = c.soapInfo;
		sfQueryInfo = c.sfQueryInfo;
		excelInfo = c.excelInfo;
		jndiName = c.jndiName;
		homeName = c.homeName;
		remoteName = c.remoteName;
		selectedMethodName = c.selectedMethodName;
		selectedMethodParamVal = c.selectedMethodParamVal;
		environment = c.environment;
		mondrianConnectionString = c.mondrianConnectionString;
		MDXQuery = c.MDXQuery;
		xmlaURI = c.xmlaURI;
		xmlaDataSource = c.xmlaDataSource;
		xmlaCatalog = c.xmlaCatalog;
		inputMethod = c.inputMethod;
		olapRS = c.olapRS;
		originalColDataFromMemSource = c.originalColDataFromMemSource;
		sourceList = c.sourceList;
		sourceType = c.sourceType;
		doTranspose = c.doTranspose;
		transposeColList = c.transposeColList;
		queryFilename = c.queryFilename;
		parameters = c.parameters;
		registryID = c.registryID;
		dataSourceID = c.dataSourceID;
		dataSourceLoc = c.dataSourceLoc;
		isTransposed = c.isTransposed;
		transposeCol = c.transposeCol;
		dbSourceType = c.dbSourceType;
		queryFileBytes = c.queryFileBytes;
		queryFileInfo = c.queryFileInfo;
		xmlChartLocation = c.xmlChartLocation;
		tsInfo = c.tsInfo;
		isTSChart = c.isTSChart;
		histogram = c.histogram;
		aggregationChart = c.aggregationChart;
		showPercentage = c.showPercentage;
		binNumber = c.binNumber;
		subFilesTable = c.subFilesTable;
		fontMapping = c.fontMapping;
		refreshInterval = c.refreshInterval;
		disableSchedule = c.disableSchedule;

		// drill-down
		currentNode = c.currentNode;
		// The drill-down levels are one shared Vector, so a level changed through either chart
		// shows in both.
		drillDownVector = c.drillDownVector;
		drillNumber = c.drillNumber;
		isDynamicDrillDown = c.isDynamicDrillDown;
		summaryChart = c.summaryChart;
		primaryAggregate = c.primaryAggregate;
		secondaryAggregate = c.secondaryAggregate;
		drillTemplateName = c.drillTemplateName;
		drillTemplatePath = c.drillTemplatePath;
		countUnusedCol = c.countUnusedCol;

		// layout
		winWidth = c.winWidth;
		winHeight = c.winHeight;
		chart_XProp = c.chart_XProp;
		chart_YProp = c.chart_YProp;
		chart_widthProp = c.chart_widthProp;
		chart_heightProp = c.chart_heightProp;
		legend_XProp = c.legend_XProp;
		legend_YProp = c.legend_YProp;
		legend2_XProp = c.legend2_XProp;
		legend2_YProp = c.legend2_YProp;
		title_XProp = c.title_XProp;
		title_YProp = c.title_YProp;
		referenceAtTop = c.referenceAtTop;
		fontResizeRatio = c.fontResizeRatio;
		adjustFont = c.adjustFont;

		// texts and objects
		mainTitle = c.mainTitle.copy();
		mainTitle.bshow = c.mainTitle.bshow;
		for (int i = 0; i < 4; i++) {
			CString title = c.axis[i].title.copy();
			title.bshow = c.axis[i].title.bshow;
			// The copied axis title is put on the other chart as well. From here on both charts
			// share one title object per axis.
			c.axis[i].title = title;
			axis[i].title = title;
			axis[i].bshow = c.axis[i].bshow;
			axis[i].setColor(c.axis[i].color);
			axis[i].font = c.axis[i].font;
			axis[i].grid.bshow = c.axis[i].grid.bshow;
			axis[i].grid.color = c.axis[i].grid.color;
			axis[i].gridThickness = c.axis[i].gridThickness;
			axis[i].gridLineStyle = c.axis[i].gridLineStyle;
			axis[i].autoscale = c.axis[i].autoscale;
			axis[i].autoOrigin = c.axis[i].autoOrigin;
			axis[i].maxScale = c.axis[i].maxScale;
			axis[i].minScale = c.axis[i].minScale;
			axis[i].stepScale = c.axis[i].stepScale;
			axis[i].stepScaleMonth = c.axis[i].stepScaleMonth;
			axis[i].logScale = c.axis[i].logScale;
			axis[i].setAxisShift(c.axis[i].axisShift);
		}
		axisThickness = c.axisThickness;
		desktopArea.copy(c.desktopArea);
		border.copy(c.border);
		background.copy(c.background);
		wallbackground.copy(c.wallbackground);
		valueTable = new ValueTable(this, c.valueTable);
		annotationSet = new AnnotationSet(this, c.annotationSet);
		dataLineSet = newDataLineSet(c.dataLineSet);
		// The lists are new, but the floating lines, texts and links in them are the same objects
		// as the other chart's.
		for (PolyLine line : c.lineList)
			lineList.addElement(line);
		for (PropCString s : c.stringList)
			stringList.addElement(s);
		for (HyperLink link : c.hyperlinkList)
			hyperlinkList.addElement(link);
		legend.showLegend = c.legend.showLegend;
		legend.font = c.legend.font;
		legend.fontcolor = c.legend.fontcolor;
		legend2.showLegend = c.legend2.showLegend;
		legend2.font = c.legend2.font;
		legend2.fontcolor = c.legend2.fontcolor;

		// labels
		showTopValue = c.showTopValue;
		showTopValue2 = c.showTopValue2;
		showStackLabel = c.showStackLabel;
		showStackTotalLabel = c.showStackTotalLabel;
		topLabel_Alignment = c.topLabel_Alignment;
		topLabel2_Alignment = c.topLabel2_Alignment;
		stackLabel_Alignment = c.stackLabel_Alignment;
		topvalueLabel_font = c.topvalueLabel_font;
		topvalueLabel2_font = c.topvalueLabel2_font;
		topvalueLabel_color = c.topvalueLabel_color;
		topvalueLabel2_color = c.topvalueLabel2_color;
		topvalueNegativeLabel_color = c.topvalueNegativeLabel_color;
		topvalueLabel_angle = c.topvalueLabel_angle;
		topvalueLabel2_angle = c.topvalueLabel2_angle;
		labelOnPositiveSide = c.labelOnPositiveSide;
		labelOnNegativeSide = c.labelOnNegativeSide;
		showSeriesInTopLabel = c.showSeriesInTopLabel;
		primaryDataLabelInfo = c.primaryDataLabelInfo;
		secondaryDataLabelInfo = c.secondaryDataLabelInfo;

		// appearance
		showLine2 = c.showLine2;
		showPoint2 = c.showPoint2;
		showStepLine = c.showStepLine;
		showStepLine2 = c.showStepLine2;
		isSelectiveStep = c.isSelectiveStep;
		isSelectiveStep2 = c.isSelectiveStep2;
		selectStep = c.selectStep;
		selectStep2 = c.selectStep2;
		stepRatio = c.stepRatio;
		stepRatio2 = c.stepRatio2;
		showNulldataLine = c.showNulldataLine;
		applyLineStyleToNullData = c.applyLineStyleToNullData;
		nullDataAsZero = c.nullDataAsZero;
		zeroAsNullData = c.zeroAsNullData;
		showNullInScatter = c.showNullInScatter;
		drawNullColumn = c.drawNullColumn;
		nullColumnName = c.nullColumnName;
		drawPointBorder = c.drawPointBorder;
		drawPointBorder2 = c.drawPointBorder2;
		drawPointBorderColor = c.drawPointBorderColor;
		drawPointBorderColor2 = c.drawPointBorderColor2;
		syncPointColorForLine = c.syncPointColorForLine;
		showShadowOnLine = c.showShadowOnLine;
		showShadowOnPoint = c.showShadowOnPoint;
		drawDataBorder = c.drawDataBorder;
		dataBorderThickness = c.dataBorderThickness;
		dataBorderColor = c.dataBorderColor;
		drawBorderForWhiteArea = c.drawBorderForWhiteArea;
		drawBorderForWMF = c.drawBorderForWMF;
		uniqueColorForCol = c.uniqueColorForCol;
		saveColorsForCategories = c.saveColorsForCategories;
		singleColorForCategories = c.singleColorForCategories;
		// The palettes and the spectrum are shared with the other chart.
		chartColorSet = c.chartColorSet;
		chartColorSet2 = c.chartColorSet2;
		colorSpectrum = c.colorSpectrum;
		patternOn = c.patternOn;
		gridInFront = c.gridInFront;
		gridAlignedWithTicker = c.gridAlignedWithTicker;
		backgroundImage = c.backgroundImage;
		showbackgroundImage = c.showbackgroundImage;
		backgroundTransparent = c.backgroundTransparent;
		translucent = c.translucent;
		translucentValue = c.translucentValue;
		setAntiAliasForChartOnly = c.setAntiAliasForChartOnly;
		antiAliasForText = c.antiAliasForText;
		// New Vectors, so a rendering hint set on one chart leaves the other alone.
		renderingKey = new Vector(c.renderingKey);
		renderingValue = new Vector(c.renderingValue);
		j2DRotateEnabled = c.j2DRotateEnabled;
		disableJava2DForStraightText = c.disableJava2DForStraightText;
		cutOffThresholdForText = c.cutOffThresholdForText;
		formatHint = c.formatHint;
		showDataState = c.showDataState;
		bufferedImageType = c.bufferedImageType;
		bufferedImageUsed = c.bufferedImageUsed;
		chartInReport = c.chartInReport;
		forExportOnly = c.forExportOnly;
		locale = c.locale;
		timeZone = c.timeZone;
		stringCustomizer = c.stringCustomizer;
		customizeImageMapDataHintBox = c.customizeImageMapDataHintBox;
		chartGraphics = c.chartGraphics;
		htmlTarget = c.htmlTarget;
		reportDrillDownMapping = c.reportDrillDownMapping;
		reportDrillDownLinkPrefix = c.reportDrillDownLinkPrefix;
		GradientSupport.copy(c.primaryDataGradientSupport, primaryDataGradientSupport);
		GradientSupport.copy(c.secondaryDataGradientSupport, secondaryDataGradientSupport);
		noDataToPlotMessage = c.noDataToPlotMessage;
		noDataToPlotMessageFont = c.noDataToPlotMessageFont;
		noDataToPlotMessageColor = c.noDataToPlotMessageColor;
		noDataToPlotMessageAngle = c.noDataToPlotMessageAngle;
		noDataToPlotMessageVisible = c.noDataToPlotMessageVisible;
		comboType = c.comboType;
		comboSeries = c.comboSeries;
		// The list of control ranges is shared with the other chart.
		controlRangeList = c.controlRangeList;
		controlRangeEnabled = c.controlRangeEnabled;
		// Clones, so the date and week flags are separate.
		labelDateTime = c.labelDateTime.clone();
		displayByWeek = c.displayByWeek.clone();
		timeChart = c.timeChart;
		scrollBarOption = c.scrollBarOption;
		popupMenuEnabled = c.popupMenuEnabled;
		enableDimMenu = c.enableDimMenu;
		enableTypeMenu = c.enableTypeMenu;
		prevParamPrompt = c.prevParamPrompt;
		flashEnableHintBox = c.flashEnableHintBox;
		flashHintFont = c.flashHintFont;
		flashHintFontColor = c.flashHintFontColor;
		flashHintBgColor = c.flashHintBgColor;
		flashHintBorderColor = c.flashHintBorderColor;
		flashFrameCount = c.flashFrameCount;
		flashFrameRate = c.flashFrameRate;
		// Last, the subclass takes over its own 3D settings.
		copyChartAttributes3D(c);
	}

	/**
	 * Makes a chart of the given type and dimension, either for data or from another chart.
	 * @param component the component the chart is drawn on.
	 * @param chartType the type, one of the IChartTypeConstants type codes.
	 * @param is2DChart true for a 2D chart.
	 * @param chart the chart to take the data and settings from, when data is null.
	 * @param data the data, or null to take it from chart.
	 * @return the new chart.
	 * @throws IllegalArgumentException when the type is not available in that dimension, or when
	 *             the data does not fit the type.
	 */
	public static Chart createChart(Component component, int chartType, boolean is2DChart, Chart chart, ColData[] data) {
		return createChart(component, chartType, is2DChart, chart, data, null);
	}

	/**
	 * @param usedColumns the columns used by drill-down levels above the new chart, or null.
	 */
	public static Chart createChart(Component component, int chartType, boolean is2DChart, Chart chart,
			ColData[] data, boolean[] usedColumns) {
		// The type is checked against the dimension first, so a type not drawn in 2D or 3D fails
		// before any chart is made.
		if (!isValidChartType(is2DChart, chartType))
			throw new IllegalArgumentException("Invalid " + (is2DChart ? "2D" : "3D") + " chart type: " + chartType);
		if (data == null && chart == null)
			throw new IllegalArgumentException("Null data argument");
		Chart newChart;
		if (data != null)
			newChart = is2DChart ? create2D(component, chartType, data, usedColumns)
					: create3D(component, chartType, data, usedColumns);
		else {
			// The constructor has already classified the columns with the other chart's
			// usedColumns; the next line only sets the field.
			newChart = is2DChart ? convert2D(chartType, chart) : convert3D(chartType, chart);
			newChart.usedColumns = usedColumns;
		}
		// A null component keeps the one the constructor took.
		if (component != null)
			newChart.component = component;
		return newChart;
	}

	private static Chart create2D(Component c, int type, ColData[] data, boolean[] used) {
		switch (type) {
		case COL: return new ColChart2D(c, data, used);
		case BAR: return new BarChart2D(c, data, used);
		case SCATTER: return new ScatterChart2D(c, data, used);
		case LINE: return new LineChart2D(c, data, used);
		case STACKCOL: return new StackColChart2D(c, data, used);
		case STACKBAR: return new StackBarChart2D(c, data, used);
		case PIE: return new PieChart2D(c, data, used);
		case AREA: return new AreaChart2D(c, data, used);
		case STACKAREA: return new StackAreaChart2D(c, data);
		case HILOW: return new HiLowChart2D(c, data);
		case HLCO: return new HiLowChart2D(c, data, HLCO);
		case PERCENTCOL: return new PercentColChart2D(c, data);
		case BUBBLE: return new BubbleChart2D(c, data);
		case OVERLAY: return new OverlayChart2D(c, data, used);
		case BOX: return new BoxChart2D(c, data);
		case RADAR: return new RadarChart2D(c, data, used);
		case DIAL: return new DialChart2D(c, data, used);
		case GANTT: return new GanttChart2D(c, data);
		case POLAR: return new PolarChart2D(c, data);
		case DOUGHNUT: return new DoughnutChart2D(c, data, used);
		default: throw new IllegalArgumentException("Invalid 2D chart type: " + type);
		}
	}

	private static Chart convert2D(int type, Chart chart) {
		switch (type) {
		case COL: return new ColChart2D(chart);
		case BAR: return new BarChart2D(chart);
		case SCATTER: return new ScatterChart2D(chart);
		case LINE: return new LineChart2D(chart);
		case STACKCOL: return new StackColChart2D(chart);
		case STACKBAR: return new StackBarChart2D(chart);
		case PIE: return new PieChart2D(chart);
		case AREA: return new AreaChart2D(chart);
		case STACKAREA: return new StackAreaChart2D(chart);
		case HILOW: return new HiLowChart2D(chart);
		case HLCO: return new HiLowChart2D(chart, HLCO);
		case PERCENTCOL: return new PercentColChart2D(chart);
		case BUBBLE: return new BubbleChart2D(chart);
		case OVERLAY: return new OverlayChart2D(chart);
		case BOX: return new BoxChart2D(chart);
		case RADAR: return new RadarChart2D(chart);
		case DIAL: return new DialChart2D(chart);
		case GANTT: return new GanttChart2D(chart);
		case POLAR: return new PolarChart2D(chart);
		case DOUGHNUT: return new DoughnutChart2D(chart);
		default: throw new IllegalArgumentException("Invalid 2D chart type: " + type);
		}
	}

	private static Chart create3D(Component c, int type, ColData[] data, boolean[] used) {
		switch (type) {
		case COL: return new ColChart3D(c, data, used);
		case BAR: return new BarChart3D(c, data, used);
		case SCATTER: return new ScatterChart3D(c, data);
		case LINE: return new LineChart3D(c, data, used);
		case STACKCOL: return new StackColChart3D(c, data, used);
		case STACKBAR: return new StackBarChart3D(c, data, used);
		case PIE: return new PieChart3D(c, data, used);
		case AREA: return new AreaChart3D(c, data, used);
		case STACKAREA: return new StackAreaChart3D(c, data, used);
		case HILOW: return new HiLowChart3D(c, data);
		case HLCO: return new HLCOChart3D(c, data);
		case PERCENTCOL: return new PercentColChart3D(c, data, used);
		case SURFACE: return new SurfaceChart3D(c, data);
		case DOUGHNUT: return new DoughnutChart3D(c, data, used);
		default: throw new IllegalArgumentException("Invalid 3D chart type: " + type);
		}
	}

	private static Chart convert3D(int type, Chart chart) {
		switch (type) {
		case COL: return new ColChart3D(chart);
		case BAR: return new BarChart3D(chart);
		case SCATTER: return new ScatterChart3D(chart);
		case LINE: return new LineChart3D(chart);
		case STACKCOL: return new StackColChart3D(chart);
		case STACKBAR: return new StackBarChart3D(chart);
		case PIE: return new PieChart3D(chart);
		case AREA: return new AreaChart3D(chart);
		case STACKAREA: return new StackAreaChart3D(chart);
		case HILOW: return new HiLowChart3D(chart);
		case HLCO: return new HLCOChart3D(chart);
		case PERCENTCOL: return new PercentColChart3D(chart);
		case SURFACE: return new SurfaceChart3D(chart);
		case DOUGHNUT: return new DoughnutChart3D(chart);
		default: throw new IllegalArgumentException("Invalid 3D chart type: " + type);
		}
	}

	/**
	 * Whether a chart type is drawn in the given dimension: a surface only in 3D; bubble, overlay,
	 * box, radar, dial, Gantt and polar charts only in 2D.
	 */
	public static boolean isValidChartType(boolean is2DChart, int type) {
		if (type < 0 || type >= TOTALTYPE)
			return false;
		if (is2DChart)
			return type != SURFACE;
		// In 3D only the codes up to SURFACE, and DOUGHNUT, are drawn. Numbered as in stypeName,
		// that rejects 13 to 19, bubble to polar.
		return type <= SURFACE || type == DOUGHNUT;
	}

	// ================================================================== data table

	/**
	 * Builds the data table from the columns: one level per dimension, with the fields of the
	 * dimension's column (or the records, for a dimension mapped to nCol), and the value of each
	 * record in the leaf it maps to. The sub-values fill a second table of the same shape.
	 */
	public void makeTable() {
		// Each dimension in use is flagged as mapped.
		for (int d = 0; d < dataDim; d++)
			bmDataMap[d] = true;
		for (int d = 0; d < dataDim; d++) {
			int col = mDataMap[d];
			// A column outside the data, such as nCol, gives a dimension with one entry per
			// record, and at least one entry.
			if (col < 0 || col >= colData.length) {
				mDataLen[d] = Math.max(1, nRow);
			} else {
				// The fields must be found and hashed before locate can place the records among
				// them.
				colData[col].retrieveField();
				colData[col].creatHashTable();
				mDataLen[d] = colData[col].getNumField();
			}
		}
		mData = setMultiDimData(0, this, null);
		// The sub-value table has the same shape and exists only while there is a sub-value
		// column.
		mData2 = subvalueCol >= 0 ? setMultiDimData(0, this, null) : null;
		int[] loc = new int[dataDim];
		for (int r = 0; r < nRow; r++) {
			// A record that fits no leaf is left out of both tables.
			if (!locate(r, loc))
				continue;
			mData.add(loc, r, true);
			if (mData2 != null)
				mData2.add(loc, r, false);
		}
		// Only a one-dimension table is cut to its first maxDataLen categories. With 2 or 3
		// dimensions maxDataLen has no effect here.
		if (maxDataLen > 0 && dataDim == 1 && mDataLen[0] > maxDataLen) {
			mData = (MultiDimData) mData.topNMultiDimData(maxDataLen);
			if (mData2 != null)
				mData2 = (MultiDimData) mData2.topNMultiDimData(maxDataLen);
			mDataLen[0] = maxDataLen;
		}
		assignDefaultColors(mData, false);
		if (mData2 != null)
			assignDefaultColors(mData2, true);
		// The legends are rebuilt on the new tables but keep the look of the legends they replace.
		legend = newLegend(legend, mData);
		legend2 = newLegend(legend2, mData2);
		// The series count may have changed, so step lines turned on for all series get one flag
		// per series again.
		if (showStepLine)
			selectStep = allSeries();
		if (showStepLine2)
			selectStep2 = allSeries();
		remakeTable = false;
	}

	/**
	 * Builds the table again, keeping the colours, shapes and sizes of the given tables for the
	 * fields that are still there.
	 */
	public void makeTable(MultiDimData oldData, MultiDimData oldData2) {
		makeTable(oldData, oldData2, true);
	}

	public void makeTable(MultiDimData oldData, MultiDimData oldData2, boolean keepAttributes) {
		// The table is built with default colours first. Then the old attributes overwrite them
		// for the fields still present.
		makeTable();
		if (!keepAttributes)
			return;
		// An old table that has no chart gives nothing to take.
		if (oldData != null && oldData.chart != null)
			applyAttributes(oldData, mData, false, chartColorSet);
		if (oldData2 != null && mData2 != null && oldData2.chart != null)
			applyAttributes(oldData2, mData2, true, chartColorSet2);
	}

	/** Gives new data the attributes the old data had for the same fields. */
	private void applyAttributes(MultiDimData oldData, MultiDimData newData, boolean secondary, ChartColorSet colorSet) {
		Chart old = oldData.chart;
		// The old table is read with the old chart's type and dimension, then loaded into the new
		// one with this chart's. The attributes kept for missing series are passed in too.
		DataAttribute dat = new DataAttribute(oldData, secondary, old.is2DChart, old.chartType, true, isUniqueColorForCol(),
				newData, secondary ? unusedDataAttribute2 : unusedDataAttribute, colorSet);
		dat.loadAttribute(newData, is2DChart, chartType, isUniqueColorForCol());
	}

	/**
	 * Finds the leaf a record maps to. Returns false when a field of the record has no place in
	 * the table, e.g. a null value that is not drawn.
	 */
	private boolean locate(int record, int[] loc) {
		for (int d = 0; d < dataDim; d++) {
			int col = mDataMap[d];
			// A dimension on the records gives each record its own entry.
			if (col < 0 || col >= colData.length)
				loc[d] = record;
			else {
				// A null field drops the record unless its column draws a null column.
				if (colData[col].getData(record) == null && !colData[col].isDrawNullColumn())
					return false;
				loc[d] = colData[col].mapHashTable(record);
			}
			// An index outside the dimension drops the record.
			if (loc[d] < 0 || loc[d] >= mDataLen[d])
				return false;
		}
		return true;
	}

	/**
	 * Colours the table: one colour for each entry of the first dimension, which its entries
	 * below share, or one colour for the whole chart for the types that draw all data in one
	 * colour.
	 */
	private void assignDefaultColors(MultiDimData data, boolean secondary) {
		// One colour for the whole chart: one-dimension coordinate, area, 2D stacked area, hi-low,
		// overlay and synced line charts, and any secondary data. Column and bar charts set to one
		// colour for categories also get one, whatever their dimensions.
		boolean single = (dataDim == 1 && (isCoordinateType(chartType) || chartType == AREA
				|| (chartType == STACKAREA && is2DChart) || isHiLowChart(chartType) || chartType == OVERLAY
				|| (chartType == LINE && isSyncPointColorForLine()) || secondary))
				|| ((chartType == COL || chartType == BAR) && isSingleColorForCategories());
		setAutomatic(data, single);
		ChartColorSet colorSet = secondary ? chartColorSet2 : chartColorSet;
		// The palette restarts, so the same table always gets the same default colours.
		colorSet.resetColorIndex();
		if (single) {
			data.area.areaColor = data.point.color = colorSet.getNextColor(data.area.areaColor);
			data.setColor(data.area.areaColor);
		} else {
			data.assignColors(data.area, false, colorSet);
		}
	}

	/**
	 * Sets which nodes take the colour of their parent: the root and the entries of the first
	 * dimension have their own colour, deeper entries take the one above. With single true all
	 * nodes below the root take the root's colour.
	 */
	private void setAutomatic(MultiDimData data, boolean single) {
		// The root has its own colour. With single false, each entry of the first dimension keeps
		// its own colour and every deeper entry follows its parent.
		boolean own = data.level == 0 || (!single && data.level == 1);
		data.area.automatic = !own;
		if (data.point != null)
			data.point.automatic = !own;
		if (data.multiData != null)
			for (MultiDimData child : data.multiData)
				setAutomatic(child, single);
	}

	/**
	 * Sets the points of the data to take the colour of their series (automatic) or to keep their
	 * own, as a chart with a secondary axis draws them.
	 */
	public void setAutomatic(boolean automatic) {
		// Only the secondary table's points change; the root is never touched.
		if (mData2 != null)
			setPointAutomatic(mData2, automatic);
	}

	private static void setPointAutomatic(MultiDimData data, boolean automatic) {
		if (data.level > 0 && data.point != null)
			data.point.automatic = automatic;
		if (data.multiData != null)
			for (MultiDimData child : data.multiData)
				setPointAutomatic(child, automatic);
	}

	private Legend newLegend(Legend old, MultiDimData data) {
		Legend l = new Legend(data, this);
		if (old != null) {
			l.showLegend = old.showLegend;
			l.font = old.font;
			l.fontangle = old.fontangle;
			l.fontcolor = old.fontcolor;
			l.area.copy(old.area);
			l.framearea.copy(old.framearea);
			l.reverse = old.reverse;
			// The layout is read back through its tests, so a layout that none of them matches
			// becomes horizontal.
			l.setLayout(old.isVertical() ? Legend.VERTICAL_LAYOUT : old.isSquare() ? Legend.SQUARE_LAYOUT
					: old.isFixedColumn() ? Legend.FIXED_COLUMN_LAYOUT : Legend.HORIZONTAL_LAYOUT);
		}
		return l;
	}

	/**
	 * Builds the table of a chart made from another chart, and gives the data the colours and
	 * shapes it had there.
	 */
	public void copyTable(Chart chart) {
		makeTable();
		if (chart.mData != null)
			applyAttributes(chart.mData, mData, false, chartColorSet);
		if (chart.mData2 != null && mData2 != null)
			applyAttributes(chart.mData2, mData2, true, chartColorSet2);
		// The legends take the look of the other chart's legends, not of this chart's.
		legend = newLegend(chart.legend, mData);
		legend2 = newLegend(chart.legend2, mData2);
	}

	/** Builds the table again from the current mapping. */
	public void reassignDataColors() {
		// Only the default colours are given again, and the table itself is kept. Colours set by
		// hand are replaced.
		assignDefaultColors(mData, false);
		if (mData2 != null)
			assignDefaultColors(mData2, true);
	}

	/**
	 * Checks the mapping a chart took over from another chart: the first dims dimensions must be
	 * mapped to columns, the value column must be numeric and must not be a dimension; an invalid
	 * value column is replaced by the first numeric column that is free, and an invalid sub-value
	 * column is dropped.
	 * @param dims the number of dimensions the chart type needs at least.
	 */
	public void checkSpecialColumn(int dims) {
		// Only dimensions that are both required and in use are checked. A dimension mapped to
		// nCol, the records, passes.
		for (int d = 0; d < Math.min(dims, dataDim); d++) {
			if (!bmDataMap[d] || mDataMap[d] < 0 || mDataMap[d] > nCol)
				throw nocategoryError;
		}
		if (!isNumericColumn(valueCol) || isDimension(valueCol)) {
			int col = -1;
			// Reals are tried before integers, each in column order.
			for (int i = 0; i < nreal && col < 0; i++)
				if (!isDimension(nrealcol[i]))
					col = nrealcol[i];
			for (int i = 0; i < nint && col < 0; i++)
				if (!isDimension(nintcol[i]))
					col = nintcol[i];
			// If every numeric column is a dimension, a numeric value column is kept even though
			// it is one.
			if (col < 0 && isNumericColumn(valueCol))
				col = valueCol;
			if (col < 0)
				throw nonumericError;
			valueCol = col;
		}
		bvalueCol = true;
		// A sub-value column that is not numeric is dropped, not replaced.
		if (subvalueCol >= 0 && !isNumericColumn(subvalueCol))
			subvalueCol = -1;
	}

	private boolean isNumericColumn(int col) {
		// Date/time columns count as numeric here.
		return col >= 0 && col < nCol && (colData[col].isNumeric() || colData[col].isDateTime());
	}

	private boolean isDimension(int col) {
		for (int d = 0; d < dataDim; d++)
			if (mDataMap[d] == col)
				return true;
		return false;
	}

	/**
	 * Maps the columns of the data onto the chart. A negative column leaves its part unmapped.
	 * For a hi-low, HLCO or Gantt chart the value and x, y, z slots carry the hi, low, close and
	 * open columns.
	 * @param series the series column.
	 * @param category the category column.
	 * @param sumby the sum-by column of a stacked chart.
	 * @param value the value column, or the hi column.
	 * @param x the x column of a coordinate chart, or the low column.
	 * @param y the y column, or the close column.
	 * @param z the z column, or the open column.
	 * @param subvalue the sub-value column.
	 * @param subseries the sub-series column.
	 */
	public void setDataColumn(int series, int category, int sumby, int value, int x, int y, int z, int subvalue,
			int subseries) {
		int[] map = new int[3];
		int dim = 0;
		// A coordinate chart has one dimension: the series, or the records when there is none.
		// category and sumby are ignored.
		if (isCoordinateType(chartType)) {
			if (series >= 0)
				map[dim++] = series;
			else
				map[dim++] = nCol;
			// A negative coordinate keeps the column that was set before.
			if (x >= 0)
				coordCol[0] = x;
			if (y >= 0)
				coordCol[1] = y;
			if (z >= 0)
				coordCol[2] = z;
			// bcoordCol[0] and bcoordCol[1] follow the columns kept.
			bcoordCol[0] = coordCol[0] >= 0;
			bcoordCol[1] = coordCol[1] >= 0;
			// Uses z as given, not the kept coordCol[2], so a negative z turns the z column off. A
			// z column is used in 3D, and in 2D only by bubble and surface charts.
			bcoordCol[2] = !is2DChart && z >= 0 || (chartType == BUBBLE || chartType == SURFACE) && z >= 0;
			// The value column stays as it was; only the sub-value may change.
			setChartType(map, dim, valueCol, subvalue);
			return;
		}
		// Dimensions fill in the order series, category, sumby, and the negative ones are skipped.
		// With no series, the category becomes dimension 0.
		if (series >= 0)
			map[dim++] = series;
		if (category >= 0)
			map[dim++] = category;
		if (sumby >= 0 && dim < 3)
			map[dim++] = sumby;
		if (dim == 0)
			throw nocategoryError;
		if (isHiLow() || chartType == GANTT) {
			// A negative hi or low keeps the current column; a negative open or close means none.
			HiLowMap hl = new HiLowMap(value >= 0 ? value : hilowCol.hi, x >= 0 ? x : hilowCol.low,
					z >= 0 ? z : -1, y >= 0 ? y : -1);
			setChartType(map, dim, hl, subvalue);
			return;
		}
		// A negative value keeps the current value column.
		setChartType(map, dim, value >= 0 ? value : valueCol, subvalue);
	}

	/**
	 * Sets the mapping of the data and builds the table again.
	 * @param map the column of each dimension.
	 * @param dim the number of dimensions.
	 * @param value the value column.
	 * @param subvalue the sub-value column, or -1.
	 */
	public void setChartType(int[] map, int dim, int value, int subvalue) {
		setMapping(map, dim);
		// A value column out of range keeps the one there was.
		if (value >= 0 && value < nCol)
			valueCol = value;
		bvalueCol = true;
		// A sub-value column out of range turns the sub-values off.
		subvalueCol = (subvalue >= 0 && subvalue < nCol) ? subvalue : -1;
		remake();
	}

	/** Sets the mapping of a hi-low chart and builds the table again. */
	public void setChartType(int[] map, int dim, HiLowMap hilow, int subvalue) {
		setMapping(map, dim);
		hilowCol = new HiLowMap();
		hilowCol.copy(hilow);
		// The hi column is also the value column and the first coordinate, and low is the second
		// coordinate.
		valueCol = hilow.hi;
		coordCol[0] = hilow.hi;
		coordCol[1] = hilow.low;
		bvalueCol = true;
		subvalueCol = (subvalue >= 0 && subvalue < nCol) ? subvalue : -1;
		remake();
	}

	/** Sets the mapping of a coordinate chart and builds the table again. */
	public void setChartType(int[] map, int dim, int[] coord) {
		setMapping(map, dim);
		for (int i = 0; i < 3; i++) {
			// Missing or out-of-range coordinates are turned off.
			coordCol[i] = (coord != null && i < coord.length) ? coord[i] : -1;
			bcoordCol[i] = coordCol[i] >= 0 && coordCol[i] < nCol;
		}
		remake();
	}

	private void setMapping(int[] map, int dim) {
		// Clamped to 1 to 3. A dim of 0 still gives one dimension, mapped to map[0] or to the
		// records.
		dataDim = Math.max(1, Math.min(dim, 3));
		for (int i = 0; i < bmDataMap.length; i++)
			bmDataMap[i] = false;
		for (int d = 0; d < dataDim; d++) {
			// A dimension with no entry in map goes to the records (nCol).
			mDataMap[d] = (map != null && d < map.length) ? map[d] : nCol;
			bmDataMap[d] = true;
		}
	}

	private void remake() {
		// The old tables are taken before makeTable replaces them, so their attributes carry over
		// to the fields still present.
		MultiDimData old = mData, old2 = mData2;
		makeTable(old, old2);
		// Runs after the table is built, from the new data.
		doNewSurface();
	}

	/**
	 * Takes new data of the same columns: the mapping is kept and the table built again. With
	 * columns of another layout a chart of the same type is made for the data.
	 * @return this chart, or the new chart.
	 */
	public Chart setNewData(ColData[] newData) {
		return setNewData(newData, false);
	}

	/**
	 * @param forceSetColData true to keep the mapping even when the columns differ.
	 */
	public Chart setNewData(ColData[] newData, boolean forceSetColData) {
		if (newData == null)
			throw new IllegalArgumentException("Null data argument");
		// Columns that do not fit the old ones give a new chart of the same type, so the caller
		// must use the chart returned.
		if (!forceSetColData && !ColData.isColDataCompatible(colData, newData)) {
			Chart c = createChart(component, chartType, is2DChart, null, newData);
			// Only the settings that copyChartSettings lists carry over to the new chart.
			c.copyChartSettings(this);
			return c;
		}
		colData = newData;
		classifyColumns();
		remake();
		return this;
	}

	/** Takes new data and maps it with the given dimensions. */
	public Chart setNewData(ColData[] newData, int[] map, int dim) {
		// No compatibility check is made: the map given must fit the new columns.
		colData = newData;
		classifyColumns();
		if (isHiLow() || chartType == GANTT)
			setChartType(map, dim, hilowCol, subvalueCol);
		else
			setChartType(map, dim, valueCol, subvalueCol);
		return this;
	}

	/** Copies the settings that do not depend on the data from another chart. */
	private void copyChartSettings(Chart c) {
		// The title objects are shared with the old chart, not copied.
		mainTitle = c.mainTitle;
		for (int i = 0; i < 4; i++)
			axis[i].title = c.axis[i].title;
		winWidth = c.winWidth;
		winHeight = c.winHeight;
		desktopArea.copy(c.desktopArea);
		background.copy(c.background);
		border.copy(c.border);
		legend.showLegend = c.legend.showLegend;
		showTopValue = c.showTopValue;
		dataSourceID = c.dataSourceID;
		sourceData = c.sourceData;
		sourceFile = c.sourceFile;
		dbInfo = c.dbInfo;
		subFilesTable = c.subFilesTable;
	}

	/** Marks the columns of a drill-down level as used. */
	public void fillUsedColumns(int[] map, int dim) {
		// An array that is too short is replaced, and any flags it held are lost.
		if (usedColumns == null || usedColumns.length < nCol)
			usedColumns = new boolean[nCol];
		for (int i = 0; i < dim && i < map.length; i++)
			if (map[i] >= 0 && map[i] < nCol)
				usedColumns[map[i]] = true;
		int unused = 0;
		for (int i = 0; i < nCol; i++)
			if (!usedColumns[i])
				unused++;
		countUnusedCol = unused;
	}

	public int[] getDataMap() {
		// A copy of the first dataDim entries, so changing it leaves the mapping alone.
		int[] map = new int[dataDim];
		System.arraycopy(mDataMap, 0, map, 0, dataDim);
		return map;
	}

	public int getDataDimension() {
		return dataDim;
	}

	public int getValueMap() {
		return valueCol;
	}

	public int getSubValueMap() {
		return subvalueCol;
	}

	public int[] getCoordMap() {
		return coordCol.clone();
	}

	/** The mapping before pre-processing, as it is saved with a processed chart. */
	public int[] createOriginalMap() {
		int[] map = new int[mDataMap.length];
		System.arraycopy(mDataMap, 0, map, 0, map.length);
		// A dimension with a saved original column gets that column. The others, and those beyond
		// dataDim, keep the current one.
		for (int i = 0; i < dataDim && i < originalMap.length; i++)
			if (originalMap[i] >= 0)
				map[i] = originalMap[i];
		return map;
	}

	public ColData[] getColData() {
		return colData;
	}

	/** The number of records. */
	public int getDataRowSize() {
		return nRow;
	}

	/** The data types of the columns. */
	public int[] getRecordDataType() {
		int[] types = new int[nCol];
		for (int i = 0; i < nCol; i++)
			types[i] = colData[i].getOriginalDataType();
		return types;
	}

	/** The values of a record, one per column. */
	public Object[] getRecord(int row) {
		Object[] rec = new Object[nCol];
		// A column shorter than the row gives null.
		for (int i = 0; i < nCol; i++)
			rec[i] = row < colData[i].getSize() ? colData[i].getData(row) : null;
		return rec;
	}

	/** Adds a record and builds the table again; the qbCount column numbers it. */
	public void addRecord(Object[] record) {
		for (int i = 0; i < nCol && i < record.length; i++) {
			// Values beyond nCol are ignored. A short record leaves the remaining columns one
			// value shorter.
			colData[i].add(record[i]);
			// Each column changed drops its hash, so its fields are found again on the rebuild.
			colData[i].bGenUniqueName = false;
			colData[i].clearHashTable();
		}
		if (colData.length > nCol) {
			// The qbCount column numbers the new record with the old nRow: with 5 records, the new
			// one gets 5.
			colData[nCol].add(Integer.valueOf(nRow));
			colData[nCol].clearHashTable();
		}
		nRow++;
		remake();
	}

	/** Replaces a record and builds the table again. */
	public void setRecord(Object[] record, int row) {
		for (int i = 0; i < nCol && i < record.length; i++) {
			// Replaces in place; qbCount keeps its number. row must lie within every column, or
			// setElementAt throws.
			colData[i].getDataSet().setElementAt(record[i], row);
			colData[i].bGenUniqueName = false;
			colData[i].clearHashTable();
		}
		remake();
	}

	/** Removes a record and builds the table again; false when there is no such record. */
	public boolean removeRecord(int row) {
		if (row < 0 || row >= nRow)
			return false;
		// the qbCount column loses its last number, so the records stay numbered in order
		for (int i = 0; i < colData.length; i++) {
			colData[i].removeData(i == nCol ? nRow - 1 : row);
			colData[i].bGenUniqueName = false;
			colData[i].clearHashTable();
		}
		nRow--;
		remake();
		return true;
	}

	/** True when the data has more than one record to plot. */
	public boolean notEnoughData() {
		// True only when there is no table or no record; a single record is enough to draw.
		return mData == null || nRow <= 0;
	}

	public boolean isDataValid() {
		return !notEnoughData();
	}

	/** True when the chart has a series dimension. */
	public boolean seriesExists() {
		return getSeriesIndex() >= 0;
	}

	/** True when the chart has a sum-by dimension. */
	public boolean sumByExists() {
		return getSumByIndex() >= 0;
	}

	/** The column of the categories. */
	public int getCategoryIndex() {
		// A stacked chart with 3 dimensions holds series, category, sum-by in that order, and with
		// 2 it holds category, sum-by. So with 2 the category is dimension 0.
		if (stackType(chartType))
			return dataDim == 2 ? mDataMap[0] : mDataMap[1];
		// Other charts: with one dimension it is the category; with more, series is 0 and category
		// 1.
		return dataDim == 1 ? mDataMap[0] : mDataMap[1];
	}

	/** The column of the series, or -1. */
	public int getSeriesIndex() {
		// A stacked chart with 2 dimensions has no series; with any other count, dimension 0 is
		// reported.
		if (stackType(chartType))
			return dataDim == 2 ? -1 : mDataMap[0];
		return dataDim == 1 ? -1 : mDataMap[0];
	}

	/** The column of the sum-by dimension of a stacked chart, or -1. */
	public int getSumByIndex() {
		if (stackType(chartType))
			return dataDim == 2 ? mDataMap[1] : mDataMap[2];
		return -1;
	}

	public int getPrimaryIndex() {
		return valueCol;
	}

	public int getSecondaryIndex() {
		return subvalueCol;
	}

	public String getCategoryName() {
		int col = getCategoryIndex();
		return (col >= 0 && col < nCol) ? colData[col].getName() : null;
	}

	/** The data type of the category column, or -1 for the records. */
	public int getCategoryType() {
		int col = getCategoryIndex();
		return (col >= 0 && col < nCol) ? colData[col].getDataType() : -1;
	}

	/** The order of the fields of a dimension: ascending (true) or descending (false). */
	public void setFieldOrder(int dimension, boolean ascending) {
		// A negative dimension, or one on the records, is ignored.
		int col = dimension < 0 ? -1 : mDataMap[dimension];
		if (col < 0 || col >= nCol)
			return;
		setFieldOrder(dimension, colData[col].setSortOrder(ascending), true);
	}

	/** Orders the fields of a dimension as the given names. */
	public void setFieldOrder(int dimension, Object[] names) {
		int col = mDataMap[dimension];
		if (col < 0 || col >= nCol || names == null)
			return;
		// The saved custom order is replaced whenever its length differs from dataDim, which drops
		// the orders of the other dimensions.
		if (customDataOrdering == null || customDataOrdering.length != dataDim)
			customDataOrdering = new Object[dataDim][];
		customDataOrdering[dimension] = names;
		setFieldOrder(dimension, colData[col].getNewOrder(names), true);
	}

	public void setFieldOrder(int dimension, String[] names) {
		setFieldOrder(dimension, (Object[]) names);
	}

	public abstract void setFieldOrder(int dimension, int[] order, boolean reorderColData);

	/**
	 * Orders the categories by their primary or secondary values, ascending or descending: sort
	 * value 1 (primary, ascending), 2 (primary, descending), 3 (secondary, ascending) or 4.
	 */
	public void setValueOrder(boolean primary, boolean ascending) {
		// Primary ascending is 1, primary descending 2, secondary ascending 3, secondary
		// descending 4.
		sortValue = primary ? (ascending ? 1 : 2) : (ascending ? 3 : 4);
		// The dimension sorted is the category: the last one, or the one before sum-by in a
		// stacked chart. A secondary sort uses the primary table when there are no sub-values.
		performValueSort(primary || mData2 == null ? mData : mData2,
				isStackType() && dataDim > 1 ? dataDim - 2 : dataDim - 1, ascending);
	}

	/** Orders the fields of a dimension by the sum of their values. */
	private void performValueSort(MultiDimData data, int dimension, boolean ascending) {
		int len = mDataLen[dimension];
		final double[] sums = new double[len];
		int[] loc = new int[dataDim];
		sumValues(data, dimension, loc, sums);
		Integer[] idx = new Integer[len];
		for (int i = 0; i < len; i++)
			idx[i] = i;
		// Sorting objects is stable, so fields with equal sums keep their order.
		java.util.Arrays.sort(idx, (a, b) -> ascending ? Double.compare(sums[a], sums[b]) : Double.compare(sums[b], sums[a]));
		int[] order = new int[len];
		// order[i] holds the old index of the field that ends up in place i.
		for (int i = 0; i < len; i++)
			order[i] = idx[i];
		setFieldOrder(dimension, order, true);
	}

	private void sumValues(MultiDimData data, int dimension, int[] loc, double[] sums) {
		// Leaves sit at level dataDim. loc is filled on the way down, so each leaf knows its field
		// in the sorted dimension.
		if (data.level < dataDim) {
			for (int i = 0; i < data.multiData.length; i++) {
				loc[data.level] = i;
				sumValues(data.multiData[i], dimension, loc, sums);
			}
		} else if (!data.plotData.isEmpty()) {
			// Empty leaves add nothing.
			sums[loc[dimension]] += data.plotData.getValue();
		}
	}

	/** Orders the values by the saved value order. */
	public void performValueSort() {
		// 1 and 2 sort the primary values; odd numbers sort ascending.
		if (sortValue >= 1 && sortValue <= 4)
			setValueOrder(sortValue <= 2, sortValue % 2 == 1);
	}

	/** Orders the fields of each dimension as the saved custom order or the order of the data. */
	public void performColDataSort() {
		for (int d = 0; d < dataDim; d++) {
			int col = mDataMap[d];
			if (col < 0 || col >= nCol)
				continue;
			// A custom order wins over the column's own ascending or descending setting. An order
			// by the data leaves the fields as they are.
			if (customDataOrdering != null && d < customDataOrdering.length && customDataOrdering[d] != null)
				setFieldOrder(d, customDataOrdering[d]);
			else if (colData[col].getDataOrder() == ColData.DATA_ORDER_ASC)
				setFieldOrder(d, true);
			else if (colData[col].getDataOrder() == ColData.DATA_ORDER_DES)
				setFieldOrder(d, false);
		}
	}

	public int getSortValue() {
		return sortValue;
	}

	public void setSortValue(int sortValue) {
		this.sortValue = sortValue;
	}

	/** Orders the data: 0 by the data, 1 ascending and 2 descending by value. */
	public void setDataOrdering(int dimension, int order) {
		int col = mDataMap[dimension];
		if (col >= 0 && col < nCol)
			colData[col].setDataOrder(order);
		// Any other order only saves the setting; fields already sorted stay as they are.
		if (order == ColData.DATA_ORDER_ASC)
			setFieldOrder(dimension, true);
		else if (order == ColData.DATA_ORDER_DES)
			setFieldOrder(dimension, false);
	}

	/** Shows only the first n categories, or all for 0. */
	public void setMaxNumberOfCategories(int n) {
		// Negative counts become 0, which shows all. remake rebuilds at once, and makeTable clears
		// remakeTable again.
		maxDataLen = Math.max(0, n);
		remakeTable = true;
		remake();
	}

	// ================================================================== value ranges

	/** Starts the range of the values (first) or of the sub-values with no values in it. */
	public void setDefaultMinMaxValue(boolean first) {
		if (first) {
			// Starts empty, with max below min, so the first value sets both.
			maxvalue = -Double.MAX_VALUE;
			minvalue = Double.MAX_VALUE;
		} else {
			maxvalue2 = -Double.MAX_VALUE;
			minvalue2 = Double.MAX_VALUE;
		}
	}

	/** A range that got no value is set to 0. */
	public void checkMinMaxValue(boolean first) {
		if (first) {
			// A range still empty (max < min) got no value, and both ends become 0.
			if (maxvalue < minvalue)
				maxvalue = minvalue = 0;
		} else {
			if (maxvalue2 < minvalue2)
				maxvalue2 = minvalue2 = 0;
		}
	}

	/** Finds the range of the values. */
	public void findMinMaxVal() {
		setDefaultMinMaxValue(true);
		if (mData != null)
			mData.findMinMaxVal(this, true);
		checkMinMaxValue(true);
	}

	/** Finds the range of the sub-values. */
	public void findMinMaxVal2() {
		setDefaultMinMaxValue(false);
		if (mData2 != null)
			mData2.findMinMaxVal(this, false);
		checkMinMaxValue(false);
	}

	/** Finds the range of the coordinates of a coordinate chart. */
	public void findMinMaxCoord() {
		// Each axis starts empty; any axis still empty after the scan becomes 0.
		maxCoord = new Coordinate(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
		minCoord = new Coordinate(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
		if (mData != null)
			mData.findMinMaxCoord();
		if (maxCoord.x < minCoord.x)
			maxCoord.x = minCoord.x = 0;
		if (maxCoord.y < minCoord.y)
			maxCoord.y = minCoord.y = 0;
		if (maxCoord.z < minCoord.z)
			maxCoord.z = minCoord.z = 0;
	}

	/** Finds the range of the distances from the centre of a polar chart. */
	public void findMinMaxRadial() {
		// Only y, the distance from the centre, is found; x and z stay 0.
		maxCoord = new Coordinate(0, -Double.MAX_VALUE, 0);
		minCoord = new Coordinate(0, Double.MAX_VALUE, 0);
		if (mData != null)
			mData.findMinMaxRadial();
		if (maxCoord.y < minCoord.y)
			maxCoord.y = minCoord.y = 0;
	}

	/** Finds the range of the stacked totals, the positive and the negative ones. */
	public void findMinMaxSum() {
		// Starting at 0 keeps 0 inside the range of the totals.
		maxvalue = minvalue = 0;
		if (mData != null)
			mData.findMinMaxSum();
	}

	/** Finds the range of the running totals of the values. */
	public void findMinMaxCumSum() {
		setDefaultMinMaxValue(true);
		if (mData != null)
			mData.findMinMaxCumSum(true);
		checkMinMaxValue(true);
	}

	/** Finds the range of the running totals of the sub-values. */
	public void findMinMaxCumSum2() {
		setDefaultMinMaxValue(false);
		if (mData2 != null)
			mData2.findMinMaxCumSum(false);
		checkMinMaxValue(false);
	}

	/** The number of fraction digits of the values. */
	public int getVdec() {
		return getCoorddec(valueCol);
	}

	/** The number of fraction digits of the sub-values. */
	public int getSubVdec() {
		return getCoorddec(subvalueCol);
	}

	/**
	 * The largest number of fraction digits of the values of a column: 0 for whole numbers, at
	 * most 6.
	 */
	public int getCoorddec(int col) {
		if (col < 0 || col >= nCol)
			return 0;
		ColData cd = colData[col];
		// Integer, date and string columns have no fraction digits.
		if (!DataType.isReal(cd.getDataType()))
			return 0;
		int dec = 0;
		// The scan stops once 6 digits are found.
		for (int i = 0; i < cd.getSize() && dec < 6; i++) {
			Object o = cd.getData(i);
			if (!(o instanceof Number))
				continue;
			double v = Math.abs(((Number) o).doubleValue());
			int d = 0;
			// Multiplies by 10 until the value is whole, within a tolerance relative to its size.
			// 2.125 gives 3: 21.25, 212.5, 2125.
			while (d < 6 && Math.abs(v - Math.rint(v)) > 1e-9 * Math.max(1, v)) {
				v *= 10;
				d++;
			}
			dec = Math.max(dec, d);
		}
		return dec;
	}

	// ================================================================== formats

	/** Formats a value with the format of its column. */
	public static String formatLabel(Object obj, IFormat format) {
		if (obj == null)
			return "";
		if (format != null)
			return format.format(obj);
		return obj.toString();
	}

	/**
	 * Formats a value with a pattern: a decimal pattern for numbers, a date pattern for dates; no
	 * pattern gives the value's text.
	 */
	public static String formatLabel(Object obj, String pattern) {
		if (obj == null)
			return "";
		// With no pattern, the text of the value is shown.
		if (pattern == null || pattern.length() == 0)
			return obj.toString();
		Format f;
		// A new format is made on each call. SimpleDateFormat uses the default locale, not the
		// chart's.
		if (obj instanceof Date)
			f = new java.text.SimpleDateFormat(pattern);
		else if (obj instanceof Number)
			f = new java.text.DecimalFormat(pattern);
		else
			return obj.toString();
		return f.format(obj);
	}

	/** The format of the values of a data point: the sub-value column's for secondary data. */
	private IFormat valueFormat(MultiDimData data, int axisIndex) {
		// axisIndex -2, or a secondary node, takes the sub-value column. A sub-value column out of
		// range falls back to the value column.
		int col = (axisIndex == -2 || (data != null && data.isSecondary())) ? subvalueCol : valueCol;
		if (col < 0 || col >= nCol)
			col = valueCol;
		return (col >= 0 && col < nCol) ? colData[col].dataFormat : null;
	}

	/** The label of the value of a data point, from the data label info when there is one. */
	public String getFormatValue(MultiDimData data, PlotData plotData) {
		return getFormatValue(data, plotData, data != null && data.isSecondary() ? -2 : -1);
	}

	/**
	 * @param axisIndex -2 for a value on the secondary axis.
	 */
	public String getFormatValue(MultiDimData data, PlotData plotData, int axisIndex) {
		IDataLabelInfo info = axisIndex == -2 ? secondaryDataLabelInfo : primaryDataLabelInfo;
		// A label info, when set, decides the text. It reads pickdata, so getInformation fills
		// pickdata first.
		if (info != null && data != null) {
			getInformation(data);
			return info.getDataLabel(pickdata);
		}
		Object value = plotData.element;
		// A hi-low point shows its close, or its high when it has no close. A coordinate point
		// shows its y. Anything else that is not a number or a date shows the plotted value.
		if (value instanceof HiLowData)
			value = Double.valueOf(((HiLowData) value).vclose == HiLowData.SpecNo ? ((HiLowData) value).vhi
					: ((HiLowData) value).vclose);
		else if (value instanceof Coordinate)
			value = Double.valueOf(((Coordinate) value).y);
		else if (value == null || !(value instanceof Number || value instanceof Date))
			value = Double.valueOf(plotData.getValue());
		return formatLabel(value, valueFormat(data, axisIndex));
	}

	public String getFormatValue(MultiDimData data, double value) {
		return getFormatValue(data, value, data != null && data.isSecondary() ? -2 : -1);
	}

	public String getFormatValue(MultiDimData data, double value, int axisIndex) {
		return formatLabel(Double.valueOf(value), valueFormat(data, axisIndex));
	}

	/** The label of the share of a pie slice, e.g. "25%". */
	public String getFormatPercent(PlotData plotData) {
		// percentage is a fraction: 0.125 gives "12.5%". At most two decimals are shown.
		return new java.text.DecimalFormat("0.##").format(plotData.percentage * 100.0) + "%";
	}

	/** The format of the values, to change its pattern. */
	public IFormat getSpecNumericFormat() {
		if (specNumericFormat != null)
			return specNumericFormat;
		return (valueCol >= 0 && valueCol < nCol) ? colData[valueCol].dataFormat : null;
	}

	// ================================================================== information

	/**
	 * Fills the pick data with the fields and values of a node of the table and returns them as
	 * text, one "name: value" line for each.
	 */
	public String getInformation(MultiDimData data) {
		// pickdata is the chart's one shared object, and each call clears what the last one set.
		pickdata.clear();
		int[] loc = new int[Math.max(1, dataDim)];
		MultiDimData node = data;
		// Walks up to the root and records at each level the index of the child taken, so loc
		// holds the node's path.
		while (node != null && node.parent != null) {
			MultiDimData p = node.parent;
			for (int i = 0; i < p.multiData.length; i++)
				if (p.multiData[i] == node) {
					loc[p.level] = i;
					break;
				}
			node = p;
		}
		int seriesDim, categoryDim, sumByDim;
		// The same dimension order as getCategoryIndex: a stacked chart with 2 dimensions has no
		// series.
		if (stackType(chartType)) {
			seriesDim = dataDim == 3 ? 0 : -1;
			categoryDim = dataDim == 3 ? 1 : 0;
			sumByDim = dataDim == 3 ? 2 : 1;
		} else {
			seriesDim = dataDim >= 2 ? 0 : -1;
			categoryDim = dataDim >= 2 ? 1 : 0;
			sumByDim = dataDim >= 3 ? 2 : -1;
		}
		StringBuffer sb = new StringBuffer();
		// Only dimensions above the node have a place on its path. With series and category, a
		// series node (level 1) shows its series only.
		if (categoryDim >= 0 && categoryDim < data.level) {
			pickdata.categoryName = dimensionName(categoryDim);
			pickdata.category = fieldValue(categoryDim, loc[categoryDim]);
			pickdata.s_category = fieldLabel(categoryDim, loc[categoryDim]);
			appendLine(sb, pickdata.categoryName, pickdata.s_category);
		}
		if (seriesDim >= 0 && seriesDim < data.level) {
			pickdata.seriesName = dimensionName(seriesDim);
			pickdata.series = fieldValue(seriesDim, loc[seriesDim]);
			pickdata.s_series = fieldLabel(seriesDim, loc[seriesDim]);
			appendLine(sb, pickdata.seriesName, pickdata.s_series);
		}
		if (sumByDim >= 0 && sumByDim < data.level) {
			pickdata.sumByName = dimensionName(sumByDim);
			pickdata.sumBy = fieldValue(sumByDim, loc[sumByDim]);
			pickdata.s_sumBy = fieldLabel(sumByDim, loc[sumByDim]);
			appendLine(sb, pickdata.sumByName, pickdata.s_sumBy);
		}
		PlotData pd = data.plotData;
		// An empty leaf gives the fields only, no values.
		if (pd != null && !pd.isEmpty()) {
			Object e = pd.element;
			if (e instanceof Coordinate) {
				Coordinate c = (Coordinate) e;
				pickdata.xvalue = c.x;
				pickdata.s_xvalue = formatColumn(coordCol[0], c.x);
				pickdata.yvalue = c.y;
				pickdata.s_yvalue = formatColumn(coordCol[1], c.y);
				appendLine(sb, columnName(coordCol[0]), pickdata.s_xvalue);
				appendLine(sb, columnName(coordCol[1]), pickdata.s_yvalue);
				if (bcoordCol[2]) {
					pickdata.zvalue = c.z;
					pickdata.s_zvalue = formatColumn(coordCol[2], c.z);
					appendLine(sb, columnName(coordCol[2]), pickdata.s_zvalue);
				}
			} else if (e instanceof HiLowData) {
				HiLowData h = (HiLowData) e;
				pickdata.vhigh = h.vhi;
				pickdata.s_vhigh = formatColumn(hilowCol.hi, h.vhi);
				pickdata.high_name = columnName(hilowCol.hi);
				appendLine(sb, pickdata.high_name, pickdata.s_vhigh);
				pickdata.vlow = h.vlow;
				pickdata.s_vlow = formatColumn(hilowCol.low, h.vlow);
				pickdata.low_name = columnName(hilowCol.low);
				appendLine(sb, pickdata.low_name, pickdata.s_vlow);
				// SpecNo marks a missing open or close, which is then left out.
				if (h.vopen != HiLowData.SpecNo) {
					pickdata.vopen = h.vopen;
					pickdata.s_vopen = formatColumn(hilowCol.open, h.vopen);
					pickdata.open_name = columnName(hilowCol.open);
					appendLine(sb, pickdata.open_name, pickdata.s_vopen);
				}
				if (h.vclose != HiLowData.SpecNo) {
					pickdata.vclose = h.vclose;
					pickdata.s_vclose = formatColumn(hilowCol.close, h.vclose);
					pickdata.close_name = columnName(hilowCol.close);
					appendLine(sb, pickdata.close_name, pickdata.s_vclose);
				}
			} else {
				pickdata.value = pd.getValue();
				pickdata.valueName = columnName(data.isSecondary() ? subvalueCol : valueCol);
				// With a label info set, getFormatValue would call getInformation again while
				// pickdata is being filled, so the value is formatted directly here.
				pickdata.s_value = (primaryDataLabelInfo == null && secondaryDataLabelInfo == null)
						? getFormatValue(data, pd) : formatLabel(pd.element, valueFormat(data, -1));
				appendLine(sb, pickdata.valueName, pickdata.s_value);
				if (isCircularChart()) {
					pickdata.percent = pd.percentage;
					pickdata.s_percent = getFormatPercent(pd);
					appendLine(sb, "Percent", pickdata.s_percent);
				}
				// The box quartiles are stored in pickdata but not added to the text.
				if (chartType == BOX) {
					pickdata.vQuart = pd.getValue(PlotData.VAL25);
					pickdata.v2Quart = pd.getValue(PlotData.VAL50);
					pickdata.v3Quart = pd.getValue(PlotData.VAL75);
					pickdata.s_vQuart = formatColumn(valueCol, pickdata.vQuart);
					pickdata.s_v2Quart = formatColumn(valueCol, pickdata.v2Quart);
					pickdata.s_v3Quart = formatColumn(valueCol, pickdata.v3Quart);
				}
			}
		}
		return sb.toString();
	}

	private static void appendLine(StringBuffer sb, String name, String value) {
		// A null value adds no line; a line with no name is the value alone.
		if (value == null)
			return;
		if (sb.length() > 0)
			sb.append('\n');
		if (name != null && name.length() > 0)
			sb.append(name).append(": ");
		sb.append(value);
	}

	private String dimensionName(int dim) {
		int col = mDataMap[dim];
		// A dimension on the records is named "Record".
		return (col >= 0 && col < nCol) ? colData[col].getName() : "Record";
	}

	private String fieldValue(int dim, int index) {
		int col = mDataMap[dim];
		// Records count from 1 here: index 0 gives "1".
		if (col < 0 || col >= nCol)
			return String.valueOf(index + 1);
		Object[] names = colData[col].getFieldName();
		return (names != null && index < names.length && names[index] != null) ? names[index].toString() : "";
	}

	private String fieldLabel(int dim, int index) {
		int col = mDataMap[dim];
		if (col < 0 || col >= nCol)
			return String.valueOf(index + 1);
		Object[] names = colData[col].getFieldName();
		if (names == null || index >= names.length)
			return "";
		return formatLabel(names[index], colData[col].dataFormat);
	}

	private String columnName(int col) {
		return (col >= 0 && col < nCol) ? colData[col].getName() : null;
	}

	private String formatColumn(int col, double value) {
		IFormat f = (col >= 0 && col < nCol) ? colData[col].dataFormat : null;
		// A date column's value is taken as milliseconds and formatted as a date.
		if (f != null && col >= 0 && col < nCol && colData[col].isDateTime())
			return formatLabel(new Date((long) value), f);
		return formatLabel(Double.valueOf(value), f);
	}

	/** Gives the hint of a data point to the customizer of image map hints, if there is one. */
	public String customizeImageMapDataHintBox(String hint) {
		if (customizeImageMapDataHintBox == null)
			return hint;
		return customizeImageMapDataHintBox.customizeDataHintBox(hint);
	}

	// ================================================================== layout and drawing

	public void setSize(int width, int height) {
		// Only a real change invalidates the legends and annotations, so repeated draws at one
		// size keep their layout.
		if (width != winWidth || height != winHeight) {
			winWidth = width;
			winHeight = height;
			if (legend != null)
				legend.invalidate();
			if (legend2 != null)
				legend2.invalidate();
			if (annotationSet != null)
				annotationSet.invalidate();
		}
	}

	public void setSize(Dimension d) {
		setSize(d.width, d.height);
	}

	public Dimension getSize() {
		return new Dimension(winWidth, winHeight);
	}

	/** The plot area in pixels, from the proportions of the window. */
	private void layoutPlotArea() {
		chartxorigin = (int) (winWidth * chart_XProp);
		chartyorigin = (int) (winHeight * chart_YProp);
		chartwidth = (int) (winWidth * chart_widthProp);
		chartheight = (int) (winHeight * chart_heightProp);
		// Runs after the plot area fields are set from the proportions.
		calcForDraw(winHeight);
	}

	/**
	 * Lays the chart out in a window of the given size and has its type compute the coordinates
	 * of the data, axes and labels, ready to be drawn on the graphics.
	 */
	public void calculatePosition(Graphics g, Component c, int width, int height) {
		if (c != null)
			component = c;
		setSize(width, height);
		this.g = g;
		// A new CGraphics for each layout, on the graphics and size given.
		cgraphics = new CGraphics(g, component, winHeight, winWidth, this);
		// The image map is turned on only for the graphics just made.
		if (imagemap)
			cgraphics.enableImageMap();
		// A table marked for rebuilding is rebuilt before the layout reads it.
		if (remakeTable)
			reCreateTable();
		validatePosition();
	}

	/** Computes the plot area and the coordinates of everything in it. */
	public void validatePosition() {
		if (cgraphics == null)
			cgraphics = new CGraphics(g, component, winHeight, winWidth, this);
		layoutPlotArea();
		// With no data, only the background, the title and the legends are placed.
		if (!notEnoughData()) {
			computeCoord(cgraphics, chartxorigin, chartxorigin + chartwidth, chartyorigin, chartyorigin + chartheight);
			doComputeDataLines();
			// A 3D chart finds its bounding box, which updateBackground reads, only once its space
			// exists.
			if (!is2DChart && getSpace() != null)
				computeBoundingBox();
		}
		updateBackground();
		// title_YProp 0.93 in a 375-pixel window gives 348, counted from the bottom.
		mainTitle.setpos(new Point3D((int) (winWidth * title_XProp), (int) (winHeight * title_YProp)));
		if (legend != null)
			legend.setpos((int) (winWidth * legend_XProp), (int) (winHeight * legend_YProp));
		if (legend2 != null)
			legend2.setpos((int) (winWidth * legend2_XProp), (int) (winHeight * legend2_YProp));
	}

	/** Places the plot background and border on the plot area. */
	public void updateBackground() {
		if (is2DChart) {
			background.setpos(chartxorigin, chartyorigin, chartxorigin + chartwidth, chartyorigin + chartheight);
			border.setpos(chartxorigin, chartyorigin, chartxorigin + chartwidth, chartyorigin + chartheight);
		} else {
			// The bounds count y from the bottom, so they are turned into window rows: winHeight -
			// yboundmax is the top.
			background.setpos(xboundmin, winHeight - yboundmax, xboundmax, winHeight - yboundmin);
			border.setpos(xboundmin, winHeight - yboundmax, xboundmax, winHeight - yboundmin);
		}
	}

	/** Draws the chart on the graphics, in a window of the given size. */
	public void draw(Graphics g, Component c, int width, int height) {
		calculatePosition(g, c, width, height);
		drawAll();
	}

	/** Draws the chart on the graphics, in the window size it has. */
	public void draw(Graphics g) {
		// A null graphics draws nothing and leaves the layout as it was.
		if (g == null)
			return;
		calculatePosition(g, component, winWidth, winHeight);
		drawAll();
	}

	private void drawAll() {
		CGraphics cg = cgraphics;
		// The rendering hints go on the graphics before anything is drawn.
		doChartRendering(cg.g);
		desktopArea.setpos(0, 0, winWidth, winHeight);
		// A fully transparent window colour with no gradient is not painted, so whatever lies
		// under the chart shows through.
		if (!(desktopArea.areaColor.getAlpha() == 0 && !desktopArea.isGradientEnabled()))
			desktopArea.draw(cg, desktopArea, null, false, desktopArea);
		if (showbackgroundImage && backgroundImage != null)
			backgroundImage.draw(this, cg.g, 0, 0, winWidth, winHeight, component);
		// With no data, only the window, its image and the message are drawn; none of the steps
		// below run.
		if (notEnoughData()) {
			drawNoDataMessage(cg);
			return;
		}
		if (chartVisible)
			draw(cg);
		if (addOnChart != null && addOnChart.size() > 0)
			addOnChart.addChart(cg);
		// Back to front: floating lines, texts, table, legends, and annotations last, on top.
		drawLineList(cg);
		for (PropCString s : stringList)
			s.draw(cg);
		// The table shows the secondary data when select_axis is not 0 and sub-values exist.
		if (showTable())
			gt.paint(this, gt.select_axis != 0 && mData2 != null ? mData2 : mData, cg.g, gt.x, gt.y, winWidth, winHeight,
					gt.direction, gt.isHorizontal, farea, cg);
		if (legend != null)
			legend.draw(cg);
		if (showLegend2())
			legend2.draw(cg);
		if (doDrawAnnotation && annotationSet != null)
			annotationSet.draw(cg);
	}

	/** Draws the message of a chart with no data. */
	private void drawNoDataMessage(CGraphics cg) {
		if (!noDataToPlotMessageVisible || noDataToPlotMessage == null)
			return;
		// Centred in the window.
		CString s = new CString(noDataToPlotMessage, noDataToPlotMessageFont,
				new Point3D(winWidth / 2, winHeight / 2), noDataToPlotMessageColor, CString.C, noDataToPlotMessageAngle);
		s.draw(cg);
	}

	/** Sets the rendering hints of the chart on the graphics. */
	public void doChartRendering(Graphics g) {
		if (g != null)
			RenderingChart.setRenderingHint(g, renderingKey, renderingValue);
	}

	/** Draws the data of the chart, without axes and labels. */
	public void drawChart(CGraphics g) {
		// The same as draw(CGraphics).
		draw(g);
	}

	/** Draws the labels of the data points. */
	public void drawLabel(CGraphics g) {
		if (!is2DChart) {
			drawLabel3D(g);
			return;
		}
		if (showTopValue)
			CString.drawCStrings(g, topLabels);
		// Secondary labels need sub-values as well as their own flag.
		if (getTopValueState2() && showLegend2())
			CString.drawCStrings(g, topLabels2);
	}

	/** Builds the labels of the data points, or updates the ones there are. */
	public void prepareLabel() {
		// Labels are built afresh when there are none yet or the table is stale; otherwise they
		// are updated.
		prepareLabel(topLabels.size() == 0 || remakeTable);
	}

	/** Whether the chart is drawn. */
	public boolean isChartVisible() {
		return chartVisible;
	}

	/** Whether the coordinates of the chart have been computed. */
	public boolean isComputed() {
		return cgraphics != null && mData != null;
	}

	/** The screen point of a point given as fractions of the plot area. */
	public Point transformCoord(Point_2D p) {
		// With the default plot in a 500 by 375 window, (0.5, 0.5) gives (225, 183).
		return new Point((int) (chartxorigin + chartwidth * p.getX()), (int) (chartyorigin + chartheight * p.getY()));
	}

	public boolean showTable() {
		return gt != null && tableInPanel && !gt.clear;
	}

	public GraphicsTable getTable() {
		return gt;
	}

	public Area getDesktopArea() {
		return desktopArea;
	}

	public void setDesktopArea(Area area) {
		desktopArea = area;
	}

	public Area getBackground() {
		return background;
	}

	public void setBackground(Area area) {
		background = area;
	}

	public Area getBorder() {
		return border;
	}

	public void setBorder(Area area) {
		border = area;
	}

	public Area getWallBackground() {
		return wallbackground;
	}

	public void setWallBackground(Area area) {
		wallbackground = area;
	}

	public boolean getBackgroundState() {
		return background.drawArea;
	}

	public void setBackgroundState(boolean b) {
		background.drawArea = b;
	}

	public boolean getBorderState() {
		return border.drawBorder;
	}

	public void setBorderState(boolean b) {
		border.drawBorder = b;
	}

	public int getBorderThickness() {
		return border.depth;
	}

	public void setBorderThickness(int t) {
		border.depth = t;
	}

	/** The smallest and largest pixels drawn, for the GIF encoder. */
	public int getMinX() {
		// Negative bounds are reported as 0.
		return cgraphics == null ? 0 : Math.max(0, cgraphics.minX);
	}

	public int getMinY() {
		return cgraphics == null ? 0 : Math.max(0, cgraphics.minY);
	}

	public int getMaxX() {
		return cgraphics == null ? 0 : cgraphics.maxX;
	}

	public int getMaxY() {
		return cgraphics == null ? 0 : cgraphics.maxY;
	}

	/** Forgets the pixels drawn, so that the GIF encoder takes the whole image. */
	public void resetXY() {
		if (cgraphics != null)
			cgraphics.minX = cgraphics.minY = cgraphics.maxX = cgraphics.maxY = 0;
	}

	public void setRenderingHint(Object key, Object value) {
		// A key already set keeps its place, and the values stay parallel to the keys.
		int i = renderingKey.indexOf(key);
		if (i >= 0)
			renderingValue.setElementAt(value, i);
		else {
			renderingKey.addElement(key);
			renderingValue.addElement(value);
		}
	}

	public boolean isAntiAliasEnabled() {
		int i = renderingKey.indexOf(RenderingHints.KEY_ANTIALIASING);
		// Only an explicit ON counts; a hint never set means off.
		return i >= 0 && RenderingHints.VALUE_ANTIALIAS_ON.equals(renderingValue.elementAt(i));
	}

	public void setAntiAliasEnabled(boolean b) {
		setRenderingHint(RenderingHints.KEY_ANTIALIASING, b ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	public void setAntiAliasForChartOnly(boolean b) {
		setAntiAliasForChartOnly = b;
	}

	public boolean isAntiAliasForText() {
		return antiAliasForText;
	}

	public void setAntiAliasForText(boolean b) {
		antiAliasForText = b;
	}

	/** Whether translucency can be drawn: it is set and Java 2D is there. */
	public boolean isTranslucentSupport() {
		return translucent && sellerio.util.internal.IOUtil.isJava2D();
	}

	/** Whether a control range highlights the data it overlaps, which needs Java 2D. */
	public boolean hasHighlightOverlapControlArea() {
		for (ControlRange r : controlRangeList)
			if (r.isOverlapAreaHighlighted())
				return true;
		return false;
	}

	// ================================================================== picking

	/** The names of the axes, as they are named in the targets picked. */
	private static final String[] AXISNAME = {"X", "Y", "Z", "Secondary"};

	/**
	 * Finds the object of the chart under a point of the window: an annotation, a legend, the
	 * title, a data label, a floating text or line, then the chart's own objects (data, lines,
	 * axes, grids, plot area), and last the chart itself when the point is in the plot area.
	 * targetName is set to a description of the object, and pickdata to the data of a data point.
	 * @return the object, or null.
	 */
	public Object select(CGraphics g, int x, int y) {
		// Cleared first, so targetName is null whenever nothing is found.
		targetName = null;
		// The objects' tests need the graphics to know its chart.
		if (g.chart == null)
			g.chart = this;
		// Annotations, drawn last, are tested first.
		Object target = CAnnotation.select(g, x, y);
		if (target != null) {
			targetName = "annotation";
			return target;
		}
		if (legend != null && (target = legend.select(g, x, y)) != null) {
			targetName = "legend";
			return target;
		}
		if (showLegend2() && (target = legend2.select(g, x, y)) != null) {
			targetName = "secondary legend";
			return target;
		}
		if (mainTitle.bshow && mainTitle.select(g, x, y)) {
			targetName = "title";
			return mainTitle;
		}
		CString label = selectTopLabel(g, x, y);
		if (label == null)
			label = selectTopLabel2(g, x, y);
		if (label != null) {
			targetName = "data label";
			return label;
		}
		for (int i = 0; i < 4; i++) {
			// An axis title counts only when both the axis and its title are shown.
			if (axis[i].bshow && axis[i].title.bshow && axis[i].title.select(g, x, y)) {
				targetName = AXISNAME[i] + " axis title";
				return axis[i].title;
			}
		}
		for (PropCString s : stringList) {
			if (s.select(g, x, y)) {
				targetName = "floating text";
				return s;
			}
		}
		PolyLine line = selectLineList(x, y);
		if (line != null) {
			targetName = "floating line";
			return line;
		}
		// The chart type's own objects are tested only when there is data.
		if (isDataValid() && (target = insideSelect(g, x, y, null, 0, AXISNAME)) != null)
			return target;
		if (isDataValid() && inside(x, y)) {
			targetName = "chart";
			return this;
		}
		return null;
	}

	/** Finds the trend, control, reference or function line under a point. */
	public Object selectDataLine(CGraphics g, int x, int y) {
		// Searched from the last line back, so where lines overlap the last one added wins.
		for (int i = dataLineSet.getSize() - 1; i >= 0; i--) {
			DataLine dl = dataLineSet.elementAt(i);
			if (dl.isVisible() && dl.pick(g, x, y))
				return dl;
		}
		return null;
	}

	// ================================================================== annotations

	/** The chart is the reference of the annotations placed on the window. */
	public Position getReferencePosition() {
		return new Position(0f, 0f);
	}

	public boolean isVisible() {
		return true;
	}

	public Vector<IAnnotation> getAnnotations() {
		return annotationSet.getAnnotationList();
	}

	public void addAnnotation(IAnnotation anno) {
		annotationSet.addAnnotation(anno);
	}

	public boolean removeAnnotation(IAnnotation anno) {
		return annotationSet.removeAnnotation(anno);
	}

	/**
	 * Keeps the annotations in their place on the plot area when the plot area is resized: their
	 * positions, fractions of the window, are scaled with it.
	 */
	public void reCalculateAnnotationTextPosition(float oldWidthProp, float newWidthProp, float oldHeightProp,
			float newHeightProp) {
		Vector<IAnnotation> list = annotationSet.getAllAnnotations();
		for (IAnnotation anno : list) {
			// Annotations placed on another object move with that object, not with the plot.
			if (anno.getReferenceObject() != null && anno.getReferenceObject() != this)
				continue;
			Point_2D p = anno.getRelativePosition();
			if (p == null)
				continue;
			// The offset from the plot's left edge scales with its width. With the edge at 0.15
			// and the width going from 0.6 to 0.3, an annotation at 0.45 moves to 0.3. A zero old
			// size keeps the position.
			float x = oldWidthProp == 0 ? p.x : chart_XProp + (p.x - chart_XProp) * newWidthProp / oldWidthProp;
			float y = oldHeightProp == 0 ? p.y : chart_YProp + (p.y - chart_YProp) * newHeightProp / oldHeightProp;
			anno.setRelativePosition(new Point_2D(x, y));
		}
	}

	public boolean doDrawAnnotation() {
		return doDrawAnnotation;
	}

	// ================================================================== floating lines

	public void addLine(PolyLine line) {
		lineList.addElement(line);
	}

	public Vector<PolyLine> getLineList() {
		return lineList;
	}

	// ================================================================== legends

	/** Whether the secondary data is shown, with its axis and legend. */
	public boolean showLegend2() {
		return subvalueCol >= 0 && mData2 != null;
	}

	/** Whether the secondary axis is drawn. */
	public boolean showSecAxis() {
		return showLegend2() && a_s != null && a_s.bshow;
	}

	public void setLegendState(boolean b) {
		legend.showLegend = b;
		legend.invalidate();
	}

	public void setLegendState2(boolean b) {
		legend2.showLegend = b;
		legend2.invalidate();
	}

	public float getLegendXOffset() {
		return legend_XProp;
	}

	public void setLegendXOffset(float f) {
		legend_XProp = f;
	}

	public float getLegendYOffset() {
		return legend_YProp;
	}

	public void setLegendYOffset(float f) {
		legend_YProp = f;
	}

	public float getLegendXOffset2() {
		return legend2_XProp;
	}

	public void setLegendXOffset2(float f) {
		legend2_XProp = f;
	}

	public float getLegendYOffset2() {
		return legend2_YProp;
	}

	public void setLegendYOffset2(float f) {
		legend2_YProp = f;
	}

	/**
	 * Which items of the legend of a column are hidden.
	 * @param col the column of the items.
	 */
	public boolean[] getLegendItems(int col) {
		return colData[col].getHideLegend();
	}

	public void setLegendItems(int col, boolean[] hidden) {
		colData[col].setHideLegend(hidden);
		legend.invalidate();
		legend2.invalidate();
	}

	/** Whether the legend shows the values with the names. */
	/** Whether the legend of a pie shows the values of the slices. */
	public boolean isValueInLegend() {
		if (this instanceof IPieChart)
			return ((IPieChart) this).getPieChart().valInLegend;
		return valueInLegend;
	}

	public void setValueInLegend(boolean b) {
		if (this instanceof IPieChart)
			((IPieChart) this).getPieChart().valInLegend = b;
		valueInLegend = b;
		legend.invalidate();
	}

	private boolean valueInLegend = false;

	public boolean isReferenceAtTop() {
		return referenceAtTop;
	}

	// ================================================================== control ranges

	public Vector<ControlRange> getControlRangeList() {
		return controlRangeList;
	}

	public void setControlRangeList(Vector<ControlRange> list) {
		controlRangeList = list == null ? new Vector<ControlRange>() : list;
	}

	public boolean isControlRangeEnabled() {
		// Never on pie, doughnut or surface charts, whatever the setting.
		return controlRangeEnabled && !isCircularChart() && chartType != SURFACE;
	}

	/** Sets the thickness of the edge of every control range. */
	public void setControlRangeThickness(int thickness) {
		for (ControlRange r : controlRangeList)
			r.setDepth(thickness);
	}

	// ================================================================== zoom

	public int getZoomOption() {
		return zoomOption;
	}

	/** Sets which axes a drag zooms: 0 x, 1 y, 2 both, -1 none; a new option shows all again. */
	public void setZoomOption(int option) {
		// A new option resets both axes to the full view; the same option keeps the zoom.
		if (option != zoomOption) {
			setXZoom(0f, 1f, false);
			setYZoom(0f, 1f, false);
		}
		zoomOption = option;
	}

	/**
	 * Zooms the x axis to a part of what it shows now.
	 * @param start where the part starts, a fraction of the width shown.
	 * @param ratio the size of the part, a fraction of the width shown.
	 * @param zoomIn true to zoom in to the part; false with start 0 and ratio 1 shows all again,
	 *            otherwise it zooms out so that what is shown now fills the part.
	 */
	public void setXZoom(float start, float ratio, boolean zoomIn) {
		float[] r = zoom(xmin, xratio, start, ratio, zoomIn);
		xmin = r[0];
		xratio = r[1];
		isXZoomed = xratio < 1f;
		invalidateTopLabels();
	}

	public void setXZoom(int start, int ratio, boolean zoomIn) {
		setXZoom((float) start, (float) ratio, zoomIn);
	}

	/** Zooms the y axis, as setXZoom does the x axis; start is measured from the bottom. */
	public void setYZoom(float start, float ratio, boolean zoomIn) {
		float[] r = zoom(ymin, yratio, start, ratio, zoomIn);
		ymin = r[0];
		yratio = r[1];
		isYZoomed = yratio < 1f;
		invalidateTopLabels();
	}

	public void setYZoom(int start, int ratio, boolean zoomIn) {
		setYZoom((float) start, (float) ratio, zoomIn);
	}

	private static float[] zoom(float min, float size, float start, float ratio, boolean zoomIn) {
		// Zooming out with start 0 and ratio 1 or more shows everything.
		if (!zoomIn && start == 0f && ratio >= 1f)
			return new float[] {0f, 1f};
		// A ratio of 0 or less changes nothing.
		if (ratio <= 0f)
			return new float[] {min, size};
		float newMin, newSize;
		if (zoomIn) {
			// Showing 0.2 to 0.7 (min 0.2, size 0.5), start 0.2 and ratio 0.5 give min 0.3 and
			// size 0.25.
			newMin = min + start * size;
			newSize = size * ratio;
		} else {
			// The view shown becomes the part at start, so the whole grows by 1/ratio. Size 0.25
			// at min 0.3 with start 0.2 and ratio 0.5 gives size 0.5 and min 0.2, undoing the zoom
			// in.
			newSize = size / ratio;
			newMin = min - start * newSize;
		}
		// A view as large as the whole resets to it.
		if (newSize >= 1f)
			return new float[] {0f, 1f};
		// The view is moved back inside 0 to 1 and keeps its size.
		if (newMin < 0f)
			newMin = 0f;
		if (newMin + newSize > 1f)
			newMin = 1f - newSize;
		return new float[] {newMin, newSize};
	}

	private void invalidateTopLabels() {
		// Dropping the labels makes prepareLabel build them afresh.
		topLabels.removeAllElements();
		topLabels2.removeAllElements();
	}

	/** Whether the chart is zoomed. */
	public boolean checkZoomStatus() {
		return isXZoomed || isYZoomed;
	}

	/** Whether the categories are zoomed, along the x axis. */
	public boolean isCatZoom() {
		return isXZoomed && (zoomOption == 0 || zoomOption == 2);
	}

	/** Whether the values are zoomed, along the y axis. */
	public boolean isValueZoom() {
		return isYZoomed && (zoomOption == 1 || zoomOption == 2);
	}

	public boolean isZoomScrollEnabled() {
		return zoomScrollEnabled;
	}

	/** The pixel an x pixel of the whole plot has when the x axis is zoomed. */
	public int calculateZoomedX(int x) {
		if (xratio <= 0f)
			return x;
		// Plot from 75, 300 wide, zoomed to xmin 0.5 and xratio 0.5: pixel 225 maps to 75, the
		// left edge.
		return Math.round(chartxorigin + (x - chartxorigin - xmin * chartwidth) / xratio);
	}

	/** The pixel a y pixel of the whole plot has when the y axis is zoomed. */
	public int calculateZoomedY(int y) {
		if (yratio <= 0f)
			return y;
		return Math.round(chartyorigin + (y - chartyorigin - ymin * chartheight) / yratio);
	}

	// ================================================================== drill-down

	public int getDrillNumber() {
		return drillNumber;
	}

	/** Goes one drill-down level down. */
	public void incrementDrillNumber() {
		drillNumber++;
	}

	/** Goes one drill-down level up. */
	public void decrementDrillNumber() {
		// Never goes below level 0.
		if (drillNumber > 0)
			drillNumber--;
	}

	public void resetDrillNumber() {
		drillNumber = 0;
	}

	private DrillDownInfo drillDownInfo() {
		if (drillDownVector == null || drillDownVector.size() == 0)
			return null;
		// Out of range, the getters below fall back to the chart's own settings.
		if (drillNumber < 0 || drillNumber >= drillDownVector.size())
			return null;
		return (DrillDownInfo) drillDownVector.elementAt(drillNumber);
	}

	/** The mapping of the drill-down level of the current drill number. */
	public int[] getDrillDownMap() {
		DrillDownInfo info = drillDownInfo();
		// A copy, so changing it leaves the level alone.
		return info == null ? getDataMap() : info.mDataMap.clone();
	}

	public int getDrillDownDimension() {
		DrillDownInfo info = drillDownInfo();
		return info == null ? dataDim : info.datadim;
	}

	public int getDrillDownType() {
		DrillDownInfo info = drillDownInfo();
		return info == null ? chartType : info.chartType;
	}

	public boolean isDrillDown2D() {
		DrillDownInfo info = drillDownInfo();
		return info == null ? is2DChart : info.isDrill2D;
	}

	/** Whether a drill-down level is set below the level of the current drill number. */
	public boolean isDrillDownDefined() {
		return drillDownInfo() != null;
	}

	/** Removes the drill-down levels from a level on. */
	public void removeDrillDown(int level) {
		if (drillDownVector == null)
			return;
		// Removes from the end until level entries are left; a negative level removes nothing.
		while (drillDownVector.size() > level && level >= 0)
			drillDownVector.removeElementAt(drillDownVector.size() - 1);
	}

	/** Drops the drill-down levels after a level, whose columns hang on the level being set. */
	public void reAssignDrillDownMap(int level) {
		if (drillDownVector == null)
			drillDownVector = new Vector();
		// Keeps levels 0 to level; every deeper one goes.
		removeDrillDown(level + 1);
	}

	/** Sets the type and mapping of a drill-down level. */
	public void modifyDrillDown(int level, int type, int[] map, int dim, boolean is2D) {
		if (drillDownVector == null)
			drillDownVector = new Vector();
		DrillDownInfo info = new DrillDownInfo(type, map, dim, is2D);
		// A level past the end is added at the end, not at its index.
		if (level < drillDownVector.size())
			drillDownVector.setElementAt(info, level);
		else
			drillDownVector.addElement(info);
	}

	/**
	 * Marks the columns of the original data that the chart and its drill-down levels above a
	 * level use, and counts those left for a new level.
	 */
	public boolean fillUsedColumns2(Vector metaData, int level) {
		int n = metaData == null ? nCol : metaData.size();
		// A new array on each call, so earlier flags are dropped.
		usedColumns = new boolean[n];
		markUsed(getDataMap(), dataDim);
		// The value and sub-value columns count as used, besides the dimensions.
		if (valueCol >= 0 && valueCol < n)
			usedColumns[valueCol] = true;
		if (subvalueCol >= 0 && subvalueCol < n)
			usedColumns[subvalueCol] = true;
		// Only the levels above level are marked.
		for (int i = 0; drillDownVector != null && i < level && i < drillDownVector.size(); i++) {
			DrillDownInfo info = (DrillDownInfo) drillDownVector.elementAt(i);
			markUsed(info.mDataMap, info.datadim);
		}
		int unused = 0;
		for (int i = 0; i < n; i++)
			if (!usedColumns[i])
				unused++;
		countUnusedCol = unused;
		return unused > 0;
	}

	/** Marks the columns of the chart and of its drill-down levels above it as used. */
	public boolean fillUsedColumns() {
		return fillUsedColumns2(null, drillNumber);
	}

	/** Marks the columns used down to the level of the current drill number. */
	public boolean fillUsedColumns2(Vector metaData) {
		return fillUsedColumns2(metaData, drillNumber);
	}

	private void markUsed(int[] map, int dim) {
		for (int i = 0; map != null && i < dim && i < map.length; i++)
			if (map[i] >= 0 && map[i] < usedColumns.length)
				usedColumns[map[i]] = true;
	}

	/** Puts a drill-down level at a position. */
	public void insertDrillDownAt(int level, int type, int[] map, int dim, boolean is2D) {
		if (drillDownVector == null)
			drillDownVector = new Vector();
		DrillDownInfo info = new DrillDownInfo(type, map, dim, is2D);
		if (level >= drillDownVector.size())
			drillDownVector.addElement(info);
		else
			drillDownVector.insertElementAt(info, level);
	}

	/** The folder of the templates of the drill-down levels. */
	public void setDrillDownPath(String path) {
		drillTemplatePath = path == null ? "" : path;
	}

	/** Whether the chart has sub-charts to drill down to by field. */
	public boolean isFieldDrillDownEnabled() {
		return currentNode != null && currentNode.getChildCount() > 0;
	}

	/** Whether the chart is a sub-chart of a field drill-down. */
	public boolean isFieldDrillDownChart() {
		return currentNode != null && currentNode.getParent() != null;
	}

	public boolean isSubFieldDrillDownChart() {
		return isSubFieldDrillDownChart;
	}

	// ================================================================== kinds of chart

	public static boolean isStackChart(int type) {
		return stackType(type);
	}

	/** Whether the chart type draws stacked data. */
	public static boolean stackType(int type) {
		return type == STACKCOL || type == STACKBAR || type == STACKAREA || type == PERCENTCOL;
	}

	public boolean isStackType() {
		return stackType(chartType);
	}

	/** Whether the data of the chart type are points given by coordinates. */
	public static boolean isCoordinateType(int type) {
		return type == SCATTER || type == SURFACE || type == BUBBLE || type == POLAR;
	}

	public static boolean isCircularChart(int type) {
		return type == PIE || type == DOUGHNUT;
	}

	public boolean isCircularChart() {
		return isCircularChart(chartType);
	}

	public static boolean isHiLowChart(int type) {
		return type == HILOW || type == HLCO;
	}

	public boolean isHiLow() {
		return isHiLowChart(chartType);
	}

	public int getChartType() {
		return chartType;
	}

	public boolean is2DimChart() {
		return is2DChart;
	}

	/** Whether the values rise upward, with the categories along the x axis. */
	public boolean isVertical() {
		// Bar, stacked bar and Gantt lie on their side, and so do box with layout 0 and line with
		// layout 1.
		return !(chartType == BAR || chartType == STACKBAR || chartType == GANTT
				|| (chartType == BOX && layout == 0) || (chartType == LINE && layout == 1));
	}

	/** Whether the secondary data of the chart is an overlay of its own series types. */
	public boolean isOverlayCombo() {
		return showLegend2() && comboType == COMBO_OVERLAY && isSecOverlayAvailable();
	}

	/** Whether the chart type can show its secondary data as an overlay. */
	public boolean isSecOverlayAvailable() {
		return is2DChart && (chartType == COL || chartType == STACKCOL || chartType == STACKAREA
				|| chartType == PERCENTCOL);
	}

	/** Whether an overlay chart draws the secondary axis for series put on it. */
	public boolean drawSecAxisForOverlay() {
		if (chartType != OVERLAY)
			return false;
		// -2 is the secondary axis.
		for (int p : axisPosition)
			if (p == -2)
				return true;
		return false;
	}

	// ================================================================== chart types

	/** Computes the coordinates of the data, axes and labels in the plot area. */
	public abstract void computeCoord(CGraphics g, int xmin, int xmax, int ymin, int ymax);

	/** Draws the chart. */
	public abstract void draw(CGraphics g);

	public abstract java.awt.Image exportImageObject(int w, int h);

	public abstract ExportChart createExportChart();

	public abstract float getlookfrom_x();

	public abstract float getlookfrom_y();

	public abstract float getlookfrom_z();

	public abstract float getlookto_x();

	public abstract float getlookto_y();

	public abstract float getlookto_z();

	public abstract float getlightpos_x();

	public abstract float getlightpos_y();

	public abstract float getlightpos_z();

	public abstract void setlookfrom_x(float x);

	public abstract void setlookfrom_y(float y);

	public abstract void setlookfrom_z(float z);

	public abstract Object getSpace();

	public abstract Object gethiddenSurface();

	public abstract Area newArea();

	public abstract Area newArea(Color c);

	public abstract Area copyArea(Area area);

	public abstract Axis copyAxis(Axis axis);

	protected abstract DataLineSet newDataLineSet();

	protected abstract DataLineSet newDataLineSet(DataLineSet set);

	public abstract void copyChartAttributes3D(Chart chart);

	public abstract void prepareLabel(boolean bcreate);

	public abstract MultiDimData setMultiDimData(int level, Chart chart, MultiDimData parent);

	public abstract Axis setAxis(int direction, CString name, boolean showgrid);

	public abstract void reCreateTable();

	public abstract void setRandomColor3D(Color color);

	public abstract void mddSetColor(MultiDimData dest, MultiDimData src);

	public abstract void setAxisColor(Color color);

	public abstract void setAxisState(int axis, boolean state);

	public abstract boolean inside(int x, int y);

	public abstract Object insideSelect(CGraphics g, int x, int y, Object target, int i, String[] stable);

	public abstract CString selectTopLabel(CGraphics g, int x, int y);

	public abstract CString selectTopLabel2(CGraphics g, int x, int y);

	public abstract void calcForDraw(int height);

	public abstract void doNewSurface();

	public abstract void doComputeDataLines();

	public abstract void drawLabel3D(CGraphics g);

	public abstract void drawLineList(CGraphics g);

	protected abstract PolyLine selectLineList(int x, int y);

	public abstract void draw3D(CGraphics g, int ctype);

	public abstract void drawAllAxis(CGraphics g);

	public abstract void draw2D(CGraphics g, int ctype);

	public abstract float[] getViewPoint();

	public abstract void setViewPoint(float[] view);

	public abstract sellerio.util.Point_3D[] getViewDirection();

	public abstract void setViewDirection(sellerio.util.Point_3D[] view);

	public abstract float[] getViewTranslate();

	public abstract void setViewTranslate(float[] trans);

	public abstract sellerio.util.Point_3D getViewTranslation();

	public abstract void setViewTranslation(sellerio.util.Point_3D p);

	public abstract float[] getLightPos();

	public abstract void setLightPos(float[] light);

	public abstract sellerio.util.Point_3D getLightPosition();

	public abstract void setLightPosition(sellerio.util.Point_3D p);

	public abstract void setAmbientLight(Color c);

	public abstract Color getAmbientLight();

	public abstract float[] getAmbient();

	public abstract void setAmbient(float[] ambient);

	public abstract float[] getIntensity();

	public abstract void setIntensity(float[] intensity);

	public abstract Color getLightIntensity();

	public abstract void setLightIntensity(Color c);

	public abstract double getAnimateSpeed();

	public abstract void setAnimateSpeed(double speed);

	public abstract int get3DDrawType();

	public abstract void set3DDrawType(int drawType);

	public abstract float getZoomfactor();

	public abstract void setZoomfactor(float zoomfactor);

	public abstract float getX_scale();

	public abstract float getY_scale();

	public abstract float getZ_scale();

	public abstract void setSwapAxis(boolean state);

	public abstract boolean isSwapAxis();

	public abstract void computeBoundingBox();

	public abstract void createSpace(int xmin, int xmax, int ymin, int ymax, float ratio);

	public abstract void newSurface();

	public abstract void zoomSpace(float factor);

	public abstract void translateSpace(float x, float y, float z);

	public abstract void scaleSpace(float x, float y, float z);

	public abstract void setLighting();

	/** Draws an axis; a dial or radar chart draws its own axes. */
	public void drawAxis(CGraphics g, Axis axis) {
		axis.draw(g);
	}

	/** Matches the series types of an overlay to its data; other charts have nothing to match. */
	public void doTypeMapping() {
		if (seriesType == null || mData == null)
			return;
		// With two dimensions each series has a type; otherwise one entry covers all.
		int len = dataDim == 2 ? mDataLen[0] : 1;
		// Added entries are LINE, and extra ones are dropped.
		if (seriesType.length != len) {
			int[] t = new int[len];
			for (int i = 0; i < len; i++)
				t[i] = i < seriesType.length ? seriesType[i] : LINE;
			seriesType = t;
		}
	}

	// ================================================================== axes

	/** The axis of an index: 0 x, 1 y, 2 z, 3 secondary, 4 and up the extra axes of an overlay. */
	public Axis getAxis(int i) {
		// Indexes from 4 reach the overlay's extra axes, and beyond them give null.
		if (i < 4)
			return axis[i];
		return (colDataAxis != null && i - 4 < colDataAxis.length) ? colDataAxis[i - 4] : null;
	}

	public boolean getAxisState(int i) {
		Axis ax = getAxis(i);
		return ax != null && ax.bshow;
	}

	public String getAxisTitle(int i) {
		return axis[i].getTitle();
	}

	public void setAxisTitle(String title, int i) {
		axis[i].setTitle(title);
	}

	public Color getAxisColor() {
		return axis[0].color;
	}

	public int getAxisThickness() {
		return axisThickness;
	}

	public void setAxisThickness(int t) {
		axisThickness = t;
	}

	/** The largest value of an axis: the one shown, or the manual one before the chart is drawn. */
	public double getAxisMaxScale(int i) {
		Axis ax = getAxis(i);
		// An automatic axis that has been laid out reports the scale it chose; otherwise the
		// manual value is returned.
		return ax.stepsize != null && ax.autoscale ? ax.stepsize.maxvalue : ax.maxScale;
	}

	public double getAxisMinScale(int i) {
		Axis ax = getAxis(i);
		return ax.stepsize != null && ax.autoscale ? ax.stepsize.minvalue : ax.minScale;
	}

	public double getAxisStepSize(int i) {
		Axis ax = getAxis(i);
		return ax.stepsize != null && ax.autoscale ? ax.stepsize.stepsize : ax.stepScale;
	}

	public void setAxisAutoScale(int i, boolean b) {
		getAxis(i).autoscale = b;
	}

	public void setAxisAutoOrigin(int i, boolean b) {
		getAxis(i).autoOrigin = b;
	}

	/** Sets the largest value of an axis; the axis then has a manual scale. */
	public void setAxisMaxScale(int i, double v) {
		Axis ax = getAxis(i);
		// Leaving automatic first copies the scale shown, so the limits not set here stay where
		// they were.
		if (ax.autoscale)
			copyScale(ax);
		ax.autoscale = false;
		ax.setMaxScale(v);
	}

	/** Sets the largest date of a date axis. */
	public void setAxisMaxScale(int i, long v, boolean isDate) {
		setAxisMaxScale(i, (double) v);
	}

	public void setAxisMinScale(int i, double v) {
		Axis ax = getAxis(i);
		if (ax.autoscale)
			copyScale(ax);
		ax.autoscale = false;
		ax.setMinScale(v);
	}

	public void setAxisMinScale(int i, long v, boolean isDate) {
		setAxisMinScale(i, (double) v);
	}

	public void setAxisStepSize(int i, double v) {
		Axis ax = getAxis(i);
		if (ax.autoscale)
			copyScale(ax);
		ax.autoscale = false;
		ax.setScaleStep(v);
		// A step in plain units clears any step in months.
		ax.setScaleStepMonth(0);
	}

	public void setAxisStepSize(int i, long v) {
		setAxisStepSize(i, (double) v);
	}

	/** Steps a date axis by whole months. */
	public void setAxisStepMonth(int i, int months) {
		Axis ax = getAxis(i);
		if (ax.autoscale)
			copyScale(ax);
		ax.autoscale = false;
		ax.setScaleStepMonth(months);
	}

	/** Sets a manual scale of an axis. */
	public void setAxisScale(int i, double max, double min, double step) {
		Axis ax = getAxis(i);
		// All three are set, so the automatic scale need not be copied first.
		ax.autoscale = false;
		ax.setMaxScale(max);
		ax.setMinScale(min);
		ax.setScaleStep(step);
		ax.setScaleStepMonth(0);
	}

	/** A manual scale starts from the scale shown. */
	private static void copyScale(Axis ax) {
		if (ax.stepsize != null) {
			ax.setMaxScale(ax.stepsize.maxvalue);
			ax.setMinScale(ax.stepsize.minvalue);
			ax.setScaleStep(ax.stepsize.stepsize);
			ax.setScaleStepMonth(ax.stepsize.stepmonth);
		}
	}

	/** The value where the y axis crosses the x axis. */
	public double getUserOriginX() {
		return a_x.getAxisShift();
	}

	public void setUserOriginX(double v) {
		a_x.setAxisShift(v);
	}

	public void setUserOriginX(long v) {
		a_x.setAxisShift(v);
	}

	/** The value where the x axis crosses the y axis. */
	public double getUserOriginY() {
		return a_y.getAxisShift();
	}

	public void setUserOriginY(double v) {
		a_y.setAxisShift(v);
	}

	public Color getGridColor(int i) {
		return getAxis(i).grid.color;
	}

	public void setGridColor(int i, Color c) {
		getAxis(i).grid.setColor(c);
	}

	public boolean getGridState(int i) {
		return getAxis(i).grid.bshow;
	}

	public void setGridState(int i, boolean b) {
		getAxis(i).grid.bshow = b;
	}

	public int getGridThickness(int i) {
		return getAxis(i).getGridThickness();
	}

	public void setGridThickness(int i, int t) {
		getAxis(i).setGridThickness(t);
	}

	public int getGridLineStyle(int i) {
		return getAxis(i).getGridLineStyle();
	}

	public void setGridLineStyle(int i, int style) {
		getAxis(i).setGridLineStyle(style);
	}

	public Color getLabelColor(int i) {
		return getAxis(i).ticker.label_color;
	}

	public void setLabelColor(int i, Color c) {
		getAxis(i).ticker.setLabelColor(c);
	}

	public Color getTickerColor(int i) {
		return getAxis(i).ticker.color;
	}

	public void setTickerColor(int i, Color c) {
		getAxis(i).ticker.setTickerColor(c);
	}

	public Font getTickerFont(int i) {
		return getAxis(i).ticker.font;
	}

	public int getTickerAngle(int i) {
		return getAxis(i).ticker.angle;
	}

	public void setTickerFont(int i, Font font, int angle) {
		getAxis(i).ticker.setFont(font, angle);
	}

	public boolean getTickerLabelState(int i) {
		return getAxis(i).ticker.showText;
	}

	public void setTickerLabelState(int i, boolean b) {
		getAxis(i).ticker.showText = b;
		// Hiding the labels hides the ticker too.
		getAxis(i).showTicker = b;
	}

	/** Shows or hides the labels of an axis of the chart. */
	public void setTickerLabelState(Axis ax, boolean b) {
		// The axis is found by identity among the four axes and the overlay's extra ones.
		for (int i = 0; i < 4 + (colDataAxis == null ? 0 : colDataAxis.length); i++)
			if (getAxis(i) == ax)
				setTickerLabelState(i, b);
	}

	/** Shows or hides the ticks of an axis of the chart. */
	public void setTickerLineState(Axis ax, boolean b) {
		ax.ticker.showline = b;
	}

	public boolean getTickerLineState(int i) {
		return getAxis(i).ticker.showline;
	}

	public boolean isTickerDrawInward(int i) {
		return getAxis(i).ticker.tickerInward;
	}

	public void setTickerWidth(int i, int width) {
		getAxis(i).ticker.twidth = width;
	}

	public boolean getLogSubTickersState(int i) {
		return getAxis(i).isShowSubTickers();
	}

	public boolean isLabelOutsidePlotArea(int i) {
		return getAxis(i).isLabelOutsidePlotArea();
	}

	/** Puts the labels of the categories in the order of their fields. */
	public void setTickerOrder() {
		for (int d = 0; d < dataDim; d++) {
			int col = mDataMap[d];
			if (col >= 0 && col < nCol && customDataOrdering != null && d < customDataOrdering.length
					&& customDataOrdering[d] != null)
				setFieldOrder(d, customDataOrdering[d]);
		}
	}

	public int[] getAxisPosition() {
		return axisPosition;
	}

	/** The axis of each series of an overlay: -1 primary, -2 secondary, from 0 its own. */
	public void setAxisPosition(int[] pos) {
		axisPosition = pos == null ? new int[0] : pos;
	}

	public void setAxisPosition(int[] pos, boolean saveToColumn) {
		setAxisPosition(pos);
		if (saveToColumn && mDataMap[0] >= 0 && mDataMap[0] < nCol)
			colData[mDataMap[0]].setAxisPosition(axisPosition);
	}

	public int[] getSeriesType() {
		return seriesType;
	}

	/** The chart type each series of an overlay is drawn as. */
	public void setSeriesType(int[] types) {
		seriesType = types;
	}

	public void setSeriesType(int[] types, boolean saveToColumn) {
		setSeriesType(types);
		if (saveToColumn && mDataMap[0] >= 0 && mDataMap[0] < nCol)
			colData[mDataMap[0]].setFieldType(types);
	}

	public boolean isAutoAxisPosition() {
		return autoAxisPosition;
	}

	public void setAutoAxisPosition(boolean b) {
		autoAxisPosition = b;
	}

	public int getAxisGapOffset() {
		return axisGapOffset;
	}

	public void setAxisGapOffset(int gap) {
		axisGapOffset = gap;
	}

	public boolean isLabelDateTimeDisplay(int i) {
		return i < 4 ? labelDateTime[i] : getAxis(i).displayLabelAsDate;
	}

	/** Shows the labels of an axis as dates. */
	public void setLabelDateTimeDisplay(int i, boolean b) {
		// Axes 0 to 3 keep the flag in labelDateTime as well as on the axis.
		if (i < 4)
			labelDateTime[i] = b;
		getAxis(i).displayLabelAsDate = b;
	}

	public boolean isDisplayByWeek(int i) {
		return i < displayByWeek.length && displayByWeek[i];
	}

	/** An extra axis of an overlay (4 and up) has its own entry, added when first set. */
	public void setDisplayByWeek(int i, boolean b) {
		if (i >= displayByWeek.length)
			displayByWeek = java.util.Arrays.copyOf(displayByWeek, i + 1);
		displayByWeek[i] = b;
	}

	public boolean isJoinAxis() {
		return joinAxis;
	}

	public void setJoinAxis(boolean b) {
		joinAxis = b;
	}

	public boolean isSynchronizeRadarAxis() {
		return synchronizeRadarAxis;
	}

	public void setSynchronizeRadarAxis(boolean b) {
		synchronizeRadarAxis = b;
	}

	public boolean isDrawCircularGrid() {
		return drawCircularGrid;
	}

	public void setDrawCircularGrid(boolean b) {
		drawCircularGrid = b;
	}

	public boolean isGridInFront() {
		return gridInFront;
	}

	public void setGridInFront(boolean b) {
		gridInFront = b;
	}

	public boolean isGridAlignedWithTicker() {
		return gridAlignedWithTicker;
	}

	public void setGridAlignedWithTicker(boolean b) {
		gridAlignedWithTicker = b;
	}

	public boolean isXAxisAtTop() {
		return xAxisAtTop;
	}

	public void setXAxisAtTop(boolean b) {
		xAxisAtTop = b;
		if (a_x != null && a_x.ticker != null)
			a_x.ticker.onTop = b;
	}

	public boolean showOffsetTicker() {
		return showOffsetTicker;
	}

	public void setOffsetTicker(boolean b) {
		showOffsetTicker = b;
	}

	public int get_xshift() {
		return x_shift;
	}

	public void set_xshift(int shift) {
		x_shift = shift;
	}

	public int get_xlabelrow() {
		return xlabelrow;
	}

	public void set_xlabelrow(int rows) {
		// At least one row.
		xlabelrow = Math.max(1, rows);
	}

	public boolean isTimeChart() {
		return timeChart;
	}

	public void setTimeChart(boolean b) {
		timeChart = b;
		for (int i = 0; i < 4; i++)
			axis[i].setTimeChart(b);
	}

	// ================================================================== titles and texts

	public String getTitle() {
		return mainTitle.getValue();
	}

	public void setTitle(String title) {
		mainTitle.setValue(title);
	}

	public float getFontResizeRatio() {
		return fontResizeRatio;
	}

	public void setFontResizeRatio(float r) {
		fontResizeRatio = r;
	}

	public boolean isAdjustFont() {
		return adjustFont;
	}

	public void setAdjustFont(boolean b) {
		adjustFont = b;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale l) {
		locale = l;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone tz) {
		timeZone = tz;
	}

	public IStringCustomizer getStringCustomizer() {
		return stringCustomizer;
	}

	public void setStringCustomizer(IStringCustomizer c) {
		stringCustomizer = c;
	}

	public ICustomizeImageMapDataHintBox getCustomizeImageMapDataHintBox() {
		return customizeImageMapDataHintBox;
	}

	public void setCustomizeImageMapDataHintBox(ICustomizeImageMapDataHintBox c) {
		customizeImageMapDataHintBox = c;
	}

	public IChartGraphics getChartGraphics() {
		return chartGraphics;
	}

	public void setChartGraphics(IChartGraphics g) {
		chartGraphics = g;
	}

	public boolean isJ2DRotateEnabled() {
		return j2DRotateEnabled;
	}

	public void setJ2DRotateEnabled(boolean b) {
		j2DRotateEnabled = b;
	}

	public boolean isDisableJava2DForStraightText() {
		return disableJava2DForStraightText;
	}

	public void setDisableJava2DForStraightText(boolean b) {
		disableJava2DForStraightText = b;
	}

	/** The longest text shown before it is cut off, -1 for no limit. */
	public int getCutOffThresholdForText() {
		return cutOffThresholdForText;
	}

	public void setCutOffThresholdForText(int n) {
		cutOffThresholdForText = n;
	}

	public String getNoDataToPlotMessage() {
		return noDataToPlotMessage;
	}

	public void setNoDataToPlotMessage(String s) {
		noDataToPlotMessage = s;
	}

	public Font getNoDataToPlotMessageFont() {
		return noDataToPlotMessageFont;
	}

	public void setNoDataToPlotMessageFont(Font f) {
		noDataToPlotMessageFont = f;
	}

	public Color getNoDataToPlotMessageColor() {
		return noDataToPlotMessageColor;
	}

	public void setNoDataToPlotMessageColor(Color c) {
		noDataToPlotMessageColor = c;
	}

	public int getNoDataToPlotMessageAngle() {
		return noDataToPlotMessageAngle;
	}

	public void setNoDataToPlotMessageAngle(int a) {
		noDataToPlotMessageAngle = a;
	}

	public boolean isNoDataToPlotMessageVisible() {
		return noDataToPlotMessageVisible;
	}

	public void setNoDataToPlotMessageVisible(boolean b) {
		noDataToPlotMessageVisible = b;
	}

	/** Sets the texts and number formats of a chart whose type changed back to their defaults. */
	public void setDefault() {
		showTopValue = false;
		showTopValue2 = false;
		topvalueLabel_color = topvalueLabel2_color = Color.black;
		topvalueNegativeLabel_color = null;
		topvalueLabel_font = topvalueLabel2_font = CString.defaultfont;
		topvalueLabel_angle = topvalueLabel2_angle = 0;
		for (int i = 0; i < 4; i++) {
			axis[i].ticker.setLabelColor(Color.black);
			axis[i].ticker.setTickerColor(Color.black);
			// Every axis goes back to an automatic, linear scale.
			axis[i].autoscale = true;
			axis[i].logScale = false;
		}
		invalidateTopLabels();
	}

	// ================================================================== data labels

	public boolean getTopValueState() {
		return showTopValue;
	}

	public void setTopValueState(boolean b) {
		showTopValue = b;
		invalidateTopLabels();
	}

	public boolean getTopValueState2() {
		return showTopValue2;
	}

	public void setTopValueState2(boolean b) {
		showTopValue2 = b;
		invalidateTopLabels();
	}

	public boolean getStackLabelState() {
		return showStackLabel;
	}

	public void setStackLabelState(boolean b) {
		showStackLabel = b;
	}

	public boolean getStackTotalLabelState() {
		return showStackTotalLabel;
	}

	public void setStackTotalLabelState(boolean b) {
		showStackTotalLabel = b;
	}

	public Color getTopValueColorOnNegativeSide() {
		return topvalueNegativeLabel_color;
	}

	public void setTopValueColorOnNegativeSide(Color c) {
		topvalueNegativeLabel_color = c;
	}

	public boolean isLabelOnPositiveSide() {
		return labelOnPositiveSide;
	}

	public void setLabelOnPositiveSide(boolean b) {
		labelOnPositiveSide = b;
	}

	public boolean isLabelOnNegativeSide() {
		return labelOnNegativeSide;
	}

	public void setLabelOnNegativeSide(boolean b) {
		labelOnNegativeSide = b;
	}

	public boolean isShowSeriesInTopLabel() {
		return showSeriesInTopLabel;
	}

	public void showSeriesInTopLabel(boolean b) {
		showSeriesInTopLabel = b;
	}

	public IDataLabelInfo getPrimaryDataLabelInfo() {
		return primaryDataLabelInfo;
	}

	public void setPrimaryDataLabelInfo(IDataLabelInfo info) {
		primaryDataLabelInfo = info;
	}

	public IDataLabelInfo getSecondaryDataLabelInfo() {
		return secondaryDataLabelInfo;
	}

	public void setSecondaryDataLabelInfo(IDataLabelInfo info) {
		secondaryDataLabelInfo = info;
	}

	public boolean isPrimaryDataLabelInfoNull() {
		return primaryDataLabelInfo == null;
	}

	/** Moves the labels of the values. */
	public void setTopValueOffset(int side, int up) {
		if (is2DChart) {
			toplabel_offset_side = side;
			toplabel_offset_up = up;
		} else {
			toplabel_offset3D_side = side;
			toplabel_offset3D_up = up;
		}
	}

	/** Moves the labels of the sub-values. */
	public void setTopValueOffset2(int side, int up) {
		if (is2DChart) {
			toplabel2_offset_side = side;
			toplabel2_offset_up = up;
		} else {
			toplabel2_offset3D_side = side;
			toplabel2_offset3D_up = up;
		}
	}


	// ================================================================== lines, points and areas

	/** The name of a chart type, as "2D Column". */
	public static String TypeName(int type, boolean is2D) {
		// An unknown type shows its number: TypeName(99, true) gives "2D 99".
		String name = (type >= 0 && type < stypeName.length) ? stypeName[type] : String.valueOf(type);
		return (is2D ? "2D " : "3D ") + name;
	}

	public boolean getLineState() {
		return showLine;
	}

	public void setLineState(boolean state) {
		showLine = state;
	}

	public boolean getLineState2() {
		return showLine2;
	}

	public void setLineState2(boolean state) {
		showLine2 = state;
	}

	public boolean getPointState() {
		return showPoint;
	}

	public void setPointState(boolean state) {
		showPoint = state;
	}

	public boolean getPointState2() {
		return showPoint2;
	}

	public void setPointState2(boolean state) {
		showPoint2 = state;
	}

	public boolean getAreaState() {
		return showArea;
	}

	public void setAreaState(boolean state) {
		showArea = state;
	}

	public boolean getArrowState() {
		return showArrow;
	}

	public void setArrowState(boolean state) {
		showArrow = state;
	}

	public boolean getStepLineState() {
		return showStepLine;
	}

	/** Draws the lines of all the series of the primary data as steps, or none. */
	public void setStepLineState(boolean state) {
		showStepLine = state;
		// Turning steps on for all series drops any selection. Turning them off keeps a selection
		// made with setSelectiveStepLineState.
		if (state) {
			isSelectiveStep = false;
			selectStep = allSeries();
		} else if (!isSelectiveStep)
			selectStep = null;
	}

	/** A flag set for each series. */
	private boolean[] allSeries() {
		// One flag per series, or a single flag with one dimension. mDataLen must come from a
		// table that has been built.
		boolean[] all = new boolean[dataDim > 1 ? mDataLen[0] : 1];
		java.util.Arrays.fill(all, true);
		return all;
	}

	public boolean getStepLineState2() {
		return showStepLine2;
	}

	public void setStepLineState2(boolean state) {
		showStepLine2 = state;
		if (state) {
			isSelectiveStep2 = false;
			selectStep2 = allSeries();
		} else if (!isSelectiveStep2)
			selectStep2 = null;
	}

	/** Draws as steps only the series whose flag is set. */
	public void setSelectiveStepLineState(boolean[] select, boolean state) {
		selectStep = select;
		isSelectiveStep = state;
		// Selective steps and steps on all series exclude each other.
		if (state)
			showStepLine = false;
	}

	public void setSelectiveStepLineState2(boolean[] select, boolean state) {
		selectStep2 = select;
		isSelectiveStep2 = state;
		if (state)
			showStepLine2 = false;
	}

	public boolean isSelectiveStepLine() {
		return isSelectiveStep;
	}

	public boolean[] getSelectiveStepLine() {
		return selectStep;
	}

	public boolean isSelectiveStepLine2() {
		return isSelectiveStep2;
	}

	public boolean[] getSelectiveStepLine2() {
		return selectStep2;
	}

	/** The part of the way from one point to the next where a step rises, from 0 to 1. */
	public double getStepLineRatio() {
		return stepRatio;
	}

	public void setStepLineRatio(double ratio) {
		stepRatio = ratio;
	}

	/** Takes the ratio from a field of a dialog; an empty field keeps the ratio. */
	public void setStepLineRatio(Double ratio) {
		if (ratio != null)
			stepRatio = ratio.doubleValue();
	}

	public double getStepLineRatio2() {
		return stepRatio2;
	}

	public void setStepLineRatio2(double ratio) {
		stepRatio2 = ratio;
	}

	public void setStepLineRatio2(Double ratio) {
		if (ratio != null)
			stepRatio2 = ratio.doubleValue();
	}

	/** Whether a line is drawn across a null value. */
	public boolean getNullDataLine() {
		return showNulldataLine;
	}

	public void setNullDataLine(boolean state) {
		showNulldataLine = state;
	}

	/** Whether the line across a null value takes the style of the series, or is dotted. */
	public boolean isApplyLineStyleToNullData() {
		return applyLineStyleToNullData;
	}

	public void applyLineStyleToNullData(boolean state) {
		applyLineStyleToNullData = state;
	}

	public boolean isNullDataAsZero() {
		return nullDataAsZero;
	}

	public void setNullDataAsZero(boolean state) {
		nullDataAsZero = state;
	}

	public boolean isZeroAsNullData() {
		return zeroAsNullData;
	}

	public void setZeroAsNullData(boolean state) {
		zeroAsNullData = state;
	}

	public boolean isShowNullInScatter() {
		return showNullInScatter;
	}

	public void setShowNullInScatter(boolean state) {
		showNullInScatter = state;
	}

	/** Whether records whose category is null get a category of their own. */
	public boolean isDrawNullColumn() {
		return drawNullColumn;
	}

	public void setDrawNullColumn(boolean state) {
		drawNullColumn = state;
	}

	/** The name of the category of the null records. */
	public String getNullColumnName() {
		return nullColumnName;
	}

	public void setNullColumnName(String name) {
		nullColumnName = name;
	}

	public boolean isDrawPointBorder() {
		return drawPointBorder;
	}

	public void setDrawPointBorder(boolean state) {
		drawPointBorder = state;
	}

	public boolean isDrawPointBorder2() {
		return drawPointBorder2;
	}

	public void setDrawPointBorder2(boolean state) {
		drawPointBorder2 = state;
	}

	public Color getDrawPointBorderColor() {
		return drawPointBorderColor;
	}

	public void setDrawPointBorderColor(Color color) {
		drawPointBorderColor = color;
	}

	public Color getDrawPointBorderColor2() {
		return drawPointBorderColor2;
	}

	public void setDrawPointBorderColor2(Color color) {
		drawPointBorderColor2 = color;
	}

	/** The shapes of the points given to the chart, kept for an API that reads them back. */
	public int[] getDataPtShapes() {
		return dataPtShapes;
	}

	public void setDataPtShapes(int[] shapes) {
		dataPtShapes = shapes;
	}

	public int[] getDataPtSizes() {
		return dataPtSizes;
	}

	public void setDataPtSizes(int[] sizes) {
		dataPtSizes = sizes;
	}

	/** The shapes of the points of the series as the data now holds them. */
	public int[] getDataShape() {
		if (mData == null)
			return null;
		return new DataAttribute(mData, false, is2DChart, chartType).dataShape;
	}

	/** The sizes of the points of the series as the data now holds them. */
	public int[] getDataSize() {
		if (mData == null)
			return null;
		return new DataAttribute(mData, false, is2DChart, chartType).dataSize;
	}

	/** Whether the points of a line take the colour of its line. */
	public boolean isSyncPointColorForLine() {
		return syncPointColorForLine;
	}

	public void setSyncPointColorForLine(boolean state) {
		syncPointColorForLine = state;
	}

	/** Whether the points of a line are joined in the order of the records, not of the x values. */
	public boolean isLineInOriginalOrder() {
		return lineInOriginalOrder;
	}

	public void setLineInOriginalOrder(boolean state) {
		lineInOriginalOrder = state;
	}

	public boolean isDrawConnectLineArrows() {
		return drawConnectLineArrows;
	}

	public void setDrawConnectLineArrows(boolean state) {
		drawConnectLineArrows = state;
	}

	public boolean isShowShadowOnLine() {
		return showShadowOnLine;
	}

	public void setShowShadowOnLine(boolean state) {
		showShadowOnLine = state;
	}

	public boolean isShowShadowOnPoint() {
		return showShadowOnPoint;
	}

	public void setShowShadowOnPoint(boolean state) {
		showShadowOnPoint = state;
	}

	public boolean getDataBorder() {
		return drawDataBorder;
	}

	public void setDataBorder(boolean state) {
		drawDataBorder = state;
	}

	public Color getDataBorderColor() {
		return dataBorderColor;
	}

	public void setDataBorderColor(Color color) {
		dataBorderColor = color;
	}

	public int getDataBorderThickness() {
		return dataBorderThickness;
	}

	public void setDataBorderThickness(int thickness) {
		dataBorderThickness = thickness;
	}

	/** Whether a white area gets a border even when borders are off, so it shows on white. */
	public boolean isDrawBorderForWhiteArea() {
		return drawBorderForWhiteArea;
	}

	public void setDrawBorderForWhiteArea(boolean state) {
		drawBorderForWhiteArea = state;
	}

	public boolean isDrawBorderForWMF() {
		return drawBorderForWMF;
	}

	public void setDrawBorderForWMF(boolean state) {
		drawBorderForWMF = state;
	}

	/** The gap between the bars of the categories, in bar widths. */
	public double getBarwidthRatio() {
		return barwidthRatio;
	}

	public void setBarwidthRatio(double ratio) {
		barwidthRatio = ratio;
	}

	public double getThickRatio() {
		return thickRatio;
	}

	public void setThickRatio(double ratio) {
		thickRatio = ratio;
	}

	/** The widest a bar may be, as a part of the plot area. */
	public double getMaxBarWidthRatioToPlotArea() {
		return maxBarWidthRatio;
	}

	/** Whether each column of a series has a colour of its own. */
	public boolean isUniqueColorForCol() {
		return uniqueColorForCol;
	}

	public void setUniqueColorForCol(boolean state) {
		uniqueColorForCol = state;
	}

	/** Whether the colours of the categories are saved with the chart. */
	public boolean isSaveColorsForCategories() {
		return saveColorsForCategories;
	}

	public void setSaveColorsForCategories(boolean state) {
		saveColorsForCategories = state;
	}

	/** Whether all the categories of a column or bar chart have one colour. */
	public boolean isSingleColorForCategories() {
		return singleColorForCategories;
	}

	public void setSingleColorForCategories(boolean state) {
		singleColorForCategories = state;
	}

	public boolean isPatternOn() {
		return patternOn;
	}

	public void setPatternOn(boolean state) {
		patternOn = state;
	}

	public ColorSpectrum getColorSpectrum() {
		return colorSpectrum;
	}

	public void setColorSpectrum(ColorSpectrum spectrum) {
		colorSpectrum = spectrum;
	}

	/**
	 * Gives the entries of a stacked chart the colour, shape and size of the entry of their
	 * series in the first stack, so each series keeps one look across the categories.
	 */
	public void syncColor() {
		// Only stacked charts, and not when each column has its own colour.
		if (!stackType(chartType) || mData == null || mData.multiData == null || isUniqueColorForCol())
			return;
		// With 2 dimensions, entry i of every later category copies entry i of the first category.
		if (dataDim == 2) {
			MultiDimData first = mData.multiData[0];
			for (int i = 0; first.multiData != null && i < first.multiData.length; i++)
				for (int j = 1; j < mData.multiData.length; j++)
					if (mData.multiData[j].multiData != null && i < mData.multiData[j].multiData.length)
						syncEntry(mData.multiData[j].multiData[i], first.multiData[i]);
		} else if (dataDim == 3) {
			// With 3, the same is done within each series.
			for (MultiDimData group : mData.multiData) {
				MultiDimData first = group.multiData[0];
				for (int k = 1; k < group.multiData.length; k++)
					for (int j = 0; j < first.multiData.length && j < group.multiData[k].multiData.length; j++)
						syncEntry(group.multiData[k].multiData[j], first.multiData[j]);
			}
		}
	}

	private void syncEntry(MultiDimData dest, MultiDimData src) {
		mddSetColor(dest, src);
		dest.setFaceColor(src.area.areaColor);
		// Marked not automatic, so the copied look is kept instead of being taken from the parent.
		dest.area.automatic = false;
		dest.point.automatic = false;
		dest.point.setShape(src.point.shape);
		dest.point.setSize(src.point.size);
		dest.point.setColor(src.point.color);
	}

	/** Drops the attributes kept for series that the data no longer has. */
	public void clearUnusedDataAttributes() {
		unusedDataAttribute = null;
		unusedDataAttribute2 = null;
	}

	/** The layout of box and line charts: 0 horizontal, 1 vertical. */
	public int getLayout() {
		return layout;
	}

	public void setLayout(int layout) {
		setLayout(layout, false);
	}

	/**
	 * Sets the layout. The axes of the values and the categories change places, so a zoom made
	 * in the other layout is undone, unless the layout is read with the rest of the chart.
	 */
	public void setLayout(int layout, boolean loading) {
		// Reading a chart keeps its zoom; a change by the user clears it.
		if (!loading && layout != this.layout) {
			isXZoomed = false;
			isYZoomed = false;
		}
		this.layout = layout;
	}

	/** Whether the series of a scatter chart are drawn at the category axis. */
	public boolean isDrawSeriesOnCategoryAxis() {
		return drawSeriesOnCategoryAxis;
	}

	public void setDrawSeriesOnCategoryAxis(boolean state) {
		drawSeriesOnCategoryAxis = state;
	}

	/** Whether data beyond the scale of an axis is cut at the scale. */
	public boolean isDataLimitAtAxisScale() {
		return dataLimitAtAxisScale;
	}

	public void setDataLimitAtAxisScale(boolean state) {
		dataLimitAtAxisScale = state;
	}

	public boolean isDrawAreaUnderLine() {
		return drawAreaUnderLine;
	}

	public void setDrawAreaUnderLine(boolean state) {
		drawAreaUnderLine = state;
	}

	/** The value above which scatter and radar data is cut, or null. */
	public Double getAreaCutOffPoint() {
		return areaCutOffPoint;
	}

	public void setAreaCutOffPoint(Double value) {
		areaCutOffPoint = value;
	}

	public void setAreaCutOffPoint(double value) {
		areaCutOffPoint = Double.valueOf(value);
	}

	/** Whether the chart cuts its data at the cut-off value: 2D scatter, and radar on one axis. */
	public boolean isAreaCutOffSupport() {
		return areaCutOffPoint != null && is2DChart
				&& (chartType == SCATTER || (chartType == RADAR && isSynchronizeRadarAxis()));
	}

	/** The width of the cube of a 3D scatter point, in the units of the 3D space. */
	public int getScatterCubeWidth() {
		return scatterCubeWidth;
	}

	// ================================================================== images and rendering

	public ImageData getBackgroundImage() {
		return backgroundImage;
	}

	/** Puts an image behind the chart; a null URL takes it away. */
	public void setBackgroundImage(URL url, String relativeURL, int option) {
		// Both null removes the image; a relative URL alone is enough to set one.
		if (url == null && relativeURL == null) {
			backgroundImage = null;
			showbackgroundImage = false;
			return;
		}
		backgroundImage = new ImageData(url, relativeURL, option);
		showbackgroundImage = true;
	}

	public void setBackgroundImage(URL url, int option) {
		setBackgroundImage(url, null, option);
	}

	/** The bytes of the background image, as a packed chart holds them. */
	public void setBackgroundImageByteArray(byte[] bytes) {
		if (backgroundImage != null)
			backgroundImage.setByteArray(bytes);
	}

	public boolean getbackgroundImageState() {
		return showbackgroundImage && backgroundImage != null;
	}

	public boolean isBackgroundTransparent() {
		return backgroundTransparent;
	}

	public void setBackgroundTransparent(boolean state) {
		backgroundTransparent = state;
	}

	/** Whether the data is drawn see-through. */
	public boolean isTranslucent() {
		return translucent;
	}

	public void setTranslucent(boolean state) {
		translucent = state;
	}

	/** How opaque see-through data is, from 0 to 1. */
	public float getTranslucentValue() {
		return translucentValue;
	}

	public void setTranslucentValue(float value) {
		translucentValue = value;
	}

	/** Whether the hint box of a data point shows formatted values. */
	public boolean getFormatHint() {
		return formatHint;
	}

	public void setFormatHint(boolean state) {
		formatHint = state;
	}

	/** Whether the viewer shows the values of a data point under the mouse. */
	public boolean getShowDataState() {
		return showDataState;
	}

	public void setShowDataState(boolean state) {
		showDataState = state;
	}

	public int getBufferedImageType() {
		return bufferedImageType;
	}

	public void setBufferedImageType(int type) {
		bufferedImageType = type;
	}

	/** Whether exports draw the chart on a buffered image first. */
	public boolean isBufferedImageUsed() {
		return bufferedImageUsed;
	}

	public void setBufferedImageUsed(boolean state) {
		bufferedImageUsed = state;
	}

	public boolean isChartInReport() {
		return chartInReport;
	}

	public void setChartInReport(boolean state) {
		chartInReport = state;
	}

	/** Whether the chart is loaded only to be exported, with no viewer. */
	public static boolean isForExportOnly() {
		return forExportOnly;
	}

	public static void setForExportOnly(boolean state) {
		forExportOnly = state;
	}

	/** The frame that the links of an image map open in. */
	public String getHtmlTarget() {
		return htmlTarget;
	}

	public void setHtmlTarget(String target) {
		htmlTarget = target;
	}

	/** The columns of a report that the drill-down links of the chart in the report pass on. */
	public int[] getReportDrillDownMapping() {
		return reportDrillDownMapping;
	}

	public void setReportDrillDownMapping(int[] mapping) {
		reportDrillDownMapping = mapping;
	}

	public String getReportDrillDownLinkPrefix() {
		return reportDrillDownLinkPrefix;
	}

	public void setReportDrillDownLinkPrefix(String prefix) {
		reportDrillDownLinkPrefix = prefix;
	}

	public GradientSupport getPrimaryDataGradientSupport() {
		return primaryDataGradientSupport;
	}

	public GradientSupport getSecondaryDataGradientSupport() {
		return secondaryDataGradientSupport;
	}

	public AddOnChart getAddOnChart() {
		return addOnChart;
	}

	/** A chart of the caller's own that is drawn on this one. */
	public void setAddOnChart(AddOnChart chart) {
		addOnChart = chart;
	}

	// ================================================================== combination charts

	/** How the secondary data is drawn: as lines, bars or an overlay. */
	public int getComboType() {
		return comboType;
	}

	public void setComboType(int type) {
		comboType = type;
	}

	/** The series of the primary data drawn in the secondary form, or -1. */
	public int getComboSeries() {
		return comboSeries;
	}

	public void setComboSeries(int series) {
		comboSeries = series;
	}

	// ================================================================== pie

	/** Slices below this part of the whole are grouped as one; -1 groups none. */
	public double getPieGroupOthersLimit() {
		return pieOthersLimit;
	}

	public void setPieGroupOthersLimit(double limit) {
		pieOthersLimit = limit;
	}

	public String getPieGroupOthersName() {
		return pieGroupOthersName;
	}

	public void setPieGroupOthersName(String name) {
		pieGroupOthersName = name;
	}

	public double getColorThresholdForPie() {
		return colorThresholdForPie;
	}

	public void setColorThresholdForPie(double threshold) {
		colorThresholdForPie = threshold;
	}

	public Color[] getColorArrayForPieThreshold() {
		return colorArrayForPieThreshold;
	}

	public void setColorArrayForPieThreshold(Color[] colors) {
		colorArrayForPieThreshold = colors;
	}

	/** The slices, labels and layout of a pie or doughnut chart, or null for the other types. */
	private PieChart pie() {
		return (this instanceof IPieChart) ? ((IPieChart) this).getPieChart() : null;
	}

	public Color getPieBorderColor() {
		PieChart p = pie();
		// A pie or doughnut reads its PieChart; other types read the field kept here.
		return p != null ? p.pieBorderColor : pieBorderColor;
	}

	public void setPieBorderColor(Color color) {
		PieChart p = pie();
		// Both the pie and the field are set.
		if (p != null)
			p.pieBorderColor = color;
		pieBorderColor = color;
	}

	/** Whether the radial edges of the slices get a border. */
	public boolean getRadialBorderState() {
		PieChart p = pie();
		return p != null ? p.radialBorder : radialBorderState;
	}

	public void setRadialBorderState(boolean state) {
		PieChart p = pie();
		if (p != null)
			p.radialBorder = state;
		radialBorderState = state;
	}

	/** Whether the slices show their labels. */
	public boolean getLabelState() {
		PieChart p = pie();
		return p != null ? p.showLabel : labelState;
	}

	public void setLabelState(boolean state) {
		PieChart p = pie();
		if (p != null)
			p.showLabel = state;
		labelState = state;
	}

	public boolean getPercentState() {
		PieChart p = pie();
		return p != null ? p.showPercent : percentState;
	}

	public void setPercentState(boolean state) {
		PieChart p = pie();
		if (p != null)
			p.showPercent = state;
		percentState = state;
	}

	public boolean getValueState() {
		PieChart p = pie();
		return p != null ? p.showValue : valueState;
	}

	public void setValueState(boolean state) {
		PieChart p = pie();
		if (p != null)
			p.showValue = state;
		valueState = state;
	}

	public boolean getCatLabelState() {
		PieChart p = pie();
		return p != null ? p.showCategory : catLabelState;
	}

	public void setCatLabelState(boolean state) {
		PieChart p = pie();
		if (p != null)
			p.showCategory = state;
		catLabelState = state;
	}

	/** Whether the labels of the slices are moved so they do not overlap. */
	public boolean getSmartState() {
		PieChart p = pie();
		return p != null ? p.smartlabel : smartState;
	}

	public void setSmartState(boolean state) {
		PieChart p = pie();
		if (p != null)
			p.smartlabel = state;
		smartState = state;
	}

	public boolean isPieLabelAtTheSide() {
		PieChart p = pie();
		return p != null ? p.labelAtTheSide : pieLabelAtTheSide;
	}

	public void setPieLabelAtTheSide(boolean state) {
		PieChart p = pie();
		if (p != null)
			p.labelAtTheSide = state;
		pieLabelAtTheSide = state;
	}

	public boolean isPieExtendLineDrawn() {
		PieChart p = pie();
		return p != null ? p.pieExtendLine : pieExtendLineDrawn;
	}

	public void setPieExtendLineDrawn(boolean state) {
		PieChart p = pie();
		if (p != null)
			p.pieExtendLine = state;
		pieExtendLineDrawn = state;
	}

	public boolean getConcentricDoughnut() {
		PieChart p = pie();
		return p != null ? p.concentricDoughnut : concentricDoughnut;
	}

	public void setConcentricDoughnut(boolean state) {
		PieChart p = pie();
		if (p != null)
			p.concentricDoughnut = state;
		concentricDoughnut = state;
	}

	/** Whether slices with no value still show their labels. */
	public boolean getZeroLabelsVisibleState() {
		PieChart p = pie();
		return p != null ? p.zeroLabelsVisible : zeroLabelsVisible;
	}

	public void setZeroLabelsVisibleState(boolean state) {
		PieChart p = pie();
		if (p != null)
			p.zeroLabelsVisible = state;
		zeroLabelsVisible = state;
	}

	/** The number of sides of the polygons that draw the round edges of a pie. */
	public int getPieSectors() {
		PieChart p = pie();
		return p != null ? p.pieSectors : PieChart.DEFAULT_PIE_SECTORS;
	}

	public void setPieSectors(int sectors) {
		PieChart p = pie();
		// Clamped to the PieChart's allowed range. Other types keep nothing.
		if (p != null)
			p.pieSectors = Math.max(PieChart.MIN_PIE_SECTORS, Math.min(PieChart.MAX_PIE_SECTORS, sectors));
	}

	/** The number of pies in a row of a chart with a pie for each series; 0 lays them out itself. */
	public int getPiePerRow() {
		PieChart p = pie();
		return p != null ? p.getPiePerRow() : 0;
	}

	public void setPiePerRow(int count) {
		PieChart p = pie();
		if (p != null)
			p.setPiePerRow(count);
	}

	public boolean isDrawLinearlyForPies() {
		PieChart p = pie();
		return p != null && p.isDrawLinearly();
	}

	public void setDrawLinearlyForPies(boolean state) {
		PieChart p = pie();
		if (p != null)
			p.setDrawLinearly(state);
	}

	public boolean isBestFitForPies() {
		PieChart p = pie();
		return p != null && p.isBestFit();
	}

	public void setBestFitForPies(boolean state) {
		PieChart p = pie();
		if (p != null)
			p.setBestFit(state);
	}

	/** The gap between two pies, as a part of the size of a pie. */
	public double getGapRatioBetweenPies() {
		PieChart p = pie();
		return p != null ? p.getGapRatioBetweenPies() : 0;
	}

	public void setGapRatioBetweenPies(double ratio) {
		PieChart p = pie();
		if (p != null)
			p.setGapRatioBetweenPies(ratio);
	}

	/** The width of the ring of a doughnut, as a percent of its radius. */
	public int getDoughnutArcLength() {
		return doughnutArcLength;
	}

	public void setDoughnutArcLength(int ratio) {
		doughnutArcLength = ratio;
	}

	// ================================================================== hi-low and bubbles

	/** Whether a hi-low-close-open chart draws candles. */
	public boolean getCandleStick() {
		return candleStick;
	}

	public void setCandleStick(boolean state) {
		candleStick = state;
	}

	public Color getCandleUpColor() {
		return upAreaColor;
	}

	public Color getCandleDownColor() {
		return downAreaColor;
	}

	/** The colours of the candles that close higher and lower than they open. */
	public void setCandleColors(Color up, Color down) {
		upAreaColor = up;
		downAreaColor = down;
	}

	public boolean is3DBubblesDrawn() {
		return bubble3D;
	}

	// ================================================================== dial

	public double getStartAngleForDial() {
		return startAngleForDial;
	}

	public void setStartAngleForDial(double angle) {
		startAngleForDial = angle;
	}

	public double getEndAngleForDial() {
		return endAngleForDial;
	}

	public void setEndAngleForDial(double angle) {
		endAngleForDial = angle;
	}

	/** The radius of the inner circle of the dial, as a part of its radius. */
	public double getRadiusForInternalDial() {
		return radiusForInternalDial;
	}

	public void setRadiusForInternalDial(double ratio) {
		radiusForInternalDial = ratio;
	}

	public Color getCenterColorForDial() {
		return centerColorForDial;
	}

	public void setCenterColorForDial(Color color) {
		centerColorForDial = color;
	}

	public boolean isDrawFullCircleForDial() {
		return drawFullCircleForDial;
	}

	public void setDrawFullCircleForDial(boolean state) {
		drawFullCircleForDial = state;
	}

	public int getTickerLength() {
		return tickerLength;
	}

	public void setTickerLength(int length) {
		tickerLength = length;
	}

	public int getSubTickerLength() {
		return subTickerLength;
	}

	public void setSubTickerLength(int length) {
		subTickerLength = length;
	}

	/** The number of small tickers between two tickers of the dial. */
	public int getSubTickerCount() {
		return subTickerCount;
	}

	public void setSubTickerCount(int count) {
		subTickerCount = count;
	}

	public int getSubTickerThickness() {
		return subTickerThickness;
	}

	public void setSubTickerThickness(int thickness) {
		subTickerThickness = thickness;
	}

	public boolean is3DShadowForTickerOn() {
		return shadowForTickerOn3D;
	}

	public void set3DShadowForTickerOn(boolean state) {
		shadowForTickerOn3D = state;
	}

	/** Whether the hands of the dial end in a pointer. */
	public boolean isPointerUsed() {
		return pointerUsed;
	}

	public void setPointerUsed(boolean state) {
		pointerUsed = state;
	}

	/** The form of the hands: 0 stick, 1 pointer, then the blades. */
	public int getNeedleOption() {
		return needleOption;
	}

	public void setNeedleOption(int option) {
		needleOption = option;
	}

	/** The length of each hand, as a part of the radius. */
	public double[] getHandLength() {
		return handLength;
	}

	public void setHandLength(double[] length) {
		handLength = length;
	}

	/** The thickness of the hand of each category. */
	public int[] getLineThickess() {
		if (mData == null || mData.multiData == null)
			return new int[0];
		// One thickness per entry of the first dimension.
		int[] thick = new int[mData.multiData.length];
		for (int i = 0; i < thick.length; i++)
			thick[i] = mData.multiData[i].getLineThickness();
		return thick;
	}

	public void setLineThickess(int[] thick) {
		if (mData == null || mData.multiData == null || thick == null)
			return;
		for (int i = 0; i < thick.length && i < mData.multiData.length; i++)
			mData.multiData[i].setLineThickness(thick[i]);
	}

	/** Draws the image over the plot of a dial; only dial charts have one. */
	public void drawDialPlotFGImage(Graphics g, Component component) {
		// Other types log at FINEST and draw nothing.
		LOGGER.finest("no dial plot image for chart type " + chartType);
	}

	/** Draws the image under the plot of a dial; only dial charts have one. */
	public void drawDialPlotBGImage(Graphics g, Component component) {
		LOGGER.finest("no dial plot image for chart type " + chartType);
	}

	public void setDialPlotFGImage(URL url, int option) {
		setDialPlotFGImage(url, null, option);
	}

	public void setDialPlotBGImage(URL url, int option) {
		setDialPlotBGImage(url, null, option);
	}

	public ImageData getDialPlotFGImage() {
		return dialPlotFGImage;
	}

	/** Puts an image over the dial; a null URL takes it away. */
	public void setDialPlotFGImage(URL url, String relativeURL, int option) {
		if (url == null && relativeURL == null) {
			dialPlotFGImage = null;
			showDialPlotFGImage = false;
			return;
		}
		dialPlotFGImage = new ImageData(url, relativeURL, option);
		showDialPlotFGImage = true;
	}

	public void setDialPlotFGImageByteArray(byte[] bytes) {
		if (dialPlotFGImage != null)
			dialPlotFGImage.setByteArray(bytes);
	}

	public boolean getDialPlotFGImageState() {
		return showDialPlotFGImage && dialPlotFGImage != null;
	}

	/** The size of the foreground image, as a part of the dial. */
	public double getDialPlotFGRatio() {
		return dialFGPlotSizeRatio;
	}

	public void setDialPlotFGRatio(double ratio) {
		dialFGPlotSizeRatio = ratio;
	}

	public ImageData getDialPlotBGImage() {
		return dialPlotBGImage;
	}

	/** Puts an image under the dial; a null URL takes it away. */
	public void setDialPlotBGImage(URL url, String relativeURL, int option) {
		if (url == null && relativeURL == null) {
			dialPlotBGImage = null;
			showDialPlotBGImage = false;
			return;
		}
		dialPlotBGImage = new ImageData(url, relativeURL, option);
		showDialPlotBGImage = true;
	}

	public void setDialPlotBGImageByteArray(byte[] bytes) {
		if (dialPlotBGImage != null)
			dialPlotBGImage.setByteArray(bytes);
	}

	public boolean getDialPlotBGImageState() {
		return showDialPlotBGImage && dialPlotBGImage != null;
	}

	public double getDialPlotBGRatio() {
		return dialBGPlotSizeRatio;
	}

	public void setDialPlotBGRatio(double ratio) {
		dialBGPlotSizeRatio = ratio;
	}

	/** The moves of the labels of the dial, polar and radar charts, which those types keep. */
	public Dimension getLabelOffset(int index) {
		// A missing offset is 0, 0. setLabelOffset ignores an index outside the array and never
		// grows it.
		if (labelOffset == null || index < 0 || index >= labelOffset.length)
			return new Dimension(0, 0);
		return labelOffset[index];
	}

	public void setLabelOffset(int index, Dimension offset) {
		if (labelOffset == null || index < 0 || index >= labelOffset.length)
			return;
		labelOffset[index] = offset;
	}

	public void setLabelOffset(Dimension[] offset) {
		labelOffset = offset;
	}

	public int countLabelOffset() {
		return labelOffset == null ? 0 : labelOffset.length;
	}

	// ================================================================== polar

	public int getNoSectionForPolar() {
		return noSectionForPolar;
	}

	public void setNoSectionForPolar(int count) {
		noSectionForPolar = count;
	}

	/** The angle where the first section starts, in radians. */
	public double getStartAngleForPolar() {
		return startAngleForPolar;
	}

	public void setStartAngleForPolar(double angle) {
		startAngleForPolar = angle;
	}

	/** Snaps a start angle, in radians, to the nearest edge of a section. */
	public double calulateStartAngleForPolar(double angle) {
		if (noSectionForPolar <= 0)
			return angle;
		// 12 sections are pi/6 wide, so 0.6 rad snaps to 0.5236, which is pi/6.
		double sector = 2 * Math.PI / noSectionForPolar;
		return Math.rint(angle / sector) * sector;
	}

	/** Whether the angles of the data are in radians rather than degrees. */
	public boolean isRadianForPolar() {
		return isRadianForPolar;
	}

	public void setRadianForPolar(boolean state) {
		isRadianForPolar = state;
	}

	public boolean isClockWiseForPolar() {
		return clockWiseForPolar;
	}

	public void setClockWiseForPolar(boolean state) {
		clockWiseForPolar = state;
	}

	// ================================================================== gantt and lines

	public boolean isGanttArrowsDrawn() {
		return ganttArrowsDrawn;
	}

	public void setGanttArrowsDrawn(boolean state) {
		ganttArrowsDrawn = state;
	}

	/** The end of the last bar of a gantt chart, where the next arrow starts. */
	public Point3D getGanttEndPoint() {
		return ganttEndPoint;
	}

	public void setGanttEndPoint(Point3D point) {
		ganttEndPoint = point;
	}

	/** Whether bars are drawn between two series of a line chart. */
	public boolean isShowDropBarForLine() {
		return showDropBarForLine;
	}

	public void setShowDropBarForLine(boolean state) {
		showDropBarForLine = state;
	}

	public boolean getDropBarBorderState() {
		return dropBarBorderState;
	}

	public void setDropBarBorderState(boolean state) {
		dropBarBorderState = state;
	}

	/** The colour of a drop bar where the first series is above the second. */
	public Color getDropBarColor() {
		return dropBarColor;
	}

	public void setDropBarColor(Color color) {
		dropBarColor = color;
	}

	public Color getDropBarColor2() {
		return dropBarColor2;
	}

	public void setDropBarColor2(Color color) {
		dropBarColor2 = color;
	}

	public int getDropBarSeries1() {
		return dropBarSeries1;
	}

	public void setDropBarSeries1(int series) {
		dropBarSeries1 = series;
	}

	public int getDropBarSeries2() {
		return dropBarSeries2;
	}

	public void setDropBarSeries2(int series) {
		dropBarSeries2 = series;
	}

	/** Whether the label of a point of a line shows both of its values. */
	public boolean isShowDoubleValueForLine() {
		return showDoubleValueForLine;
	}

	public void setShowDoubleValueForLine(boolean state) {
		showDoubleValueForLine = state;
	}

	// ================================================================== 3D

	public Color get3DSurfaceColor() {
		return surfaceColor;
	}

	public void set3DSurfaceColor(Color color) {
		surfaceColor = color;
	}

	/** Set while a 3D chart is being made from one of another type. */
	public boolean isChanging3DChartType() {
		return changing3DChartType;
	}

	public void setChanging3DChartType(boolean state) {
		changing3DChartType = state;
	}

	public boolean isAutoRotate() {
		return autoRotate;
	}

	public void setAutoRotate(boolean state) {
		autoRotate = state;
	}

	public boolean getWallFrameState() {
		return showWallFrame;
	}

	public void setWallFrame(boolean state) {
		showWallFrame = state;
	}

	/**
	 * Links a face of a surface chart; the other types have no faces, so they link none.
	 * @return the link that was made, or null.
	 */
	public Object setSurfaceLink(Object faceHyperLink, String link, String target, String hint,
			String xChoice, String zChoice, int x, int z) {
		return null;
	}

	public void removeSurfaceLink(Object faceHyperLink) {
		surfaceHyperLinkList.removeElement(faceHyperLink);
	}

	public void removeAllSurfaceLink() {
		surfaceHyperLinkList.removeAllElements();
	}

	public Object findSurfaceLink(HyperLink link) {
		return null;
	}

	public HyperLink closestMatch(HyperLink link) {
		return null;
	}

	/** Links the faces at the given x and z values. */
	public void addNewSurfaceLink(String link, String target, String hint, String xValue, String zValue) {
		setSurfaceLink(null, link, target, hint, xValue, zValue, -1, -1);
	}

	public Vector getSurfaceHyperLinkList() {
		return surfaceHyperLinkList;
	}

	/** Replaces the links of the surface with copies of the given ones. */
	public void setSurfaceHyperLinkList(Vector<FaceHyperLink> list) {
		removeAllSurfaceLink();
		if (list == null)
			return;
		// The base setSurfaceLink makes no link, so here the list ends up empty.
		for (FaceHyperLink l : list)
			setSurfaceLink(null, l.getHyperLink(), l.getTarget(), l.getHint(), l.getxValue(), l.getzValue(), -1, -1);
	}

	/** The x value, z value, link, target and hint of a surface link. */
	public String[] getSurfaceHyperLinkInString(int i) {
		FaceHyperLink l = (FaceHyperLink) surfaceHyperLinkList.elementAt(i);
		String[] s = {l.getxValue(), l.getzValue(), l.getHyperLink(), l.getTarget(), l.getHint()};
		// Missing parts are given as empty strings.
		for (int j = 0; j < s.length; j++)
			if (s[j] == null)
				s[j] = "";
		return s;
	}

	public void writeSurfaceHyperLinkList(DataOutput out) throws IOException {
		out.writeInt(surfaceHyperLinkList.size());
		for (int i = 0; i < surfaceHyperLinkList.size(); i++)
			((FaceHyperLink) surfaceHyperLinkList.elementAt(i)).write(out);
	}

	/** Reads the links written by writeSurfaceHyperLinkList; a chart with no faces skips them. */
	public void readSurfaceHyperLinkList(DataInput in, boolean isUTF) throws IOException {
		int count = in.readInt();
		// Each link is read as five strings and dropped, so what follows in the stream is read
		// from the right place.
		for (int i = 0; i < count; i++)
			for (int j = 0; j < 5; j++)
				IOUtil.readString(in, isUTF);
	}

	// ================================================================== pre-processing

	public boolean isHistogram() {
		return histogram;
	}

	public void setHistogram(boolean state) {
		histogram = state;
	}

	public boolean isAggregationChart() {
		return aggregationChart;
	}

	public void setAggregationChart(boolean state) {
		aggregationChart = state;
	}

	/** Whether a histogram shows the share of each bin rather than its count. */
	public boolean isShowPercentage() {
		return showPercentage;
	}

	public void setShowPercentage(boolean state) {
		showPercentage = state;
	}

	public int getBinNumber() {
		return binNumber;
	}

	public void setBinNumber(int number) {
		binNumber = number;
	}

	/** How the data is grouped, aggregated and cut before it is drawn; made when first asked. */
	public PreprocInfo getPreprocInfo() {
		checkPreprocInfo();
		return tsInfo;
	}

	/** Makes the pre-processing information if the chart has none. */
	public void checkPreprocInfo() {
		// Made with the category column's type, or -1 when the category is the records.
		if (tsInfo == null)
			tsInfo = new PreprocInfo(getCategoryType());
	}

	/** Undoes the time range and scale of the pre-processing; the grouping stays. */
	public void clearPreprocInfo() {
		if (tsInfo == null)
			return;
		tsInfo.lBound = null;
		tsInfo.uBound = null;
		tsInfo.isLinear = false;
		tsInfo.bRounded = false;
		tsInfo.intervalNum = Double.valueOf(0.0);
		tsInfo.unit = tsInfo.lUnit = tsInfo.uUnit = -1;
		tsInfo.lInterval = tsInfo.uInterval = 0;
	}

	// ================================================================== viewer

	/** The scroll bars of the viewer: 0 none, 1 when needed, 2 always. */
	public int getScrollBarOption() {
		return scrollBarOption;
	}

	public void setScrollBarOption(int option) {
		scrollBarOption = option;
	}

	public boolean isPopupMenuEnabled() {
		return popupMenuEnabled;
	}

	public void setPopupMenuEnabled(boolean state) {
		popupMenuEnabled = state;
	}

	public boolean isDimMenuEnabled() {
		return enableDimMenu;
	}

	public void setDimMenuEnabled(boolean state) {
		enableDimMenu = state;
	}

	public boolean isTypeMenuEnabled() {
		return enableTypeMenu;
	}

	public void setTypeMenuEnabled(boolean state) {
		enableTypeMenu = state;
	}

	/** Whether the viewer asks for the parameters of the query of the chart again. */
	public boolean isPrevParamPrompt() {
		return prevParamPrompt;
	}

	public void setPrevParamPrompt(boolean state) {
		prevParamPrompt = state;
	}

	/** Whether the data table shows the secondary values beside the primary ones. */
	public boolean isSecondaryDataShownInPrimaryTab() {
		return secondaryDataShownInPrimaryTab;
	}

	public void setSecondaryDataShownInPrimaryTab(boolean state) {
		secondaryDataShownInPrimaryTab = state;
	}

	public float getChart_XProp() {
		return chart_XProp;
	}

	public void setChart_XProp(float prop) {
		chart_XProp = prop;
	}

	public float getChart_YProp() {
		return chart_YProp;
	}

	public void setChart_YProp(float prop) {
		chart_YProp = prop;
	}

	public float getChartWidthProp() {
		return chart_widthProp;
	}

	public void setChartWidthProp(float prop) {
		chart_widthProp = prop;
	}

	public float getChartHeightProp() {
		return chart_heightProp;
	}

	public void setChartHeightProp(float prop) {
		chart_heightProp = prop;
	}

	// ================================================================== data source

	/** The source the data came from before it was kept in memory. */
	public int getOriginalSourceData() {
		return originalSourceData;
	}

	public void setOriginalSourceData(int source) {
		originalSourceData = source;
	}

	public int getDBSourceType() {
		return dbSourceType;
	}

	public void setDBSourceType(int type) {
		dbSourceType = type;
	}

	/** The query files of the data source, kept in the chart. */
	public byte[][] getQueryFileBytes() {
		return queryFileBytes;
	}

	public void setQueryFileBytes(byte[][] bytes) {
		queryFileBytes = bytes;
	}

	public QueryFileInfo getQueryFileInfo() {
		return queryFileInfo;
	}

	/** Whether the chart has no records. */
	public boolean isEmpty() {
		return nRow == 0;
	}

	/** Whether the source of the data can be read again: its file is there, or its query is known. */
	public boolean isDataSourceAvail() {
		// Apart from the file kinds, the source codes here are literals: 1 database, 11
		// Salesforce, 12 SOAP, 13 Excel, by the field each one checks.
		switch (sourceData) {
		case DataFileInput.TEXTFILE:
		case DataFileInput.XMLFILE:
		case DataFileInput.CLASSFILE:
			try {
				// A file counts when the chart's packed files or the file system can open it.
				return sourceFile != null && fileExists(this, sourceFile);
			} catch (Exception ex) {
				LOGGER.log(Level.FINE, "Cannot read " + sourceFile, ex);
				return false;
			}
		case DataFileInput.XMLFILEQUERY:
			return xmlFileQueryInfo != null;
		case 1:
			return dbInfo != null;
		case 11:
			return sfQueryInfo != null;
		case 12:
			return soapInfo != null;
		case 13:
			return excelInfo != null;
		default:
			// Any other source, memory included, counts when the chart has data.
			return colData != null;
		}
	}

	/** The query of the data, with its parameters; a SOAP or Salesforce query is kept as such too. */
	public void setQueryFileInfo(QueryFileInfo info) {
		queryFileInfo = info;
		if (info instanceof SOAPQueryFileInfo)
			soapInfo = (SOAPQueryFileInfo) info;
		else if (info instanceof SalesForceQueryFileInfo)
			sfQueryInfo = (SalesForceQueryFileInfo) info;
	}

	/** The parameters of the query, or null. */
	public Vector getQueryParameters() {
		return queryFileInfo == null ? null : queryFileInfo.makeVector();
	}

	/** The page that asks for the parameters of the query of the chart. */
	public ChartParameterPage getParameterPage(String chartLoc, int format, String servletName) {
		if (queryFileInfo == null)
			return null;
		return new ChartParameterPage(queryFileInfo.getInParam(), queryFileInfo, servletName, null, chartLoc,
				format, false, 0, "");
	}

	public XMLFileQueryInfo getXMLFileQueryInfo() {
		return xmlFileQueryInfo;
	}

	public void setXMLFileQueryInfo(XMLFileQueryInfo info) {
		xmlFileQueryInfo = info;
	}

	/** The XML file the chart is also saved to, or null. */
	public String getXMLChartLocation() {
		return xmlChartLocation;
	}

	public void setXMLChartLocation(String location) {
		xmlChartLocation = location;
	}

	/** The fonts that PDF export puts in place of the fonts of the chart. */
	public Hashtable<String, String> getFontMapping() {
		return fontMapping;
	}

	public boolean isTransposed() {
		return isTransposed;
	}

	/** The columns to transpose, or null for all. */
	public boolean[] getTransposeColumn() {
		return transposeCol;
	}

	public void setTransposed(boolean transposed, boolean[] columns) {
		isTransposed = transposed;
		transposeCol = columns;
	}

	/** Charts hold no alerts: they have no alert ids and none is triggered. */
	public String[] getAllAlertIds() {
		return null;
	}

	public String[] getTriggeredAlertIds() {
		return null;
	}

	public Map<String, Vector<String>> getTriggeredAlertDetails() {
		return null;
	}

	// ================================================================== files kept in the chart

	/** The files a packed chart holds: drill-down templates, images and data. */
	public FileInMemTable getSubFilesTable() {
		if (subFilesTable == null)
			subFilesTable = new FileInMemTable();
		return subFilesTable;
	}

	public void setSubFilesTable(FileInMemTable table) {
		subFilesTable = table;
	}

	/** Adds the files of another table that this chart does not hold yet. */
	public void mergeSubFilesTable(FileInMemTable table) {
		// Merging null, or the table into itself, does nothing.
		if (table == null || table == subFilesTable)
			return;
		FileInMemTable own = getSubFilesTable();
		// A file this chart already holds keeps its own bytes.
		for (java.util.Map.Entry<String, byte[]> e : table.entrySet())
			if (!own.containsKey(e.getKey()))
				own.put(e.getKey(), e.getValue());
		// The top name is taken only when this table has none.
		if (own.getTopName() == null)
			own.setTopName(table.getTopName());
	}

	public void putChartFileIntoMemoryTable(String name, byte[] bytes) {
		getSubFilesTable().put(name, bytes);
	}

	/** A file of the table as a stream, or null when the table does not hold it. */
	public static InputStream getSubFileStream(FileInMemTable table, String name) {
		if (table == null || name == null)
			return null;
		byte[] bytes = table.get(name);
		// A name with backslashes is tried again with forward slashes, so "img\a.gif" also finds
		// "img/a.gif".
		if (bytes == null)
			bytes = table.get(name.replace('\\', '/'));
		return bytes == null ? null : new ByteArrayInputStream(bytes);
	}

	/** Puts new bytes for a file that the table holds, or for a file of a report package. */
	public static void replaceSubFile(FileInMemTable table, byte[] bytes, String name, boolean isReportPakFile) {
		if (table == null || name == null)
			return;
		// The name as given wins if the table holds it; otherwise the slash form is used.
		String key = name.replace('\\', '/');
		if (table.containsKey(name))
			key = name;
		// Outside a report package, only files already held are replaced.
		if (isReportPakFile || table.containsKey(key))
			table.put(key, bytes);
	}

	/** Whether the chart was opened from a packed chart file, which holds its drill-down files. */
	public boolean isPACFile() {
		return subFilesTable != null && SaveChart.isPacFile(subFilesTable.getTopName());
	}

	/** The packed file of the chart, or the name given with the extension of a packed file. */
	public String getPACFileName(String name) {
		if (isPACFile())
			return subFilesTable.getTopName();
		if (name == null)
			return null;
		// The extension is cut only when the last dot comes after the last slash of either kind,
		// so "dir.v2/chart" keeps its whole name.
		int dot = name.lastIndexOf('.');
		if (dot > name.lastIndexOf('/') && dot > name.lastIndexOf('\\'))
			name = name.substring(0, dot);
		return name + SaveChart.PAC_EXT;
	}

	/** Whether the file is in the table of the chart or can be read. */
	public static boolean fileExists(Chart chart, String name) throws Exception {
		if (name == null)
			return false;
		// The chart's own packed files are looked at before the file system.
		if (chart != null && getSubFileStream(chart.subFilesTable, name) != null)
			return true;
		ReadDataFile read = new ReadDataFile();
		try {
			// Only whether the stream opens is tested; the finally closes it either way.
			read.getInputStream((FileInMemTable) null, name);
			return true;
		} catch (IOException ex) {
			return false;
		} finally {
			read.close();
		}
	}

	/** Applies a template to the chart, and returns the chart that the template makes. */
	public Chart loadTemplate(String name) throws Exception {
		ReadDataFile read = new ReadDataFile();
		try {
			DataInputStream din = read.getInputStream(this, name);
			// The template is read while the stream is open, and the reader is closed whatever
			// happens.
			return new LoadChart().loadTemplate(this, din);
		} finally {
			read.close();
		}
	}

	// ================================================================== hyperlinks

	public Vector<HyperLink> getHyperLinkList() {
		return hyperlinkList;
	}

	/** Puts a link in place of the link of the same series, category and sum-by. */
	public void updateHyperLink(HyperLink link) {
		if (link == null)
			return;
		// indexOf matches by equals, so the link given replaces an equal one.
		int i = hyperlinkList.indexOf(link);
		if (i >= 0)
			hyperlinkList.setElementAt(link, i);
		else
			hyperlinkList.addElement(link);
	}

	// ================================================================== export

	/** Writes the data of the chart as text (format 0) or XML (format 1). */
	public void exportDataFile(PrintStream out, int separator, int format) {
		ColData.print(out, colData, separator, format);
	}

	public void exportDataFile(String fileName, int separator, int format) throws IOException {
		// The stream is closed even when writing fails.
		PrintStream out = new PrintStream(new FileOutputStream(fileName));
		try {
			exportDataFile(out, separator, format);
		} finally {
			out.close();
		}
	}

	/** Exports the chart to a file, with a map file of its links when asked. */
	public void get_directExport(String fileName, String mapFileName, int format, int width, int height,
			Component component, boolean generateMapFile, int quality) throws Exception {
		createExportChart().do_directExport(fileName, mapFileName, format, width, height, component,
				generateMapFile, quality);
	}

	/** Exports the chart to a file with the links of its drill-down. */
	public void get_directExport(String fileName, String chartLocation, int format, int width, int height,
			Component component, String servletLoc, PickData[] pickData, String[] argv, int quality)
			throws Exception {
		createExportChart().do_directExport(fileName, chartLocation, format, width, height, component, servletLoc,
				pickData, argv, quality);
	}

	/** Exports the chart to streams: the image, and its map file when asked. */
	public void get_directExport(OutputStream out, OutputStream subOut, String fileName, int format, int width,
			int height, Component component, boolean generateMapFile, int quality) throws Exception {
		// The file name fills both name slots.
		createExportChart().do_directExport(out, subOut, fileName, fileName, null, format, width, height, component,
				null, null, null, generateMapFile, quality);
	}

	/** Exports the chart to streams with the links of its drill-down. */
	public void get_directExport(OutputStream out, OutputStream subOut, String fileName, String chartLocation,
			int format, int width, int height, Component component, String servletLoc, PickData[] pickData,
			String[] argv, int quality) throws Exception {
		createExportChart().do_directExport(out, subOut, fileName, fileName, chartLocation, format, width, height,
				component, servletLoc, pickData, argv, true, quality);
	}

	// ================================================================== axes by index

	/** The axis of an id: 0 x, 1 y, 2 z, 3 secondary, 4 and up the extra axes of an overlay. */
	public Axis getAxisByID(int id) {
		return getAxis(id);
	}

	public boolean getAxisAutoScale(int i) {
		return getAxis(i).autoscale;
	}

	public boolean getAxisAutoOrigin(int i) {
		return getAxis(i).autoOrigin;
	}

	public boolean getAxisDisplayLabelAsDate(int i) {
		return getAxis(i).displayLabelAsDate;
	}

	public void setAxisDisplayLabelAsDate(int i, boolean b) {
		getAxis(i).displayLabelAsDate = b;
	}

	public boolean getAxisLogScale(int i) {
		return getAxis(i).logScale;
	}

	public void setAxisLogScale(int i, boolean b) {
		getAxis(i).logScale = b;
	}

	public double getBaseForLog(int i) {
		return getAxis(i).getBaseForLog();
	}

	public void setBaseForLog(int i, double base) {
		getAxis(i).setBaseForLog(base);
	}

	public boolean isShowLogValue(int i) {
		return getAxis(i).isShowLogValue();
	}

	public void setShowLogValue(int i, boolean b) {
		getAxis(i).setShowLogValue(b);
	}

	public void setLogSubTickersState(int i, boolean b) {
		getAxis(i).setShowSubTickers(b);
	}

	/** Whether the automatic scale of an axis leaves room beyond the data. */
	public boolean isAxisPaddingAdded(int i) {
		return getAxis(i).addAxisPadding;
	}

	public void setAxisPaddingAdded(int i, boolean b) {
		getAxis(i).addAxisPadding = b;
	}

	/** The months of the step of a date scale, beside its milliseconds. */
	public int getAxisStepMonth(int i) {
		return getAxis(i).stepScaleMonth;
	}

	/** Sets the step of a date scale from years, months, days, hours and minutes. */
	public void setAxisStepSize(int i, int years, int months, int days, int hours, int minutes) {
		// 1 day and 2 hours is (24 + 2) * 60 * 60000 = 93,600,000 ms. Setting the milliseconds
		// clears the months, so the months must be set after.
		setAxisStepSize(i, ((days * 24L + hours) * 60L + minutes) * 60000L);
		// 1 year and 3 months gives 15.
		setAxisStepMonth(i, years * 12 + months);
	}

	public Color getAxisTitleColor(int i) {
		return getAxis(i).title.getColor();
	}

	public void setAxisTitleColor(Color c, int i) {
		getAxis(i).title.setColor(c);
	}

	public Color getAxisColor(int i) {
		return getAxis(i).color;
	}

	public void setAxisColor(Color color, int i) {
		getAxis(i).setColor(color);
	}

	/** Sets the colour of an axis of this chart, as the designer picks it. */
	public void setAxisColor(Color color, Axis axis) {
		axis.setColor(color);
	}

	public Font getAxisTitleFont(int i) {
		return getAxis(i).title.getFont();
	}

	public int getAxisTitleAngle(int i) {
		return getAxis(i).title.getAngle();
	}

	public void setAxisTitleFont(int i, Font font, int angle) {
		getAxis(i).title.setFont(font, angle);
	}

	/** How far the title of an axis is from the axis, across it. */
	public int getAxisTitle_HOffset(int i) {
		return getAxis(i).titleoffset;
	}

	public void setAxisTitle_HOffset(int i, int offset) {
		getAxis(i).titleoffset = offset;
	}

	/** How far the title of an axis is moved along the axis. */
	public int getAxisTitle_VOffset(int i) {
		return getAxis(i).titlevoffset;
	}

	public void setAxisTitle_VOffset(int i, int offset) {
		getAxis(i).titlevoffset = offset;
	}

	public double getGridLine2DRatio(int i) {
		return getAxis(i).grid.getGridLine2DRatio();
	}

	public void setGridLine2DRatio(int i, double ratio) {
		getAxis(i).grid.setGridLine2DRatio(ratio);
	}

	public boolean isSkipGridOffset(int i) {
		return getAxis(i).isSkipGridOffset();
	}

	public void setSkipGridOffset(int i, boolean b) {
		getAxis(i).setSkipGridOffset(b);
	}

	public void setLabelOutsidePlotArea(int i, boolean b) {
		getAxis(i).setLabelOutsidePlotArea(b);
	}

	/** How far the labels of an axis are moved from their ticks. */
	public int getTickerDisplacement(int i) {
		return getAxis(i).ticker.displacement;
	}

	public void setTickerDisplacement(int i, int displacement) {
		getAxis(i).ticker.displacement = displacement;
	}

	public int getTickerWidth(int i) {
		return getAxis(i).ticker.twidth;
	}

	public void setTickerDrawInward(int i, boolean b) {
		getAxis(i).ticker.tickerInward = b;
	}

	public void setTickerLineState(int i, boolean b) {
		getAxis(i).ticker.showline = b;
	}

	/** Labels drawn in place of the labels of the fields of an axis. */
	public void setTickerLabels(int i, String[] labels) {
		getAxis(i).ticker.setTickerLabels(labels);
	}

	/** The fields whose labels an axis shows, formatted or as they are. */
	public Object[] getOriginalTickerLabels(int i, boolean formatted) {
		return getAxis(i).ticker.getOriginalTickerLabels(formatted);
	}

	// ================================================================== labels of the columns

	private ColData axisField(int axisId) {
		return getAxis(axisId).columnField;
	}

	public IFormat getLabelFormat(int col) {
		return colData[col].dataFormat;
	}

	public void setLabelFormat(int col, IFormat format) {
		colData[col].dataFormat = format;
	}

	public IFormat getLabelFormatByAxis(int axisId) {
		ColData c = axisField(axisId);
		return c == null ? null : c.dataFormat;
	}

	public void setLabelFormatByAxis(int axisId, IFormat format) {
		ColData c = axisField(axisId);
		if (c != null)
			c.dataFormat = format;
	}

	/** Every how many fields a label is shown. */
	public int getLabelStepSize(int col) {
		return colData[col].sepSize;
	}

	public void setLabelStepSize(int col, int size) {
		colData[col].sepSize = size;
	}

	public int getLabelStepSizeByAxis(int axisId) {
		ColData c = axisField(axisId);
		return c == null ? 1 : c.sepSize;
	}

	public void setLabelStepSizeByAxis(int axisId, int size) {
		ColData c = axisField(axisId);
		if (c != null)
			c.sepSize = size;
	}

	/** The unit of the label step of a date column: seconds to years. */
	public void setLabelStepUnit(int col, int unit) {
		colData[col].sepUnit = unit;
	}

	public void setLabelOrdering(int col, boolean ascending) {
		colData[col].isAscending = ascending;
	}

	/** The date the labels of a date column are counted from. */
	public void setLabelStartingDate(int col, boolean ascending, Date date) {
		colData[col].isAscending = ascending;
		colData[col].setStartingDate(date);
	}

	/** Every how many fields a tick is drawn. */
	public int getTickerStepSize(int col) {
		return colData[col].tickerSepSize;
	}

	public void setTickerStepSize(int col, int size) {
		colData[col].tickerSepSize = size;
	}

	public int getTickerStepSizeByAxis(int axisId) {
		ColData c = axisField(axisId);
		return c == null ? 1 : c.tickerSepSize;
	}

	public void setTickerStepSizeByAxis(int axisId, int size) {
		ColData c = axisField(axisId);
		if (c != null)
			c.tickerSepSize = size;
	}

	/** The most labels and ticks a column shows; -1 for no limit. */
	public int getMaxLabelAndTickerCount(int col) {
		return colData[col].maxNumOfTickerAndLabel;
	}

	public void setMaxLabelAndTickerCount(int col, int count) {
		colData[col].maxNumOfTickerAndLabel = count;
	}

	public int getMaxLabelAndTickerCountByAxis(int axisId) {
		ColData c = axisField(axisId);
		return c == null ? -1 : c.maxNumOfTickerAndLabel;
	}

	public void setMaxLabelAndTickerCountByAxis(int axisId, int count) {
		ColData c = axisField(axisId);
		if (c != null)
			c.maxNumOfTickerAndLabel = count;
	}

	/** The fields of a column that are not drawn. */
	public boolean[] getHideDataItems(int col) {
		return colData[col].getHideData();
	}

	public void setHideDataItems(int col, boolean[] hide) {
		colData[col].setHideData(hide);
	}

	/** The order of the fields of a dimension: by the data, ascending, descending or custom. */
	public int getDataOrdering(int dimension) {
		int col = mDataMap[dimension];
		return (col >= 0 && col < nCol) ? colData[col].getDataOrder() : 0;
	}

	/** The names of the fields of a dimension in the order they are drawn, or null. */
	public String[] getFieldOrder(int dimension) {
		if (dimension < 0 || dimension >= dataDim)
			return null;
		int col = mDataMap[dimension];
		if (col < 0 || col >= nCol)
			return null;
		Object[] names = colData[col].getFieldName();
		String[] s = new String[names.length];
		// A null field becomes "null".
		for (int i = 0; i < names.length; i++)
			s[i] = String.valueOf(names[i]);
		return s;
	}

	/** Orders the series by the sum of their values, the largest first. */
	public void sortSeriesByValue() {
		// In a stacked chart the last dimension, the sum-by, is sorted; otherwise dimension 0.
		if (dataDim > 1)
			performValueSort(mData, isStackType() ? dataDim - 1 : 0, false);
	}

	// ================================================================== titles and labels

	public Font getMainTitleFont() {
		return mainTitle.getFont();
	}

	public void setMainTitleFont(Font font) {
		mainTitle.setFont(font, mainTitle.getAngle());
	}

	public Color getMainTitleColor() {
		return mainTitle.getColor();
	}

	public void setMainTitleColor(Color color) {
		mainTitle.setColor(color);
	}

	public int getMainTitleAngle() {
		return mainTitle.getAngle();
	}

	public void setMainTitleAngle(int angle) {
		mainTitle.setFont(mainTitle.getFont(), angle);
	}

	/** The position of the title, as parts of the window. */
	public float getTitleXOffset() {
		return title_XProp;
	}

	public void setTitleXOffset(float f) {
		title_XProp = f;
	}

	public float getTitleYOffset() {
		return title_YProp;
	}

	public void setTitleYOffset(float f) {
		title_YProp = f;
	}

	public boolean getLegendState() {
		return legend.showLegend;
	}

	public boolean getLegendState2() {
		return legend2.showLegend;
	}

	public Color getTopValueColor() {
		return topvalueLabel_color;
	}

	public void setTopValueColor(Color c) {
		topvalueLabel_color = c;
		prepareLabel(true);
	}

	public Color getTopValueColor2() {
		return topvalueLabel2_color;
	}

	public void setTopValueColor2(Color c) {
		topvalueLabel2_color = c;
		prepareLabel(true);
	}

	public Font getTopValueFont() {
		return topvalueLabel_font;
	}

	public int getTopValueAngle() {
		return topvalueLabel_angle;
	}

	public void setTopValueFont(Font font, int angle) {
		topvalueLabel_font = font;
		topvalueLabel_angle = angle;
		prepareLabel(true);
	}

	public Font getTopValueFont2() {
		return topvalueLabel2_font;
	}

	public int getTopValueAngle2() {
		return topvalueLabel2_angle;
	}

	public void setTopValueFont2(Font font, int angle) {
		topvalueLabel2_font = font;
		topvalueLabel2_angle = angle;
		prepareLabel(true);
	}

	/** How far the labels of the values are moved: to the side (width) and up (height). */
	public Dimension getTopValueOffset() {
		return is2DChart ? new Dimension(toplabel_offset_side, toplabel_offset_up)
				: new Dimension(toplabel_offset3D_side, toplabel_offset3D_up);
	}

	public Dimension getTopValueOffset2() {
		return is2DChart ? new Dimension(toplabel2_offset_side, toplabel2_offset_up)
				: new Dimension(toplabel2_offset3D_side, toplabel2_offset3D_up);
	}

	/** Grows or shrinks the fonts of the chart by a part of their size, as the window does. */
	public void resizeFont(float ratio) {
		// ratio is scaled by fontResizeRatio: 0.5 with 0.4 makes fonts 1.2 times larger.
		float f = 1f + ratio * fontResizeRatio;
		// A factor of 1 changes nothing, and 0 or less is refused.
		if (f <= 0f || f == 1f)
			return;
		mainTitle.setFont(scale(mainTitle.getFont(), f), mainTitle.getAngle());
		for (Axis ax : axis) {
			if (ax == null)
				continue;
			ax.title.setFont(scale(ax.title.getFont(), f), ax.title.getAngle());
			ax.ticker.setFont(scale(ax.ticker.font, f), ax.ticker.angle);
		}
		if (legend != null)
			legend.setFont(scale(legend.getFont(), f), legend.getAngle());
		if (legend2 != null)
			legend2.setFont(scale(legend2.getFont(), f), legend2.getAngle());
		topvalueLabel_font = scale(topvalueLabel_font, f);
		topvalueLabel2_font = scale(topvalueLabel2_font, f);
		for (PropCString s : stringList)
			s.setFont(scale(s.getFont(), f), s.getAngle());
	}

	private static Font scale(Font font, float f) {
		// Sizes never fall below 1 point.
		return font == null ? null : font.deriveFont(Math.max(1f, font.getSize2D() * f));
	}

	// ================================================================== texts, lines and links

	/** The texts put on the chart. */
	public Vector<PropCString> getTextList() {
		return stringList;
	}

	public void addText(ITextString text) {
		// The text must be one of the chart's own PropCString objects, or the cast throws.
		stringList.addElement((PropCString) text);
	}

	public void removeText(ITextString text) {
		stringList.removeElement(text);
	}

	/** The lines drawn on the chart. */
	public void setPolyLines(Vector<PolyLine> lines) {
		lineList = lines == null ? new Vector<PolyLine>() : lines;
	}

	public void removeLine(PolyLine line) {
		lineList.removeElement(line);
	}

	public void removeAllLine() {
		lineList.removeAllElements();
	}

	public void setHyperLinkList(Vector<HyperLink> list) {
		hyperlinkList = list == null ? new Vector<HyperLink>() : list;
	}

	/** The link of the chart for the same series, category and sum-by, or null. */
	public HyperLink findLink(HyperLink link) {
		int i = link == null ? -1 : hyperlinkList.indexOf(link);
		return i < 0 ? null : hyperlinkList.elementAt(i);
	}

	public void removeHyperLink(HyperLink link) {
		if (link != null)
			hyperlinkList.removeElement(link);
	}

	// ================================================================== data attributes

	private DataAttribute attributes(boolean secondary) {
		MultiDimData data = secondary ? mData2 : mData;
		// A fresh snapshot on each call; a change to it reaches the chart only through apply.
		return data == null ? null : new DataAttribute(data, secondary, is2DChart, chartType);
	}

	private void apply(DataAttribute a, boolean secondary) {
		// The legends are invalidated because they show the colours and shapes of the data.
		a.loadAttribute(secondary ? mData2 : mData, is2DChart, chartType, isUniqueColorForCol());
		if (legend != null)
			legend.invalidate();
		if (legend2 != null)
			legend2.invalidate();
	}

	public Color[] getDataColor() {
		DataAttribute a = attributes(false);
		return a == null ? null : a.dataColor;
	}

	/** Colours the series; the root colour is the colour of a chart drawn in one colour. */
	public void setDataColor(Color[] colors, Color rootColor) {
		DataAttribute a = attributes(false);
		if (a == null)
			return;
		// The root colour is set on the table itself; the snapshot then applies the series
		// colours.
		if (rootColor != null) {
			mData.area.areaColor = rootColor;
			mData.point.color = rootColor;
		}
		// Extra colours are ignored, and series without one keep theirs.
		if (colors != null)
			System.arraycopy(colors, 0, a.dataColor, 0, Math.min(colors.length, a.dataColor.length));
		apply(a, false);
	}

	public Color[] getDataColor2() {
		DataAttribute a = attributes(true);
		return a == null ? null : a.dataColor;
	}

	public void setDataColor2(Color[] colors) {
		DataAttribute a = attributes(true);
		if (a == null || colors == null)
			return;
		System.arraycopy(colors, 0, a.dataColor, 0, Math.min(colors.length, a.dataColor.length));
		apply(a, true);
	}

	/** The colour a series or an item of the data is drawn in. */
	public Color getDataColor(MultiDimData data) {
		return data.area.areaColor;
	}

	/** Colours a series, with the items that take its colour, or one item of the data. */
	public void setDataColor(MultiDimData data, Color color) {
		data.setColor(color);
		// Marked not automatic, so it keeps this colour instead of its parent's.
		data.area.automatic = false;
		if (legend != null)
			legend.invalidate();
		if (legend2 != null)
			legend2.invalidate();
	}

	/** Forgets the colours kept for the categories, so the colours just set are used. */
	public void clearChartDataSet() {
		chartColorSet.setChartDataPointsColors(new Color[0]);
	}

	public void clearChartDataSet2() {
		chartColorSet2.setChartDataPointsColors(new Color[0]);
	}

	public void setDataShape(int[] shapes) {
		setInts(shapes, false, 0);
	}

	public int[] getDataShape2() {
		DataAttribute a = attributes(true);
		return a == null ? null : a.dataShape;
	}

	public void setDataShape2(int[] shapes) {
		setInts(shapes, true, 0);
	}

	public void setDataSize(int[] sizes) {
		setInts(sizes, false, 1);
	}

	public int[] getDataSize2() {
		DataAttribute a = attributes(true);
		return a == null ? null : a.dataSize;
	}

	public void setDataSize2(int[] sizes) {
		setInts(sizes, true, 1);
	}

	public int[] getDataLineThickness() {
		DataAttribute a = attributes(false);
		return a == null ? null : a.lineThickness;
	}

	/** Gives every series of the primary data the same line thickness. */
	public void setDataLineThickness(int thickness) {
		int[] t = getDataLineThickness();
		if (t == null)
			return;
		// The snapshot's array is filled, then applied to every series.
		java.util.Arrays.fill(t, thickness);
		setInts(t, false, 2);
	}

	public void setDataLineThickness(int[] thickness) {
		setInts(thickness, false, 2);
	}

	public int[] getDataLineThickness2() {
		DataAttribute a = attributes(true);
		return a == null ? null : a.lineThickness;
	}

	public void setDataLineThickness2(int[] thickness) {
		setInts(thickness, true, 2);
	}

	/** The dash patterns of the lines of the series, which the shapes carry above their lowest byte. */
	public int[] getLineStyle() {
		return lineStyles(false);
	}

	public void setLineStyle(int[] styles) {
		setLineStyles(styles, false);
	}

	public int[] getLineStyle2() {
		return lineStyles(true);
	}

	public void setLineStyle2(int[] styles) {
		setLineStyles(styles, true);
	}

	private int[] lineStyles(boolean secondary) {
		DataAttribute a = attributes(secondary);
		if (a == null)
			return null;
		// The lowest byte is the point shape and the bits above it the dash, so a shape of 0x0305
		// gives style 0x0300.
		int[] s = new int[a.dataShape.length];
		for (int i = 0; i < s.length; i++)
			s[i] = a.dataShape[i] & ~0xFF;
		return s;
	}

	private void setLineStyles(int[] styles, boolean secondary) {
		DataAttribute a = attributes(secondary);
		if (a == null || styles == null)
			return;
		// The shape keeps the lowest byte, and the style supplies only the bits above it.
		for (int i = 0; i < styles.length && i < a.dataShape.length; i++)
			a.dataShape[i] = (a.dataShape[i] & 0xFF) | (styles[i] & ~0xFF);
		apply(a, secondary);
	}

	/** Sets the shapes (0), sizes (1) or line thicknesses (2) of the series. */
	private void setInts(int[] values, boolean secondary, int which) {
		DataAttribute a = attributes(secondary);
		if (a == null || values == null)
			return;
		// 0 shapes, 1 sizes, otherwise line thicknesses. Extra values are ignored.
		int[] target = which == 0 ? a.dataShape : which == 1 ? a.dataSize : a.lineThickness;
		System.arraycopy(values, 0, target, 0, Math.min(values.length, target.length));
		apply(a, secondary);
	}

	/** The attributes kept for series the data does not hold now. */
	public DataAttribute getUnusedDataAttribute() {
		return unusedDataAttribute;
	}

	public void setUnusedDataAttribute(DataAttribute a) {
		unusedDataAttribute = a;
	}

	public DataAttribute getUnusedDataAttribute2() {
		return unusedDataAttribute2;
	}

	public void setUnusedDataAttribute2(DataAttribute a) {
		unusedDataAttribute2 = a;
	}

	/** Takes the colours of a palette for the primary data, and colours the data with it. */
	public void setColorSetForValueAxis(int index, boolean recolor) {
		chartColorSet.setColorSetIndex(index);
		if (recolor)
			reassignDataColors();
	}

	public void setColorSetForSecondValueAxis(int index, boolean recolor) {
		chartColorSet2.setColorSetIndex(index);
		if (recolor)
			reassignDataColors();
	}

	/** The aggregations of the values and sub-values of a drill-down or aggregated chart. */
	public void fillAggregators(int primary, int secondary) {
		primaryAggregate = primary;
		secondaryAggregate = secondary;
	}

	/** A format of its own for the values of a 100% column chart, which shows percents. */
	public void setSpecNumericFormat(IFormat format) {
		specNumericFormat = format;
	}

	public void setFontMapping(Hashtable<String, String> mapping) {
		fontMapping = mapping;
	}

	// ================================================================== steps, bubbles, candles

	/** The series drawn as steps; whether they are used is set apart. */
	public void setSelectiveStepLineState(boolean[] select) {
		selectStep = select;
	}

	public void setSelectiveStepLineState2(boolean[] select) {
		selectStep2 = select;
	}

	public boolean[] getSelectiveStepLineState() {
		return selectStep;
	}

	public boolean isSelectiveStepLineUsed() {
		return isSelectiveStep;
	}

	public boolean[] getSelectiveStepLineState2() {
		return selectStep2;
	}

	public boolean isSelectiveStepLineUsed2() {
		return isSelectiveStep2;
	}

	public int get3DBubblesLight() {
		return bubble3DLight;
	}

	/** Draws the bubbles shaded as balls, lit with the given strength. */
	public void set3DBubblesDrawn(boolean state, int light) {
		bubble3D = state;
		bubble3DLight = light;
	}

	/** Whether the area of a bubble, not its radius, follows its value. */
	public boolean getBubbleAreaToValue() {
		return bubbleAreaRelativeToValue;
	}

	public void setBubbleAreaToValue(boolean state) {
		bubbleAreaRelativeToValue = state;
	}

	/** The width of the body of a candle, as a part of the width of its item. */
	public float getCandleWidth() {
		return candleWidth;
	}

	public void setCandleWidth(float width) {
		candleWidth = width;
	}

	/** The colours of the area under a line, above and below its last value. */
	public Color getAreaUnderLineColorAbove() {
		return upAreaColor;
	}

	public Color getAreaUnderLineColorBelow() {
		return downAreaColor;
	}

	public void setAreaUnderLineColors(Color above, Color below) {
		upAreaColor = above;
		downAreaColor = below;
	}

	public boolean isDataDrawnOnTop() {
		return dataDrawnOnTop;
	}

	public void setDataDrawnOnTop(boolean state) {
		dataDrawnOnTop = state;
	}

	public void setMaxBarWidthRatioToPlotArea(float ratio) {
		maxBarWidthRatio = ratio;
	}

	public void setScatterCubeWidth(int width) {
		scatterCubeWidth = width;
	}

	/** The format of the dates on the axis of a gantt chart. */
	public IFormat getGanttLabelFormat() {
		return ganttLabelFormat;
	}

	public void setGanttLabelFormat(IFormat format) {
		ganttLabelFormat = format;
	}

	/** Where the bars of a chart start, as a part of the way from the smallest value to the origin. */
	public void setPositionFromOrigin(float position) {
		positionFromOrigin = position;
	}

	public float getPositionFromOrigin() {
		return positionFromOrigin;
	}

	/** The thickness of the edges of the control ranges. */
	public int getControlRangeThickness() {
		// Read from the first range only; 0 when there is none.
		return controlRangeList.isEmpty() ? 0 : controlRangeList.elementAt(0).getDepth();
	}

	public void setDialPlotFGImageState(boolean state) {
		showDialPlotFGImage = state;
	}

	public void setDialPlotBGImageState(boolean state) {
		showDialPlotBGImage = state;
	}

	public void setbackgroundImageState(boolean state) {
		showbackgroundImage = state;
	}

	// ================================================================== view

	/** Whether the chart is drawn at all; the window, titles and legends are drawn either way. */
	public void setChartVisible(boolean state) {
		chartVisible = state;
	}

	/** Whether the chart is scaled to the canvas it is shown in. */
	public boolean isFitOnCanvas() {
		return fitOnCanvas;
	}

	public void setFitOnCanvas(boolean state) {
		fitOnCanvas = state;
	}

	public void setReferenceAtTop(boolean state) {
		referenceAtTop = state;
	}

	/** Shows a 3D chart from its default view again. */
	public void setAdjust3DDisplayView(boolean state) {
		adjust3DView = state;
	}

	/** Adds a drill-down level after the last one. */
	public void addDrillDown(int type, int[] map, int dim, boolean is2D) {
		if (drillDownVector == null)
			drillDownVector = new Vector();
		drillDownVector.addElement(new DrillDownInfo(type, map, dim, is2D));
	}
}
