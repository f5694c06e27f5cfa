package sellerio.ChartAPI;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.IllegalComponentStateException;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import sellerio.chart.AddOnChart;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.ColMetaData;
import sellerio.chart.DBAccess;
import sellerio.chart.DataFileInput;
import sellerio.chart.DrillDownNode;
import sellerio.chart.DrillHistory;
import sellerio.chart.EJBAccess;
import sellerio.chart.ExcelAccess;
import sellerio.chart.GraphicsTable;
import sellerio.chart.LoadChart;
import sellerio.chart.OLAPAccess;
import sellerio.chart.PreprocInfo;
import sellerio.chart.ReadDataFile;
import sellerio.chart.ReloadChart;
import sellerio.chart.SOAPAccess;
import sellerio.chart.SalesForceAccess;
import sellerio.chart.SaveChart;
import sellerio.chart.ValueTable;
import sellerio.common.client.ServerMessage;
import sellerio.common.param.ChartParameterPage;
import sellerio.common.param.HtmlParameterPageWriter;
import sellerio.common.param.ParameterPage;
import sellerio.common.paramquery.QueryClassFileInfo;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryXMLFileInfo;
import sellerio.common.paramquery.SOAPQueryFileInfo;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.util.IAlertable;
import sellerio.common.util.ICustomParameterDateFormat;
import sellerio.common.util.internal.ClassFileUtil;
import sellerio.common.util.internal.CopyFile;
import sellerio.common.util.internal.EJBInfo;
import sellerio.common.util.internal.ExcelFileInfo;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.IChart;
import sellerio.common.util.internal.LCKey;
import sellerio.common.util.internal.QbConnection;
import sellerio.common.util.internal.QbDebug;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.util.I3DControlPanel;
import sellerio.util.I3DPropertySet;
import sellerio.util.IAggregationInfo;
import sellerio.util.IAnnotationSet;
import sellerio.util.IAxis;
import sellerio.util.IAxisRuler;
import sellerio.util.IBoxPropertySet;
import sellerio.util.IBubblePropertySet;
import sellerio.util.ICanvas;
import sellerio.util.IChartGraphics;
import sellerio.util.IChartTypeConstants;
import sellerio.util.IColumnMap;
import sellerio.util.IControlRangeSet;
import sellerio.util.ICustomizeImageMapDataHintBox;
import sellerio.util.IDataLineSet;
import sellerio.util.IDataPointSet;
import sellerio.util.IDatabaseInfo;
import sellerio.util.IDialPropertySet;
import sellerio.util.IDoughnutPropertySet;
import sellerio.util.IDrillDown;
import sellerio.util.IDropBarSet;
import sellerio.util.IFlashHintBoxPropertySet;
import sellerio.util.IFloatingLineSet;
import sellerio.util.IFloatingTextSet;
import sellerio.util.IGanttPropertySet;
import sellerio.util.IHistogramInfo;
import sellerio.util.IHyperLinkSet;
import sellerio.util.IInputData;
import sellerio.util.ILegend;
import sellerio.util.ILinePropertySet;
import sellerio.util.IMouseEventSet;
import sellerio.util.INoDataToPlotMessage;
import sellerio.util.IOLAPResultSet;
import sellerio.util.IOverlayPropertySet;
import sellerio.util.IPiePropertySet;
import sellerio.util.IPlot;
import sellerio.util.IPolarPropertySet;
import sellerio.util.IPopupMenu;
import sellerio.util.IQueryFileInfo;
import sellerio.util.IQueryInParam;
import sellerio.util.IQueryMultiValueInParam;
import sellerio.util.IRadarPropertySet;
import sellerio.util.IResultSet;
import sellerio.util.ISecondaryChart;
import sellerio.util.ISpreadSheetModel;
import sellerio.util.IStringCustomizer;
import sellerio.util.ISurfacePropertySet;
import sellerio.util.ITable;
import sellerio.util.ITextString;
import sellerio.util.ITrendLineSet;
import sellerio.util.IZoomInfo;
import sellerio.util.PickData;
import sellerio.util.internal.IOUtil;
import sellerio.util.internal.QbUtil;
import sellerio.util.internal.TransposeRS;

/**
 * The QbChart class represents a chart.  A chart can be created from <tt>IResultSet</tt>,
 * <tt>IDatabaseInfo</tt>, <tt>IOLAPResultSet</tt> and other data sources, or loaded from a chart file.  The
 * class also provides methods to access the properties of the chart.  The properties can be configured using the <tt>geth</tt>
 * methods.  For example, to get the main title of a chart, use the method <tt>gethMainTitle()</tt>, which returns
 * an ITextString instance.  Changes made to the objects returned by the <tt>geth</tt> methods are
 * applied to the chart.  The <tt>refresh()</tt> method reloads the data of the chart.<p>
 */
public class QbChart extends QbChartBasic
    implements IChartTypeConstants, IExportConstants, IChart, IAlertable {

    public static final int VIEW2D = 0;
    public static final int VIEW3D = 1;

    public static final int OLAPDATA_TRANSPOSECOLBREAK = 0;
    public static final int OLAPDATA_DIRECT = 1;
    public static final int OLAPDATA_CONCATENATELABEL = 2;

    /**
     * These arrays describe an empty result with two columns: a string column and an int column,
     * both with empty names and no rows. The no-argument constructor builds its chart from them.
     */
    private static final String[] deftype = { "string", "int" };
    private static final String[] defname = { "", "" };
    private static final String[][] defdata = new String[0][];

    private boolean[] selectAllInfo;
    private boolean[] needUpdate;

    /**
     * Creates a new, empty <tt>QbChart</tt> object.
     */
    public QbChart() {
        // The no-argument constructor builds a chart from the empty two-column data using
        // ColInfo(-1, 0, -1, 1).
        this((Applet) null, 0, 0, new DbData(deftype, defname, defdata), new ColInfo(-1, 0, -1, 1));
    }

    /**
     * Creates a <tt>QbChart</tt> that wraps the given internal chart object.
     *
     * @param chart the internal chart object
     */
    public QbChart(Chart chart) {
        this.chart = chart;
        // The drill-down tree is set up right away for a chart passed in from outside.
        initDrillDownTree(chart, null);
    }

    /**
     * Create the chart by loading from the file.  The specified chart file can be .cht or .tpl.  
     * The chart file can be accessed via a file path or an URL.  If file path is used, it is the relative path from where the applet is.
     * The file can also
     * be a backup of chart data, which can be generated using one of the following <tt>export()</tt> methods.<br>
     * <ul>
     * <li>{@link #export(int,OutputStream,OutputStream,String,String,int,int,String,PickData[],String[],int,float,boolean) export(int,OutputStream,OutputStream,String,String,int,int,String,PickData[],String[],int,float,boolean)}</li>
     * <li>{@link #export(int,OutputStream,OutputStream,String,int,int,boolean,int,int,boolean) export(int,OutputStream,OutputStream,String,int,int,boolean,int,int,boolean)}</li>
     * </ul><br>
     * @param applet the applet that provides environment information for chart creation.
     * @param fileName the name of the file from which the chart is loaded.
     */
    public QbChart(Applet applet, String fileName) {

        this(applet, fileName, false);
    }

    /**
     * Loads the chart configuration from the given file and populates
     * parameter values from the given object array.
     * <p>
     * @param applet the applet that provides environment information for chart creation
     * @param fileName the name of the file from which the chart is loaded
     * @param parameter user's input values. Values could be <code>String</code> or
     * <code>IInParamValues</code>.
     */
    public QbChart(Applet applet, String fileName, Object[] parameter){
        initQbChartWithParamObjs(applet, fileName, parameter, false, false);
    }

    /**
     * Loads the chart configuration from the given file and populates
     * parameter values from the given object array.
     * <p>
     * @param applet the applet that provides environment information for chart creation
     * @param fileName the name of the file from which the chart is loaded
     * @param parameter user's input values. Values could be <code>String</code> or
     * <code>IInParamValues</code>.
     * @param isEnterpriseServer true if the chart is generated by the enterprise server
     */
    public QbChart(Applet applet, String fileName, Object[] parameter, boolean isEnterpriseServer){
        initQbChartWithParamObjs(applet, fileName, parameter, isEnterpriseServer, false);
    }

    /**
     * Loads the chart configuration from the given file and populates
     * parameter values from the given object array.
     * <p>
     * @param applet the applet that provides environment information for chart creation
     * @param fileName the name of the file from which the chart is loaded
     * @param parameter user's input values. Values could be <code>String</code> or
     * <code>IInParamValues</code>.
     * @param props configuration options ("prompt parameter", "use backup data")
     */
    public QbChart(Applet applet, String fileName, Object[] parameter, Properties props){
        boolean isEnterpriseServer = false;
        boolean useBackupData = false;
        if (props != null) {
            String value = (String)props.get("prompt parameter");
            // "prompt parameter" set to "false", in any letter case, loads the chart with
            // parameter prompts suppressed, which is the same flag the enterprise-server path
            // uses. Missing or other values keep prompts on.
            if (value != null && value.equalsIgnoreCase("false")) {
                isEnterpriseServer = true;
            }
            value = (String)props.get("use backup data");
            if (value  != null && value.equalsIgnoreCase("true")) {
                useBackupData = true;
            }
        }

        // The properties are reduced to two flags before the shared loader runs.
        initQbChartWithParamObjs(applet, fileName, parameter, isEnterpriseServer, useBackupData);
    }

    /**
     * Loads the chart configuration from the given file and gets
     * parameter values from the given object array.
     * <p>
     * @param applet the applet that provides environment information for chart creation
     * @param fileName the name of the file from which the chart is loaded
     * @param parameter an array containing user's input for parameterized chart.
     * Values could be <code>String</code> or
     * <code>IInParamValues</code>.
     * @param isEnterpriseServer true if the chart is generated by the enterprise server
     * @param useBackupData true if the loader should use the backup data in the file
     */
    private void initQbChartWithParamObjs(Applet applet, String fileName, Object[] parameter, boolean isEnterpriseServer, boolean useBackupData) {
        ServerMessage.setApplet(applet);
        try{
            Vector<Object[]> paramList = new Vector<Object[]> ();
            // The loader takes a list of parameter sets; here it holds just the single given
            // array.
            paramList.addElement(parameter);
            chart = loadChartFromFile(fileName, isEnterpriseServer, paramList, useBackupData);
        }catch(Exception ex){
            errorMessage = IOUtil.getStackTrace(ex);
            throw new IllegalArgumentException(errorMessage);
        }finally{
            // The panel is built only when loading succeeded and charts are not export-only. The
            // finally block runs before the exception from the catch leaves this method.
            if (!forExportOnly && errorMessage == null) {
                initPanel();
                vpanel3d.filename = fileName;
            }
        }
        if (chart == null){
            throw new IllegalArgumentException("Cannot Create Chart");
        }
    }

    /**
     * Create the chart by loading from the file.  The specified chart file can be .cht or .tpl.  
     * The chart file can be accessed via a file path or an URL.  If file path is used, it is the relative path from where the applet is.
     * The file can also
     * be a backup of chart data, which can be generated using one of the following <tt>export()</tt> methods.<br>
     * <ul>
     * <li>{@link #export(int,OutputStream,OutputStream,String,String,int,int,String,PickData[],String[],int,float,boolean) export(int,OutputStream,OutputStream,String,String,int,int,String,PickData[],String[],int,float,boolean)}</li>
     * <li>{@link #export(int,OutputStream,OutputStream,String,int,int,boolean,int,int,boolean) export(int,OutputStream,OutputStream,String,int,int,boolean,int,int,boolean)}</li>
     * </ul><br>
     * @param applet the applet that provides environment information for chart creation.
     * @param fileName the name of the file from which the chart is loaded.
     * @param isEnterpriseServer - true if the Enterprise Server is used.
     */
    public QbChart(Applet applet, String fileName, boolean isEnterpriseServer) {

        ServerMessage.setApplet(applet);
        try {
            chart = loadChartFromFile(fileName, isEnterpriseServer);
        } catch (Exception ex) {
            errorMessage = IOUtil.getStackTrace(ex);
            throw new IllegalArgumentException(errorMessage);
        } finally {
            if (!forExportOnly && errorMessage == null) {
                initPanel();
                vpanel3d.filename = fileName;
            }
        }
        if (chart == null) {
            throw new IllegalArgumentException("Cannot Create Chart");
        }
    }

    /**
     * @Deprecated
     * Create the chart object from the file.
     */
    @Deprecated
    public QbChart(Frame frame, String fileName) {

        // The frame is not used; it is replaced by a null applet.
        this((Applet) null, fileName);
    }

    /**
     * Default constructor.
     *
     * @param dimension VIEW2D for 2-dimensional charts, VIEW3D for 3-dimensional charts.
     *
     * @param chartType - see {@link IChartTypeConstants IChartTypeConstants}
     * @param dbinfo the input data.
     * @param cmap - see {@link IColumnMap IColumnMap}
     */
    public QbChart(Applet applet, int dimension, int chartType,
                   IDatabaseInfo dbinfo, IColumnMap cmap) {
        this(applet, dimension, chartType, dbinfo, cmap, null);
    }

    /**
     * @Deprecated
     * Default constructor.
     *
     * @param dimension VIEW2D for 2-dimensional charts, VIEW3D for 3-dimensional charts.
     *
     * @param chartType - see {@link IChartTypeConstants IChartTypeConstants}
     * @param dbinfo the input data.
     * @param cmap - see {@link IColumnMap IColumnMap}
     */
    @Deprecated
    public QbChart(Frame frame, int dimension, int chartType,
                   IDatabaseInfo dbinfo, IColumnMap cmap) {
        this((Applet) null, dimension, chartType, dbinfo, cmap, null);
    }

    /**
     * Create a new chart with the specified data as input data.
     *
     * @param dimension VIEW2D for 2-dimensional charts, VIEW3D for 3-dimensional charts.
     *
     * @param chartType - see {@link IChartTypeConstants IChartTypeConstants}
     * @param dbinfo the input data.
     * @param cmap - see {@link IColumnMap IColumnMap}
     * @param template the path to the template file, either a full path, an
     * URL or relative pathname to currently running Applet.  The default is no template.
     */
    public QbChart(Applet applet, int dimension, int chartType,
                   IDatabaseInfo dbinfo, IColumnMap cmap, String template) {
        this(applet, dimension, chartType, dbinfo, false, cmap, template);
    }

    /**
     * Create a new chart with the specified data as input data.
     *
     * @param dimension VIEW2D for 2-dimensional charts, VIEW3D for 3-dimensional charts.
     *
     * @param chartType - see {@link IChartTypeConstants IChartTypeConstants}
     * @param dbinfo the input data.
     * @param doTransposeData true if the data should be transposed.
     * @param cmap - see {@link IColumnMap IColumnMap}
     * @param template the path to the template file, either a full path, an
     * URL or relative pathname to currently running Applet.  The default is no template.
     *
     */
    public QbChart(Applet applet, int dimension, int chartType,
                   IDatabaseInfo dbinfo, boolean doTransposeData, IColumnMap cmap, String template) {
        this(applet, dimension, chartType, dbinfo, doTransposeData, null, cmap, template);
    }

    /**
     * Create a new chart with the specified data as input data.
     *
     * @param dimension VIEW2D for 2-dimensional charts, VIEW3D for 3-dimensional charts.
     *
     * @param chartType - see {@link IChartTypeConstants IChartTypeConstants}
     * @param dbinfo the input data.
     * @param doTransposeData true if the data should be transposed.
     * @param transposeCol the column indexes that need to be transposed.
     * @param cmap - see {@link IColumnMap IColumnMap}
     * @param template the path to the template file, either a full path, an
     * URL or relative pathname to currently running Applet.  The default is no template.
     *
     */
    public QbChart(Applet applet, int dimension, int chartType,
                   IDatabaseInfo dbinfo, boolean doTransposeData,
                   int[] transposeCol,
                   IColumnMap cmap, String template) {
        try {
            createFromIDatabaseInfo(applet, dimension, chartType, dbinfo,
                                    doTransposeData, TransposeRS.getTransposeColumn(transposeCol), cmap, template);
        } catch (Exception ex) {
            errorMessage = IOUtil.getStackTrace(ex);
            throw new IllegalArgumentException(errorMessage);
        }
        if (chart == null) {
            throw new IllegalArgumentException("Cannot Create Chart");
        }
    }

    /**
     * @Deprecated
     * Create a new chart with the specified data as input data.
     *
     * @param dimension VIEW2D for 2-dimensional charts, VIEW3D for 3-dimensional charts.
     *
     * @param chartType - see {@link IChartTypeConstants IChartTypeConstants}
     * @param dbinfo the input data.
     * @param cmap - see {@link IColumnMap IColumnMap}
     * @param template the path to the template file, either a full path, an
     * URL or relative pathname to currently running Applet.  The default is no template.
     */
    @Deprecated
    public QbChart(Frame frame, int dimension, int chartType,
                   IDatabaseInfo dbinfo, IColumnMap cmap, String template) {
        this((Applet) null, dimension, chartType, dbinfo, cmap, template);
    }

    /**
     * @Deprecated
     * Create a new chart with the specified data as input data.
     *
     * @param dimension VIEW2D for 2-dimensional charts, VIEW3D for 3-dimensional charts.
     *
     * @param chartType - see {@link IChartTypeConstants IChartTypeConstants}
     * @param dataFile the input data file.
     * @param cmap - see {@link IColumnMap IColumnMap}
     */
    @Deprecated
    public QbChart(Applet applet, int dimension, int chartType,
                   String dataFile, IColumnMap cmap) {
        this(applet, dimension, chartType, dataFile, cmap, null);
    }

    /**
     * @Deprecated
     * Create a new chart with the specified data as input data.
     *
     * @param dimension VIEW2D for 2-dimensional charts, VIEW3D for 3-dimensional charts.
     *
     * @param chartType - see {@link IChartTypeConstants IChartTypeConstants}
     * @param dataFile the input data file.
     * @param cmap - see {@link IColumnMap IColumnMap}
     */
    @Deprecated
    public QbChart(Frame frame, int dimension, int chartType,
                   String dataFile, IColumnMap cmap) {
        this((Applet) null, dimension, chartType, dataFile, cmap, null);

    }

    /**
     * creates a QbChart from a <tt>EJBInfo</tt> object
     * @param applet the applet from which QbChart is created
     * @param dimension VIEW2D or VIEW3D
     * @param chartType see {@link IChartTypeConstants IChartTypeConstants}
     * @param ejbInfo the EJBInfo object
     * @param cmap - see {@link IColumnMap IColumnMap}
     * @param template the path to the template file, either a full path, an
     * URL or relative pathname to currently running Applet.  The default is no template.
     */
    public QbChart(Applet applet, int dimension, int chartType,
                   EJBInfo ejbInfo, IColumnMap cmap, String template) {
        this(applet, dimension, chartType,
             ejbInfo.getJNDIName(),
             ejbInfo.getHomeName(),
             ejbInfo.getRemoteName(),
             ejbInfo.getSelectedMethodName(),
             ejbInfo.getSelectedMethodParamVal(),
             ejbInfo.getEnvironment(),
             cmap, template,
             false, null);
    }

    /**
     * creates a QbChart from a <tt>EJBInfo</tt> object
     * @param frame the frame from which QbChart is created
     * @param dimension VIEW2D or VIEW3D
     * @param chartType see {@link IChartTypeConstants IChartTypeConstants}
     * @param ejbInfo the EJBInfo object
     * @param cmap - see {@link IColumnMap IColumnMap}
     * @param template the path to the template file, either a full path, an
     * URL or relative pathname to currently running Applet.  The default is no template.
     */
    public QbChart(Frame frame, int dimension, int chartType,
                   EJBInfo ejbInfo, IColumnMap cmap, String template) {
        this((Applet) null, dimension, chartType, ejbInfo, cmap, template);
    }

    /**
     * creates a QbChart from EJB attributes.
     * @param applet the applet from which QbChart is created
     * @param dimension VIEW2D or VIEW3D
     * @param chartType see {@link IChartTypeConstants IChartTypeConstants}
     * @param jndiName the JNDI name
     * @param homeName the fully-qualified EJB home interface name
     * @param remoteName the fully-qualified remote interface class name
     * @param selectedMethodName the selected method name
     * @param selectedMethodParamVal the parameter values of the method
     * @param cmap - see {@link IColumnMap IColumnMap}
     */
    public QbChart(Applet applet, int dimension, int chartType,
                   String jndiName, String homeName, String remoteName,
                   String selectedMethodName, Object[] selectedMethodParamVal,
                   IColumnMap cmap, String template) {
        this(applet, dimension, chartType, jndiName, homeName, remoteName,
             selectedMethodName, selectedMethodParamVal, null, cmap, template,
             false, null);
    }

    /**
     * creates a QbChart from EJB attributes.
     * @param frame the frame from which QbChart is created
     * @param dimension VIEW2D or VIEW3D
     * @param chartType see {@link IChartTypeConstants IChartTypeConstants}
     * @param jndiName the JNDI name
     * @param homeName the fully-qualified EJB home interface name
     * @param remoteName the fully-qualified remote interface class name
     * @param selectedMethodName the selected method name
     * @param selectedMethodParamVal the parameter values of the method
     * @param cmap - see {@link IColumnMap IColumnMap}
     */
    public QbChart(Frame frame, int dimension, int chartType,
    			   String jndiName, String homeName, String remoteName,
                   String selectedMethodName, Object[] selectedMethodParamVal,
                   IColumnMap cmap, String template) {
        this((Applet) null, dimension, chartType, jndiName, homeName, remoteName,
             selectedMethodName, selectedMethodParamVal, null, cmap, template,
             false, null);
    }

    /**
     * Creates a QbChart from EJB attributes.
     * @param applet the applet from which QbChart is created
     * @param dimension VIEW2D or VIEW3D
     * @param chartType see {@link IChartTypeConstants IChartTypeConstants}
     * @param jndiName the JNDI name
     * @param homeName the fully-qualified EJB home interface name
     * @param remoteName the fully-qualified remote interface class name
     * @param selectedMethodName the selected method name
     * @param selectedMethodParamVal the parameter values of the method
     * @param env the environment of EJB
     * @param cmap - see {@link IColumnMap IColumnMap}
     * @param doTransposeData true if the data should be transposed
     * @param transposeCol the columns that need to be transposed
     */
    public QbChart(Applet applet, int dimension, int chartType,
                   String jndiName, String homeName, String remoteName,
                   String selectedMethodName, Object[] selectedMethodParamVal,
                   Hashtable<String,String> env,
                   IColumnMap cmap, String template,
                   boolean doTransposeData, boolean[] transposeCol) {
        ServerMessage.setApplet(applet);
        ColData[] colData;
        //retrieve data
        try {
            colData = EJBAccess.
                retrieveResult(jndiName, homeName, remoteName,
                               selectedMethodName, selectedMethodParamVal, env,
                               doTransposeData, transposeCol, null, null);
        } catch (Exception ex) {
            errorMessage = IOUtil.getStackTrace(ex);
            throw new IllegalArgumentException(errorMessage);
        }
        // EJB access returning null data is reported as invalid arguments rather than as an empty
        // chart.
        if (colData != null) {
            createChart(dimension, chartType, colData, cmap, template);
            //set extra stuff
            chart.jndiName = jndiName;
            chart.homeName = homeName;
            chart.remoteName = remoteName;
            chart.selectedMethodName = selectedMethodName;
            chart.selectedMethodParamVal = selectedMethodParamVal;
            chart.environment = env;
            chart.setTransposed(doTransposeData, transposeCol);
        } else {
            throw new IllegalArgumentException("Invalid argument(s)." +
                                               "  Cannot create the chart");
        }
    }

    /**
     * Creates a QbChart object from the given SOAPQueryFileInfo object.
     * @param applet the applet from which QbChart is created
     * @param dimension VIEW2D or VIEW3D
     * @param chartType see {@link IChartTypeConstants IChartTypeConstants}
     * @param soapInfo the SOAPQueryFileInfo object
     * @param doTransposeData true if the data should be transposed
     * @param transposeCol the column indexes that need to be transposed
     * @param cmap - see {@link IColumnMap IColumnMap}
     * @param template the path to the template file, either a full path, an
     * URL or relative pathname to currently running Applet.
     */
    public QbChart(Applet applet, int dimension, int chartType,
                   SOAPQueryFileInfo soapInfo,
                   boolean doTransposeData,
                   int[] transposeCol,
                   IColumnMap cmap, String template) {
        this(applet, dimension, chartType, soapInfo, doTransposeData, transposeCol, cmap, template, false);
    }

    /**
     * Creates a QbChart object from the given SOAPQueryFileInfo object.
     * @param applet the applet from which QbChart is created
     * @param dimension VIEW2D or VIEW3D
     * @param chartType see {@link IChartTypeConstants IChartTypeConstants}
     * @param soapInfo the SOAPQueryFileInfo object
     * @param doTransposeData true if the data should be transposed
     * @param transposeCol the column indexes that need to be transposed
     * @param cmap - see {@link IColumnMap IColumnMap}
     * @param template the path to the template file, either a full path, an
     * URL or relative pathname to currently running Applet.
     * @param disableParamDialog true to skip prompting for parameters
     */
    public QbChart(Applet applet, int dimension, int chartType,
                   SOAPQueryFileInfo soapInfo,
                   boolean doTransposeData,
                   int[] transposeCol,
                   IColumnMap cmap, String template, boolean disableParamDialog) {
        ServerMessage.setApplet(applet);
        boolean[] transposeColBool =
            TransposeRS.getTransposeColumn(transposeCol);

        try {

            // The prompt runs only when prompting is allowed and the query has parameters. A
            // failure of the prompt is printed and ignored, and the query then runs with whatever
            // values it already had.
            if (!disableParamDialog && soapInfo.isParameterized()) {
                try {
                    QueryFileInfo.getParameter(soapInfo, false, disableParamDialog, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ColData[] colData =
                SOAPAccess.retrieveResult(soapInfo,
                                          doTransposeData,
                                          transposeColBool);
            createChart(dimension, chartType, colData, cmap, template);
        } catch (Exception ex) {
            errorMessage = IOUtil.getStackTrace(ex);
            throw new IllegalArgumentException(errorMessage);
        }

        if (chart == null) {
            throw new IllegalArgumentException("Cannot Create Chart");
        }

        chart.setTransposed(doTransposeData, transposeColBool);
        // sourceData records which kind of source built the chart, and soapInfo is the matching
        // field for this kind.
        chart.sourceData = 12;
        chart.soapInfo = soapInfo;

        // Only a parameterized query becomes the chart's database info, which is what makes it
        // count as a query with parameters later.
        if (soapInfo.isParameterized()) {
            chart.dbInfo = soapInfo;
            chart.setQueryFileInfo(soapInfo);
        }
    }

    /**
     * Creates a QbChart object from the given SalesForceQueryFileInfo object.
     * @param applet the applet from which QbChart is created
     * @param dimension VIEW2D or VIEW3D
     * @param chartType see {@link IChartTypeConstants IChartTypeConstants}
     * @param sfQueryInfo the SalesForceQueryFileInfo object
     * @param doTransposeData true if the data should be transposed
     * @param transposeCol the column indexes that need to be transposed
     * @param cmap - see {@link IColumnMap IColumnMap}
     * @param template the path to the template file, either a full path, an
     * URL or relative pathname to currently running Applet.
     */
    public QbChart(Applet applet, int dimension, int chartType,
            SalesForceQueryFileInfo sfQueryInfo,
            boolean doTransposeData,
            int[] transposeCol,
            IColumnMap cmap, String template) {
        this(applet, dimension, chartType, sfQueryInfo, doTransposeData, transposeCol, cmap, template, false);
    }

    /**
     * Creates a QbChart object from the given SalesForceQueryFileInfo object.
     * @param applet the applet from which QbChart is created
     * @param dimension VIEW2D or VIEW3D
     * @param chartType see {@link IChartTypeConstants IChartTypeConstants}
     * @param sfQueryInfo the SalesForceQueryFileInfo object
     * @param doTransposeData true if the data should be transposed
     * @param transposeCol the column indexes that need to be transposed
     * @param cmap - see {@link IColumnMap IColumnMap}
     * @param template the path to the template file, either a full path, an
     * URL or relative pathname to currently running Applet.
     * @param disableParamDialog true to skip prompting for parameters
     */
    public QbChart(Applet applet, int dimension, int chartType,
            SalesForceQueryFileInfo sfQueryInfo,
            boolean doTransposeData,
            int[] transposeCol,
            IColumnMap cmap, String template, boolean disableParamDialog) {
        ServerMessage.setApplet(applet);

        try {
            // For this source, prompting is decided by whether input parameters are present, while
            // registering as dbInfo below is decided by isParameterized.
            if (!disableParamDialog && sfQueryInfo.getInParam() != null) {
                try {
                    QueryFileInfo.getParameter(sfQueryInfo, false, disableParamDialog, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ColData[] colData =
                SalesForceAccess.getColData(sfQueryInfo, doTransposeData, transposeCol);
            createChart(dimension, chartType, colData, cmap, template);
        } catch (Exception ex) {
            errorMessage = IOUtil.getStackTrace(ex);
            throw new IllegalArgumentException(errorMessage);
        }

        if (chart == null) {
            throw new IllegalArgumentException("Cannot Create Chart");
        }

        chart.setTransposed(doTransposeData, TransposeRS.getTransposeColumn(transposeCol));
        chart.sourceData = 11;
        chart.sfQueryInfo = sfQueryInfo;
        if (sfQueryInfo.isParameterized()) {
            chart.dbInfo = sfQueryInfo;
            chart.setQueryFileInfo(sfQueryInfo);
        }
    }


    /**
     * Creates a QbChart object from the given ExcelFileInfo object.
     * @param applet the applet from which QbChart is created
     * @param dimension VIEW2D or VIEW3D
     * @param chartType see {@link IChartTypeConstants IChartTypeConstants}
     * @param excelInfo the ExcelFileInfo object
     * @param doTransposeData true if the data should be transposed
     * @param transposeCol the column indexes that need to be transposed
     * @param cmap - see {@link IColumnMap IColumnMap}
     * @param template the path to the template file, either a full path, an
     * URL or relative pathname to currently running Applet.
     */
    public QbChart(Applet applet, int dimension, int chartType,
                   ExcelFileInfo excelInfo,
                   boolean doTransposeData,
                   int[] transposeCol,
                   IColumnMap cmap, String template) {
        ServerMessage.setApplet(applet);

        try {
            ColData[] colData =
                ExcelAccess.getColData(excelInfo, doTransposeData, transposeCol);
            createChart(dimension, chartType, colData, cmap, template);
        } catch (Exception ex) {
            errorMessage = IOUtil.getStackTrace(ex);
            throw new IllegalArgumentException(errorMessage);
        }

        if (chart == null) {
            throw new IllegalArgumentException("Cannot Create Chart");
        }

        chart.setTransposed(doTransposeData, TransposeRS.getTransposeColumn(transposeCol));
        chart.sourceData = 13;
        chart.excelInfo = excelInfo;
    }

    /**
     * Creates a QbChart from Mondrian
     * @param applet the Applet object
     * @param dimension the dimension of the chart
     * @param chartType the chart type
     * @param connectionString the connection string
     * @param MDXQuery the MDX query
     * @param inputMethod the option to input data from OLAP
     * @param cmap the column map
     * @param template the template name
     * @param doTransposeData true if the data should be transposed
     * @param transposeCol the columns that need to be transposed
     */
    public QbChart(Applet applet, int dimension, int chartType,
                   String connectionString, String MDXQuery, int inputMethod,
                   IColumnMap cmap, String template,
                   boolean doTransposeData, boolean[] transposeCol) {
        this(applet, dimension, chartType, null, connectionString,
             MDXQuery, null, null, null, inputMethod, cmap, template,
             doTransposeData, transposeCol);
    }

    /**
     * Creates a QbChart from an XML for Analysis source
     * @param applet the Applet object
     * @param dimension the dimension of the chart
     * @param chartType the chart type
     * @param uri the URI to the XML for Analysis web service
     * @param datasource the data source that should be used in the HTTP request
     * @param catalog  the catalog that should be used in the HTTP request
     * @param MDXQuery the MDX query
     * @param inputMethod the option to input data from OLAP
     * @param cmap the column map
     * @param template the template name
     * @param doTransposeData true if the data should be transposed
     * @param transposeCol the columns that need to be transposed
     */
    public QbChart(Applet applet, int dimension, int chartType,
                   String uri, String datasource, String catalog, String MDXQuery, int inputMethod,
                   IColumnMap cmap, String template,
                   boolean doTransposeData, boolean[] transposeCol) {
        this(applet, dimension, chartType, null,
             null, MDXQuery, uri, datasource, catalog, inputMethod, cmap,
             template, doTransposeData, transposeCol);
    }

    /**
     * Creates a QbChart from an OLAP result set
     * @param applet the Applet object
     * @param dimension the dimension of the chart
     * @param chartType the chart type
     * @param olapRS the OLAPResultSet object
     * @param inputMethod the option to input data from OLAP
     * @param cmap the column map
     * @param template the template name
     * @param doTransposeData true if the data should be transposed
     * @param transposeCol the columns that need to be transposed
     */
    public QbChart(Applet applet, int dimension, int chartType,
                   IOLAPResultSet olapRS, int inputMethod,
                   IColumnMap cmap, String template, boolean doTransposeData, boolean[] transposeCol) {
        this(applet, dimension, chartType, olapRS, null, null, null,
             null, null, inputMethod, cmap, template, doTransposeData, transposeCol);
    }

    private QbChart(Applet applet, int dimension, int chartType,
                    IOLAPResultSet olapRS, String connectionString, String MDXQuery,
                    String uri, String datasource, String catalog,
                    int inputMethod, IColumnMap cmap, String template, boolean doTransposeData,
                    boolean[] transposeCol) {
        ServerMessage.setApplet(applet);
        ColData[] colData;
        try {
            // Exactly one source is used per caller: a ready result set, a connection string, or a
            // URI with data source and catalog. The unused ones are passed as null.
            OLAPAccess olapAccess = new OLAPAccess(olapRS, connectionString,
                                                     MDXQuery, uri, datasource, catalog);
            colData = olapAccess.retrieveResult(inputMethod);
        } catch (Exception ex) {
            ex.printStackTrace();
            errorMessage = IOUtil.getStackTrace(ex);
            throw new IllegalArgumentException(errorMessage);
        }
        if (colData != null) {
          createChart(dimension, chartType, colData, cmap, template);
            chart.olapRS = olapRS;
            // Null connection string, URI, data source and catalog do not overwrite values the
            // chart already has; MDXQuery and olapRS are always assigned.
            if (connectionString != null) {
                chart.mondrianConnectionString = connectionString;
            }
            chart.MDXQuery = MDXQuery;
            if (uri != null) {
                chart.xmlaURI = uri;
            }
            if (datasource != null) {
                chart.xmlaDataSource = datasource;
            }
            if (catalog != null) {
                chart.xmlaCatalog = catalog;
            }
            chart.inputMethod = inputMethod;
            chart.sourceData = 10;
            chart.setTransposed(doTransposeData, transposeCol);
        } else {
            throw new IllegalArgumentException("Invalid argument(s)." +
                                               "  Cannot create the chart");
        }
    }

    /**
     * @Deprecated
     * Create a new chart with the specified data as input data.
     *
     * @param dimension VIEW2D for 2-dimensional charts, VIEW3D for 3-dimensional charts.
     *
     * @param chartType - see {@link IChartTypeConstants IChartTypeConstants}
     * @param dataFile the input data file.
     * @param cmap - see {@link IColumnMap IColumnMap}
     * @param template the path to the template file.  The default is no template file.
     */
    @Deprecated
    public QbChart(Applet applet, int dimension, int chartType,
                   String dataFile, IColumnMap cmap, String template) {
        this(applet, dimension, chartType, dataFile, false, cmap, template);
    }

    /**
     * @Deprecated
     * Create a new chart with the specified data as input data.
     *
     * @param dimension VIEW2D for 2-dimensional charts, VIEW3D for 3-dimensional charts.
     *
     * @param chartType - see {@link IChartTypeConstants IChartTypeConstants}
     * @param dataFile the input data file.
     * @param doTransposeData true if the data should be transposed.
     * @param cmap - see {@link IColumnMap IColumnMap}
     * @param template the path to the template file.  The default is no template file.
     */
    @Deprecated
    public QbChart(Applet applet, int dimension, int chartType,
                   String dataFile, boolean doTransposeData, IColumnMap cmap, String template) {
        this(applet, dimension, chartType, dataFile, doTransposeData, null,
             cmap, template);
    }

    /**
     * @Deprecated
     * Create a new chart with the specified data as input data.
     *
     * @param dimension VIEW2D for 2-dimensional charts, VIEW3D for 3-dimensional charts.
     *
     * @param chartType - see {@link IChartTypeConstants IChartTypeConstants}
     * @param dataFile the input data file.
     * @param doTransposeData true if the data should be transposed.
     * @param transposeCol the column indexes that need to be transposed.
     * @param cmap - see {@link IColumnMap IColumnMap}
     * @param template the path to the template file.  The default is no template file.
     */
    @Deprecated
    public QbChart(Applet applet, int dimension, int chartType,
                   String dataFile, boolean doTransposeData,
                   int[] transposeCol, IColumnMap cmap, String template) {
        try {
            createFromDataFile(applet, dimension, chartType, dataFile, doTransposeData,
                               TransposeRS.getTransposeColumn(transposeCol), cmap, template, 2);
        } catch (Exception ex) {
            errorMessage = IOUtil.getStackTrace(ex);
            throw new IllegalArgumentException(errorMessage);
        }

        if (chart == null) {
            throw new IllegalArgumentException("Cannot Create Chart");
        }
    }

    /**
     * Creates a QbChart object from the query file, XML file, text file, or class file.
     */
    public QbChart(Applet applet, int dimension, int chartType,
                   int fileType, String filename, boolean doTransposeData,
                   IColumnMap cmap, String template) throws Exception {
        this(applet, dimension, chartType, fileType, filename, doTransposeData, null, cmap, template);
    }

    /**
     * Creates a QbChart object from the query file, XML file, text file, or class file.
     */
    public QbChart(Applet applet, int dimension, int chartType,
                   int fileType, String filename, boolean doTransposeData, int transposeCol[],
                   IColumnMap cmap, String template) throws Exception {
        // fileType 1 is a query file read from disk. Types 0, 2 and 3 are data files and are
        // passed on as loader types 2, 4 and 6. Any other value is rejected.
        if (fileType == 1) {
            QueryFileInfo info = QueryFileInfo.readFile(filename);
            createFromIDatabaseInfo(applet, dimension, chartType, info, doTransposeData,
                                    TransposeRS.getTransposeColumn(transposeCol), cmap, template);
            // The query file name is set after creation because createFromIDatabaseInfo clears
            // queryFilename.
            chart.queryFilename =filename;
        } else if (fileType == 0 || fileType == 2 || fileType == 3) {
            int tmp = 2;
            if (fileType == 3) {
                tmp = 6;
            } else if (fileType == 2) {
                tmp = 4;
            }
            createFromDataFile(applet, dimension, chartType, filename, doTransposeData,
                               TransposeRS.getTransposeColumn(transposeCol), cmap, template, tmp);
        } else  {
            throw new IllegalArgumentException("Illegal fileType");
        }
        if (chart == null) {
            throw new IllegalArgumentException("Cannot Create Chart");
        }
    }

    /**
     * Creates a QbChart object from an XMLFileQueryInfo object.
     * @param applet the Applet object
     * @param dimension the dimension of the chart
     * @param chartType the chart type
     * @param xmlInfo the XMLFileQueryInfo object
     * @param doTransposeData true if the data should be transposed
     * @param transposeCol the column indexes that need to be transposed
     * @param cmap the column map
     * @param template the template name
     */
    public QbChart(Applet applet, int dimension, int chartType, XMLFileQueryInfo xmlInfo,
            boolean doTransposeData, int transposeCol[],
            IColumnMap cmap, String template) throws Exception {
        int tmp = 7;
        createFromDataFile(applet, dimension, chartType,
                           xmlInfo.getFileName(), xmlInfo, doTransposeData,
                           TransposeRS.getTransposeColumn(transposeCol), cmap, template, tmp);
        if (chart == null) {
            throw new IllegalArgumentException("Cannot Create Chart");
        }
    }

    /**
     * Creates a QbChart from a compiled format data file.
     * @param applet the Applet object
     * @param dimension the dimension of the chart
     * @param chartType the chart type
     * @param className the compiled data file name
     * @param queryInParamSet the QueryInParamSet object
     * @param doTransposeData true if the data should be transposed
     * @param transposeCol the column indexes that need to be transposed
     * @param cmap the column map
     * @param template the template name
     */
    public QbChart(Applet applet, int dimension, int chartType, String className,
                   QueryInParamSet queryInParamSet,
                   boolean doTransposeData, int transposeCol[],
                   IColumnMap cmap, String template) throws Exception {
        int tmp = 6;
        createFromDataFile(applet, dimension, chartType,
                           className, null, queryInParamSet,
                           doTransposeData,
                           TransposeRS.getTransposeColumn(transposeCol),
                           cmap, template,
                           tmp);
        if (chart == null) {
            throw new IllegalArgumentException("Cannot Create Chart");
        }
    }

    /**
     * Creates a QbChart object from an XMLFileQueryInfo object.
     * @param frame the Frame object
     * @param dimension the dimension of the chart
     * @param chartType the chart type
     * @param xmlInfo the XMLFileQueryInfo object
     * @param doTransposeData true if the data should be transposed
     * @param transposeCol the column indexes that need to be transposed
     * @param cmap the column map
     * @param template the template name
     */
    public QbChart(Frame frame, int dimension, int chartType, XMLFileQueryInfo xmlInfo,
            boolean doTransposeData, int transposeCol[],
            IColumnMap cmap, String template) throws Exception {
        this((Applet) null, dimension, chartType, xmlInfo, doTransposeData, transposeCol, cmap, template);
    }

    /**
     * Sets the debug mode.
     *
     * @param mode the debug mode in <code>int</code> value.
     *
     * @see #setDebugMode(String)
     *
     */

    public static final void setDebugMode(int mode){
        QbDebug.setDebugMode(mode);
    }

    /**
     * Sets the debug mode.
     *
     * @param mode the debug mode in String.
     *
     * @see #setDebugMode(int)
     *
     */
    public static final void setDebugMode(String mode){
        QbDebug.setDebugMode(mode);
    }

    private void createFromIDatabaseInfo(Applet applet, int dimension,
                                         int chartType, sellerio.common.util.IDatabaseInfo dbinfo, boolean doTransposeData,
                                         boolean[] transposeCol, IColumnMap cmap, String template)
        throws Exception {
        // Prompting is disabled unless the chart server is in use.
        createFromIDatabaseInfo(applet, dimension, chartType, dbinfo, doTransposeData, transposeCol, cmap, template, QbChart.isChartServerUsed() ? false : true);
    }

    private void createFromIDatabaseInfo(Applet applet, int dimension,
                                         int chartType, sellerio.common.util.IDatabaseInfo dbinfo,
                                         boolean doTransposeData, boolean[] transposeCol, IColumnMap cmap,
                                         String template, boolean disableParamDialog) throws Exception {

        ServerMessage.setApplet(applet);
        ColData[] colData = null;
        QueryFileInfo queryFileInfo = null;

        if (dbinfo instanceof IQueryFileInfo) {
            queryFileInfo = new QueryFileInfo((IQueryFileInfo)
                                              dbinfo);
            // With prompting allowed, the parameter values are obtained by prompting. Otherwise
            // the query is verified first and the values are taken without a dialog.
            if (!disableParamDialog) {
                colData = DBAccess.retrieveResult
                    (QueryFileInfo.getDBAccessParameter(queryFileInfo),
                     queryFileInfo, true, doTransposeData, transposeCol, null, null);
            } else {
                QueryFileInfo.verify(queryFileInfo);
                colData = DBAccess.retrieveResult
                    (QueryFileInfo.getParameter(queryFileInfo, false, disableParamDialog, true),
                     queryFileInfo, true, doTransposeData, transposeCol, null, null);
            }
        } else {
            colData = DBInfo.getColData(dbinfo, doTransposeData, transposeCol);
        }
        createChart(dimension, chartType, colData, cmap, template);
        // A surface-chart data error is reported by createChart through errorMessage, not by an
        // exception, so it is checked here.
        if (errorMessage != null && errorMessage.equalsIgnoreCase(SURFACEDATAERROR)) {
            throw new IllegalArgumentException("The data cannot plot a 3D surface chart");
        }

        if (chart == null) {
            throw new IllegalArgumentException("Invalid argument(s)." +
                                               "  Cannot create the chart");
        }
        chart.setTransposed(doTransposeData, transposeCol);
        chart.sourceData = 1;
        if (queryFileInfo != null) {
            chart.dbInfo = queryFileInfo;
        } else {
            // A plain database info is wrapped in a new DBInfo and stored on the chart.
            chart.dbInfo = new DBInfo(dbinfo);
        }
        // queryFilename is always cleared here. The query file info is registered only for
        // query-file sources and is cleared for all others.
        if (dbinfo instanceof IQueryFileInfo) {
            chart.queryFilename = null;
            chart.setQueryFileInfo(queryFileInfo);
        } else {
            chart.queryFilename = null;
            chart.setQueryFileInfo(null);
        }

    }

    private void createFromDataFile(Applet applet, int dimension,
                                               int chartType, String dataFile,
                                               boolean doTransposeData,
                                               boolean[] transposeCol, IColumnMap cmap,
                                               String template, int dataFileType)
        throws Exception {
        createFromDataFile(applet, dimension, chartType, dataFile, null,
                           doTransposeData, transposeCol, cmap, template,
                           dataFileType);
    }

    private void createFromDataFile(Applet applet, int dimension,
                                    int chartType, String dataFile,
                                    XMLFileQueryInfo xmlFileQueryInfo,
                                    boolean doTransposeData,
                                    boolean[] transposeCol, IColumnMap cmap,
                                    String template, int dataFileType)
        throws Exception {

        ServerMessage.setApplet(applet);
        ColData[] colData = null;
        QueryClassFileInfo classInfo = null;
        QueryXMLFileInfo queryXMLFileInfo = null;
        // The dialog flag here is the reverse of what the name says: it is false when the server
        // is used and true otherwise.
        boolean disableParamDialog = QbChart.isChartServerUsed() ? false : true;

        Vector<QueryInParamSet> paramV = null;
        // Only a parameterized class file, type 6, goes through parameter handling; an XML source,
        // type 7, needs input parameters for it. All other files are read directly.
        if (dataFileType == 6 && ClassFileUtil.isParameterized(dataFile)) {
            classInfo = new QueryClassFileInfo(dataFile);
            if (!disableParamDialog) {
                paramV = QueryFileInfo.getParameter(classInfo, false, false, true);
                // Only the first parameter set returned by the prompt is used.
                colData = (new DataFileInput()).readProcessedData(dataFile, doTransposeData, transposeCol,
                                        null, null, paramV.elementAt(0));
            } else {
                colData = (new DataFileInput()).readProcessedData(dataFile, doTransposeData, transposeCol,
                                        null, null, null, dataFileType);
            }
        } else if (dataFileType == 7 && xmlFileQueryInfo.getInParam() != null) {
            queryXMLFileInfo = new QueryXMLFileInfo(xmlFileQueryInfo);
            queryXMLFileInfo.setInSet(xmlFileQueryInfo.getInSet());
            if (!disableParamDialog) {
                try {
                    QueryFileInfo.getParameter(queryXMLFileInfo, false, false, true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                colData = (new DataFileInput()).readProcessedData(dataFile, doTransposeData, transposeCol,
                                        null, null, xmlFileQueryInfo, dataFileType);
            } else {
                colData = (new DataFileInput()).readProcessedData(dataFile, doTransposeData, transposeCol,
                                        null, null, xmlFileQueryInfo, dataFileType);
            }
        } else {
            colData = (new DataFileInput()).readProcessedData(dataFile, doTransposeData, transposeCol,
                                        null, null, xmlFileQueryInfo, dataFileType);
        }

        createChart(dimension, chartType, colData, cmap, template);
        if (errorMessage != null && errorMessage.equalsIgnoreCase(SURFACEDATAERROR)) {
            throw new IllegalArgumentException("The data cannot plot a 3D surface chart");
        }

        if (chart == null) {
            throw new IllegalArgumentException("Invalid argument(s)." +
                                               "  Cannot create the chart");
        }

        // The file type and path are stored so that the chart can read the same file again on
        // refresh.
        chart.sourceData = dataFileType;
        chart.xmlFileQueryInfo = xmlFileQueryInfo;
        chart.sourceFile = dataFile;
        chart.setTransposed(doTransposeData, transposeCol);
        if (classInfo != null) {
            chart.dbInfo = classInfo;
        } else if (queryXMLFileInfo != null) {
            chart.dbInfo = queryXMLFileInfo;
        }
    }

    private void createFromDataFile(Applet applet, int dimension,
                                               int chartType, String dataFile,
                                               XMLFileQueryInfo xmlFileQueryInfo,
                                               QueryInParamSet queryInParamSet,
                                               boolean doTransposeData,
                                               boolean[] transposeCol, IColumnMap cmap,
                                               String template, int dataFileType)
        throws Exception {

        ServerMessage.setApplet(applet);
        ColData[] colData;
        QueryClassFileInfo classInfo = null;

        if (dataFileType == 6 && ClassFileUtil.isParameterized(dataFile)) {
            classInfo = new QueryClassFileInfo(dataFile);
            // A caller-supplied parameter set is used as given; only when it is null are the
            // parameters obtained, and only the first set is kept.
            if (queryInParamSet == null) {
                Vector<QueryInParamSet> paramV = null;
                paramV = QueryFileInfo.getParameter(classInfo, false, false, true);
                queryInParamSet = paramV.elementAt(0);
            }
            colData = (new DataFileInput()).readProcessedData(dataFile, doTransposeData, transposeCol,
                                        null, null, queryInParamSet);
        } else {
            colData = (new DataFileInput()).readProcessedData(dataFile, doTransposeData, transposeCol,
                                        null, null, xmlFileQueryInfo, dataFileType);
        }

        createChart(dimension, chartType, colData, cmap, template);

        if (chart == null) {
            throw new IllegalArgumentException("Invalid argument(s).  Cannot create the chart");
        }

        chart.sourceData = dataFileType;
        chart.xmlFileQueryInfo = xmlFileQueryInfo;
        chart.sourceFile = dataFile;
        chart.setTransposed(doTransposeData, transposeCol);
        // An XML query with an input set is stored as a fresh QueryXMLFileInfo copy made from the
        // given one.
        if (xmlFileQueryInfo != null && xmlFileQueryInfo.getInSet() != null) {
            chart.dbInfo = new QueryXMLFileInfo(xmlFileQueryInfo);
        }

    }

    /**
     * @Deprecated
     * Create a new chart with the specified data as input data.
     *
     * @param dimension VIEW2D for 2-dimensional charts, VIEW3D for 3-dimensional charts.
     *
     * @param chartType - see {@link IChartTypeConstants IChartTypeConstants}
     * @param dataFile the input data file.
     * @param cmap - see {@link IColumnMap IColumnMap}
     *
     */
    @Deprecated
    public QbChart(Frame frame, int dimension, int chartType,
                   String dataFile, IColumnMap cmap, String template) {
        this((Applet) null, dimension, chartType, dataFile, cmap, template);
    }

    /**
     * @Deprecated
     * Create a new chart with the specified data as input data.
     *
     * @param dimension VIEW2D for 2-dimensional charts, VIEW3D for 3-dimensional charts.
     *
     * @param chartType - see {@link IChartTypeConstants IChartTypeConstants}
     * @param data the input data.
     * @param cmap - see {@link IColumnMap IColumnMap}
     */
    @Deprecated
    public QbChart(Applet applet, int dimension, int chartType,
                   IResultSet data, IColumnMap cmap) {
        this(applet, dimension, chartType, data, cmap, null);
    }

    /**
     * @Deprecated
     * Create a new chart with the specified data as input data.
     *
     * @param dimension VIEW2D for 2-dimensional charts, VIEW3D for 3-dimensional charts.
     *
     * @param chartType - see {@link IChartTypeConstants IChartTypeConstants}
     * @param data the input data.
     * @param cmap - see {@link IColumnMap IColumnMap}
     */
    @Deprecated
    public QbChart(Frame frame, int dimension, int chartType,
                   IResultSet data, IColumnMap cmap) {
        this((Applet) null, dimension, chartType, data, cmap, null);
    }

    /**
     * Create a new chart with the specified data as input data.
     *
     * @param dimension VIEW2D for 2-dimensional charts, VIEW3D for 3-dimensional charts.
     *
     * @param chartType - see {@link IChartTypeConstants IChartTypeConstants}
     * @param data the input data.
     * @param cmap - see {@link IColumnMap IColumnMap}
     * @param template the path to the template file.  The default is no template file.
     */
    public QbChart(Applet applet, int dimension, int chartType,
                   IResultSet data, IColumnMap cmap, String template) {
        this(applet, dimension, chartType, data, false, cmap, template);
    }

    /**
     * Create a new chart with the specified data as input data.
     *
     * @param dimension VIEW2D for 2-dimensional charts, VIEW3D for 3-dimensional charts.
     *
     * @param chartType - see {@link IChartTypeConstants IChartTypeConstants}
     * @param data the input data.
     * @param doTransposeData true if the data should be transposed.
     * @param cmap - see {@link IColumnMap IColumnMap}
     * @param template the path to the template file.  The default is no template file.
     */
    public QbChart(Applet applet, int dimension, int chartType,
                   IResultSet data, boolean doTransposeData, IColumnMap cmap, String template) {
        this(applet, dimension, chartType, data, doTransposeData, null, cmap, template);
    }


    /**
     * Create a new chart with the specified data as input data.
     *
     * @param dimension VIEW2D for 2-dimensional charts, VIEW3D for 3-dimensional charts.
     *
     * @param chartType - see {@link IChartTypeConstants IChartTypeConstants}
     * @param data the input result set.
     * @param doTransposeData true if the data should be transposed.
     * @param transposeCol the column indexes that need to be transposed.
     * @param cmap - see {@link IColumnMap IColumnMap}
     * @param template the path to the template file.  The default is no template file.
     */
    public QbChart(Applet applet, int dimension, int chartType,
                   IResultSet data, boolean doTransposeData, int[] transposeCol, IColumnMap cmap, String template) {

        ServerMessage.setApplet(applet);
        ColData[] colData;

        try {
            // The result set is transposed before it is converted to column data. DbData supplies
            // its own column data; other result sets are copied through ColData.
            if (doTransposeData) {
                data = TransposeRS.doTranspose(data,
                                               TransposeRS.getTransposeColumn(transposeCol));
            }
            if (data instanceof DbData) {
                colData = ((DbData) data).getColData();
            } else {
                colData = ColData.getColData(data);
            }
        } catch (Exception ex) {
            // Only the message of the original exception is kept here, not its stack trace, and
            // errorMessage is not set.
            throw new IllegalArgumentException(ex.getMessage());
        }

        createChart(dimension, chartType, colData, cmap, template);

        if (chart != null) {
            chart.sourceData = 0;
        } else {
            throw new IllegalArgumentException("Cannot Create Chart");
        }
    }

    /**
     * @Deprecated
     * Create a new chart with the specified data as input data.
     *
     * @param dimension VIEW2D for 2-dimensional charts, VIEW3D for 3-dimensional charts.
     *
     * @param chartType - see {@link IChartTypeConstants IChartTypeConstants}
     * @param data the input data.
     * @param cmap - see {@link IColumnMap IColumnMap}
     * @param template the path to the template file.  The default is no template file.
     */
    @Deprecated
    public QbChart(Frame frame, int dimension, int chartType,
                   IResultSet data, IColumnMap cmap, String template) {
        this((Applet) null, dimension, chartType, data, cmap, template);
    }

    /**
     * Create a new chart with the specified data sheet and column map.
     *
     * @param dimension VIEW2D for 2-dimensional charts, VIEW3D for 3-dimensional charts.
     *
     * @param chartType - see {@link IChartTypeConstants IChartTypeConstants}
     * @param sheet the input data sheet.
     * @param cmap - see {@link IColumnMap IColumnMap}
     * @param template the path to the template file.
     */
    public QbChart(Applet applet, int dimension, int chartType,
                   ISpreadSheetModel sheet, IColumnMap cmap, String template) {

        ServerMessage.setApplet(applet);
        spreadSheet = sheet;
        ColData[] colData = ColData.getColData(sheet);

        createChart(dimension, chartType, colData, cmap, template);

        if (chart != null) {
            chart.sourceData = 0;
            // The listener lets the chart follow later changes to the sheet. refresh reads the
            // spread sheet again when sourceData is 0.
            spreadSheetListener = new CSpreadSheetListener();
            sheet.addSpreadSheetModelListener(spreadSheetListener);
        } else {
            throw new IllegalArgumentException("Cannot Create Chart");
        }
    }

    /**
     * Create a new chart with the one or more data sheets as
     * input data.
     *
     * @param dimension - VIEW2D for 2-dimensional charts, VIEW3D for 3-dimensional charts.
     * @param chartType - see {@link IChartTypeConstants IChartTypeConstants}
     * @param dataSheet The input data sheet(s)
     * @param doTransposeData true if the data should be transposed.
     * @param cmap - see {@link IColumnMap IColumnMap}
     * @param template the path to the template file.
     * @see DataSheet
     */
    public QbChart( Applet applet, int dimension, int chartType,
                    DataSheet dataSheet[], boolean doTransposeData,
                    IColumnMap cmap, String template) {
        this(applet, dimension, chartType, dataSheet, doTransposeData,
             null, cmap, template);
    }

    /**
     * Create a new chart with the one or more data sheets as
     * input data.
     *
     * @param dimension - VIEW2D for 2-dimensional charts, VIEW3D for 3-dimensional charts.
     * @param chartType - see {@link IChartTypeConstants IChartTypeConstants}
     * @param dataSheet The input data sheet(s)
     * @param doTransposeData true if the data should be transposed.
     * @param transposeCol the column indexes that need to be transposed.
     * @param cmap - see {@link IColumnMap IColumnMap}
     * @param template the path to the template file.
     * @see DataSheet
     */
    public QbChart(    Applet applet, int dimension, int chartType,
                       DataSheet dataSheet[], boolean doTransposeData,
                       int[] transposeCol, IColumnMap cmap, String template) {
        try {
            ServerMessage.setApplet(applet);
            // A null or empty sheet array is rejected before any array is sized from it.
            if (dataSheet == null || dataSheet.length <= 0) {
                throw new IllegalArgumentException("DataSheet is null");
            }

            Vector<ColData[]> colList = new Vector<ColData[]> ();
            Object[] source = new Object[dataSheet.length];
            int[] sourceType = new int[dataSheet.length];
            boolean[] doTranspose = new boolean[dataSheet.length];
            Object[] transposeColList = new Object[dataSheet.length];

            for (int i=0; i < dataSheet.length; i++) {
                colList.addElement(dataSheet[i].getColData());
                // Once any sheet has no source, every source array is set to null and the
                // remaining sheets only add their data. The chart is then recorded with sourceData
                // 0 rather than with the per-sheet sources.
                if ((source == null) || (sourceType == null) ||
                    (doTranspose == null) || (transposeColList == null)) {
                    continue;
                } else {
                    if (dataSheet[i].getSource() == null) {
                        source = null;
                        sourceType = null;
                        doTranspose = null;
                        transposeColList = null;
                    } else {
                        source[i] = dataSheet[i].getSource();
                        sourceType[i] = dataSheet[i].getSourceType();
                        doTranspose[i] = dataSheet[i].isTranspose();
                        transposeColList[i] = dataSheet[i].transposeCol;
                    }
                }
            }

            // The data of all sheets is merged before transposing, so the transpose applies to the
            // combined columns.
            ColData[] colData = ColData.merge(colList, true);
            boolean[] transposeColSet =
                TransposeRS.getTransposeColumn(transposeCol);

            if (doTransposeData) {
                IResultSet rs = TransposeRS.doTranspose(colData,
                                                        transposeColSet);
                // When the transpose returns null, the merged data is used untransposed.
                if (rs != null) {
                    colData = ColData.getColData(rs);
                }
            }

            createChart(dimension, chartType, colData, cmap, template);

            if (chart == null) {
                throw new IllegalArgumentException("Cannot Create Chart");
            }

            if (source != null) {
                chart.sourceData = 3;
                chart.sourceList = source;
                chart.sourceType = sourceType;
                chart.transposeColList = transposeColList;
                chart.doTranspose = doTranspose;
                chart.setTransposed(doTransposeData, transposeColSet);
            } else {
                chart.sourceData = 0;
            }                
        } catch (Exception ex) {
            // Every failure, including the null or empty sheet check above, is turned into
            // IllegalArgumentException carrying the original exception's text.
            throw new IllegalArgumentException(ex.toString());
        }
    }

    /**
     * Creates a chart from the existing chart.  The similar chart is
     * created without refreshing the chart data.
     *
     * @param qbchart the QbChart from which the new QbChart will be created
     */
    public QbChart(QbChart qbchart) {
        if (qbchart == null) {
            throw new IllegalArgumentException("Null chart object");
        }
        // Create a new chart object with the same parameters as the original object
        try {
            // The copy reuses the source chart's type, dimension and data, and does not query the
            // data again.
            chart = Chart.createChart(this,
                                      qbchart.chart.chartType,
                                      qbchart.chart.is2DimChart(),
                                      qbchart.chart,
                                      null);
        } catch (Exception ex) {
            errorMessage = IOUtil.getStackTrace(ex);
            throw new IllegalArgumentException(errorMessage);
        } finally {
            if (!forExportOnly && errorMessage == null) {
                initPanel();
                vpanel3d.filename = qbchart.vpanel3d.filename;
            }
            // The template name is copied even when creation fails, because this runs in the
            // finally block.
            ctemplate = qbchart.ctemplate;
        }
        if (chart == null) {
            throw new IllegalArgumentException("Cannot Create Chart");
        }
    }

    /**
     * Creates a comprehensive chart from a byte array
     * previously created by using the exportChartToByteArray().
     *
     * @param applet the applet that provides environment information
     * for chart creation.
     * @param chartData - The byte array of the chart data
     *
     * @see #exportChartToByteArray()
     * @see #exportChartToByteArray(boolean)
     * @see #exportChartToString()
     */
     public QbChart(Applet applet, byte[] chartData) {
        this(applet, chartData, false);
    }

    /**
     * Creates a comprehensive chart from a byte array
     * previously created by using the exportChartToByteArray().
     *
     * @param applet the applet that provides environment information
     * for chart creation.
     * @param chartData - The byte array of the chart data
     * @param template boolean value to indicate if it is template or not.
     *
     * @see #exportChartToByteArray()
     * @see #exportChartToByteArray(boolean)
     * @see #exportChartToString()
     */
     public QbChart(Applet applet, byte[] chartData, boolean template) {
        this(applet, chartData, template, null);
    }

    /**
     * Creates a comprehensive chart from a byte array
     * previously created by using the exportChartToByteArray().
     *
     * @param applet the applet that provides environment information
     * for chart creation.
     * @param chartData - The byte array of the chart data
     * @param template boolean value to indicate if it is template or not.
     * @param props configuration options ("prompt parameter", "use backup data", "SubFilesTable")
     * @see #exportChartToByteArray()
     * @see #exportChartToByteArray(boolean)
     * @see #exportChartToString()
     */
     public QbChart(Applet applet, byte[] chartData, boolean template, Properties props) {
        ServerMessage.setApplet(applet);
        if (chartData == null) {
            throw new IllegalArgumentException("Null chart object");
        }
        try {
            // The export-only setting is the default for suppressing prompts, and the "prompt
            // parameter" property can then also turn it on.
            boolean isEnterpriseServer = isForExportOnly();
            boolean useBackupData = false;
            FileInMemTable subFilesTable = null;
            if (props != null) {
                String value = (String) props.get("prompt parameter");
                if (value != null && value.equalsIgnoreCase("false")) {
                    isEnterpriseServer = true;
                }
                value = (String) props.get("use backup data");
                if (value  != null && value.equalsIgnoreCase("true")) {
                    useBackupData = true;
                }
                // The "SubFilesTable" entry must be a FileInMemTable; any other type throws
                // ClassCastException, which is reported as IllegalArgumentException.
                subFilesTable = (FileInMemTable) props.get("SubFilesTable");
            }
            LoadChart lc = new LoadChart();
            if (subFilesTable != null) {
                lc.setSubFilesTable(subFilesTable);
            }
            // Backup-data mode must be set on the loader before load is called.
            lc.setUsingBackupData(useBackupData);
            chart = lc.load(this,
                            new DataInputStream(new ByteArrayInputStream(chartData)),
                            template,
                            null,
                            isEnterpriseServer);
        } catch (Exception ex) {
            errorMessage = IOUtil.getStackTrace(ex);
            throw new IllegalArgumentException(errorMessage);
        } finally {
            if (!forExportOnly && errorMessage == null) {
                initPanel();
            }
        }
        if (chart == null) {
            throw new IllegalArgumentException("Cannot Create Chart");
        }
    }

    protected QbChart(boolean forReport) {
        // Nothing to initialize
    }


    /**
     * Loads the chart configuration from the given file and
     * applies the user input parameter values taken from the request object.
     * <p>
     * @param frame the frame from which QbChart is created.
     * @param fileName the name of the file from which the chart is loaded.
     * @param reqObj the object(ServletRequest or HttpServletRequest) to wrap up
     * the Input parameter Values.
     */
    public QbChart(Frame frame, String fileName, Object reqObj){
        // A null applet is passed on; the frame is not used.
        this((Applet)null, fileName, reqObj);
    }

    /**
     * Loads the chart configuration from the given file and
     * applies the user input parameter values taken from the request object.
     * <p>
     * @param applet the applet from which QbChart is created.
     * @param fileName the name of the file from which the chart is loaded.
     * @param reqObj the object(ServletRequest or HttpServletRequest) to wrap up
     * the Input parameter Values.
     */
    public QbChart(Applet applet, String fileName, Object reqObj){
        //if reqObj is an array, the values are used directly.
        if(reqObj instanceof Object[]){
           // An Object[] is taken as the parameter values themselves and bypasses the request
           // handling below.
           initQbChartWithParamObjs(applet, fileName, (Object[]) reqObj, false, false);
           return;
        }

        //extract http request Info using Reflection.
        Object[] paramValueArr = null;

        // getParamInput runs before the chart loads because it fills selectAllInfo, which the
        // needUpdate setup just below depends on.
        paramValueArr = getParamInput(reqObj);

        ServerMessage.setApplet(applet);
        try {
            // needUpdate is created only once, with every entry true, so each multi-value
            // parameter takes its select-all marker from the request. It has the same length as
            // selectAllInfo.
            if(needUpdate == null && selectAllInfo != null){
                int len = selectAllInfo.length;
                needUpdate = new boolean[len];
                for(int cnt = 0; cnt < len; cnt++){
                    needUpdate[cnt] = true;
                }
            }

            // The chart is loaded without prompting for parameters; the values come from the
            // request instead.
            chart = loadChartFromFile(fileName,true);
            IInputData inputData = gethInputData();
            if(inputData.getDatabaseInfo() != null &&
               inputData.getDatabaseInfo() instanceof IQueryFileInfo){
                IQueryFileInfo queryInfo =
                    (IQueryFileInfo) inputData.getDatabaseInfo();
                IQueryInParam[] queryParamSet = QbUtil.getInParam(queryInfo);                   
                int queryCt = 0;
                if(queryParamSet != null){
                    queryCt = queryParamSet.length;
                    // The request values are matched to the query parameters by position:
                    // paramValue_i feeds the i-th parameter. An index beyond the request array
                    // throws and is reported through the catch below.
                    for(int i = 0; i < queryCt; i++){
                        try {
                            String dateFormat = null;
                            if (queryParamSet[i] instanceof ICustomParameterDateFormat
                                        && !queryParamSet[i].isMapToColumn()){
                                dateFormat = ((ICustomParameterDateFormat) queryParamSet[i]).getDateFormat();
                            }                            
                            if(queryParamSet[i] instanceof
                               IQueryMultiValueInParam){

                                //extract user input into
                                //String[]
                                ((IQueryMultiValueInParam)
                                 queryParamSet[i]).setValues(
                                                             QbUtil.getMultiValueObject(
                                                                                        queryParamSet[i].getSqlType(),
                                                                                        (String[])paramValueArr[i],
                                                                                        dateFormat));                                    
                                // The select-all marker is set after the value list, so setValue
                                // replaces the values that were just set with one of the two
                                // marker strings.
                                if(selectAllInfo != null && needUpdate[i]){
                                    if(selectAllInfo[i]){
                                        ((IQueryMultiValueInParam)
                                         queryParamSet[i]).setValue(
                                                                    "SELECT_-_ALL_-_MULTIPLE_-_VALUES");
                                    } else {
                                        ((IQueryMultiValueInParam)
                                         queryParamSet[i]).setValue(
                                                                    "NOT_-_SELECT_-_ALL_-_MULTIPLE_-_VALUES");
                                    }                                        
                                }                                   
                            } else {
                                String[] temp =
                                    (String[])paramValueArr[i];
                                // A three-part value is read as month, day and year, joined as
                                // "MM/dd/yyyy". An empty or null year is replaced with "2003". For
                                // example, {"7","4",""} becomes "7/4/2003".
                                if(temp.length == 3){
                                    if(temp[2] == null || temp[2].equals("")){
                                        temp[2] = "2003";
                                    }
                                    String date = temp[0] + "/" +
                                        temp[1] + "/" + temp[2];
                                    queryParamSet[i].setValue(
                                                              QbUtil.getValueObject(
                                                                                    queryParamSet[i].getSqlType(),
                                                                                    date,
                                                                                    "MM/dd/yyyy"));
                                } else {
                                    boolean isAll = false;
                                    if (queryParamSet[i] instanceof QbUtil.CQueryInParam) {
                                        QbUtil.CQueryInParam cqip = (QbUtil.CQueryInParam) queryParamSet[i];
                                        // A single value equal to the parameter's "all" option
                                        // label is kept as that label, rather than being converted
                                        // to the parameter's SQL type.
                                        if (cqip.isAllOptionEnabled() &&
                                            cqip.getAllOptionLabel() != null &&
                                            cqip.getAllOptionLabel().equals(temp[0])) {
                                            isAll = true;
                                            queryParamSet[i].setValue(cqip.getAllOptionLabel());
                                        }
                                    }

                                    if (!isAll) {
                                        queryParamSet[i].setValue(
                                                              QbUtil.getValueObject(
                                                                                    queryParamSet[i].getSqlType(),
                                                                                    temp[0],
                                                                                    dateFormat));
                                    }
                                }
                            }
                        } catch(Exception ex){
                            // Any failure for one parameter, including a missing entry that is
                            // null or too short, stops the whole load and is reported as invalid
                            // input for that entry.
                            throw new Exception("Invalid input in " +
                                                paramValueArr[i]);
                        }
                    }//end for
                    // The refresh runs only after every parameter value is set, so the chart is
                    // queried once with all the request values.
                    refresh();
                }
            }
        }catch(Exception ex){
            errorMessage = IOUtil.getStackTrace(ex);
            throw new IllegalArgumentException(errorMessage);
        }

        if(chart == null){
            throw new IllegalArgumentException("Cannot Create Chart");
        }
    }

    private Object[] getParamInput(Object reqObj){
        int paramSetSize = 0;
        Class<? extends Object> reqClass = null;
        Method getParamValsMethod = null;
        Object returnObj = null;
        Object[] paramValueArr = null;
        try{
            // reqObj is handled by reflection, so any object with getParameterValues(String)
            // works; no servlet classes are needed at compile time. A null reqObj throws
            // NullPointerException here, which is not caught below.
            reqClass = (Class<? extends Object>) reqObj.getClass();
            getParamValsMethod = reqClass.getMethod("getParameterValues",
                                                    String.class);
            returnObj = 
                getParamValsMethod.invoke(reqObj, "paramSetSize");
            if(returnObj != null){
                // A "paramSetSize" value that is not a number throws NumberFormatException, which
                // is not among the exceptions caught below, so it reaches the constructor
                // uncaught.
                paramSetSize = Integer.valueOf(
                                               ((String[]) returnObj)[0]).intValue();
            }
            // The requested size is capped by the number of parameters the request actually
            // carries, so the loop below is bounded by the request size. When the request has no
            // parameter map the count is -1 and no cap is applied.
            int requestParamCount = getRequestParameterCount(reqObj);
            if (requestParamCount >= 0 && paramSetSize > requestParamCount) {
                paramSetSize = requestParamCount;
            }
            // A negative size from the request becomes zero, giving empty arrays instead of a
            // NegativeArraySizeException.
            if (paramSetSize < 0) {
                paramSetSize = 0;
            }

            paramValueArr = new Object[paramSetSize];
            // selectAllInfo always has the same length as the returned value array. An entry stays
            // false when the "_SelectAll" field is missing.
            selectAllInfo = new boolean[paramSetSize];
            for(int i = 0; i < paramSetSize; i++){
                getParamValsMethod = reqClass.getMethod(
                                                        "getParameterValues", String.class);
                returnObj = getParamValsMethod.
                    invoke(reqObj, "paramValue_" + i);
                paramValueArr[i] = returnObj;

                //get selectAllOption input info.
                returnObj = getParamValsMethod.
                    invoke(reqObj, "paramValue_" + i + "_SelectAll");
                if(returnObj != null){
                    // Only the exact lowercase "true" sets select-all. Any other value, including
                    // "TRUE", clears it.
                    if(((String[]) returnObj)[0].equals("true")){
                        selectAllInfo[i] = true;
                    } else {
                        selectAllInfo[i] = false;
                    }
                }
            }
        } catch (NoSuchMethodException ne) {
            ne.printStackTrace();
        } catch(IllegalAccessException ae){
            ae.printStackTrace();
        } catch(InvocationTargetException ie){
            ie.printStackTrace();
        }
        return paramValueArr;
    }

    /**
     * Returns the number of parameters carried by the request object,
     * or -1 if the request object does not provide a parameter map.
     */
    private static int getRequestParameterCount(Object reqObj) {
        try {
            // Any failure here, including a missing getParameterMap method, is read as "no map"
            // and gives -1.
            Object paramMap = reqObj.getClass().getMethod("getParameterMap").invoke(reqObj);
            if (paramMap instanceof Map) {
                return ((Map<?, ?>) paramMap).size();
            }
        } catch (Exception ex) {
            // the request object has no parameter map
        }
        return -1;
    }

    /**
     * Checks if the chart background is transparent.
     *
     * @return true if the chart background is transparent.
     * @see #setBackgroundTransparent(boolean)
     */
    public final boolean isBackgroundTransparent() {
        return chart.isBackgroundTransparent();
    }

    /**
     * Sets the chart background transparent.
     *
     * @param transparent - set to true to use transparent chart background.
     * @see #isBackgroundTransparent()
     */
    public final void setBackgroundTransparent(boolean transparent) {
        chart.setBackgroundTransparent(transparent);
    }

    /**
     * Checks if a border is drawn for the Windows Metafile (WMF file) output.
     *
     * @return true if a border is drawn for the WMF output
     * @see #setDrawBorderForWMF(boolean)
     */
    public final boolean isDrawBorderForWMF() {
        return chart.isDrawBorderForWMF();
    }

    /**
     * Sets if a border is drawn for the Windows Metafile (WMF file) output.
     *
     * @param drawBorder the boolean value that indicates whether a border is drawn when exporting the WMF file.
     * @see #isDrawBorderForWMF()
     */
    public final void setDrawBorderForWMF(boolean drawBorder) {
        chart.setDrawBorderForWMF(drawBorder);
    }

    /**
     * Sets the IChartGraphics object used to render this chart.
     */

    public final void setChartGraphics(IChartGraphics chartGraphics) {
        chart.setChartGraphics(chartGraphics);
    }

    /**
     * Assigns the add-on chart.  The display will be combined.
     *
     * @param qbCharts The added chart to be merged.
     */
    public final void setAddOnChart(QbChart[] qbCharts) {
        if (qbCharts == null) {
            chart.setAddOnChart(null);
            return;
        }
        Chart[] charts = new Chart[qbCharts.length];
        for (int i=0; i < qbCharts.length; i++) {
            // A null entry in the array throws NullPointerException.
            charts[i] = qbCharts[i].chart;
        }
        // All add-on charts are combined with this chart into one AddOnChart, which replaces any
        // earlier one. A null array clears it.
        chart.setAddOnChart(new AddOnChart(chart, charts));
    }

    /**
     * Sets the <tt>IStringCustomizer</tt> for string value change through trigger event processing.
     *
     * @param stringCustomizer The <tt>IStringCustomizer</tt> to be used.
     */
    public final void setStringCustomizer(IStringCustomizer stringCustomizer) {
        chart.setStringCustomizer(stringCustomizer);
    }

    /**
     * Sets the hint pertaining to the rendering.
     * The rendering hint will be set for the graphics
     * of this chart.
     *
     * @param hintKey the key of the hint to be set.
     * @param hintValue the value indicating preferences for
     * the specified hint category.
     */
    public void setRenderingHint(Object hintKey, Object hintValue) {
        chart.setRenderingHint(hintKey,hintValue);
    }


    /**
     * Sets the anti-alias to be applied to the chart area only.
     *
     * @param apply - true to apply anti-aliasing to the chart area only;
     * false otherwise.
     * @see #setRenderingHint(Object,Object)
     * @see #forceApplyAntiAliasToHorizontalText(boolean)
     */
    public void applyAntiAliasToChartAreaOnly(boolean apply) {
        chart.setAntiAliasForChartOnly = apply;
    }

    /**
     * Sets if antialias should be forced for horizontal text.
     *
     * @param force - true if forcing anti-aliasing; false otherwise.
     * @see #applyAntiAliasToChartAreaOnly(boolean)
     */
    public void forceApplyAntiAliasToHorizontalText(boolean force) {
        chart.setAntiAliasForText(force);
    }

    /**
     * Sets if the gradient is enabled for the chart.
     *
     * @param enabled - true to enable gradient; or false to disable gradient.
     * @see #setGradientStartX(double)
     * @see #setGradientDesColor(java.awt.Color)
     * @see #setGradientShade(int)
     * @see #setGradientCyclic(boolean)
     */
    public void setGradientEnabled(boolean enabled) {
        chart.getPrimaryDataGradientSupport().setGradientEnabled(enabled);
    }

    /**
     * Checks if gradient is enabled for this chart.
     *
     * @return true if gradient is enabled; false otherwise.
     * @see #setGradientEnabled(boolean)
     */
    public boolean isGradientEnabled() {
        return chart.getPrimaryDataGradientSupport().isGradientEnabled();
    }

    /**
     * Sets if 3D shading is enabled.
     *
     * @param enabled - true to enable 3D shading; or false to disable it.
     * @see #setGradientStartX(double)
     * @see #setGradientDesColor(java.awt.Color)
     * @see #setGradientShade(int)
     * @see #setGradientCyclic(boolean)
     */
    public void set3DShadingEnabled(boolean enabled) {
        chart.getPrimaryDataGradientSupport().set3DShadingEnabled(enabled);
    }

    /**
     * Checks if 3D shading is enabled.
     *
     * @return true if 3D shading is enabled; false otherwise.
     * @see #set3DShadingEnabled(boolean)
     */
    public boolean is3DShadingEnabled() {
        return chart.getPrimaryDataGradientSupport().is3DShadingEnabled();
    }

    /**
     * Sets if gradient should be applied to chart data only.
     *
     * @param applyOnly - true if applying to chart data only; false otherwise.
     * @see #isApplyGradientToChartDataOnly()
     */
    public void setApplyGradientToChartDataOnly(boolean applyOnly) {
        chart.getPrimaryDataGradientSupport().setApplyGradientToChartDataOnly(applyOnly);
    }

    /**
     * Checks if gradient should be applied to chart data only.
     *
     * @return true if applying to chart data only; false otherwise.
     * @see #setApplyGradientToChartDataOnly(boolean)
     */
    public boolean isApplyGradientToChartDataOnly() {
        return chart.getPrimaryDataGradientSupport().isApplyGradientToChartDataOnly();
    }

    /**
     * Gets the x-value of the gradient start point.
     *
     * @return the x value of the start point.
     * @see #setGradientStartX(double)
     * @see #setGradientStartY(double)
     */
    public double getGradientStartX() {
        return chart.getPrimaryDataGradientSupport().getGradientStartX();
    }

    /**
     * Gets the y-value of the gradient start point.
     *
     * @return the y value of the start point
     * @see #setGradientStartY(double)
     * @see #setGradientStartX(double)
     */
    public double getGradientStartY() {
        return chart.getPrimaryDataGradientSupport().getGradientStartY();
    }

    /**
     * Gets the x-value of the gradient end point.
     *
     * @return the x value of the end point
     * @see #setGradientEndX(double)
     * @see #setGradientEndY(double)
     */
    public double getGradientEndX() {
        return chart.getPrimaryDataGradientSupport().getGradientEndX();
    }

    /**
     * Gets the y-value of the gradient end point.
     * @return the y value of the end point
     * @see #setGradientEndY(double)
     * @see #setGradientEndX(double)
     */
    public double getGradientEndY() {
        return chart.getPrimaryDataGradientSupport().getGradientEndY();
    }

    /**
     * Gets the destination color of the gradient.
     *
     * @return the destination color of the gradient
     * @see #setGradientDesColor(java.awt.Color)
     */
    public Color getGradientDesColor() {
        return chart.getPrimaryDataGradientSupport().getGradientDesColor();
    }

    /**
     * Gets the shading type of the gradient.
     * @return the shading type of the gradient
     * @see #setGradientShade(int)
     */
    public int getGradientShade() {
        return chart.getPrimaryDataGradientSupport().getGradientShade();
    }

    /**
     * Checks if gradient is cyclic.
     * @return true if gradient is cyclic; false otherwise
     * @see #setGradientCyclic(boolean)
     */
    public boolean isGradientCyclic() {
        return chart.getPrimaryDataGradientSupport().isGradientCyclic();
    }

    /**
     * Sets the x-value of the gradient start point.
     *
     * @param x - the x value of the start point
     * @see #getGradientStartX()
     */
    public void setGradientStartX(double x) {
        chart.getPrimaryDataGradientSupport().setGradientStartX(x);
    }

    /**
     * Sets the y-value of the gradient start point.
     *
     * @param y - the y value of the start point
     * @see #getGradientStartY()
     */
    public void setGradientStartY(double y) {
        chart.getPrimaryDataGradientSupport().setGradientStartY(y);
    }

    /**
     * Sets the x-value of the gradient end point.
     *
     * @param x - the x value of the end point
     * @see #getGradientEndX()
     */
    public void setGradientEndX(double x) {
        chart.getPrimaryDataGradientSupport().setGradientEndX(x);
    }

    /**
     * Sets the y-value of the gradient end point.
     *
     * @param y - the y value of the end point
     * @see #getGradientEndY()
     */
    public void setGradientEndY(double y) {
        chart.getPrimaryDataGradientSupport().setGradientEndY(y);
    }

    /**
     * Sets the destination color of the gradient.
     *
     * @param color - the destination color of the gradient
     * @see #getGradientDesColor()
     */
    public void setGradientDesColor(Color color) {
        chart.getPrimaryDataGradientSupport().setGradientDesColor(color);
    }

    /**
     * Sets the shading type of the gradient.
     *
     * @param shade - the shading type of the gradient
     * @see #getGradientShade()
     */
    public void setGradientShade(int shade) {
        chart.getPrimaryDataGradientSupport().setGradientShade(shade);
    }

    /**
     * Sets if gradient is cyclic.
     *
     * @param cyclic - true if gradient is cyclic; false otherwise
     * @see #isGradientCyclic()
     */
    public void setGradientCyclic(boolean cyclic) {
        chart.getPrimaryDataGradientSupport().setGradientCyclic(cyclic);
    }

    /**
     * Sets the handle for a callback implementation that 
     * customizes the ImageMap data hint box.
     *
     * @param handle The ICustomizeImageMapDataHintBox to be used.
     * @see ICustomizeImageMapDataHintBox
     */
    public final void setImageMapDataHintBoxHandle(ICustomizeImageMapDataHintBox handle) {
        chart.setCustomizeImageMapDataHintBox(handle);
    }

    /**
     * Gets the callback for customizing ImageMap data hint box.
     *
     * @return The ICustomizeImageMapDataHintBox for the chart.
     * @see ICustomizeImageMapDataHintBox
     */
    public ICustomizeImageMapDataHintBox getImageMapDataHintBoxHandle() {
        return chart.getCustomizeImageMapDataHintBox();
    }

    /**
     * Gets the handler of IChartGraphics for the chart.
     *
     * @return the IChartGraphics object.
     * @see IChartGraphics
     */
    public final IChartGraphics getChartGraphics() {
        return chart.getChartGraphics();
    }

    /**
     * Creates an image object of this chart to display on a canvas or panel.
     *
     * @return the <tt>Image</tt> representing the chart.
     */
    public final Image export() {
        // The image uses the chart's current window size.
        return chart.exportImageObject(chart.winWidth, chart.winHeight);
    }

    /**
     * Generate a comprehensive chart data in byte array format.
     * No template will be created.
     *
     * @return - byte array of comprehensive chart data.
     * 
     * @exception Exception if an error occurred.
     * @see #exportChartToByteArray(boolean)
     * @see #exportChartToString()
     */
    public byte[] exportChartToByteArray()
        throws Exception {
        return exportChartToByteArray(false);
    }

    /**
     * Generate a comprehensive chart data in byte array format.
     *
     * @param template- The comprehensive charts generated will
     * not contain the original data, but only the settings.  If
     * true, the template will be created.
     *
     * @return - byte array of comprehensive chart data.
     * 
     * @exception Exception if an error occurred.
     * @see #exportChartToByteArray()
     * @see #exportChartToString()
     * 
     */
    public byte[] exportChartToByteArray(boolean template)
        throws Exception {
        SaveChart saveChart = new SaveChart(chart);

        // The buffer starts at 2048 bytes and grows as needed.
        ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
        DataOutputStream out = new DataOutputStream(fstream);
        saveChart.saveToDataOutput(out, template);
        // The stream is closed before toByteArray so that buffered output is flushed into the
        // array.
        out.close();
        fstream.close();
        return fstream.toByteArray();
    }

    /**
     * Generate a comprehensive chart data in string format.
     * No template will be created.
     *
     * @return - string of comprehensive chart data, the bytes separated by spaces.
     * 
     * @exception Exception if an error occurred.
     * @see #exportChartToByteArray()
     * @see #exportChartToByteArray(boolean)
     */
    public String exportChartToString()
        throws Exception {
        byte[] byte_array = exportChartToByteArray();
        StringBuffer temp = new StringBuffer(byte_array.length);
        // Each byte is written as a signed decimal number followed by a space, so the result ends
        // with a space. For example, bytes {1, -2} give "1 -2 ".
        for ( byte element:byte_array) {
            temp = temp.append(element+" ");
        }
        return temp.toString();
    }

    /**
     * <p>Export the chart to one or more files according to the
     * specified format and filename.</p>
     * <p>Dimension of the chart is determined from the chart size if any;
     * otherwise 400 x 500 is used.</p>
     * <p>No related files (for example HTML file) will be generated.</p>
     *
     * @param format - see {@link IExportConstants IExportConstants}
     * @param filename full pathname for the chart to be exported
     *
     * @exception IOException if an error occurred.
     */
    public void export(int format, String filename) throws IOException {
        export(format, filename, filename, 0, 0, false);
    }

    /**
     * Export the chart to one or more files according to the
     * specified format and filename.
     *
     * @param format - see {@link IExportConstants IExportConstants}
     * @param filename full pathname for the chart to be exported
     * @param exportWidth - required width in pixels
     * @param exportHeight - required height in pixels
     * 
     * @exception IOException if an error occurred.
     */
    public void export(int format, String filename,
                       int exportWidth, int exportHeight)
        throws IOException {
        export(format, filename, filename, exportWidth, exportHeight, false);
    }

    /**
     * Export the chart to one or more files according to the
     * specified format, filename, and HTML document name and path.
     * A sub file is generated only for the HTML image map and SVG formats.
     *
     * @param format the export format.
     * @param filename full pathname for the chart to be exported
     * @param subFilename -specifies alternate filename to use for generated
     * HTML document.
     * 
     * @exception IOException if an error occurred.
     */
    public void export(int format, String filename, String subFilename)
        throws IOException {
        // Only formats 0 and 5 with a sub file name ask for a sub file to be generated.
        if ( (format == 0 || format == 5) &&subFilename != null) {
            export(format, filename, subFilename, 0, 0, true);
        } else {
            export(format, filename, subFilename, 0, 0, false);
        }
    }

    /**
     * A width or height of zero or less falls back to the chart size, and then to 400 by 500. For
     * example, (0, 300) on a chart with no size gives 400 by 300.
     */
    private Dimension getExportSize(int exportWidth, int exportHeight) {
        if (exportWidth  <= 0) {
            exportWidth = chart.getSize().width;
        }
        if (exportHeight  <= 0) {
            exportHeight = chart.getSize().height;
        }
        if (exportWidth  <= 0) {
            exportWidth = 400;
        }
        if (exportHeight  <= 0) {
            exportHeight = 500;
        }
        return new Dimension(exportWidth, exportHeight);
    }

    /**
     * Exports the chart to one or more files according to the
     * specified format, filename, and HTML document name and path.
     *
     * @param format the export format.
     * @param filename full pathname of the chart.
     * @param subFilename - alternate filename to use for generated HTML document.
     * @param exportWidth - required width in pixels
     * @param exportHeight - required height in pixels
     *
     * @exception IOException if an error occurred.
     */
    public void export(int format, String filename,
                       String subFilename, int exportWidth, int exportHeight)
        throws IOException {
        // For formats 0 and 5 with a sub file name, the chart is exported twice: first with the
        // sub file, then again without it.
        if ( (format == 0 || format == 5) &&subFilename != null) {
            export(format, filename, subFilename, exportWidth, exportHeight,
                   true);
        }
        export(format, filename, subFilename, exportWidth, exportHeight, false);
    }

    /**
     * Exports the chart to one or more files according to the
     * specified format, filenames and image size.
     *
     * @param format the Export format.
     * @param filename full pathname of the chart
     * @param subFilename a sub file name for the export.
     * @param exportWidth - required width in pixels
     * @param exportHeight - required height in pixels
     * @param generateSubFile - a "true" indicates a subfile will be generated.
     * @exception IOException if an error occurred.
     */
    public void export(int format, String filename,
                       String subFilename, int exportWidth,
                       int exportHeight, boolean generateSubFile)
        throws IOException {
        // The page count defaults to 99 when none is given.
        export(format, filename, subFilename, exportWidth, exportHeight, generateSubFile, 99);
    }

    /**
     * Exports the chart to one or more files according to the
     * specified format, filenames and image size.
     *
     * @param format the Export format.
     * @param filename full pathname of the chart
     * @param exportWidth - required width in pixels
     * @param exportHeight - required height in pixels
     * @param maxPage the page count of the export; for FLASH exports
     * a value from 1 to 50 sets the frame count.
     *
     * @exception IOException if an error occurred.
     */
    public void export(int format, String filename,
                       int exportWidth,
                       int exportHeight, int maxPage)
        throws IOException {
        export(format, filename, filename, exportWidth, exportHeight, false, maxPage);
    }

    /**
     * Exports the chart to one or more files according to the
     * specified format, filenames and image size.
     *
     * @param format the Export format.
     * @param filename full pathname of the chart
     * @param subFilename a sub file name for the export.
     * @param exportWidth - required width in pixels
     * @param exportHeight - required height in pixels
     * @param generateSubFile - a "true" indicates a subfile will be generated.
     * @param maxPage the page count of the export; for FLASH exports
     * a value from 1 to 50 sets the frame count.
     *
     * @exception IOException if an error occurred.
     */
    public void export(int format, String filename,
                       String subFilename, int exportWidth,
                       int exportHeight, boolean generateSubFile, int maxPage)
        throws IOException {
        // The frame rate is a float, so passing it on here drops its fractional part.
        export(format, filename, subFilename, exportWidth, exportHeight, generateSubFile, maxPage, (int) chart.flashFrameRate, true);
    }

    /**
     * Exports the chart to one or more files according to the
     * specified format, filenames and image size.
     * 
     * @param format the Export format in int.
     * @param filename full pathname of the chart.
     * @param subFilename the subfile name for the export.
     * @param exportWidth - required width in pixels.
     * @param exportHeight - required height in pixels.
     * @param generateSubFile - if set to true a subfile will be generated.
     * @param maxPage the page count of the export; for FLASH exports
     * a value from 1 to 50 sets the frame count.
     * @param maxRate the frame rate for FLASH exports, used when from 1 to 99.
     * @param enableAnimationForFlash boolean value to indicate whether it is to export a flash animation.
     * If false, the page count is set to 1.
     * @exception IOException if an error occurred.
     */
    public void export(int format, String filename, String subFilename,
                       int exportWidth, int exportHeight, boolean generateSubFile,
                       int maxPage, int maxRate, boolean enableAnimationForFlash)
        throws IOException {

        if (filename == null) {
            throw new IOException("No filename specified");
        }
        Dimension size = getExportSize(exportWidth, exportHeight);
        // With animation off, a single page is forced before the Flash limits below are checked.
        if (!enableAnimationForFlash) maxPage = 1;
        // Format 15 alone applies the frame settings. The count is kept only from 1 to 50 and the
        // rate from 1 to 99; values outside those ranges leave the current settings in place.
        if (format == 15) {
            if (maxPage > 0 && maxPage <= 50) { 
                chart.flashFrameCount = maxPage;
            }
            if (maxRate > 0 && maxRate <= 99) { 
                chart.flashFrameRate = maxRate;
            }      
        }
        try {
            // Any failure is rethrown as IOException with only the original exception's text.
            chart.get_directExport(filename, subFilename, format,
                                   size.width, size.height, this,
                                   generateSubFile, maxPage);
        } catch (Exception ex) {
            throw new IOException(ex.toString());
        }
    }

    /**
     * Exports the Drill-Down Field chart.
     *
     * @param format the exported format.
     * @param filename the full pathname of the exported file.
     * @param drillDownChartName path for the dynamic drill down chart file
     * @param servletLoc the servlet location string
     */
    public void export(int format, String filename,
                       String drillDownChartName, String servletLoc)
        throws Exception {
        export(format, filename, drillDownChartName, 0, 0, servletLoc, null,
               null, 99);
    }

    /**
     * Exports the Drill-Down Field chart.
     *
     * @param format the Export format.
     * @param filename full pathname of the chart
     * @param drillDownChartName path for the dynamic drill down chart file
     * @param exportWidth - required width in pixels
     * @param exportHeight - required height in pixels
     * @param servletLoc the servlet location
     * @exception Exception if an error occurred.
     */
    public void export(int format, String filename,
                       String drillDownChartName, int exportWidth,
                       int exportHeight, String servletLoc)
        throws Exception {
        export(format, filename, drillDownChartName, exportWidth, exportHeight,
               servletLoc, null, null, 99);
    }

    /**
     * Exports the Drill-Down Field chart.
     *
     * @param format the Export format.
     * @param filename full pathname of the chart
     * @param drillDownChartName path for the dynamic drill down chart file
     * @param exportWidth - required width in pixels
     * @param exportHeight - required height in pixels
     * @param servletLoc the servlet location
     * @param argv the parameters used to create the drill-down when there
     * is no previous drill-down chart.
     * @exception Exception if an error occurred.
     */
    public void export(int format, String filename,
                       String drillDownChartName, int exportWidth,
                       int exportHeight, String servletLoc, String argv[])
        throws Exception {
        export(format, filename, drillDownChartName, exportWidth, exportHeight,
               servletLoc, null, argv, 99);
    }
    /**
     * Exports the drill-down chart selected by the given pick data.
     *
     * @param format the Export format.
     * @param filename full pathname of the chart
     * @param drillDownChartName path for the dynamic drill down chart file
     * @param servletLoc the servlet location
     * @param pickData the pick data of each drill-down level.
     */
    public void export(int format, String filename,
                       String drillDownChartName, String servletLoc,
                       PickData[] pickData)
        throws Exception {
        export(format, filename, drillDownChartName, 0, 0, servletLoc,
               pickData, null, 99);
    }

    /**
     * Exports the drill-down chart selected by the given pick data.
     *
     * @param format the Export format.
     * @param filename full pathname of the chart
     * @param drillDownChartName path for the dynamic drill down chart file
     * @param exportWidth - required width in pixels
     * @param exportHeight - required height in pixels
     * @param servletLoc the servlet location
     * @param pickData the pick data of each drill-down level.
     */
    public void export(int format, String filename,
                       String drillDownChartName,
                       int exportWidth, int exportHeight,
                       String servletLoc, PickData[] pickData)
        throws Exception {
        export(format, filename, drillDownChartName, exportWidth, exportHeight,
               servletLoc, pickData, null, 99);
    }

    /**
     * Exports the drill-down chart selected by the given pick data.
     *
     * @param filename full pathname of the chart
     * @param drillDownChartName path for the dynamic drill down chart file
     * @param pickData the pick data of each drill-down level.
     * @param argv the parameters used to create the drill-down when there
     * is no previous drill-down chart.
     * @exception Exception if an error occurred.
     *
     */
    public void export(int format, String filename,
                       String drillDownChartName,
                       int exportWidth, int exportHeight,
                       String servletLoc, PickData[] pickData, String argv[])
        throws Exception {
        export(format, filename, drillDownChartName,
               exportWidth, exportHeight,
               servletLoc, pickData, argv, 99);
    }

    /**
     * Exports the Drill-Down Field chart.
     *
     * @param format the Export format.
     * @param filename full pathname of the chart
     * @param chartLocation the chart location for the dynamic drill down chart file.
     * @param exportWidth - required width in pixels
     * @param exportHeight - required height in pixels
     * @param servletLoc the servlet location
     * @param pickData the pick data of each drill-down level.
     * @param argv the parameters used to create the drill-down when 
     * there is no previous drill-down chart.
     * @param maxPage the page count of the export; for FLASH exports
     * a value from 1 to 50 sets the frame count.
     * @exception Exception if an error occurred.
     */
    public void export (int format, String filename, String chartLocation,
                        int exportWidth, int exportHeight, String servletLoc,
                        PickData[] pickData, String[] argv, int maxPage)
        throws Exception {
        export (format, filename, chartLocation, exportWidth, exportHeight, servletLoc,
                pickData, argv, maxPage, chart.flashFrameRate, true);
    }

    /**
     * Exports the Drill-Down Field chart.
     *
     * @param format the Export format.
     * @param filename full pathname of the chart
     * @param chartLocation the chart location for the dynamic drill down chart file.
     * @param exportWidth - required width in pixels
     * @param exportHeight - required height in pixels
     * @param servletLoc the servlet location
     * @param pickData the pick data of each drill-down level.
     * @param argv the parameters used to create the drill-down when 
     * there is no previous drill-down chart.
     * @param maxPage the page count of the export; for FLASH exports
     * a value from 1 to 50 sets the frame count.
     * @param maxRate the frame rate for FLASH exports, used when from 1 to 99.
     * @param enableAnimationForFlash boolean value to indicate whether it is to export a flash animation.
     * If false, the page count is set to 1.
     *
     * @exception Exception if an error occurred.
     */
    public void export (int format, String filename, String chartLocation,
                        int exportWidth, int exportHeight, String servletLoc,
                        PickData[] pickData, String[] argv, int maxPage, float maxRate, boolean enableAnimationForFlash)
        throws Exception {

        if (filename == null) {
            throw new IOException("No filename specified");
        }
        if (!enableAnimationForFlash) maxPage = 1;
        Dimension size = getExportSize(exportWidth, exportHeight);
        if (format == 15) {
            if (maxPage > 0 && maxPage <= 50) { 
                chart.flashFrameCount = maxPage;
            }
            if (maxRate > 0 && maxRate <= 99) { 
                chart.flashFrameRate = maxRate;
            }      
        }        
        // Field drill-down takes precedence over drill-down levels, and the picks are never passed
        // to it.
        if (chart.isFieldDrillDownEnabled()) {
            chart.get_directExport(filename, chartLocation, format,
                                   size.width, size.height, this,
                                   servletLoc, null, argv, maxPage);
            return;
        } else if (chart.drillDownVector != null && chart.drillDownVector.size() > 0) {
            // With drill-down levels but no picks, the top-level chart is exported with its drill
            // links.
            if (pickData == null || pickData.length == 0) {
                chart.get_directExport(filename, chartLocation, format,
                                       size.width, size.height, this,
                                       servletLoc, null, argv, maxPage);
                return;
            }
            Chart sChart = getDrillDownLevelChart(chart, pickData);
            // The level chart is a separate Chart object, so it takes the parent's background
            // transparency explicitly.
            sChart.setBackgroundTransparent(chart.isBackgroundTransparent());
            // When there are more drill levels than picks, the level chart can still be drilled
            // further, so the variant taking the servlet location and the picks is used. Otherwise
            // the deepest level is exported as a plain chart.
            if (chart.drillDownVector.size() > pickData.length) {
                sChart.get_directExport(filename, chartLocation, format,
                                        size.width, size.height, this,
                                        servletLoc, pickData, argv, maxPage);
            } else {
                sChart.get_directExport(filename, filename, format,
                                        size.width, size.height, this, true, maxPage);
            }
            return;
        }
        chart.get_directExport(filename, filename, format,
                               size.width, size.height, this, true, maxPage);
    }

    /**
     * Exports the Drill-Down Field chart to streams.
     *
     * @param format the Export format.
     * @param image - the output stream for the export
     * @param subFile - the output stream for the sub file
     * @param fileName full pathname of the chart
     * @param drillDownChartName the chart location for the dynamic drill down chart file.
     * @param exportWidth - required width in pixels
     * @param exportHeight - required height in pixels
     * @param servletLoc the servlet location
     * @param pickData the pick data of each drill-down level.
     * @param argv the parameters used to create the drill-down when 
     * there is no previous drill-down chart.
     * @param maxPage the page count of the export; for FLASH exports
     * a value from 1 to 50 sets the frame count.
     * @exception Exception if an error occurred.
     */
    public void export (int format, OutputStream image,
                        OutputStream subFile, String fileName,
                        String drillDownChartName, int exportWidth,
                        int exportHeight, String servletLoc,
                        PickData[] pickData, String[] argv, int maxPage)
        throws Exception {
        export(format, image, subFile, fileName, drillDownChartName,
               exportWidth, exportHeight, servletLoc, pickData, argv, maxPage, chart.flashFrameRate, true);
    }

    /**
     * Exports the Drill-Down Field chart to streams.
     *
     * @param format the Export format.
     * @param image - the output stream for the export
     * @param subFile - the output stream for the sub file
     * @param fileName full pathname of the chart
     * @param chartLocation the chart location for the dynamic drill down chart file.
     * @param exportWidth - required width in pixels
     * @param exportHeight - required height in pixels
     * @param servletLoc the servlet location
     * @param pickData the pick data of each drill-down level.
     * @param argv the parameters used to create the drill-down when 
     * there is no previous drill-down chart.
     * @param maxPage the page count of the export; for FLASH exports
     * a value from 1 to 50 sets the frame count.
     * @param maxRate the frame rate for FLASH exports, used when from 1 to 99.
     * @param enableAnimationForFlash boolean value to indicate whether it is to export a flash animation.
     * If false, the page count is set to 1.
     * @exception Exception if an error occurred.
     *
     * @see #setRenderingHint(Object,Object)
     * @see #forceApplyAntiAliasToHorizontalText(boolean)
     */
    public void export (int format, OutputStream image,
                        OutputStream subFile, String fileName,
                        String chartLocation, int exportWidth,
                        int exportHeight, String servletLoc,
                        PickData[] pickData, String[] argv, int maxPage, float maxRate, boolean enableAnimationForFlash)
        throws Exception {
        Dimension size = getExportSize(exportWidth, exportHeight);
        if (!enableAnimationForFlash) maxPage = 1;
        if (format == 15) {
            if (maxPage > 0 && maxPage <= 50) { 
                chart.flashFrameCount = maxPage;
            }
            if (maxRate > 0 && maxRate <= 99) { 
                chart.flashFrameRate = maxRate;
            }      
        }
        
        if (chart.isFieldDrillDownEnabled()) {
            chart.get_directExport(image, subFile, fileName, chartLocation, format,
                size.width, size.height, this, servletLoc, null, argv, maxPage);
            return;
        } else if (chart.drillDownVector != null && chart.drillDownVector.size() > 0) {
            if (pickData == null || pickData.length == 0) {
                chart.get_directExport(image, subFile, fileName, chartLocation, format,
                    size.width, size.height, this, servletLoc, null, argv, maxPage);
                return;
            }
            Chart sChart = getDrillDownLevelChart(chart, pickData);
            sChart.setBackgroundTransparent(chart.isBackgroundTransparent());
            // This follows the same rule as the file-based export: more levels than picks means
            // the level chart keeps its drill links.
            if (chart.drillDownVector.size() > pickData.length) {
                sChart.get_directExport(image, subFile, fileName, chartLocation, format,
                                        size.width, size.height, this, servletLoc, pickData, argv, maxPage);
            } else {
                sChart.get_directExport(image, subFile, fileName, format,
                                        size.width, size.height, this, true, maxPage);
            }
            return;
        }
        chart.get_directExport(image, subFile, fileName, format,
                               size.width, size.height, this, true, maxPage);
    }

    /**
     * Sets the drill-down path of the chart.
     *
     * @param path the drill-down path
     */
    public void setDrillDownPath(String path) {
        chart.setDrillDownPath(path);
    }

    /**
     * Checks if field drill-down is enabled for the chart.
     */
    public boolean isFieldDrillDownEnabled() {
        return chart.isFieldDrillDownEnabled();
    }

    /**
     * Checks if the chart is a field drill-down chart.
     */
    public boolean isFieldDrillDownChart() {
        return chart.isFieldDrillDownChart();
    }

    /**
     * Builds the chart of the drill-down level given by the pick data.
     */
    private Chart getDrillDownLevelChart(Chart chart, PickData[] pickData) throws Exception {
        Chart sChart = chart;
        // The pick array has one entry per drill level, so the last index is the level to reach.
        // For example, three picks give level 2.
        int level = pickData.length - 1;
        // The drill counter is reset first so that the loop below steps it from zero up to the
        // target level, whatever state an earlier drill left it in.
        chart.resetDrillNumber();
        Vector<ColMetaData> originalMetaData = ReloadChart.getMetaDataInfo(chart);
        DrillHistory drillHistory = new DrillHistory(chart, originalMetaData);
        sChart.valueTable.setDrillHistory(drillHistory);
        // The drill counter must equal the target level before the drill-down map, dimension and
        // type are read, because those getters depend on it.
        while (chart.getDrillNumber() < level) {
            chart.incrementDrillNumber();
        }
        int[] map = chart.getDrillDownMap();
        int dim = chart.getDrillDownDimension();
        int cType = chart.getDrillDownType();
        boolean dType = chart.isDrillDown2D();
        int valCol = chart.getValueMap();
        int subvalCol = chart.getSubValueMap();
        // On a summary chart the value and sub-value columns are indexes into the summarised data,
        // so they are mapped back through originalMap to the source columns that the drill history
        // works on. A sub-value index below zero means there is none and is left as it is.
        if (chart.summaryChart) {
            valCol = chart.originalMap[valCol];
            if (subvalCol >= 0) {
                subvalCol = chart.originalMap[subvalCol];
            }
        }
        PreprocInfo tsInfo = drillHistory.createPreprocInfo(map, dim, valCol, subvalCol, cType, dType,
                                                            chart.primaryAggregate, chart.secondaryAggregate);
        ValueTable valueTableSave = sChart.valueTable;
        ColData[] colData = null;
        // Each pick is applied in turn, and every step narrows the data of the step before it.
        // Only the data from the last pick is kept and used to build the level chart.
        for (PickData element : pickData) {
            colData = drillHistory.nextDrill(element, tsInfo);
        }
        Chart tempChart = Chart.createChart(this, cType, dType, null, colData, null);
        tempChart.setSubFilesTable(chart.getSubFilesTable());
        // When the drilled data cannot be plotted, the parent's drill state is undone before the
        // exception is thrown. Without this, the parent chart would be left holding a drill
        // history and a raised drill number.
        if (tempChart.notEnoughData()) {
            chart.usedColumns = null;
            chart.valueTable.setDrillHistory(null);
            chart.resetDrillNumber();
            throw new Exception("DrillDown:  Not enough data available to plot");
        }
        sChart = tempChart;
        drillHistory.setChartType(sChart, tsInfo);
        // The counter is raised once more so that the template number computed below belongs to
        // the level just built. For example, a target level of 1 steps the counter to 1 here, to 2
        // on this line, and gives template number 1.
        chart.incrementDrillNumber();
        if (valueTableSave != null) {
            sChart.valueTable = new ValueTable(sChart, valueTableSave);
        }
        String tplName = null;
        int num = chart.getDrillNumber() - 1;
        if (num < 0) {
            num = 0;
        }
        // A blank or whitespace-only template name means no per-level template is applied.
        if (chart.drillTemplateName != null && !chart.drillTemplateName.trim().equals("")) {
            int index = chart.drillTemplateName.indexOf(':');
            // a name without ':' is relative to the drill template path
            if (index < 0) {
                // For example, path "tpl/", name "drill" and number 1 give "tpl/drill1.tpl". A
                // name that contains ':' is used without the path prefix.
                tplName = chart.drillTemplatePath + chart.drillTemplateName + num + ".tpl";
            } else {
                tplName = chart.drillTemplateName + num + ".tpl";
            }
        }
        if (tplName != null) {
            ReadDataFile readfile = new ReadDataFile();
            DataInputStream din = null;
            try {
                din = readfile.getInputStream(chart, tplName);
                sChart = new LoadChart().loadTemplate(sChart, din);
            } catch (Exception ex) {
                try {
                    readfile.close();
                } catch (Exception e) {}
            }
        }
        if (sChart.showTable()) {
            GraphicsTable.recoverTableSize(sChart);
        }
        // The parent chart's drill state is cleared before returning, so the parent keeps drawing
        // its own data after the export of the level chart.
        chart.usedColumns = null;
        chart.valueTable.setDrillHistory(null);
        chart.resetDrillNumber();
        return sChart;
    }

    /**
     * Gets the number of drill-down levels in a pick data string.
     *
     * @param param the pick data string, its fields separated by "$_$"
     */
    public static int getPickDataCount(String param) {
        // The separator "$_$" must appear after the count.
        String sep = "$_$";
        // Only the leading level count is read; the rest of the string is ignored. A string
        // without "$_$" makes indexOf return -1, and substring then throws
        // StringIndexOutOfBoundsException.
        String tmp = param.substring(0, param.indexOf(sep));
        return Integer.valueOf(tmp);
    }

    /**
     * Parses a pick data string into pick data.  The string starts with the
     * level count, followed by six fields per level, all separated by "$_$".
     * A field "null" is read as null.
     *
     * @param param the pick data string
     * @return the pick data, or null if the level count is less than 1
     */
    public static PickData[] toPickData(String param) {
        // The string starts with the level count, followed by six fields per level: category name,
        // category, series name, series, sum-by name and sum-by, in that order. Every field,
        // including the last one, must be followed by "$_$", because each field is read up to the
        // next separator. For example, "1$_$Region$_$East$_$null$_$null$_$null$_$null$_$" gives
        // one PickData with categoryName "Region", category "East" and the other four fields null.
        String sep = "$_$";
        int slen = sep.length();
        String tmp = param.substring(0, param.indexOf(sep));
        param = param.substring(param.indexOf(sep) + slen);
        int level = Integer.valueOf(tmp);
        // A count of zero or less returns null rather than an empty array. The drill-down export
        // methods treat a null or empty pick array as the top level of the chart.
        if (level < 1) {
            return null;
        }
        PickData[] pickData = new PickData[level];
        for (int i = 0; i < level; i++) {
            pickData[i] = new PickData();
            pickData[i].categoryName = param.substring(0, param.indexOf(sep));
            // The literal text "null" is how an absent field is written, so it is turned back into
            // a real null. A category whose actual value is the word "null" cannot be told apart
            // from a missing one.
            if (pickData[i].categoryName.equals("null")) {
                pickData[i].categoryName = null;
            }
            param = param.substring(param.indexOf(sep) + slen);
            pickData[i].category = param.substring(0, param.indexOf(sep));
            if (pickData[i].category.equals("null")) {
                pickData[i].category = null;
            }
            param = param.substring(param.indexOf(sep) + slen);
            pickData[i].seriesName = param.substring(0, param.indexOf(sep));
            if (pickData[i].seriesName.equals("null")) {
                pickData[i].seriesName = null;
            }
            param = param.substring(param.indexOf(sep) + slen);
            pickData[i].series = param.substring(0, param.indexOf(sep));
            if (pickData[i].series.equals("null")) {
                pickData[i].series = null;
            }
            param = param.substring(param.indexOf(sep) + slen);
            pickData[i].sumByName = param.substring(0, param.indexOf(sep));
            if (pickData[i].sumByName.equals("null")) {
                pickData[i].sumByName = null;
            }
            param = param.substring(param.indexOf(sep) + slen);
            pickData[i].sumBy = param.substring(0, param.indexOf(sep));
            if (pickData[i].sumBy.equals("null")) {
                pickData[i].sumBy = null;
            }
            param = param.substring(param.indexOf(sep) + slen);
        }
        return pickData;
    }

    /**
     * Exports the chart to the output stream.
     *
     * @param format the Export format.
     * @param out the output stream
     * @exception IOException if an error occurred.
     */
    public void export(int format, OutputStream out) throws IOException {
        export(format, out, 0, 0);
    }

    /**
     * Exports the chart to the output stream.
     *
     * @param format the Export format.
     * @param out the output stream
     * @param exportWidth - required width in pixels
     * @param exportHeight - required height in pixels
     * @exception IOException if an error occurred.
     */
    public void export(int format, OutputStream out, int exportWidth, int exportHeight) throws IOException {
        export(format, out, exportWidth, exportHeight, 99);
    }

    /**
     * Exports the chart to the output stream.
     *
     * @param format the Export format.
     * @param out the output stream
     * @param exportWidth - required width in pixels
     * @param exportHeight - required height in pixels
     * @param maxPage the page count of the export; for FLASH exports
     * a value from 1 to 50 sets the frame count.
     * @exception IOException if an error occurred.
     */
    public void export(int format, OutputStream out, int exportWidth, int exportHeight, int maxPage)
        throws IOException {
        export(format, out, null, null, exportWidth, exportHeight, false, maxPage);
    }

    /**
     * Exports the chart to the output streams.
     *
     * @param format the Export format.
     * @param image - the output stream for the export
     * @param subFile - the output stream for the sub file
     * @param fileName the file name of the chart
     * @param exportWidth - required width in pixels
     * @param exportHeight - required height in pixels
     * @param generateSubFile - if set to true a subfile will be generated.
     * @param maxPage the page count of the export; for FLASH exports
     * a value from 1 to 50 sets the frame count.
     * @exception IOException if an error occurred.
     */
    public void export(int format, OutputStream image, OutputStream subFile, String fileName,
                       int exportWidth, int exportHeight, boolean generateSubFile, int maxPage)
        throws IOException {
        export(format, image, subFile, fileName, exportWidth, exportHeight, generateSubFile, maxPage,
               (int) chart.flashFrameRate, true);
    }

    /**
     * Exports the chart to the output streams.
     *
     * @param format the Export format.
     * @param image - the output stream for the export
     * @param subFile - the output stream for the sub file
     * @param fileName the file name of the chart
     * @param exportWidth - required width in pixels
     * @param exportHeight - required height in pixels
     * @param generateSubFile - if set to true a subfile will be generated.
     * @param maxPage the page count of the export; for FLASH exports
     * a value from 1 to 50 sets the frame count.
     * @param maxRate the frame rate for FLASH exports, used when from 1 to 99.
     * @param enableAnimationForFlash boolean value to indicate whether it is to export a flash animation.
     * If false, the page count is set to 1.
     * @exception IOException if an error occurred.
     */
    public void export(int format, OutputStream image, OutputStream subFile, String fileName,
                       int exportWidth, int exportHeight, boolean generateSubFile, int maxPage,
                       int maxRate, boolean enableAnimationForFlash)
        throws IOException {
        // when data labels are shown, the chart is drawn once off-screen before the export
        try {
            // When data labels are visible, the chart is drawn once off-screen at canvas size
            // before the export, so that the label layout is computed first. Any failure of this
            // drawing is ignored.
            if (gethDataPoints().gethLabel().isVisible()) {
                BufferedImage bImage = new BufferedImage(gethCanvas().getSize().width,
                                                         gethCanvas().getSize().height,
                                                         BufferedImage.TYPE_INT_RGB);
                draw(bImage.getGraphics(), null, gethCanvas().getSize().width, gethCanvas().getSize().height);
            }
        } catch (Exception e) {}
        Dimension size = getExportSize(exportWidth, exportHeight);
        if (!enableAnimationForFlash) maxPage = 1;
        if (format == 15) {
            if (maxPage > 0 && maxPage <= 50) {
                chart.flashFrameCount = maxPage;
            }
            if (maxRate > 0 && maxRate <= 99) {
                chart.flashFrameRate = maxRate;
            }
        }
        try {
            chart.get_directExport(image, subFile, fileName, format,
                                   size.width, size.height, this,
                                   generateSubFile, maxPage);
        } catch (Exception ex) {
            throw new IOException(ex.toString());
        }
    }

    /**
     * Export a chart to a data file.
     *
     * @param fileName the name of the data file to be saved.
     * @param sepa the delimiter to be used in the data file.
     * @param format the format of the file (TEXTFILE or XMLFILE).
     *
     * @exception Exception if an error occurred.
     * @see #exportDataFile(PrintStream,int,int)
     */
    public void exportDataFile(String fileName, int sepa, int format)
        throws Exception {
        if (fileName == null) {
            throw new IOException("No filename specified");
        }
        chart.exportDataFile(fileName, sepa, format);
    }

    /**
     * Export a chart to the PrintStream.
     *
     * @param out the object of PrintStream which will
     * receive the output.
     * @param sepa the delimiter to be used in the output.
     * @param format the format of the output (TEXTFILE or XMLFILE).
     *
     * @exception Exception if an error occurred.
     * @see #exportDataFile(String,int,int)
     */
    public void exportDataFile(PrintStream out, int sepa, int format)
        throws Exception {
        chart.exportDataFile(out, sepa, format);
    }

    /**
     * Reloads the data for this chart and repaints it.  For a chart
     * created from a spread sheet, the data is taken from the spread sheet.
     *
     */
    public final synchronized void refresh()
        throws IOException, SQLException, ClassNotFoundException {
        // A chart built from a spread sheet takes its data from the sheet and returns early, so
        // none of the reload and drill steps below run for it.
        if ((chart.sourceData == 0) && (spreadSheet != null)) {
            chart.setNewData(ColData.getColData(spreadSheet));
            return;
        }

        //clear the used columns so that the original data is reloaded
        chart.usedColumns = null;
        // The reload may return a new Chart object, so the field is replaced rather than modified
        // in place.
        chart = ReloadChart.reloadData(chart, false);
        // The 3D panel is pointed at the new chart and marked as a summary, so that drilling
        // starts from the freshly loaded data.
        if ((chart.drillDownVector != null &&
             vpanel3d != null &&
             chart.drillDownVector.size() > 0)||
            (chart.isDynamicDrillDown && vpanel3d != null)) {
            vpanel3d.parentChart = chart;
            vpanel3d.parentChart.summaryChart = true;
        }
        setrepaint(true);
    }

    /**
     * Ignores the given data and returns the current chart.
     *
     */
     public Chart setNewData(ColData[] colData)
        throws Exception {
        // The given data is not applied; the current chart is returned unchanged.
        return chart;
     }

    /**
     * Repaint the visual components of this chart
     *
     */
    public void repaintPanel() {
        if (vpanel != null) {
            vpanel.repaint();
        }
    }

     /**
     * Perform the drawing of the chart on the specified Graphics object.
     *
     * @param g - The Graphics or PrintGraphics object.
     * @param component - The Canvas, Container or PrintJob object if any.
     * @param width - The width of the chart.
     * @param height - The height of the chart.
     *
     */
    public void draw(Graphics g, Component component,
                     int width, int height) {
        chart.draw(g, component, width, height);
    }

    /**
     * Stores the <code>applet(Applet)</code> which can be
     * used to provide environment information.
     *
     * @param applet The new Applet
     */
    public final void setApplet(Applet applet) {
        ServerMessage.setApplet(applet);
    }

    /**
     * Gets the <code>applet(Applet)</code> which is set by
     * {@link #setApplet(java.applet.Applet) setApplet(Applet)}.
     *
     * @return the Applet set by {@link #setApplet(java.applet.Applet) setApplet(Applet)}.
     */
    public final Applet getApplet() {
        return ServerMessage.getApplet();
    }

    /**
     * Gets the error messages if there is any.
     *
     * @return error message
     */
    public final String getErrorMessage() {
        return errorMessage;
    }

    /**
     * finalize() method is used internally.  Please do not call this method.
     */

    protected void finalize() throws Throwable {
        // The shared server component is cleared when any chart is finalized, not only the chart
        // that set it.
        ServerMessage.setComponent(null);
    }


    /**
     * Gets the number of drill-down charts created for this chart.
     */
    public int getDrillDownChartCount() {
        if (chart != null && chart.currentNode != null) {
            return chart.currentNode.getChildCount();
        }
        return 0;
    }


    /**
     * Gets the drill-down chart at the given child index for this chart.
     */
    public DrillDownChart getDrillDownChartAt(int index)
        throws Exception {
        if (chart != null && chart.currentNode != null) {
            DrillDownNode node =
                chart.currentNode.getChildAt(index);
            // Drill-down charts are loaded from their files on first access and then cached on the
            // node.
            if (node.getDrillDownChart() != null) {
                return (DrillDownChart) node.getDrillDownChart();
            } else {
                LoadChart lc = new LoadChart();
                lc.setSubFilesTable(chart.getSubFilesTable());
                Chart ddr =
                    lc.loadChartFromFile(this, node.getFileName(), null);
                ddr.currentNode = node;
                DrillDownChart ret = new DrillDownChart(ddr);
                node.setDrillDownChart(ret);
                return ret;
            }
        }
        return null;
    }


    /**
     * Gets the drill-down chart from the given name that was used to create
     * a drill-down chart for this chart.
     */
    public DrillDownChart getDrillDownChart(String name)
        throws Exception {
        if (chart != null && chart.currentNode != null) {
            for (int i = 0; i < chart.currentNode.getChildCount(); i++) {
                DrillDownNode node =
                    chart.currentNode.getChildAt(i);
                // A null name throws NullPointerException once there is at least one child.
                if (node.getName().equals(name)) {
                    if (node.getDrillDownChart() != null) {
                        return (DrillDownChart) node.getDrillDownChart();
                    } else {
                        LoadChart lc = new LoadChart();
                        lc.setSubFilesTable(chart.getSubFilesTable());
                        Chart ddr =
                             lc.loadChartFromFile(this, node.getFileName(), null);
                        ddr.currentNode = node;
                        DrillDownChart ret = new DrillDownChart(ddr);
                        node.setDrillDownChart(ret);
                        return ret;
                    }
                }
            }
        }
        return null;

    }


    /**
     * Creates a "drill-down" chart for this chart.  The given parameters are used to
     * configure the new chart.  The columnMapping array specifies how columns from this
     * (the parent) chart are to be used as parameters to the drill-down chart query.
     * The "array index" represents the parameters of the drill-down chart query,
     * and the element at each index specifies the column number from the parent chart
     * that should be used for each query parameter.
     *
     * @param chartDim Either VIEW2D or VIEW3D
     * @param chartType the chart type
     * @param dbInfo must be an instance of IQueryFileInfo with a parameterized query.
     * @param transposeCol inital transpose column
     * @param columnMapping int[] specifying which columns from the parent chart are used as parameters to the query
     * for the drill-down chart.  The length of this array must equal the number of parameters
     * for the given query.
     *
     * @return the new DrillDownChart.  It will be automatically added to the tree for this chart, and
     * attached to the given name.
     * @see sellerio.util.IQueryFileInfo
     */
     public DrillDownChart createDrillDownChart( String name, int chartDim,
          int chartType, IDatabaseInfo dbInfo, boolean doTransposeData,
          int[] transposeCol,
          IColumnMap cmap,
          String template, int[] columnMapping)
        throws Exception {
        return createDrillDownChart(name, chartDim, chartType, dbInfo, doTransposeData, transposeCol,
          cmap, template, columnMapping, true);
     }

    /**
     * Creates a "drill-down" chart for this chart.  The given parameters are used to
     * configure the new chart.  The columnMapping array specifies how columns from this
     * (the parent) chart are to be used as parameters to the drill-down chart query.
     * The "array index" represents the parameters of the drill-down chart query,
     * and the element at each index specifies the column number from the parent chart
     * that should be used for each query parameter.
     *
     * @param chartDim Either VIEW2D or VIEW3D
     * @param chartType the chart type
     * @param dbInfo must be an instance of IQueryFileInfo with a parameterized query.
     * @param doTransposeData true if the data should be transposed.
     * @param transposeCol inital transpose column
     * @param columnMapping int[] specifying which columns from the parent chart are used as parameters to the query
     *        for the drill-down chart.  The length of this array must equal the number of parameters
     *        for the given query.
     * @param prevParamPrompt <code>boolean</code> value for enabling the prev/next arrow
     *        on the parameter prompt for prev/next parameterized drill-down charts.
     *
     * @return the new DrillDownChart.  It will be automatically added to the tree for this chart, and
     * attached to the given name.
     * @see sellerio.util.IQueryFileInfo
     */
    public DrillDownChart createDrillDownChart( String name, int chartDim,
          int chartType, IDatabaseInfo dbInfo, boolean doTransposeData,
          int[] transposeCol,
          IColumnMap cmap,
          String template, int[] columnMapping, boolean prevParamPrompt)
        throws Exception {

        // The drill-down query's parameters are filled from parent columns by position. The
        // mapping length must equal the parameter count.
        if(!(dbInfo instanceof IQueryFileInfo)){
            throw new IllegalArgumentException(
                "Drill-down charts must use a parameterized query.");
        }
        if(columnMapping.length !=
           ((IQueryFileInfo)dbInfo).getInParam().length){
            throw new IllegalArgumentException(
                "The number of column mapping indices does not match" +
                " the number of parameters in the query.");
        }
        // Child names must be unique under the current node. A duplicate name is rejected before
        // any node is created.
        for(int i = 0; i < chart.currentNode.getChildCount(); i++){
            if(chart.currentNode.getChildAt(i).getName().equals(name)){
                throw new IllegalArgumentException(
                "A drill-down chart already exists with the given name.");
            }
        }

        DrillDownNode node = chart.currentNode.createNewChild(name);
        node.setColumnMapping(columnMapping);
        node.setSaved(false);
        try{
            DrillDownChart ret = new DrillDownChart();
            ((QbChart)ret).createFromIDatabaseInfo(ServerMessage.getApplet(),
                                              chartDim,
                                   chartType, dbInfo,
                                   doTransposeData, TransposeRS.getTransposeColumn(transposeCol),
                                   cmap, template, true/*disableParamDialog*/);
            ret.chart.currentNode = node;
            node.setDrillDownChart(ret);
            ret.getChart().setPrevParamPrompt(prevParamPrompt);
            return ret;
        }catch(Exception ex){
            // A node whose chart failed to build is removed, so the tree never holds a child
            // without a chart.
            chart.currentNode.remove(node);
            throw ex;
        }
     }

    /**
     * Updates the drill-down charts for this chart.  Drill-down charts
     * that are not saved yet are exported to their files and the drill-down
     * tree is rebuilt.
     *
     * @throws Exception
     */
    public void updateDrillDownCharts() throws Exception{

        saveDrillDownCharts(chart.currentNode, false);
    }

    private void saveDrillDownCharts(DrillDownNode parent, boolean updateFileName)
        throws Exception{
        if(parent == null){
            return;
        }

        Vector<DrillDownNode> children = new Vector<DrillDownNode> ();
        for(int i = 0; i < parent.getChildCount(); i++){
            children.addElement(parent.getChildAt(i));
        }

        // The children are copied out before the parent is emptied, so that each child can be
        // added back, either as it was or as a new node.
        parent.removeAllChildren();
        for(int i = 0; i < children.size(); i++){
            DrillDownNode newChild = null;
            DrillDownNode oldChild = children.elementAt(i);
            // A saved child is kept as it is unless file names are being updated. Any other child
            // is replaced by a new node that takes over its mapping, chart, saved flag and
            // children.
            if(!updateFileName && oldChild.isSaved()){
                                //nothing to do
                newChild = oldChild;
                parent.add(newChild);
            } else {
                //update cached version
                newChild = parent.createNewChild(
                                oldChild.getName());
                newChild.setColumnMapping(oldChild.getColumnMapping());
                newChild.setDrillDownChart(oldChild.getDrillDownChart());
                newChild.setSaved(oldChild.isSaved());
                while(oldChild.getChildCount() > 0){
                    newChild.add(oldChild.getChildAt(0));
                }
            }

            Chart temp = null;
            if(newChild.getDrillDownChart() != null){
                temp =
                    ((QbChart)newChild.getDrillDownChart()).chart;

                Dimension dim = temp.getSize();
                String fName = newChild.getFileName();
                // The last four characters, the file extension, are removed before exporting as
                // format 5.
                fName = fName.substring(0, fName.length() - 4);
                temp.get_directExport(fName, null, 5,
                                        dim.width, dim.height, this, false, 99);

                newChild.setSaved(true);
            } else if(updateFileName){
                // A child without a loaded chart only has its file copied, and only when file
                // names are being updated.
                CopyFile.copy(oldChild.getFileName(), newChild.getFileName());
            }
        }
    }

     /**
     * Gets the preferred size of this QbChart Object.
     *
     * @return the preferred width and height of the QbChart.
     */
    public final Dimension getPreferredSize() {
        // These are the stored preferred width and height, not the size of the chart as drawn.
        return new Dimension(width, height);
    }

    /**
     * Sets the preferred size of the chart.
     *
     * @param size the preferred width and height
     */
    public final void setPreferredSize(Dimension size) {
        width = size.width;
        height = size.height;
    }

    public final int getModifier(){
        // vpanel must exist, so this method fails for export-only charts.
        return vpanel.getModifier();
    }


    /**
     * Get the echo of previous Mouse Event Argument
     */
    public Object getArgument() {
        return eventArg;
    }

    /**
     * Restores the information of the chart.
     *
     * @param input the stream to source
     *
     * <p>Note: Do not call this method directly.
     */
    public final void readExternal(ObjectInput input)
        throws IOException, ClassNotFoundException {
        setChart(new LoadChart().load(this, input, false, null));
    }

    /**
     * Saves the information of the chart.
     *
     * @param output the stream to source
     * 
     * <p>Note: Do not call this method directly.
     */
    public final void writeExternal(ObjectOutput output)
        throws IOException {
        (new SaveChart(chart)).saveToDataOutput(output, false);
    }


    void writeObject(ObjectOutputStream stream)
        throws IOException {
        // Serialization goes only through writeExternal and readExternal; default serialization is
        // refused.
        throw new NotSerializableException("EspressChart only " +
            "implements the java.io.Externalizable interface. Please use " +
            "writeExternal()");
    }

    /**
     * Gets the version of the API.
     */
    public static String getVersion() {
        // The version text is built from the saver's version name, the fixed build number and the
        // update version.
        return SaveChart.VERSIONNAME + " (VERSION " + 6612 + " Update " +
               SaveChart.UPDATE_VERSION + ")";
    }

    /**
     * Checks if the communication with EspressChart Server is enabled.
     *
     * @return true if the EspressChart Server is enabled.
     */
    public static boolean isChartServerUsed() {
        return ServerMessage.useServer;
    }

    /**
     * Sets the flag for the EspressChart Server.
     *
     * @param use - true to enable the use of EspressChart Server.
     */
     public static void setChartServerUsed(boolean use) {
        // Turning the server off after it was on also resets the license. The reset happens even
        // when the flag itself cannot change.
        if (ServerMessage.useServer && !use) {
            ServerMessage.useServer = use;
            LCKey.resetLicense();
        }
        // When running as a servlet server, the server flag is never changed by these setters.
        if (!ServerMessage.isServletServer())
            ServerMessage.useServer = use;
    }

    /**
     * Sets the flag for the EspressChart Server.
     *
     * @param num - 0 to disable the use of EspressChart Server.
     */
    public static void setChartServerUsed(int num) {
        if (!ServerMessage.isServletServer())
            ServerMessage.useServer = num == 0 ? false : true;
    }

    /**
     * Sets the flag for the EspressChart Server.
     *
     * @param value - "true" to enable the use of EspressChart Server.
     */
    public static void setChartServerUsed(String value) {
        if (!ServerMessage.isServletServer())
            ServerMessage.useServer = value.equalsIgnoreCase("true");
    }

    /**
     * Checks if the communication with EspressManager Server is enabled.
     *
     * @return true if the EspressManager Server is enabled.
     */
    public static boolean isEspressManagerUsed() {
        return ServerMessage.useServer;
    }

    /**
     * Sets the flag for the EspressManager Server.
     *
     * @param use - true to enable the use of EspressManager Server.
     */
    public static void setEspressManagerUsed(boolean use) {
        if (!ServerMessage.isServletServer())
            ServerMessage.useServer = use;
    }

    /**
     * Sets the flag for the EspressManager Server.
     *
     * @param num - 0 to disable the use of EspressManager Server.
     */
    public static void setEspressManagerUsed(int num) {
        if (!ServerMessage.isServletServer())
            ServerMessage.useServer = (num == 0) ? false : true;
    }

    /**
     * Sets the query timeout for the connections which communicate with the database.
     *
     * @param seconds the timeout in seconds
     */
    public static void setQueryTimeout(int seconds) {
        QbConnection.setQueryTimeout(seconds);
    }

    /**
     * Gets the query timeout for the connections which communicate with the database.
     *
     * @return the timeout in seconds
     */
    public static int getQueryTimeout() {
         return QbConnection.getQueryTimeout();
     }

    /**
     * Sets the flag for the EspressManager Server.
     *
     * @param value - "true" to enable the use of EspressManager Server.
     */
    public static void setEspressManagerUsed(String value) {
        if (!ServerMessage.isServletServer())
            ServerMessage.useServer = value.equalsIgnoreCase("true");
    }

    /**
     * Sets the connect URL.  A host & port would be formatted.  For example,
     * 203.0.113.72:5001
     *
     * @param comm_url - comm_url
     */
    public static void setConnectURLForServer(String comm_url) {
        ServerMessage.setConnectURL(comm_url);
    }

    /**
     * Uses HTTP mode for the communication.
     *
     * @param use - true for using HTTP mode, false for socket mode.
     */
    public static void useHttp(boolean use) {
        if (use)
            ServerMessage.useHttp();
        else
            ServerMessage.useSocket();
    }

    /**
     * Sets the servlet runner address.
     *
     * @param comm_url - comm_url
     */
    public static void setServletRunner(String comm_url) {
        ServerMessage.setConnectServlet(comm_url);
    }

    /**
     * Uses servlet runner for the communication.
     *
     * @param use - true for using the servlet, false for socket mode.
     */
    public static void useServlet(boolean use) {
        if (use)
            ServerMessage.useServlet();
        else
            ServerMessage.useSocket();
    }

    /**
     * Sets the servlet context on the internet server.
     *
     * @param context - context
     */
    public static void setServletContext(String context) {
        ServerMessage.setServletContext(context);
    }

    /**
     * Gets the servlet context on the internet server.
     *
     * @return the servlet context
     */
    public static String getServletContext() {
        return ServerMessage.getServletContext();
    }

    /**
     * checks if this chart is created only for export purpose.
     *
     * @return true if it is created for export only.
     */
    public static boolean isForExportOnly() {
        return forExportOnly;
    }

    /**
     * Sets if charts are created only for export purpose.
     *
     * @param state <tt>true</tt>: the QbChart object can only be used for exporting
     * purpose.
     */
    public static void setForExportOnly(boolean state) {
        // The internal chart class gets the same setting so that the two flags stay in step.
        Chart.setForExportOnly(state);
        forExportOnly = state;
    }

    /**
     * gets the threshold for paging to file
     */
    public static int getMaxRecordInMemory() {
        return ServerMessage.getPagingThreshold();
    }
    /**
     * sets the threshold for paging to file
     */
    public static void setMaxRecordInMemory(int threshold) {
        ServerMessage.setPagingThreshold(threshold);
    }

    /**
     * Gets the Record File buffer size.
     */
    public static int getFileRecordBufferSize() {
        return ServerMessage.getPageBufferSize();
    }

    /**
     * Sets the Record File buffer size.
     */
    public static void setFileRecordBufferSize(int size) throws Exception {
        ServerMessage.setPageBufferSize(size);
    }

    /**
     * Gets the max character for a field in Record File.
     */
    public static int getMaxCharForRecordFile() {
        return ServerMessage.getMaxFieldSize();
    }

    /**
     * Sets the max character for a field in Record File.
     */
    public static void setMaxCharForRecordFile(int size) throws Exception {
        ServerMessage.setMaxFieldSize(size);
    }

    /**
     * Gets the threshold for paging to file
     */
    public static int getPagingThreshold() {
        return ServerMessage.getPagingThreshold();
    }

    /**
     * Sets the threshold for paging to file
     */
    public static void setPagingThreshold(int threshold) {
        ServerMessage.setPagingThreshold(threshold);
    }

    /**
     * Gets the Record File buffer size.
     */
    public static int getPageBufferSize() {
        return ServerMessage.getPageBufferSize();
    }

    /**
     * Sets the Record File buffer size.
     */
    public static void setPageBufferSize(int size) throws Exception {
        ServerMessage.setPageBufferSize(size);
    }

    /**
     * Gets the max character for a field in Record File.
     */
    public static int getMaxFieldSize() {
        return ServerMessage.getMaxFieldSize();
    }

    /**
     * Sets the max character for a field in Record File.
     */
    public static void setMaxFieldSize(int size) throws Exception {
        ServerMessage.setMaxFieldSize(size);
    }

    /**
     * Gets the total Record File buffer size.
     */
    public static int getTotalPageBufferSize() {
        return ServerMessage.getTotalPageBufferSize();
    }

    /**
     * Sets the total Record File buffer size.
     */
    public static void setTotalPageBufferSize(int size) throws Exception {
        ServerMessage.setTotalPageBufferSize(size);
    }

    /**
     * Gets temp directory. It is the location that the temporary
     * file will be created.
     */
    public static String getTempDirectory() {
        return ServerMessage.getTempDirectory();
    }

    /**
     * Sets temp directory. It is the location that the temporary
     * file will be created.
     */
    public static void setTempDirectory(String directory) {
        ServerMessage.setTempDirectory(directory);
    }

    /**
     * Sets font adjustment when chart's main canvas is resized.
     *
     * @param state - true to adjust font
     * @see #isAdjustFont()
     */
    public void setAdjustFont(boolean state) {
        chart.setAdjustFont(state);
    }

    /**
     * Checks if font is adjusted when chart's main canvas is resized.
     *
     * @return - true if font is adjusted
     * @see #setAdjustFont(boolean)
     */
    public boolean isAdjustFont() {
         return chart.isAdjustFont();
    }


    /**
     * Create a HTML from a parameterized Chart
     * @param servletName the servlet name or .jsp page name to which
     * the HTML page will submit for refreshing the chart.
     * @return the HTML or null if no parameter page is available
     * or occurs any error.
     */
    @Deprecated
    public String getHTMLParamPage(String servletName) {
        return getHTMLParamPage(null, -1, servletName);
    }

    /**
     * Create a HTML from a parameterized Chart
     * @param chartLoc the chart location
     * @param format the export format
     * @param servletName the servlet name or .jsp page name to which
     * the HTML page will submit for refreshing the chart.
     * @return the HTML or null if no parameter page is available
     * or occurs any error.
     */
    @Deprecated
    public String getHTMLParamPage(String chartLoc, int format, String servletName) {
        // getParamChart may load the chart from chartLoc as a side effect.
        boolean isParamChart = getParamChart(chartLoc);

        if (isParamChart) {
            ParameterPage paramPage =
                getParameterPage(chartLoc, format, servletName);

            if (paramPage == null) {
                return null;
            }

            StringWriter strBuf = new StringWriter(2048);
            BufferedWriter out = new BufferedWriter(strBuf);

            HtmlParameterPageWriter writer =
                new HtmlParameterPageWriter(paramPage, out);

            try {
                writer.writePage();

                out.flush();
                out.close();

                return strBuf.toString();
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Create an HTML Body from a parameterized Chart
     * @param servletName the servlet name or .jsp page name to which
     * the HTML page will submit for refreshing the chart.
     * @return the HTML or null if no parameter page is available
     * or occurs any error.
     */
    @Deprecated
    public String getHTMLParamPageBody(String servletName) {
        return getHTMLParamPageBody(null, -1, servletName);
    }

    /**
     * Create an HTML Body from a parameterized Chart
     * @param chartLoc the chart location
     * @param format the export format
     * @param servletName the servlet name or .jsp page name to which
     * the HTML page will submit for refreshing the chart.
     * @return the HTML or null if no parameter page is available
     * or occurs any error.
     */
    @Deprecated
    public String getHTMLParamPageBody(String chartLoc, int format, String servletName) {
        boolean isParamChart = getParamChart(chartLoc);

        if (isParamChart) {
            ParameterPage paramPage =
                getParameterPage(chartLoc, format, servletName);

            if (paramPage == null) {
                return null;
            }

            StringWriter strBuf = new StringWriter(2048);
            BufferedWriter out = new BufferedWriter(strBuf);

            HtmlParameterPageWriter writer =
                new HtmlParameterPageWriter(paramPage, out);

            try {
                writer.writeBody();

                out.flush();
                out.close();

                return strBuf.toString();
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Create an HTML Block from a parameterized Chart
     * @return the HTML or null if no parameter page is available
     * or occurs any error.
     */
    @Deprecated
    public String getHTMLParamPageBlock() {
        boolean isParamChart = getParamChart(null);

        if (isParamChart) {
            ParameterPage paramPage = getParameterPage(null, -1, null);

            if (paramPage == null) {
                return null;
            }

            StringWriter strBuf = new StringWriter(2048);
            BufferedWriter out = new BufferedWriter(strBuf);

            HtmlParameterPageWriter writer =
                new HtmlParameterPageWriter(paramPage, out);

            try {
                writer.writeParamTable();

                out.flush();
                out.close();

                return strBuf.toString();
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Loads the chart if needed and checks the parameterized chart.
     */
    private boolean getParamChart(String chartLoc) {
        try {
            // A load failure is only printed; the chart then stays null.
            if (chart == null) {
                chart = loadChartFromFile(chartLoc, true);
            }
        } catch (IOException ie) {
            ie.printStackTrace();
        }

        // This returns true in every case, so callers always go on to build a parameter page.
        boolean isParamChart = true;
        if (chart != null) {
            IInputData inputData = gethInputData();
            IDatabaseInfo dbInfo = inputData.getDatabaseInfo();

            if (dbInfo != null && dbInfo instanceof sellerio.common.util.IQueryFileInfo) {
                isParamChart = true;
            }
        }
        return isParamChart;
    }

    /**
     * Has no effect.
     * @deprecated
     */
    @Deprecated
    public static void setGIFEnable(String serialNumber, String key)
           throws Exception {
    }

    /**
     * Sets the buffered image option for creating charts.
     *
     * @param state - set to true to use buffered image
     * @see #isBufferedImageUsed()
     */
    public void setBufferedImageUsed(boolean state) {
        chart.setBufferedImageUsed(state);
    }

    /**
     * Checks the buffered image option.
     *
     * @return - true if buffered image is to be used to create charts.
     * @see #setBufferedImageUsed(boolean)
     */
    public boolean isBufferedImageUsed() {
         return chart.isBufferedImageUsed();
    }

    /**
     * Sets the type of Buffered Image structure.
     *
     * @param imageType - the type of Buffered Image structure to create
     */
    public void setBufferedImageType(int imageType) {
        chart.setBufferedImageType(imageType);
    }

    /**
     * Gets the type of Buffered Image structure.
     *
     * @return the type of Buffered Image structure
     */
    public int getBufferedImageType() {
        return chart.getBufferedImageType();
    }

    /**
     * Sets if the chart image is exported in gray scale.
     *
     * @see #isGrayscaleForExport
     *
     * @param isGrayscale true if gray scale is desired
     *
     */
    public void setGrayscaleForExport(boolean isGrayscale) {
        // Gray scale is kept as the buffered image type, so turning it off always sets RGB, even
        // when a different type was chosen before.
        if (isGrayscale) {
            chart.setBufferedImageType(BufferedImage.TYPE_BYTE_GRAY);
        } else {
            chart.setBufferedImageType(BufferedImage.TYPE_INT_RGB);
        }
    }

    /**
     * Checks if the chart image is exported in gray scale.
     *
     * @see #setGrayscaleForExport
     *
     * @return true if chart is exported in gray
     *
     */
    public boolean isGrayscaleForExport() {
        return chart.getBufferedImageType() == BufferedImage.TYPE_BYTE_GRAY;
    }

     /**
     * Get the template file name that is set by the
     * applyTemplateFile method.
     *
     * @return template - The template file name that is set.
     */
     public final String getTemplateFile() {
        return ctemplate;
     }


    /**
     * Load and apply the specified Template to this chart.  This will change the
     * properties of this chart to match the options stored in the template.
     *
     * @param template the path to the template file.
     */
    public final void applyTemplateFile(String template) throws IOException {
        try {
            // A failed template leaves the template name unchanged, and the failure is reported as
            // IOException.
            chart = loadTemplate(template);
        } catch (Exception ex) {
            throw new IOException("Failed to apply template " + ex.toString());
        }

        ctemplate = template;
        setrepaint(true);
    }

    /**
     * Overrides the setLocale method to set the Locale of internal <tt>Chart</tt> object also.
     *
     * @param locale the <tt>Locale</tt> object to be set
     *
     */
    public void setLocale(Locale locale) {
        super.setLocale(locale);
        if (chart != null) {
            chart.setLocale(locale);
        }
    }

    /**
     * Overrides the setPanelBorder method to set the border of the internal panels also.
     *
     * @param border the border object to be set
     */
    public void setPanelBorder(Object border) {
        super.setPanelBorder(border);
        if (vpanel != null) {
            vpanel.setPanelBorder(border);
        }
        if(vpanel3d != null){
            vpanel3d.setPanelBorder(border);
        }
    }

    /**
     * Overrides the setOpaque method to set the opaque of the internal panels also.
     *
     * @param isOpaque
     */
    public void setOpaque(boolean isOpaque){
        super.setOpaque(isOpaque);
        if (vpanel != null) {
            vpanel.setOpaque(isOpaque);
        }
        if(vpanel3d != null){
            vpanel3d.setOpaque(isOpaque);
        }
    }

    /**
    * Overrides the getLocale method to get the Locale of internal <tt>Chart</tt> object.
    *
    */
    public Locale getLocale() throws IllegalComponentStateException {
        // When the chart has no locale of its own, the component's locale is returned.
        return (chart.getLocale() != null ? chart.getLocale() : super.getLocale());
    }

    /**
    * Gets the <tt>TimeZone</tt> object.
    * @return <tt>TimeZone</tt> object.
    */
    public TimeZone getTimeZone() {
        return chart.getTimeZone();
    }

    /**
    * Sets the <tt>TimeZone</tt> object.
    * @param zone <tt>TimeZone</tt> object.
    */
    public void setTimeZone(TimeZone zone) {
        chart.setTimeZone(zone);
    }

    /**
     * Get the loaded Chart file name that is set
     * when the chart is loaded from a file.
     *
     * @return the Chart file name that is set.
     */
    public final String getFile() {
        // This needs the 3D panel, which is not built for export-only charts.
        return vpanel3d.filename;
    }

    /**
     * Loads the specified file (either template or chart or backup file).
     * This will change the chart type, dimension and data.
     *
     * @param fileName the path to the chart/template/backup file.
     *
     * @exception IOException if an error occurred.
     */
    public final void loadFile(String fileName) throws IOException {
         try {
            chart = loadChartFromFile(fileName);
        } catch (Exception ex) {
            throw new IOException("Failed to load chart file " + fileName + " " + ex.toString());
        }
        setrepaint(true);
        // The file name is recorded and the template name cleared only after the load succeeds.
        vpanel3d.filename = fileName;
        ctemplate = null;
    }

    /**
     * Get the chart dimension.
     *
     * @return - VIEW2D or VIEW3D
     * @see #setDimension
     */
    public final int getDimension() {
         return chart.is2DimChart() ? VIEW2D : VIEW3D;
    }

     /**
      * Set the chart dimension.
      *
      * @param dimension 0: 2DimChart, otherwise 3DimChart
      * @see #getDimension
      */
     public final void setDimension(int dimension){
         // Any value other than 0 gives a 3D chart.
         chart = Chart.createChart(this,
                                   chart.getChartType(),
                                   dimension == 0,
                                   chart,
                                   null);
         setrepaint(true);
     }

     /**
      * Get the chart type.
      *
      * @return - chart type (see {@link IChartTypeConstants IChartTypeConstants})
      * @see #setType
      */
     public final int getType(){
         return chart.getChartType();
     }

     /**
      * Set the chart type.
      *
      * @param type chart type (see {@link IChartTypeConstants IChartTypeConstants})
      */
     public final void setType(int type){
         // A new chart is built from the current one with the new type, and the field is replaced.
         chart = Chart.createChart(this,
                                   type,
                                   chart.is2DimChart(),
                                   chart,
                                   null);
         setrepaint(true);
     }

     /**
      * Get the state of print key on the replication panel.
      *
      * @return - true if the printing is enabled.
      */
     public boolean isPrintKeyEnabled(){
         return vpanel.printing;
     }

     /**
      * Set the state of print key on the replication panel.
      *
      * @param enabled - true to enable printing.
      */
     public void setPrintKeyEnabled(boolean enabled){
         vpanel.printing = enabled;
     }

     /**
      * Get the state of refresh key on the replication panel.
      *
      * @return - true if the refresh is enabled.
      */
     public boolean isRefreshEnabled(){
         return vpanel.refreshData;
     }

     /**
      * Set the state of refresh key on the replication panel.
      *
      * @param enabled - true to enable refresh.
      */
     public void setRefreshEnabled(boolean enabled){
         vpanel.refreshData = enabled;
     }

    /**
     * Gets the property if Hi-Low is treated as candle stick or not.
     *
     * @return true if candle stick is used.
     * @see #setHiLowAsCandleStick(boolean)
     */
    public final boolean isHiLowAsCandleStick() {
        return chart.getCandleStick();
    }

    /**
     * Sets the property if Hi-Low is treated as candle stick or not.
     *
     * @param candleStick true to treat like candle stick.
     * @see #isHiLowAsCandleStick()
     */
    public final void setHiLowAsCandleStick(boolean candleStick) {
        chart.setCandleStick(candleStick);
        setrepaint(true);
    }

    /**
     * @Deprecated
     * Has no effect; prints a note pointing to ICanvas.setScrollBarOption.
     */
    @Deprecated
    public static void setScrollBarOption(int option) {
        System.out.println("This method is no longer existed!");
        System.out.println("Please see sellerio.util.ICanvas.setScrollBarOption");
    }

    /**
     * Gets the <code>I3DControlPanel</code> interface to provide the 3D control panel.
     *
     * @see I3DControlPanel
     * @return I3DControlPanel the interface for the 3D control panel
     */

    public final I3DControlPanel geth3DControlPanel(){
        return new QbChartBasic.ControlPanel();
    }

    /**
     * Gets the <code>C3DPropertySet</code> interface to provide 3D properties.
     *
     * @see I3DPropertySet
     * @return I3DPropertySet the interface to set 3D parameters
     */
    public final I3DPropertySet geth3DProperties(){
        return new QbChartBasic.C3DPropertySet();
    }

    /**
     * Gets the <code>CMainTitle</code> interface to provide MainTitle properties.
     *
     * @see ITextString
     *
     * @return ITextString the interface to set text string parameters
     */
    public final ITextString gethMainTitle(){
        return new QbChartBasic.CMainTitle();
    }

    /**
     * Gets the <code>CLegend</code> interface to provide legend properties.
     *
     * @see ILegend
     * @return ILegend the interface to set legend parameters
     */

    public final ILegend gethLegend(){
        // true selects the first legend, false the second.
        return new QbChartBasic.CLegend(true);
    }

    /**
     * Gets the <code>CLegend</code> interface to provide 2nd legend properties.
     *
     * @see ILegend
     * @return ILegend the interface to set legend parameters
     */
    public final ILegend gethLegend2(){
        return new QbChartBasic.CLegend(false);
    }

    /**
     * Gets the <code>CAxis</code> interface to provide X Axis properties.
     *
     * @see IAxis
     * @return IAxis the interface for X axis parameters
     */

    public final IAxis gethXAxis(){
        return new QbChartBasic.CAxis(0, chart.getCategoryIndex());
    }

    /**
     * Gets the <code>CAxis</code> interface to provide Y Axis properties.
     *
     * @see IAxis
     * @return IAxis the interface for Y axis parameters
     */

    public final IAxis gethYAxis(){
        return new QbChartBasic.CAxis(1, chart.getPrimaryIndex());
    }

    /**
     * Gets the <code>CAxis</code> interface to provide Z Axis properties.
     *
     * @see IAxis
     * @return IAxis the interface for Z axis parameters
     */

    public final IAxis gethZAxis(){
        int colIndex = -1;
        // On a 2D chart the Z axis follows the sum-by column. On a 3D chart, types 2, 13 and 12
        // use the third coordinate column, stacked types use the sum-by column, and all others use
        // the series column.
        if (chart.is2DimChart()) {
            return new QbChartBasic.CAxis(2, chart.getSumByIndex());
        }
        if (chart.chartType == SCATTER ||
            chart.chartType == BUBBLE ||
            chart.chartType == SURFACE) {
            colIndex = chart.getCoordMap()[2];
        } else {
            if (chart.isStackType()) {
                colIndex = chart.getSumByIndex();
            } else {
                colIndex = chart.getSeriesIndex();
            }
        }
        return new QbChartBasic.CAxis(2, colIndex);
    }

    /**
     * Gets the <code>CAxis</code> interface for the additional axis at the given index.
     *
     * @param idx the index of the additional axis
     * @return IAxis the interface for the axis parameters
     */
    public final IAxis gethAxis(int idx){
        // Additional axes start at internal index 4, and the same number is used for both
        // arguments.
        return new QbChartBasic.CAxis(idx + 4, idx + 4);
    }

    /**
     * Gets the <code>CCanvas</code> interface to provide Canvas properties.
     *
     * @see ICanvas
     * @return ICanvas the interface for canvas parameters
     */

    public final ICanvas gethCanvas(){
        return new QbChartBasic.CCanvas();
    }

    /**
     * Gets the <code>CHyperLinkSet</code> interface to add a HyperLink.
     *
     * @see IHyperLinkSet
     * @return IHyperLinkSet the interface to add a HyperLink
     */
    public final IHyperLinkSet gethHyperLinks(){
        return new QbChartBasic.CHyperLinkSet();
    }

    /**
     * @Deprecated
     * Gets the <code>CTrendLineSet</code> interface to provide TrendLine properties.
     *
     * @see ITrendLineSet
     * @return ITrendLineSet the interface for trendline parameters
     */
    @Deprecated
    public final ITrendLineSet gethTrendLines(){
        return new QbChartBasic.CTrendLineSet();
    }

    /**
     * Gets the <code>CDataLineSet</code> interface to provide DataLine properties.
     *
     * @see IDataLineSet
     * @return IDataLineSet the interface for DataLine parameters
     */
    public final IDataLineSet gethDataLines(){
        return new QbChartBasic.CDataLineSet();
    }

    /**
     * Gets the <code>CControlRangeSet</code> interface to provide Control Range properties.
     *
     * @see IControlRangeSet
     * @return IControlRangeSet the interface for Control Range parameters
     */
    public final IControlRangeSet gethControlRanges(){
        return new QbChartBasic.CControlRangeSet();
    }

    /**
     * Gets the <code>CDropBarSet</code> interface to provide DropBar properties.
     *
     * @see IDropBarSet
     * @return IDropBarSet the interface for DropBar parameters
     */
    public final IDropBarSet gethDropBars(){
        return new QbChartBasic.CDropBarSet();
    }

    /**
     * Gets the <code>CAnnotationSet</code> interface to provide annotation options.
     *
     * @see IAnnotationSet
     * @return IAnnotationSet the interface for annotation options
     */
    public final IAnnotationSet gethAnnotations(){
        return new QbChartBasic.CAnnotationSet();
    }

    /**
     * Gets the <code>CFloatingLineSet</code> interface to provide floating line options.
     *
     * @see IFloatingLineSet
     * @return IFloatingLineSet the interface for floating line options
     */
    public final IFloatingLineSet gethFloatingLines(){
        return new QbChartBasic.CFloatingLineSet();
    }

    /**
     * Gets the <code>CFloatingTextSet</code> interface to provide floating text options.
     *
     * @see IFloatingTextSet
     * @return IFloatingTextSet the interface for floating text options
     */

    public final IFloatingTextSet gethFloatingText() {
        return new QbChartBasic.CFloatingTextSet();
    }

     /**
     * Gets the <code>CPlot</code> interface to provide Chart Plot properties.
     *
     * @see IPlot
     * @return IPlot the interface for ChartPlot parameters
     */

     public final IPlot gethChartPlot(){
         return new QbChartBasic.CPlot();
     }
    /**
     * Gets the <code>IInputData</code> interface to provide database access.
     *
     * @see IInputData
     * @return IInputData the interface for database access.
     */
    public final IInputData gethInputData(){
        return new QbChartBasic.CInputData();
    }

    /**
     * Gets the <code>CDataPointSet</code> interface to provide data point
     * properties.
     *
     * @see IDataPointSet
     * @return IDataPointSet the interface for DataPoint parameters
     */
    public final IDataPointSet gethDataPoints(){
        return new QbChartBasic.CDataPointSet();
    }

    /**
     * Gets the <code>CBubblePropertySet</code> interface to provide Bubble properties for bubble chart.
     *
     * @see IBubblePropertySet
     * @return IBubblePropertySet interface for modifying Bubble chart properties
     */
    public final IBubblePropertySet gethBubbleProperties() {
        return new QbChartBasic.CBubblePropertySet();
    }

    /**
     * Gets the <code>CFlashHintBoxPropertySet</code> interface to provide flash hint box
     * properties for flash  chart.
     *
     * @see IFlashHintBoxPropertySet
     * @return IFlashHintBoxPropertySet interface for modifying flash hint box
     */
    public final IFlashHintBoxPropertySet gethFlashHintBoxProperties() {
        return new QbChartBasic.CFlashHintBoxPropertySet();
    }

    /**
     * Gets the <code>CPiePropertySet</code> interface to provide Pie properties for pie chart.
     *
     * @see IPiePropertySet
     * @return IPiePropertySet interface for modifying Pie chart properties
     */
    public final IPiePropertySet gethPieProperties() {
        return new QbChartBasic.CPiePropertySet();
    }

    /**
     * Gets the <code>CSurfacePropertySet</code> interface to provide Surface properties for surface chart.
     *
     * @see ISurfacePropertySet
     * @return ISurfacePropertySet interface for modifying Surface chart properties
     */
    public final ISurfacePropertySet gethSurfaceProperties() {
        return new QbChartBasic.CSurfacePropertySet();
    }

    /**
     * Gets the <code>CDoughnutPropertySet</code> interface to provide Doughnut properties for doughnut chart.
     *
     * @see IDoughnutPropertySet
     * @return IDoughnutPropertySet interface for modifying Doughnut chart properties
     */
    public final IDoughnutPropertySet gethDoughnutProperties() {
        return new QbChartBasic.CDoughnutPropertySet();
    }

    /**
     * Gets the <code>COverlayPropertySet</code> interface to provide Overlay properties for overlay chart.
     *
     * @see IOverlayPropertySet
     * @return IOverlayPropertySet interface for modifying Overlay chart properties
     */
    public final IOverlayPropertySet gethOverlayProperties() {
        return new QbChartBasic.COverlayPropertySet();
    }


    /**
     * Gets the <code>CRadarPropertySet</code> interface to provide Radar properties for radar chart.
     *
     * @see IRadarPropertySet
     * @return IRadarPropertySet interface for modifying Radar chart properties
     */
    public final IRadarPropertySet gethRadarProperties() {
        return new QbChartBasic.CRadarPropertySet();
    }

    /**
     * Gets the <code>CPolarPropertySet</code> interface to provide Polar properties for polar chart.
     *
     * @see IPolarPropertySet
     * @return IPolarPropertySet interface for modifying Polar chart properties
     */
    public final IPolarPropertySet gethPolarProperties() {
        return new QbChartBasic.CPolarPropertySet();
    }

    /**
     * Gets the <code>CLinePropertySet</code> interface to provide Line properties for line chart.
     *
     * @see ILinePropertySet
     * @return ILinePropertySet interface for modifying Line chart properties
     */

    public final ILinePropertySet gethLineProperties() {
        return new QbChartBasic.CLinePropertySet();
    }

    /**
     * Gets the <code>CGanttPropertySet</code> interface to provide properties for gantt chart.
     *
     * @see IGanttPropertySet
     * @return IGanttPropertySet interface for modifying gantt chart properties
     */
    public final IGanttPropertySet gethGanttProperties() {
        return new QbChartBasic.CGanttPropertySet();
    }

    /**
     * Gets the <code>CDialPropertySet</code> interface to provide properties for dial chart.
     *
     * @see IDialPropertySet
     * @return IDialPropertySet interface for modifying dial chart properties
     */
    public final IDialPropertySet gethDialProperties() {
        return new QbChartBasic.CDialPropertySet();
    }

    /**
     * Gets the <code>CBoxPropertySet</code> interface to provide properties for box chart.
     *
     * @see IBoxPropertySet
     * @return IBoxPropertySet interface for modifying box chart properties
     */
    public final IBoxPropertySet gethBoxProperties() {
        return new QbChartBasic.CBoxPropertySet();
    }

    /**
     * Gets the <code>CSecondaryChart</code> interface to provide properties for secondary chart.
     *
     * @see ISecondaryChart
     * @return ISecondaryChart interface for modifying secondary chart properties
     */
    public final ISecondaryChart gethSecondaryChart() {
        return new QbChartBasic.CSecondaryChart();
    }

    /**
     * Gets the <code>CAxisRuler</code> interface to provide properties for
     * X axis rulers.
     *
     * @see IAxisRuler
     * @return IAxisRuler interface for changing X axis ruler properties
     */

    public final IAxisRuler gethXRuler(){
        // Argument 0 selects the X ruler and 1 the Y ruler.
        return new QbChartBasic.CAxisRuler(0);
    }


    /**
     * Gets the <code>CAxisRuler</code> interface to provide properties for
     * Y axis rulers.
     *
     * @see IAxisRuler
     * @return IAxisRuler interface for changing Y axis ruler properties
     */

    public final IAxisRuler gethYRuler(){
        return new QbChartBasic.CAxisRuler(1);
    }

    /**
     * Gets the <code>CZoomInfo</code> interface to provide properties for
     * zoom in on the chart and viewport.
     *
     * @see IZoomInfo
     * @return IZoomInfo interface for modifying zooming properties
     */
    public final IZoomInfo gethZoomInfo(){
        return new QbChartBasic.CZoomInfo();
    }

    /**
     * Gets the <code>CDrillDown</code> interface to provide properties for drill-down.
     *
     * @see IDrillDown
     * @return IDrillDown interface to drill down through data
     */

    public final IDrillDown gethDrillDown(){
        return new QbChartBasic.CDrillDown();
    }

    /**
     * Gets the <code>CTable</code> interface to set the position of the whole table and its bounds.
     *
     * @see ITable
     * @return ITable interface to set the position of the whole table and its bounds.
     */

    public final ITable gethTable(){
        return new QbChartBasic.CTable();
    }

    /**
     * Gets the <code>CHistogramInfo</code> interface which provides the properties for
     * histogram type charts.
     *
     * @see IHistogramInfo
     * @return IHistogramInfo interface which specifies the properties for
     * histogram type charts.
     */

    public final IHistogramInfo gethHistogramInfo() {
        return new QbChartBasic.CHistogramInfo();
    }

    /**
     * Gets the <code>CAggregationInfo</code> interface which provides the properties for
     * aggregating or summarizing data.
     *
     * @see IAggregationInfo
     * @return IAggregationInfo interface which specifies the properties for
     * aggregating or summarizing data.
     */

    public final IAggregationInfo gethAggregationInfo() {
        return new QbChartBasic.CAggregationInfo();
    }


    /**
     * Gets the <code>CMouseEventSet</code> interface to set the input
     * parameters and upcalls for Mouse Events
     *
     * @see IMouseEventSet
     * @return IMouseEventSet interface for modifying mouse events
     */

    public final IMouseEventSet gethMouseEvents(){
        return new QbChartBasic.CMouseEventSet();
    }

    /**
     * Gets the <code>CPopupMenu </code> interface to set the parameters
     * for pop-up menu at runtime
     *
     * @see IPopupMenu
     * @return IPopupMenu interface for modifying pop-up menu
     */
    public final IPopupMenu gethPopupMenu(){
        return new QbChartBasic.CPopupMenu();
    }


    /**
     * Gets the <code>CNoDataToPlotMessage </code> interface to set the
     * parameters for message when there is no data to plot.
     *
     * @see INoDataToPlotMessage
     * @return INoDataToPlotMessage interface for modifying no data to
     * plot message.
     */
    public final INoDataToPlotMessage gethNoDataToPlotMessage(){
        return new QbChartBasic.CNoDataToPlotMessage();
    }

    /**
     * Sets the address of the SubSystem server to connect to.
     *
     * @param address - address of the SubSystem server
     * @exception UnknownHostException
     */
    public static void setServerAddress(String address)
        throws UnknownHostException {
        ServerMessage.setAddress(address);
    }

    /**
     * Sets the port number that the SubSystem server used to listen to the client.
     *
     * @param port - port number
     */
    public static void setServerPortNumber(int port) {
        ServerMessage.setPortNumber(port);
    }

    /**
     * Sets the Clustering servers.  The vector is a collection of host-names;
     * for example, "hostname:5000".
     *
     * @param hostnames Vector of Clustered servers
     *
     */
    public static void setServerHosts(Vector<String> hostnames) {
        ServerMessage.setHosts(hostnames);
    }

    /**
     * Gets the parameter page of a parameterized Chart
     *
     * @param chartLoc chart location
     * @param format the export format
     * @param servletName servlet name
     *
     */
    public ChartParameterPage getParameterPage(String chartLoc,
                                          int format, String servletName) {
        boolean isParamChart = getParamChart(chartLoc);

        if (!isParamChart) {
            return null;
        }

        return chart.getParameterPage(chartLoc, format, servletName);
    }


    /**
     * Checks the property that when using server-engine, whether use single column
     * distinct query for each parameter or not.
     *
     * @return true if use a single column distinct query for each parameter.
     */
    public static boolean useSingleTableForDistinctParamValue() {
        return ServerMessage.useSingleTableForDistinctParamValue();
    }

    /**
     * Sets the property that when using server-engine, whether use single column
     * distinct query for each parameter or not.
     *
     * @param state true if use a single column distinct query for each parameter.
     */
    public static void setUseSingleTableForDistinctParamValue(boolean state) {
        ServerMessage.setUseSingleTableForDistinctParamValue(state);
    }

    /**
     * Gets the Update version of the API.
     *
     * @return the update version
     */
    public static String getUpdateVersion() {
        return SaveChart.getUpdateVersion();
    }

    public void saveAs(String filename, String relativeDomainPath, boolean ignoreDrilldowns) {
        saveChart(getChart(), filename, ignoreDrilldowns);
    }

    void saveChart(Chart chart, String file, boolean ignoreDrilldowns) {
        if(file == null){
            return;
        }
        // An ".xml" name is kept only for a chart with an XML chart location, which is saved
        // there; otherwise ".xml" is removed and ".cht" is added.
        if(file.endsWith(".xml") &&
            (chart.getXMLChartLocation() == null || chart.getXMLChartLocation().equals(""))) {
            file = file.substring(0, file.length() - 4);
        }
        // Names that already end in ".xml", ".tpl", ".cht" or ".qch" are kept as they are.
        if(!file.endsWith(".xml") &&
            !file.endsWith(".tpl") &&
            !file.endsWith(".cht") &&
            !file.endsWith(".qch")){
            file = file + ".cht";
        }
        try{
            SaveChart saveChart = new SaveChart(chart);
            if(chart.currentNode != null && !ignoreDrilldowns){
                saveChart.setDrillDownNode(chart.currentNode);
            }
            if(file.endsWith(".xml")) {
                String chartName = chart.getXMLChartLocation();
                saveToFile(chart, saveChart, chartName.substring(0, chartName.length() - 4), chartName.endsWith(".tpl"));
                saveChart.createXMLChartFile(file, chart.getXMLChartLocation());
            } else {
                // The extension is removed for the saver, and a name ending in ".tpl" is saved as
                // a template.
                saveToFile(chart, saveChart, file.substring(0, file.length() - 4), file.endsWith(".tpl"));
            }
            // chart.currentNode must not be null here; a null node throws NullPointerException,
            // which is caught, printed and rethrown below.
            chart.currentNode.setFileName(file);
            if(!ignoreDrilldowns){
                copyChildNodes(chart.currentNode);
            }
        }catch(Exception ex){
            ex.printStackTrace();
            throw new IllegalStateException("Failed to save chart " + file + " " + ex.toString(), ex);
        }

    }

    void saveToFile(Chart chart, SaveChart saveChart, String fileName, boolean template) throws Exception {
        if(chart.currentNode != null){
            chart.currentNode.setFileName(fileName + (template ? ".tpl" : ".cht"));
        }
        saveChart.saveToFile(fileName, template);
    }

    /**
     * Each child is rebuilt under its new name and its file is copied to the new file name. This
     * repeats down the tree for every child that has children of its own.
     */
    private void copyChildNodes(DrillDownNode node){
        Vector<DrillDownNode> children = new Vector<DrillDownNode> ();
        for(int i = 0; i < node.getChildCount(); i++){
            children.addElement(node.getChildAt(i));
        }

        node.removeAllChildren();
        for(int i = 0; i < children.size(); i++){
            DrillDownNode oldChild = children.elementAt(i);
            DrillDownNode newChild = node.createNewChild(oldChild.getName());
            newChild.setColumnMapping(oldChild.getColumnMapping());
            try{
                // A failed copy is printed, and the copying continues with the rest of the tree.
                CopyFile.copy(oldChild.getFileName(), newChild.getFileName());
            }catch(Exception ex){
                ex.printStackTrace();
            }
            if(!oldChild.isLeaf()){
                while(oldChild.getChildCount() > 0){
                    newChild.add(oldChild.getChildAt(0));
                }
                copyChildNodes(newChild);
            }
        }
    }

    public String[] getAllAlertIds() {
        return chart.getAllAlertIds();
    }

    public String[] getTriggeredAlertIds() {
        return chart.getTriggeredAlertIds();
    }

    public Map<String, Vector<String> > getTriggeredAlertDetails() {
        return chart.getTriggeredAlertDetails();
    }

}
