/*
 * Abstract AWT panel that holds one Chart model and the 3D viewer that draws it, and exposes the
 * model through inner adapter classes that implement the sellerio.util interfaces by forwarding to
 * the chart or its view panels. A chart comes from createChart, readChart or loadChartFromFile;
 * initPanel then replaces the viewer and reattaches the saved key, mouse and motion listeners, or
 * shows errorMessage in a text area when something failed. Setters that change layout call
 * setrepaint, which can rebuild the chart surface and hands the chart to both viewers. A column
 * map left in newColInfo is applied on the next paint or data change. Most adapters read the chart
 * field on every call, so they follow a chart that data reloads replace.
 */
package sellerio.ChartAPI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.DataInputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.DBAccess;
import sellerio.chart.DataFileInput;
import sellerio.chart.DrillDownNode;
import sellerio.chart.ExcelAccess;
import sellerio.chart.GraphicsTable;
import sellerio.chart.HiLowMap;
import sellerio.chart.IPieChart;
import sellerio.chart.Legend;
import sellerio.chart.LoadChart;
import sellerio.chart.PreprocInfo;
import sellerio.chart.PropCString;
import sellerio.chart.ReadDataFile;
import sellerio.chart.ReloadChart;
import sellerio.chart.SalesForceAccess;
import sellerio.chart.TrendLine;
import sellerio.chartviewer.AxisRuler;
import sellerio.chartviewer.IChartHolder;
import sellerio.chartviewer.ViewPanel;
import sellerio.chartviewer.Viewer3DPanel;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.ExcelFileInfo;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.util.ColorSpectrum;
import sellerio.util.ControlRange;
import sellerio.util.HyperLink;
import sellerio.util.I3DControlPanel;
import sellerio.util.I3DPropertySet;
import sellerio.util.IAggregationInfo;
import sellerio.util.IAnnotation;
import sellerio.util.IAnnotationSet;
import sellerio.util.IAxis;
import sellerio.util.IAxisRuler;
import sellerio.util.IBoxPropertySet;
import sellerio.util.IBubblePropertySet;
import sellerio.util.ICanvas;
import sellerio.util.IColumnMap;
import sellerio.util.IControlLine;
import sellerio.util.IControlRangeSet;
import sellerio.util.ICustomizeImageMapDataHintBox;
import sellerio.util.IDataLabelInfo;
import sellerio.util.IDataLine;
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
import sellerio.util.IFormat;
import sellerio.util.IFunction;
import sellerio.util.IFunctionLine;
import sellerio.util.IGanttPropertySet;
import sellerio.util.IHint;
import sellerio.util.IHintBoxInfo;
import sellerio.util.IHistogramInfo;
import sellerio.util.IHorzVertLine;
import sellerio.util.IHyperLinkSet;
import sellerio.util.IInputData;
import sellerio.util.ILabel;
import sellerio.util.ILegend;
import sellerio.util.ILinePropertySet;
import sellerio.util.IMapConstants;
import sellerio.util.IMouseEventSet;
import sellerio.util.INoDataToPlotMessage;
import sellerio.util.IOverlayPropertySet;
import sellerio.util.IPiePropertySet;
import sellerio.util.IPlot;
import sellerio.util.IPolarPropertySet;
import sellerio.util.IPopupMenu;
import sellerio.util.IQueryFileInfo;
import sellerio.util.IRadarPropertySet;
import sellerio.util.IReferenceObj;
import sellerio.util.IResultSet;
import sellerio.util.IRow;
import sellerio.util.ISecondaryChart;
import sellerio.util.ISpreadSheetModel;
import sellerio.util.ISpreadSheetModelListener;
import sellerio.util.ISurfacePropertySet;
import sellerio.util.ITable;
import sellerio.util.IText;
import sellerio.util.ITextString;
import sellerio.util.ITrendLine;
import sellerio.util.ITrendLineSet;
import sellerio.util.IZoomInfo;
import sellerio.util.LocaleNumericFormat;
import sellerio.util.NumericFormat;
import sellerio.util.PickData;
import sellerio.util.Point_3D;
import sellerio.util.PolyLine;
import sellerio.util.Position;
import sellerio.util.SpreadSheetModelEvent;
import sellerio.util.internal.BooleanCompare;
import sellerio.util.internal.DateCompare;
import sellerio.util.internal.IOUtil;
import sellerio.util.internal.ImageData;
import sellerio.util.internal.NumberCompare;
import sellerio.util.internal.QbUtil;
import sellerio.util.internal.StringCompare;
import sellerio.util.internal.TransposeRS;

/**
 * Subclasses supply refresh(); viewer actions reach outside listeners through actionPerformed,
 * which stores the picked value in eventArg before firing.
 */
public abstract class QbChartBasic extends QbChartPanel implements ActionListener, IMiscConstants, IMapConstants, Externalizable, IChartHolder {

	/**
	 * Static, so one flag covers every instance: when true, initPanel builds no AWT children and
	 * setrepaint stops right after rebuilding the surface, so the chart can be used with no
	 * viewer. CCanvas.setSize also sizes the chart directly in this mode instead of resizing the
	 * view panel.
	 */
	protected static boolean forExportOnly = false;

	/**
	 * Dimension codes for createChart: VIEW2D asks Chart.createChart for a 2D chart, and any other
	 * value, such as VIEW3D, gives a 3D chart.
	 */
	static final int VIEW2D = 0;
	static final int VIEW3D = 1;
	/**
	 * The chart model. The adapters below read this field on every call, so reassigning it, as the
	 * data setters do, redirects all of them to the new chart.
	 */
	protected Chart chart;
	/**
	 * Non-null after a failed creation or load. initPanel then shows this text in a TextArea
	 * instead of the viewer, and createChart skips building a chart while it is set.
	 */
	String errorMessage = null;
	Frame frame = null;
	/**
	 * Template name last applied by createChart; it is stored even when loading that template
	 * failed.
	 */
	String ctemplate = null;
	/**
	 * Viewer built by initPanel; vpanel below is its inner view panel. Both are replaced on every
	 * rebuild, so code must not keep its own reference to an old one.
	 */
	Viewer3DPanel vpanel3d = null;
	ViewPanel vpanel = null;

	/**
	 * Set by actionPerformed just before the event is fired, so listeners can read what was
	 * picked; a PickData value arrives wrapped in PickObj.
	 */
	Object eventArg;// for ActionEvent
	/**
	 * Pending column map. setColumnMap stores it; paint and CInputData.preparePaint apply it
	 * through setDataMap and then clear it, whether or not applying it worked.
	 */
	IColumnMap newColInfo;
	/**
	 * Spreadsheet data source set by setSpreadSheetModel. Its listener is created once and kept in
	 * spreadSheetListener, and it ignores events from any sheet other than this one.
	 */
	ISpreadSheetModel spreadSheet;
	ISpreadSheetModelListener spreadSheetListener;
	/**
	 * Listeners registered on this panel are remembered in these lists so initPanel can add them
	 * again to each new view panel it builds.
	 */
	Vector<MouseListener> mouseListenerList = new Vector<MouseListener>();
	Vector<MouseMotionListener> mouseMotionListenerList = new Vector<MouseMotionListener>();
	Vector<KeyListener> keyListenerList = new Vector<KeyListener>();

	int width = 500;
	int height = 375;

	/**
	 * Root of the drill-down tree. initDrillDownTree replaces it and makes it the chart's current
	 * node.
	 */
	protected DrillDownNode root = null;
	/**
	 * Fixed message used by createChart in place of a stack trace when building a surface chart
	 * throws.
	 */
	protected static String SURFACEDATAERROR = "The data cannot plot a 3D surface chart";

	/**
	 * Replaces the model and rebuilds the panel. removeAll drops the old viewer, initPanel builds
	 * one for the new chart, and setrepaint(true) gives it a fresh surface. The order matters,
	 * since setrepaint hands the chart to the vpanel3d that initPanel has just made.
	 */
	void setChart(Chart chart) {
		this.chart = chart;
		removeAll();
		initPanel();
		setrepaint(true);
		invalidate();
	}

	/**
	 * Stores the chart without touching the panel, so no viewer is rebuilt and no repaint is
	 * requested; callers must do that themselves if the display should follow.
	 */
	public void setChartHolder(Chart chart){
		this.chart = chart;
	}

	/**
	 * Adopts a view panel built elsewhere and registers this object as its action listener, so its
	 * actions reach actionPerformed and are fired onward.
	 */
	public void setViewPanel(ViewPanel vpanel){
		this.vpanel = vpanel;
		this.vpanel.addActionListener(this);
	}

	/**
	 * Applies a column map to the chart. A ColInfo applies itself to the chart; any other map is
	 * read slot by slot and passed to chart.setDataColumn. Slots 0, 1, 4 and 12 are read for every
	 * chart type, and an invalid map surfaces as an IllegalArgumentException from the chart.
	 */
	void setDataMap(IColumnMap c) throws IllegalArgumentException {

		if(c instanceof ColInfo) {
			((ColInfo)c).setDataColumn(chart);
			return;
		}

		// Slot 1 is passed as the first argument and slot 0 as the second, so setDataColumn
		// receives these two slots in the order 1, 0.
		int category = c.getColumn(0);
		int series = c.getColumn(1);
		// Slots 4 and 12 always go to the last two arguments, whichever layout is chosen below.
		int subvalue = c.getColumn(4);
		int subseries = c.getColumn(12);

		// chart types 9, 18 and 10 use the time-based column layout
		if(chart.getChartType() == Chart.HILOW
			|| chart.getChartType() == Chart.GANTT
			|| chart.getChartType() == Chart.HLCO){

		   	// The third argument is -1 in this layout, and slots 11 and 10 are passed in that
		   	// order, the reverse of the HiLowMap that CInputData.setNewData builds from slots 10
		   	// and 11.
		   	chart.setDataColumn(series,
						category,
						-1,
						c.getColumn(8),
						c.getColumn(9),
						c.getColumn(11),
						c.getColumn(10),
						subvalue,
						subseries);
		}
		else{
		   	// Every other chart type passes slots 2, 3, 5, 6 and 7 in that order.
		   	chart.setDataColumn(series,
						category,
						c.getColumn(2),
						c.getColumn(3),
						c.getColumn(5),
						c.getColumn(6),
						c.getColumn(7),
						subvalue,
						subseries);
		}
	}

	// template must point to a tpl file
	protected void createChart(int dimension,
		int chartType,
		ColData[] data,
		IColumnMap cinfo,
		String templatename) {

		// The chart is built only when no earlier error is pending; with an error already set,
		// creation is skipped and the steps after this block work on whatever chart is already
		// held.
		if(errorMessage == null) {
			// The suffix test ignores case, so NAME.TPL passes. A null template skips this check,
			// the template column map and the template loading below.
			if(templatename != null && !(templatename.toLowerCase().endsWith(".tpl")))
				throw new IllegalArgumentException("applied template must be of type TPL (template)");

			try {

				// With no explicit map, the column map is read from the template so the new chart
				// uses the column layout saved with it.
				if(cinfo == null && templatename != null) {
					cinfo = new ColInfo(LoadChart.getColInfo(this, templatename));
				}

				// New data builds a fresh chart. Without data the current chart is passed in as
				// the source, which lets a caller change the chart type or dimension while keeping
				// its data.
				if(data != null)
					chart = Chart.createChart(this, chartType, dimension == VIEW2D, null, data);
				else {
					// Thrown inside the try, so this too ends up in errorMessage and is not seen
					// by the caller.
					if(chart == null) throw new IllegalArgumentException("Null data argument");
					chart = Chart.createChart(this, chartType, dimension == VIEW2D, chart, null);
				}

				if(cinfo != null) {
					setDataMap(cinfo);
				}

			}
			catch(Exception ex) {

				// Surface charts get the fixed SURFACEDATAERROR text; every other type keeps the
				// full stack trace of the failure.
				if(chartType == Chart.SURFACE) {
					errorMessage = SURFACEDATAERROR;
				}
				else errorMessage = IOUtil.getStackTrace(ex);
				// Returning here skips the template, the scatter label setup, the drill-down tree
				// and initPanel, so the panel is not rebuilt after a failure and shows nothing
				// new.
				return;
			}

			// The template is applied after the column map so its stored settings land on the
			// newly built chart. A template load failure keeps the chart built above and only
			// records the message.
			if(templatename != null) {
				try {
					chart = loadTemplate(templatename);
				}
				catch(Exception ex) {
					errorMessage = "Failed to load template " + ex.toString();
				}
				// Stored even when loading failed, since this line is outside the try.
				ctemplate = templatename;
			}
		}

		// For scatter charts each coordinate axis shows date-time labels exactly when the column
		// it is mapped to has a date-time axis type; the third coordinate is checked only on 3D
		// charts.
		if(chart.getChartType() == Chart.SCATTER) {
			chart.setLabelDateTimeDisplay(0, DataType.isDateTime(chart.colData[chart.coordCol[0]].axisType));
			chart.setLabelDateTimeDisplay(1, DataType.isDateTime(chart.colData[chart.coordCol[1]].axisType));

			if(!chart.is2DimChart()) chart.setLabelDateTimeDisplay(2, DataType.isDateTime(chart.colData[chart.coordCol[2]].axisType));
		}

		// No node is passed, so a new empty ROOT node becomes the tree root. initPanel must run
		// after the chart exists because the viewer is built from it.
		initDrillDownTree(chart, null);
		initPanel();
	}

	/**
	 * Reads a chart that is not enterprise, with no parameters and no backup data.
	 */
	Chart readChart(DataInputStream din, boolean btemplate) {
		return readChart(din, btemplate, false);
	}

	Chart readChart(DataInputStream din, boolean btemplate, boolean isEnterprise) {
		return readChart(din, btemplate, isEnterprise, null, false);
	}

	/**
	 * Loads a chart through LoadChart and returns it, or null when loading throws. The stream is
	 * always closed in finally. errorMessage is set to the loader's own message, which may be null
	 * and so clears an older error.
	 */
	Chart readChart(DataInputStream din, boolean btemplate, boolean isEnterprise, Vector parameters,
			boolean useBackupData) {

		Chart newchart = null;
		try {
			LoadChart lc = new LoadChart();
			lc.setUsingBackupData(useBackupData);
			lc.setParameterField(parameters);
			newchart = lc.load(this, din, btemplate, null, isEnterprise);
			// Sub-file entries of the chart being replaced are merged into the new one, so they
			// carry over.
			if(chart != null) newchart.mergeSubFilesTable(chart.getSubFilesTable());
			Vector<DrillDownNode> childNodes = lc.getChildNodes();
			// The loader's drill-down node and its child nodes become the new tree; when the
			// loader returns a node, that node wins and the child list is not used.
			initDrillDownTree(newchart, lc.getDrillDownNode(), childNodes);

			// Runs only when load returns normally, so any older error is replaced, even by a null
			// message.
			errorMessage = lc.getErrorMessage();
		}
		catch(Exception ex) {
			// The stack trace goes both to errorMessage, for initPanel to show, and to standard
			// error.
			errorMessage = IOUtil.getStackTrace(ex);
			ex.printStackTrace();
		}
		finally {
			// Close errors are ignored so they cannot hide the result of the load.
			if(din != null) try{din.close();}catch(Exception e){}
		}
		return newchart;
	}

	/**
	 * Builds the tree with no child nodes.
	 */
	void initDrillDownTree(Chart r, DrillDownNode node) {
		initDrillDownTree(r, node, null);
	}

	/**
	 * Sets root: a given node is used as it is and childNodes is ignored; otherwise a new ROOT
	 * node gets the children appended in list order. Either way the chart, when not null, starts
	 * at the root.
	 */
	void initDrillDownTree(Chart r, DrillDownNode node, Vector<DrillDownNode> childNodes) {
		if(node != null) {
			root = node;
		}
		else {
			root = new DrillDownNode("ROOT");
			if(childNodes != null) {
				for(int i = 0; i < childNodes.size(); i++) root.add((DrillDownNode)childNodes.elementAt(i));
			}
		}

		if(r != null) r.currentNode = root;
	}

	// must be called after chart is created
	void initPanel() {
		// Export-only use builds no components at all, so vpanel and vpanel3d stay as they were.
		if(forExportOnly) return;

		// BorderLayout is set on each call; setChart calls removeAll before this so the old center
		// child is gone.
		setLayout(new BorderLayout());
		if(errorMessage == null) {
			// The file name held by the old viewer is copied to the new one so rebuilding the
			// panel does not lose it.
			String currFile = null;
			if(vpanel3d != null) currFile = vpanel3d.filename;
			vpanel3d = new Viewer3DPanel(chart, this);
			vpanel3d.filename = currFile;
			// vpanel must be taken from the new viewer, since the adapters and listener methods
			// talk to this field rather than to vpanel3d.
			vpanel = vpanel3d.viewPanel;
			add("Center", vpanel3d);

			// Registering here routes the new viewer's actions to actionPerformed.
			vpanel.addActionListener(this);

			// Listeners registered earlier are re-attached to the new view panel, since the old
			// one is replaced.
			for(Object element : keyListenerList) vpanel.addKeyListener((KeyListener)element);
			for(Object element : mouseListenerList) vpanel.addMouseListener((MouseListener)element);
			for(Object element : mouseMotionListenerList) vpanel.addMouseMotionListener((MouseMotionListener)element);
		}
		else {
			// On error the panel shows the message in a 20-row, 8-column TextArea and no viewer is
			// created, so vpanel and vpanel3d keep whatever they held before, possibly null.
			add("Center", new TextArea(errorMessage, 20, 8));
		}
	}

	/**
	 * Final so subclasses cannot skip the pending-map step. A pending map is consumed once whether
	 * or not it applies; a failure is only printed, and the chart is still repainted.
	 */
	public final void paint(Graphics g) {
		//have to call setDataMap when there is a change in the dataset
		//that affects data range/type changes
		if(newColInfo != null) {
			try{
				setDataMap(newColInfo);
				newColInfo = null;
			}
			catch(Exception ex) {
				newColInfo = null;
				System.out.println(ex);
			}
			// setrepaint(true) rebuilds the surface because a new mapping may change the data's
			// ranges and types.
			setrepaint(true);
		}
		super.paint(g);
	}

	/**
	 * Paints the chart and then, for a 3D chart whose navigation controls exist, also paints the
	 * control panel onto the same Graphics. It relies on initPanel having built vpanel3d.
	 */
	public final void paintAll(java.awt.Graphics g) {
		paint(g);
		if(!(vpanel3d.chart.is2DimChart()) && vpanel3d.navexist) {
			vpanel3d.getControlPanel().paintAll(g);
		}
	}

	/**
	 * Both print methods are final pass-throughs to the AWT versions, so subclasses cannot change
	 * how the panel prints.
	 */
	public final void printAll(Graphics g) {
		super.printAll(g);
	}

	public final void print(Graphics g) {
		super.print(g);
	}

	/**
	 * Implemented by subclasses to reload the chart from its source; the drill-down, zoom and
	 * color-separator code in this class calls it after changing chart state.
	 */
	public abstract void refresh() throws java.io.IOException, java.sql.SQLException, java.lang.ClassNotFoundException;

	/**
	 * Forwards a viewer action: the picked value is read from vpanel3d, wrapped in PickObj when it
	 * is a PickData, stored in eventArg, and fireEvent is then called with id 0 and the viewer's
	 * modifier keys.
	 */
	public void actionPerformed(ActionEvent e) {
		Object obj = vpanel3d.getValue();
		eventArg= (obj instanceof PickData) ?
				new PickObj((PickData)obj) : obj;
		fireEvent(this, 0, vpanel3d.getModifier());
	}

	/**
	 * Delegates to the chart, which returns the chart to use once the template has been applied.
	 */
	Chart loadTemplate(String templatename) throws Exception {
		return chart.loadTemplate(templatename);
	}

	/**
	 * Plain load: not enterprise, with no parameters and no backup data.
	 */
	Chart loadChartFromFile(String urlname) throws IOException {

		return loadChartFromFile(urlname, false);
	}

	Chart loadChartFromFile(String urlname, boolean isEnterpriseServer) throws IOException {

		return loadChartFromFile(urlname, isEnterpriseServer, null, false);
	}

	Chart loadChartFromFile(String urlname, Vector parameters) throws IOException {
		return loadChartFromFile(urlname, false, parameters, false);
	}

	/**
	 * Picks the reader by content format: XML input builds the chart directly, and other input is
	 * read as a binary chart stream, treated as a template when the name ends in .tpl. This suffix
	 * test is case-sensitive, unlike the one in createChart. Any exception is rethrown as an
	 * IOException carrying its text, after the reader is closed.
	 */
	Chart loadChartFromFile(String urlname, boolean isEnterpriseServer, Vector parameters, boolean useBackupData)
			throws IOException {
		ReadDataFile readfile = new ReadDataFile();
		try {
			if(IOUtil.isXMLFormat(urlname)) {
				return readfile.createXMLChart(urlname,this,isEnterpriseServer, parameters);
			}
			else{
				// readChart closes din itself in its finally block; the reader is closed
				// separately here afterwards.
				DataInputStream din = readfile.getInputStream(chart, urlname);
				Chart newchart = readChart(din,
										urlname.endsWith(".tpl"),
										isEnterpriseServer,
										parameters,
										useBackupData);
				readfile.close();
				return newchart;
			}
		}catch(Exception ex) {
			try{readfile.close();}catch(Exception e){}
			throw new IOException(ex.toString());
		}
	}

	/**
	 * Builds a record from an IRow, whose columns are numbered from 1. The record has one field
	 * fewer than the chart has ColData entries, so with 4 entries columns 1 to 3 fill rec[0] to
	 * rec[2]. Any failure, including a failed type check, becomes an IllegalArgumentException.
	 */
	Object[] getValidRow(IRow r) {
		try {
			int l = (chart.getColData().length - 1);
			Object[] rec = new Object[l];
			for(int i = 1; i <= l; i++) rec[i - 1] = r.getObject(i);
			return getValidRecord(rec);
		}catch(Exception ex) {
			throw new IllegalArgumentException("Failed to read row : " + ex);
		}
	}


	/**
	 * Validates a record against the first colData.length - 1 columns. A String array must have
	 * exactly that length, and each string is converted to its column's data type into a new
	 * array. Any other Object array is returned as the same array once each of its first len
	 * fields has passed a type check against its column.
	 */
	Object[] getValidRecord(Object rec) {
		if(rec == null || !(rec instanceof Object[])) throw new IllegalArgumentException("Record must be instance of String array or Object array");

		ColData[] colData = chart.getColData();
		int len = colData.length - 1;

		Object[] newRecord;

		// String[] is tested first because a String array is also an Object array and would
		// otherwise skip conversion.
		if(rec instanceof String[]) {
			String[] sarray = (String[])rec;
			if(sarray.length != len) throw new IllegalArgumentException("Record size must be equal to " + len);

			newRecord = new Object[len];
			for(int i = 0; i < len; i++) {
				newRecord[i] = DataType.createObject(sarray[i], colData[i].getDataType());
			}
		}
		else {
			newRecord = (Object[])rec;
			for(int i = 0; i < len; i++) {
				// The check uses the column's original data type, while the string conversion
				// above uses its current data type.
				if(!DataType.match(colData[i].getOriginalDataType(), newRecord[i])) {
					throw new IllegalArgumentException("Record type mismatch in field " + i + ". Data Type must be " + DataType.getTypeName(colData[i].getOriginalDataType()));
				}
			}
		}
		return newRecord;
	}

	// given a record, find the record and return the index
	int searchRecord(ColData[] cdata, String[] sarray) throws IllegalArgumentException {
		Object[] newRecord = getValidRecord(sarray);
		// The row count is taken from the first column, and only the first cdata.length - 1
		// columns are compared.
		int size = cdata[0].getSize();
		for(int i = size-1; i>=0; i--) {
			boolean bfind = true;
			for(int j = 0; j < cdata.length-1; j++) {
				if(!(cdata[j].getData(i).toString().equals(newRecord[j].toString()))) {
					bfind = false;
					break;
				}
			}
			if(bfind) return i;
		}
		return -1;
	}

	/**
	 * With reset true the cached surface is discarded first; even export-only charts get the new
	 * surface, since the export return comes after it. Then vpanel3d and vpanel, when present, are
	 * handed the current chart.
	 */
	void setrepaint(boolean reset) {
		if(reset) chart.newSurface();
		if(forExportOnly) return;

		if(vpanel3d != null) vpanel3d.setChart(chart);
		if(vpanel != null) vpanel.setrepaint(chart);
	}

	/**
	 * Accepts only a Vector whose elements are all Point_3D and returns that same Vector; an empty
	 * Vector passes.
	 */
	Vector checkLine(Object value) throws IllegalArgumentException {
		if(!(value instanceof Vector)) throw new IllegalArgumentException("value must be instance of Vector");
		Vector vec = (Vector)value;
		for(int i=0; i<vec.size(); i++) {
			if(!(vec.elementAt(i) instanceof Point_3D)){
				throw new IllegalArgumentException("Element of vector must be instance of Point_3D");
			}
		}
		return vec;
	}

	/**
	 * Like the other check methods below, this casts after an instanceof test, so null is rejected
	 * with an IllegalArgumentException rather than passed through.
	 */
	HyperLink checkHyperLink(Object value) throws IllegalArgumentException {
		if(!(value instanceof HyperLink))
			throw new IllegalArgumentException("value must be instance of HyperLink");
		return (HyperLink)value;
	}

	/**
	 * Validates a Vector of HyperLink and also replaces null series, category and sumBy with empty
	 * strings in each link, changing the links themselves. The first bad element stops the scan,
	 * and links before it have already been changed.
	 */
	Vector checkHyperLinkList(Object value) throws IllegalArgumentException {
		if(!(value instanceof Vector))
			throw new IllegalArgumentException("value must be instance of Vector");
		Vector vec = (Vector)value;
		for(int i=0; i<vec.size(); i++)
			if(!(vec.elementAt(i) instanceof HyperLink))
				throw new IllegalArgumentException("value must be instanceof HyperLink in element " + i);
			else {
				HyperLink hlink = (HyperLink)vec.elementAt(i);
				if(hlink.series == null) hlink.series = "";
				if(hlink.category == null) hlink.category = "";
				if(hlink.sumBy == null) hlink.sumBy = "";
			}
		return vec;
	}

	/**
	 * Only checks that the value is a Vector; its elements are not inspected.
	 */
	Vector checkFaceHyperLinkList(Object value) throws IllegalArgumentException {
		if(!(value instanceof Vector))
				throw new IllegalArgumentException("value must be instance of Vector");
		return (Vector)value;
	}

	TextString checkTextString(Object value) throws IllegalArgumentException {
		if(!(value instanceof TextString))
			throw new IllegalArgumentException("value must be instance of TextString");
		return (TextString)value;
	}

	/**
	 * Converts internal values to user scale by dividing by 1000 into a new array, so 2500 becomes
	 * 2.5 and the input array is left untouched.
	 */
	Float[] toUserScale(Float[] values) {
		Float[] v = new Float[values.length];
		for(int i=0; i<values.length; i++) {
			v[i] = new Float(values[i] / 1000);
		}
		return v;
	}

	/**
	 * Inverse of toUserScale, but it multiplies the given array in place and returns that same
	 * array, so 2.5 becomes 2500 in the caller's array too.
	 */
	float[] toSpaceScale(float[] values) {
		for(int i=0; i<values.length; i++)
			values[i] *= 1000;
		return values;
	}

	// convert object to string array
	String [] checkStrArr(Object value) throws IllegalArgumentException {
		String [] sarray;
		// A String array is returned as the same array; any other Object array is copied into a
		// new String array through each element's toString.
		if(!(value instanceof String[])) {
			if(!(value instanceof Object[])) {
				throw new IllegalArgumentException("Value must be instance of String array or Object array");
			}
			else {
				Object[] objarr = (Object[])value;
				sarray = new String[objarr.length];
				for(int i = 0; i < sarray.length; i++) {
					sarray[i] = objarr[i].toString();
				}
			}
		}
		else sarray = (String[])value;
		return sarray;
	}


	/**
	 * Accepts either format class and returns it through the shared IFormat type.
	 */
	IFormat checkNumericFormat(Object value) throws IllegalArgumentException {
		if(!(value instanceof NumericFormat) && !(value instanceof LocaleNumericFormat)) throw new IllegalArgumentException("Value must be instance of NumericFormat or LocaleNumericFormat");
		return (IFormat)value;
	}

	/**
	 * Only a boxed Integer passes; a Long or Short holding the same value is rejected.
	 */
	int checkInt(Object value) throws IllegalArgumentException {
		if(!(value instanceof Integer)) throw new IllegalArgumentException("Value must be instance of Integer");
		return (Integer)value;
	}

	String checkString(Object value) throws IllegalArgumentException {
		if(!(value instanceof String)) throw new IllegalArgumentException("Value must be instance of String");
		return (String)value;
	}

	String [] checkStringArray(Object value) throws IllegalArgumentException{
		if(!(value instanceof String[])) throw new IllegalArgumentException("Value must be instance of String array");
		return (String[])value;
	}

	Color checkColor(Object obj) throws IllegalArgumentException
	{
		if(obj instanceof Color)
			 return (Color)obj;
		else
		   throw new IllegalArgumentException("Value must be instance of Color");
	}

	boolean checkBoolean(Object obj) throws IllegalArgumentException
	{
		if(obj instanceof Boolean)
			 return (Boolean)obj;
		else
		   throw new IllegalArgumentException("Value must be instance of Boolean");
	}

	boolean [] checkbooleans(Object obj) throws IllegalArgumentException
	{
		if(obj instanceof boolean[])
			 return (boolean[])obj;
		else
			throw new IllegalArgumentException("Value must be instance of boolean[]");
	}

	Font checkFont(Object obj) throws IllegalArgumentException
	{
		if(obj instanceof Font)
			 return (Font)obj;
		else
		   throw new IllegalArgumentException("Value must be instance of Font");
	}

	/**
	 * Requires exactly a Double, while checkNumber below accepts any Number and widens it to
	 * double.
	 */
	double checkDouble(Object obj) throws IllegalArgumentException
	{
		if(obj instanceof Double)
			 return (Double)obj;
		else
			throw new IllegalArgumentException("Value must be instance of Double");
	}

	double checkNumber(Object obj) throws IllegalArgumentException
	{
		if(obj instanceof Number)
			 return ((Number)obj).doubleValue();
		else
			throw new IllegalArgumentException("Value must be a number");
	}

	/**
	 * With range true the value is clamped to 0..1, so 1.5 becomes 1 and -0.2 becomes 0; with
	 * range false it is returned unchanged.
	 */
	float checkFloat(Object obj, boolean range) throws IllegalArgumentException
	{
		if(obj instanceof Float){
			float v = (Float)obj;
			if(range){
				if(v>1)v=1;
				else if(v<0)v=0;
			}
			return v;
		}
		else
			throw new IllegalArgumentException("Value must be instance of Float");
	}

	Float[] checkFloatArray(Object obj) throws IllegalArgumentException
	{
		if(obj instanceof Float[])
			 return (Float[])obj;
		else
		   throw new IllegalArgumentException("Value must be instance of Float array");
	}

	AxisScale checkAxisScale(Object obj) throws IllegalArgumentException {
		if(obj instanceof AxisScale)
				 return (AxisScale)obj;
			else
			   throw new IllegalArgumentException("Value must be instance of AxisScale");
	}

	/**
	 * Unboxes each element into a new int array of the same length.
	 */
	int [] integerToIntArray(Object value)
	{
		if(!(value instanceof Integer[]))
		{
			throw new IllegalArgumentException("Value must be instance of Integer array");
		}

		Integer[] input = (Integer[])value;
		int[] result = new int[input.length];
		for(int i = 0; i < result.length; i++)
		{
			result[i] = input[i].intValue();
		}

		return result;
	}

   // must have length of len
	float [] checkFloats(Object value, int len) throws IllegalArgumentException
	{
		// The array length must equal len exactly, so a 3-element Float array passes with len 3
		// and fails with len 4; the values are unboxed into a new float array.
		if(!(value instanceof Float[]))
			throw new IllegalArgumentException("Value must be instance of Float array of length" + len);

		Float [] farray = (Float[])value;
		if(farray.length != len) throw new IllegalArgumentException("Array must be of length " + len);
		float [] f = new float[len];

		for(int i = 0; i < len; i++)
			f[i] = farray[i].floatValue();

			return  f;
	}

	/**
	 * Boxes each float into a new Float array, the reverse of checkFloats.
	 */
	Float [] getFloats(float [] farray)
	{
		Float [] f = new Float[farray.length];
		for(int i = 0; i < f.length; i++)
		{
			f[i] = new Float(farray[i]);
		}
		return  f;
	}

	/**
	 * Wraps each PropCString in the Vector in a new TextString, keeping their order; a null Vector
	 * gives null rather than an empty array.
	 */
	TextString[] getTextList(Vector vec)
	{
		if(vec == null) return null;

		TextString [] sarray = new TextString[vec.size()];

			for(int i = 0; i < sarray.length; i++)
			{
				sarray[i] = new TextString((PropCString)vec.elementAt(i));
			}

		return sarray;
	}

	TrendLine checkTrendLine(Object value) throws IllegalArgumentException
	{
		if(!(value instanceof TrendLine))
			throw new IllegalArgumentException("value must be instance of TrendLine");
		return  (TrendLine)value;
	}

	/**
	 * Every element is checked, not just the first, before the same Vector is returned.
	 */
	Vector checkTrendLineList(Object value) throws IllegalArgumentException
	{
		if(!(value instanceof Vector))
			throw new IllegalArgumentException("value must be instance of TrendLine");
		Vector vec = (Vector)value;
		for(int i=0; i<vec.size(); i++)
			if(!(vec.elementAt(i) instanceof TrendLine))
				throw new IllegalArgumentException("vlaue must be instanceof TrendLine in element " + i);
		return vec;
	}

	/**
	 * Each listener is both remembered, so initPanel can add it to later view panels, and added to
	 * the current view panel, which must already exist.
	 */
	public synchronized void addKeyListener(KeyListener l) {
		keyListenerList.addElement(l);
		vpanel.addKeyListener(l);
	}

	/**
	 * Removal reaches only the current view panel, along with the remembered list.
	 */
	public synchronized void removeKeyListener(KeyListener l) {
		keyListenerList.removeElement(l);
		vpanel.removeKeyListener(l);
	}

	public synchronized void addMouseListener(MouseListener l) {
		mouseListenerList.addElement(l);
		vpanel.addMouseListener(l);
	 }

	public synchronized void removeMouseListener(MouseListener l) {
		mouseListenerList.removeElement(l);
		vpanel.removeMouseListener(l);
	 }

	public synchronized void addMouseMotionListener(MouseMotionListener l) {
		mouseMotionListenerList.addElement(l);
		vpanel.addMouseMotionListener(l);
	 }

	public synchronized void removeMouseMotionListener(MouseMotionListener l) {
		mouseMotionListenerList.removeElement(l);
		vpanel.removeMouseMotionListener(l);
	 }

	public Chart getChart(){
		return this.chart;
	}

  /************** Interface implementations ********************/

  protected final class ControlPanel implements I3DControlPanel {
        /**
         * Exposes the 3D navigation controls: visibility is vpanel3d.navexist, and changing it
         * goes through setNavControl. Most members assume vpanel3d has been built.
         */
        public final boolean isVisible() {return vpanel3d.navexist;}
        public final void setVisible(boolean b) {vpanel3d.setNavControl(b);}
        /**
         * Only getColor guards against a missing viewer, returning light gray in that case.
         */
        public final Color getColor() {
           return (vpanel3d==null)?Color.lightGray
                                  :vpanel3d.getControlPanel().getBackground();
        }
        /**
         * Does nothing when the viewer has no control panel.
         */
        public final void setColor(Color c){
           if(vpanel3d.getControlPanel()!=null)
             vpanel3d.getControlPanel().setBackground(c);
        }

        /**
         * Button, speed and tooltip flags are held by the control panel, so these members need a
         * built viewer.
         */
        public boolean isGouraudButtonVisible() {
            return vpanel3d.getControlPanel().getGouraudButton();
        }
        public void setGouraudButtonVisible(boolean b) {
            vpanel3d.getControlPanel().setGouraudButton(b);
        }

        public boolean isAnimationButtonVisible() {
            return vpanel3d.getControlPanel().getAnimateButton();
        }
        public void setAnimationButtonVisible(boolean b) {
            vpanel3d.getControlPanel().setAnimateButton(b);
        }
        public void setAnimationButtonOn(boolean b) {
            vpanel3d.getControlPanel().setAnimationButtonOn(b);
        }

        public boolean isSpeedControlVisible() {
            return vpanel3d.getControlPanel().getSpeedControl();
        }
        public void setSpeedControlVisible(boolean b) {
            vpanel3d.getControlPanel().setSpeedControl(b);
        }

        /**
         * The toggle flag is read from and written to the view panel rather than the chart.
         */
        public final void setToggleEnabled(boolean b) {vpanel.btogglepanel = b;}
        public final boolean isToggleEnabled()        {return vpanel.btogglepanel;}

        public void setToolTipEnabled(boolean b) {
          vpanel3d.getControlPanel().setToolTipEnabled(b);
        }
        public boolean isToolTipEnabled() {
          return vpanel3d.getControlPanel().isToolTipEnabled();
        }
  }

  //Manages 3D view
   class C3DPropertySet implements I3DPropertySet {
        /************* ANIMATION ****************/
        public int getAnimationSpeed() {
            // The chart stores speed multiplied by π/50, and this converts back and truncates to
            // int: setting 50 stores π, which reads back as 50.
            return (int)(chart.getAnimateSpeed()*50/Math.PI);
        }

        /**
         * Negative speeds are rejected; 0 stores 0.
         */
        public void setAnimationSpeed(int value) {
            if (value < 0) {
                throw new IllegalArgumentException("Value must be >= 0");
            }
            chart.setAnimateSpeed(value*Math.PI/50);
        }

        /**************** RENDER MODE ****************/

        public final int getRenderMode() {
             return chart.get3DDrawType();
        }
        public final void setRenderMode(int mode) {
             chart.set3DDrawType(mode);
        }

        /**************** NAVIGATION ****************/

        public final void setViewDirection(Point_3D[] view) {chart.setViewDirection(view);}
        public final Point_3D[] getViewDirection() {return chart.getViewDirection();}
        public final void setViewTranslation(Point_3D p) {chart.setViewTranslation(p);}
        public final Point_3D getViewTranslation() {return chart.getViewTranslation();}
        /**
         * Moves the view through the control panel so its own state follows the move; vpanel3d
         * must exist.
         */
        public final void move(boolean rotateMode, int step, int direction) {
             vpanel3d.getControlPanel().navigate(rotateMode, step, direction);
        }

        /**************** LIGHTING ****************/
        public final void setLightPosition(Point_3D p) {chart.setLightPosition(p);}
        public final Point_3D getLightPosition() {return chart.getLightPosition();}
        public final Color getAmbientLight()      {return chart.getAmbientLight();}
        public final void setAmbientLight(Color c) {chart.setAmbientLight(c);}
        public final Color getLight()             {return chart.getLightIntensity();}
        public final void setLight(Color light)     {chart.setLightIntensity(light);}

        /**************** SPECIAL EFFECTS ****************/

        //Zoom factor
        public int getZoomFactor() {
            // Zoom is stored as a value from 0 to 4000: a zoom percentage z maps to (1 - z/100) *
            // 4000, so 25 is stored as 3000, and the getter gives 100 * (1 - 3000/4000) = 25.
            return (int)(100*(1-chart.getZoomfactor()/4000f));
        }

        /**
         * Only 0 to 99 are accepted, so the stored value stays above 0: 99 stores 40. The zoom
         * meter on the control panel is updated when a viewer exists.
         */
        public final void setZoomFactor(int zoom) {
            if (0 <= zoom && zoom < 100) {
	            chart.setZoomfactor((float)(1-zoom/100.)*4*1000f);
                if(vpanel3d!=null)vpanel3d.getControlPanel().setZoomMeter();
            }
            else {
                throw new IllegalArgumentException("The zoom factor must be an integer between 0 and 99");
            }
        }

        //Scaling factors
        public final float getXScale()          {return chart.getX_scale();}
        /**
         * Each scale setter passes the two unchanged scales back alongside the new one, since
         * scaleSpace takes all three, and then refreshes the matching control on the viewer's
         * panel.
         */
        public final void setXScale(float scale) {
           chart.scaleSpace(scale, chart.getY_scale(), chart.getZ_scale());
           if(vpanel3d != null) vpanel3d.getControlPanel().setXScale();
        }
        public final float getYScale()          {return chart.getY_scale();}
        public final void setYScale(float scale) {
           chart.scaleSpace(chart.getX_scale(), scale, chart.getZ_scale());
           if(vpanel3d != null) vpanel3d.getControlPanel().setYScale();
        }
        public final float getZScale()          {return chart.getZ_scale();}
        public final void setZScale(float scale) {
           chart.scaleSpace(chart.getX_scale(), chart.getY_scale(), scale);
           if(vpanel3d != null) vpanel3d.getControlPanel().setZScale();
        }
        //Bar width & thickness
        public final float getBarWidthToThicknessRatio() {return (float)chart.getThickRatio();}
        /**
         * The control panel's thickness control is refreshed when a viewer exists.
         */
        public final void setBarWidthToThicknessRatio(float d) {chart.setThickRatio(d);
           if(vpanel3d != null) vpanel3d.getControlPanel().setThickScale();
        }
        //Scatter cube width
        public final int getScatterCubeWidth() {return chart.getScatterCubeWidth();}
        public final void setScatterCubeWidth(int val) {chart.setScatterCubeWidth(val);}

        public final boolean isWallFrameVisible() {return chart.getWallFrameState();}
        public final void setWallFrameVisible(boolean b) {chart.setWallFrame(b);}
        public final Color getWallColor() {return chart.getWallBackground().areaColor;}
        /**
         * Writes the wall background color directly; no repaint is requested.
         */
        public final void setWallColor(Color c) {chart.getWallBackground().areaColor=c;}

        //Color Spectrum
        public final ColorSpectrum getColorSpectrum() {return chart.getColorSpectrum();}
        public void setColorSpectrum(ColorSpectrum colorSpectrum) {
           chart.setColorSpectrum(colorSpectrum);
        }

        //Chart approximation when there are too many data
        public boolean is3DApproximationUsed() {return chart.is3DApproximationUsed;}
        /**
         * Uses a threshold of 100 data points.
         */
        public void set3DApproximationUsed(boolean state) {
           set3DApproximationUsed(state, 100);
        }
        /**
         * Both the flag and the threshold are stored, even when the flag is false.
         */
        public void set3DApproximationUsed(boolean state, int nDataPoint) {
           chart.is3DApproximationUsed = state;
           chart.approximationThreshold = nDataPoint;
        }
        public int getApproximationThreshold() {
           return chart.approximationThreshold;
        }

        /**
         * Only sets a flag on the chart asking it to adjust the 3D view; nothing is repainted
         * here.
         */
        public void useDefault3DDisplayView() {
            chart.setAdjust3DDisplayView(true);
        }

        //Draw 3D series value on category or value axes
        public boolean isDrawSeriesOnCategoryAxis(){
          return chart.isDrawSeriesOnCategoryAxis();
        }
        public void setDrawSeriesOnCategoryAxis(boolean b){
          chart.setDrawSeriesOnCategoryAxis(b);
        }
      }

  //Manages main title
  protected final class CMainTitle implements ITextString {
        public final String getValue() {return chart.getTitle();}
        public final void setValue(String value) {chart.setTitle(value);}

        public final Color getColor() {return chart.getMainTitleColor();}
        public final void setColor(Color c) {chart.setMainTitleColor(c);}

        public final Font getFont() {return chart.getMainTitleFont();}
        public final void setFont(Font f) {chart.setMainTitleFont(f);}

        public final int getAngle() {return chart.getMainTitleAngle();}
        public final void setAngle(int angle) {chart.setMainTitleAngle(angle);}

        /**
         * Title position is the chart's title x and y offsets.
         */
        public Position getPosition() {
            return new Position(chart.getTitleXOffset(), chart.getTitleYOffset());
        }
        public final void setPosition(Position pos) {
            chart.setTitleXOffset(pos.getX());
            chart.setTitleYOffset(pos.getY());
        }

        //Offset
        public final Dimension getOffset() {return new Dimension(0, 0);}
        /**
         * Offsets are always rejected for the main title, and getOffset always reports 0 by 0.
         */
        public final void setOffset(Dimension offset) {
            throw new IllegalArgumentException("Offsets not supported for chart title.");
        }
  }

  //Manages "no data to plot" message
  protected class CNoDataToPlotMessage implements INoDataToPlotMessage {
        /**
         * Style, text and visibility of the message the chart draws when it has nothing to plot,
         * all stored on the chart.
         */
        public final Color getColor() {return chart.getNoDataToPlotMessageColor();}
        public final void setColor(Color c) {chart.setNoDataToPlotMessageColor(c);}

        public final Font getFont() {return chart.getNoDataToPlotMessageFont();}
        public final void setFont(Font f) {chart.setNoDataToPlotMessageFont(f);}

        public final int getAngle() {return chart.getNoDataToPlotMessageAngle();}
        public final void setAngle(int angle) {chart.setNoDataToPlotMessageAngle(angle);}

        //Message
        public final String getMessage() {return chart.getNoDataToPlotMessage();}
        public final void setMessage(String msg) {chart.setNoDataToPlotMessage(msg);}

        public final boolean isVisible() {return chart.isNoDataToPlotMessageVisible();}
        public final void setVisible(boolean b) {chart.setNoDataToPlotMessageVisible(b);}
  }

  //Manages top data values
  protected class CDataTopLabel implements ILabel {
        public final Color getColor() {return chart.getTopValueColor();}
        public final void setColor(Color c) {chart.setTopValueColor(c);}

        public final Font getFont() {return chart.getTopValueFont();}
        /**
         * The chart sets top-value font and angle together, so each setter passes the current
         * value of the other.
         */
        public final void setFont(Font f) {chart.setTopValueFont(f,chart.getTopValueAngle());}

        public final int getAngle() {return chart.getTopValueAngle();}
        public final void setAngle(int angle) {chart.setTopValueFont(chart.getTopValueFont(), angle);}

        public final boolean isVisible() {return chart.getTopValueState();}
        public final void setVisible(boolean b) {chart.setTopValueState(b);}

        //Offset
        public final Dimension getOffset() {return chart.getTopValueOffset();}
        /**
         * Unlike the other setters here, the offset change is followed by a surface rebuild.
         */
        public final void setOffset(Dimension offset) {
            chart.setTopValueOffset(offset.width, offset.height);
            setrepaint(true);
        }

        /**************Error throwing methods ***************/
        // not supported for this one
        public IFormat getFormat() {
            // No format is kept for top labels, so both format methods always throw.
            throw new IllegalArgumentException("Format not supported for data top labels.");
        }
        public void setFormat(IFormat f) {
            throw new IllegalArgumentException("Format not supported for data top labels.");
        }
  }

  //Does the same as above but for a second data series
  protected class CDataTopLabel2 implements ILabel {
        /**
         * Mirror of CDataTopLabel, wired to the chart's second set of top-value fields.
         */
        public final Color getColor() {return chart.getTopValueColor2();}
        public final void setColor(Color c) {chart.setTopValueColor2(c);}

        public final Font getFont() {return chart.getTopValueFont2();}
        public final void setFont(Font f) {chart.setTopValueFont2(f,chart.getTopValueAngle2());}

        public final int getAngle() {return chart.getTopValueAngle2();}
        public final void setAngle(int angle) {chart.setTopValueFont2(chart.getTopValueFont2(), angle);}

        public final boolean isVisible() {return chart.getTopValueState2();}
        public final void setVisible(boolean b) {chart.setTopValueState2(b);}

        //Offset
        public final Dimension getOffset() {return chart.getTopValueOffset2();}
        public final void setOffset(Dimension offset) {
            chart.setTopValueOffset2(offset.width, offset.height);
            setrepaint(true);
        }

        /**************Error throwing methods ***************/
        // not supported for this one
        public IFormat getFormat() {
            throw new IllegalArgumentException("Format not supported for data top labels.");
        }
        public void setFormat(IFormat f) {
            throw new IllegalArgumentException("Format not supported for data top labels.");
        }
  }
	
	// Exposes the primary or secondary legend through ILegend
	class CLegend implements ILegend {
        /**
         * Chooses legend when true and legend2 when false; every member looks the legend up again
         * on each call, so it follows a replaced chart.
         */
        boolean isPrimary;
        
        CLegend(boolean primary) {
            isPrimary = primary;
        }
        
        /**
         * The returned IText keeps the legend found at this call, so it goes on changing that
         * legend object even after the chart field is replaced.
         */
        public final IText gethText() {
            final Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            return new IText() {
                        public final Color getColor() {
                            return l.getfontColor();
                        }
                        public final void setColor(Color c) {
                            l.setfontColor(c);
                        }
                        public final Font getFont() {
                            return l.getFont();
                        }
                        public final void setFont(Font f) {
                            // The legend takes font and angle together, so setFont keeps the
                            // current angle.
                            l.setFont(f, l.getAngle());
                        }
                        public final int getAngle() {
                            return l.getAngle();
                        }
                        public final void setAngle(int angle) {
                            l.setAngle(angle);
                        }
                    };
        }
        
        public boolean isVisible() {
            // The two legends have separate visibility flags on the chart.
            return isPrimary? QbChartBasic.this.chart.getLegendState() : QbChartBasic.this.chart.getLegendState2();
        }
        public final void setVisible(boolean b) {
            if(isPrimary) QbChartBasic.this.chart.setLegendState(b);
            else QbChartBasic.this.chart.setLegendState2(b);
        }
        /**
         * Appearance, depth and background settings live on the legend's background area, and
         * border settings on its border area.
         */
        public final int getAppearance() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            return l.getBackground().getAppearance();
		}
        public final void setAppearance(int x) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            l.getBackground().setAppearance(x);
		}
		
        /**
         * Position is the legend's x and y offsets, held in separate chart fields for the
         * secondary legend.
         */
        public final Position getPosition() {
            if(isPrimary) return new Position(QbChartBasic.this.chart.getLegendXOffset(), QbChartBasic.this.chart.getLegendYOffset());
            else return new Position(QbChartBasic.this.chart.getLegendXOffset2(), QbChartBasic.this.chart.getLegendYOffset2());
		}
        public final void setPosition(Position p) {
            if(isPrimary) {
                QbChartBasic.this.chart.setLegendXOffset(p.getX());
                QbChartBasic.this.chart.setLegendYOffset(p.getY());
            } else {
                QbChartBasic.this.chart.setLegendXOffset2(p.getX());
                QbChartBasic.this.chart.setLegendYOffset2(p.getY());
            }
		}
		
        public final int getDepth() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            return l.getBackground().depth;
		}
        public final void setDepth(int x) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            l.getBackground().depth = x;
		}
		
        /**
         * Layout and fixed column count are set on the legend object itself.
         */
        public final int getLayout() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            return l.getLayout();
        }
        public final void setLayout(int x) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            l.setLayout(x);
        }

        public final int getNumberOfFixedColumn() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            return l.getNumberOfFixedColumn();
        }
        public final void setNumberOfFixedColumn(int val) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            l.setNumberOfFixedColumn(val);
        }

        public final boolean isBackgroundVisible() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            return l.getBackground().drawArea;
		}
        public final void setBackgroundVisible(boolean b) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            l.getBackground().drawArea = b;
		}
        public final Color getBackgroundColor() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            return l.getBackground().areaColor;
        }
        public final void setBackgroundColor(final Color c) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            l.getBackground().areaColor = c;
        }
        
        public final Color getBorderColor() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            return l.getBorder().areaColor;
        }
        
         public final void setBorderColor(final Color c) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            l.getBorder().areaColor =c;
        }
		
		public final boolean isBorderVisible() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            return l.getBorder().drawBorder;
		}
        public final void setBorderVisible(boolean b) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            l.getBorder().drawBorder = b;
		}
        /**
         * Border thickness is not stored: the getter always returns 0 and the setter ignores its
         * value.
         */
        public final int getBorderThickness() {
            return 0;
		}
        public final void setBorderThickness(int x) {
		}

        public final boolean areLabelsReversed() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            return l.getReverse();
		}
        public final void setLabelsReversed(boolean b) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            l.setReverse(b);
		}
		
        /**
         * Hidden items are kept per column on the chart rather than per legend, so primary and
         * secondary objects give the same result.
         */
        public final boolean[] areItemsHidden(int colIndex) {
            return QbChartBasic.this.chart.getLegendItems(colIndex);
		}
        public final void setItemsHidden(int colIndex, boolean[] b) {
            QbChartBasic.this.chart.setLegendItems(colIndex, b);
		}
                
        /**
         * Width as a share of the chart window: a 100-pixel legend in a 500-pixel window gives
         * 0.2.
         */
        public final float getRelativeWidth() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            return ((float) l.getWidth()) / ((float) QbChartBasic.this.chart.winWidth);
		}
        /**
         * Resizing is not offered; both relative size setters always throw.
         */
        public final void setRelativeWidth(float width) {
            throw new IllegalArgumentException("Resizing not enabled for legend.");
		}
        public final float getRelativeHeight() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            return ((float) l.getHeight()) / ((float) QbChartBasic.this.chart.winHeight);
		}
        
        public final void setDrawSymbols(boolean drawSym)        // To Draw symbol in legend
        {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            
            l.drawSymbols(drawSym);
        }
        
        public final boolean areSymbolsDrawn()                   //Check if symbols are drawn or not
        {    
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            
            return l.areSymbolsDrawn();
        }
        
        public final void setDrawSymbolWithLine(boolean drawSymWithLine)        // To draw symbol with line in legend
        {    
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            
            l.setDrawSymbolWithLine(drawSymWithLine);
        }
        
        public final boolean isDrawSymbolWithLine()                   //Check if symbols are drawn with line or not
        {    
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            
            return l.isDrawSymbolWithLine();
        }
        
        
        public final void setRelativeHeight(float height) {
            throw new IllegalArgumentException("Resizing not enabled for legend.");
		}

        /**
         * Dial background and foreground images do not apply to a legend: these setters do nothing
         * and the getters return false, null or 0.
         */
        public final void setDialBGState(boolean state) {
        }
        public final void setDialBGImage(URL url, String relativeURL, int option) {
        }
        public final void setDialBGRatio(double ratio) {
        }		
        public final void setDialBGImage(URL url, int option) {
        }
        public final boolean getDialBGState() {
            return false;
        }
        public final URL getDialBGImageURL() {
            return null;
        }
        public final String getDialBGImageRelativeURL() {
            return null;
        }
        public final double getDialBGRatio() {
            return 0.0;
        }
        
        public final void setDialFGState(boolean state) {
        }	
        public final void setDialFGImage(URL url, String relativeURL, int option) {
        }
        public final void setDialFGRatio(double ratio) {
        }	
        public final void setDialFGImage(URL url, int option) {
        }
        public final boolean getDialFGState() {
            return false;
        }
        public final URL getDialFGImageURL() {
            return null;
        }
        public final String getDialFGImageRelativeURL() {
            return null;
        }
        public final double getDialFGRatio() {
            return 0.0;
        }    
		
		/**
		 * Gradient and 3D shading settings go to the legend's area object.
		 */
		public void setGradientEnabled(boolean b) {
		    Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            l.area.setGradientEnabled(b);
        }
		
		public boolean isGradientEnabled() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
			return l.area.isGradientEnabled();
        }
		
        public void set3DShadingEnabled(boolean b) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            l.area.set3DShadingEnabled(b);
            
        }
        
        public boolean is3DShadingEnabled() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
			return l.area.is3DShadingEnabled();
        }
		public double getGradientStartX() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
			return l.area.getGradientStartX();
        }
		public double getGradientStartY() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
			return l.area.getGradientStartY();
        }
		public double getGradientEndX() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
			return l.area.getGradientEndX();
        }
		public double getGradientEndY() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
			return l.area.getGradientEndY();
        }
		public Color getGradientDesColor() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
			return l.area.getGradientDesColor();
        }
		public int getGradientShade() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
			return l.area.getGradientShade();
        }
		
        public boolean isGradientCyclic() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
			return l.area.isGradientCyclic();
        }
		
		public void setGradientStartX(double x) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
			l.area.setGradientStartX(x);
        }
		
        public void setGradientStartY(double y) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
			l.area.setGradientStartY(y);
        }
		
        public void setGradientEndX(double x) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
			l.area.setGradientEndX(x);
        }
		
        public void setGradientEndY(double y) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
			l.area.setGradientEndY(y);
        }
		
        public void setGradientDesColor(Color c) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
			l.area.setGradientDesColor(c);
        }
		
        public void setGradientShade(int s) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
			l.area.setGradientShade(s);
        }
		
        public void setGradientCyclic(boolean c) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            l.area.setGradientCyclic(c);
        }
		
        public final int getCutCornerWidth() 
        {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            
            return l.area.getCutCornerWidth();
            
        }
        
        /**
         * The cut corner is set on both the legend area and its frame area so the two outlines
         * match.
         */
        public final void setCutCornerWidth(int w) 
        {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            
            l.area.setCutCornerWidth(w);
            l.framearea.setCutCornerWidth(w);
        }
        
        /**
         * The symbol size ratio is stored as the legend's point size ratio.
         */
        public final void setSymbolSizeRatio(int ratio) {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            l.setPointSizeRatio(ratio);
        }
        
        public final int getSymbolSizeRatio() {
            Legend l = isPrimary? QbChartBasic.this.chart.legend : QbChartBasic.this.chart.legend2;
            return l.getPointSizeRatio();
        }
    }
    
    
    
    
    // Exposes one chart axis through IAxis
    class CAxis implements IAxis {
        /**
         * Axis id used for the chart's per-axis settings.
         */
        int axisId;
        /**
         * Column whose format serves the axis labels: -1 selects the secondary data's format, and
         * values above 3 can select an axisData entry at columnIndex - 4.
         */
        int columnIndex;
		/**
		 * Set once setOffset has been called on this object; from then on setting the min or max
		 * scale no longer turns automatic origin back on. Each CAxis keeps its own flag.
		 */
		boolean isOffsetCalled = false;
        
        CAxis(int axisId, int columnIndex) {
            this.axisId = axisId;
            this.columnIndex = columnIndex;
        }
        
        /**
         * Color, visibility and most styling are stored per axis id.
         */
        public final Color getColor() {
            return QbChartBasic.this.chart.getAxisColor(axisId);
        }
        public final void setColor(Color c) {
            QbChartBasic.this.chart.setAxisColor(c, axisId);
        }       
        public final boolean hasArrowhead() {
            return QbChartBasic.this.chart.getArrowState(); //NOTE: shared by all axes
        }
        public final void setArrowhead(boolean b) {
            QbChartBasic.this.chart.setArrowState(b); //NOTE: shared by all axes
        }
        /**
         * Thickness, like the arrowhead state, is one chart-wide value, so setThickness affects
         * every axis.
         */
        public final int getThickness() {
            return QbChartBasic.this.chart.getAxisThickness();
        }
        public final void setThickness(int t) {
            QbChartBasic.this.chart.setAxisThickness(t);
        }
        public final boolean isVisible() {
            return QbChartBasic.this.chart.getAxisState(axisId); 
        }
        public final void setVisible(boolean b) {
            QbChartBasic.this.chart.setAxisState(axisId, b);
        }
        public final boolean isScaleAutomatic() {
            return QbChartBasic.this.chart.getAxisAutoScale(axisId);
        }
        /**
         * Scale, origin, date display, padding and log settings all alter the computed axis, so
         * each of these setters rebuilds the surface with setrepaint(true).
         */
        public final void setScaleAutomatic(boolean b) {
            QbChartBasic.this.chart.setAxisAutoScale(axisId, b);
            QbChartBasic.this.setrepaint(true);
        }
        
        public final boolean isDisplayLabelAsDate() {
            return QbChartBasic.this.chart.getAxisDisplayLabelAsDate(axisId);
        }
        public final void setDisplayLabelAsDate(boolean b) {
            QbChartBasic.this.chart.setAxisDisplayLabelAsDate(axisId, b);
            QbChartBasic.this.setrepaint(true);
        }
		
        public final boolean isOriginAutomatic() {
            return QbChartBasic.this.chart.getAxisAutoOrigin(axisId);
        }
        public final void setOriginAutomatic(boolean b) {
            QbChartBasic.this.chart.setAxisAutoOrigin(axisId, b);
            QbChartBasic.this.setrepaint(true);
        }
        
        public final boolean isAxisPaddingAdded() {
            return QbChartBasic.this.chart.isAxisPaddingAdded(axisId);
        }
        
        public final void setAxisPaddingAdded(boolean b) {
            QbChartBasic.this.chart.setAxisPaddingAdded(axisId, b);
            QbChartBasic.this.setrepaint(true);
        }
        public final boolean isLogScale() {
            return QbChartBasic.this.chart.getAxisLogScale(axisId);
        }
        public final void setLogScale(boolean b) {
            QbChartBasic.this.chart.setAxisLogScale(axisId, b);
            QbChartBasic.this.setrepaint(true);	
        }
        
        public final boolean isShowLogValue() {
            return QbChartBasic.this.chart.isShowLogValue(axisId);
        }
        public final void setShowLogValue(boolean b) {
            QbChartBasic.this.chart.setShowLogValue(axisId, b);
            QbChartBasic.this.setrepaint(true);	
        }
        
        public final boolean getLogSubTickersState() {
            return QbChartBasic.this.chart.getLogSubTickersState(axisId);
        }
        public final void setLogSubTickersState(boolean b) {
            QbChartBasic.this.chart.setLogSubTickersState(axisId, b);
            QbChartBasic.this.setrepaint(true);	
        }
        
        public final double getBaseForLog() {
            return QbChartBasic.this.chart.getBaseForLog(axisId);
        }
        public final void setBaseForLog(double b) {
            QbChartBasic.this.chart.setBaseForLog(axisId,b);
            QbChartBasic.this.setrepaint(true);	
        }

        /**
         * Each call makes a new title view over this axis id; the view holds no state of its own.
         */
        public final ITextString gethTitle() {
            return new ITextString() {
                        public final String getValue() {
                            return QbChartBasic.this.chart.getAxisTitle(axisId);
                        }
                        public final void setValue(String value) {
                            QbChartBasic.this.chart.setAxisTitle(value, axisId);
                        }
                        public final Color getColor() {
                            return QbChartBasic.this.chart.getAxisTitleColor(axisId);
                        }
                        public final void setColor(Color c) {
                            QbChartBasic.this.chart.setAxisTitleColor(c, axisId);
                        }
                        public final Font getFont() {
                            return QbChartBasic.this.chart.getAxisTitleFont(axisId);
                        }
                        public final void setFont(Font f) {
                            // The chart sets font and angle together, so setFont passes the
                            // current angle and setAngle passes the current font.
                            QbChartBasic.this.chart.setAxisTitleFont(axisId, f, getAngle());
                        }
                        public final int getAngle() {
                            return QbChartBasic.this.chart.getAxisTitleAngle(axisId);
                        }
                        public void setAngle(int angle) {
                            QbChartBasic.this.chart.setAxisTitleFont(axisId, getFont(), angle);
                        }
                        // Width is the horizontal and height the vertical title offset.
                        public final Dimension getOffset() {
                            return new Dimension(QbChartBasic.this.chart.getAxisTitle_HOffset(axisId), QbChartBasic.this.chart.getAxisTitle_VOffset(axisId));
                        }
                        public final void setOffset(Dimension offset) {
                            QbChartBasic.this.chart.setAxisTitle_HOffset(axisId, offset.width);
                            QbChartBasic.this.chart.setAxisTitle_VOffset(axisId, offset.height);                        
                        }
                        // Title position can be neither read nor set; only offsets apply to axis
                        // titles.
                        public final Position getPosition() {
                            throw new IllegalArgumentException("Get position not supported for axis title.");
                        }
                        public final void setPosition(Position pos) {
                            throw new IllegalArgumentException("Set position not supported for axis title.");
                        }
                    };
        }
		
		/**
		 * Label view bound to this axis id; color, font, angle, visibility and offset all go to
		 * the chart by that id.
		 */
		public final ILabel gethLabel()
		{
			return new ILabel() 
				{
					public final Color getColor() { return chart.getLabelColor(axisId); }
					public final void setColor(Color c) { chart.setLabelColor(axisId, c); }
					public final Font getFont() { return chart.getTickerFont(axisId); }
					public void setFont(Font f) { chart.setTickerFont(axisId, f, chart.getTickerAngle(axisId)); }
					public final int getAngle() { return chart.getTickerAngle(axisId); }
					public void setAngle(int angle) { chart.setTickerFont(axisId, chart.getTickerFont(axisId), angle); }
					public final boolean isVisible() { return chart.getTickerLabelState(axisId); }
					public final void setVisible(boolean b) { chart.setTickerLabelState(axisId, b); }
					// The offset packs two values: width is the ticker displacement and height the
					// ticker width.
					public final Dimension getOffset() { return new Dimension(chart.getTickerDisplacement(axisId), chart.getTickerWidth(axisId)); }
					public final void setOffset(Dimension offset)
					{ 
						chart.setTickerDisplacement(axisId, offset.width);
						chart.setTickerWidth(axisId, offset.height);
					}
					// The format source is picked in a fixed order: Y axis of chart type 11, then
					// the secondary data when columnIndex is -1, then axisData for the additional
					// axes (at columnIndex - 4, when it exists), and otherwise colData[columnIndex].
					public final IFormat getFormat() 
					{ 	
						if(axisId == 1 && chart.chartType == Chart.PERCENTCOL) 
							return chart.getSpecNumericFormat(); 
						else if(columnIndex == -1 && chart.secData!=null)
							return chart.secData.dataFormat;
						else if(axisId > 3 && columnIndex > 3 && chart.axisData!=null && chart.axisData.length>columnIndex-4 && chart.axisData[columnIndex-4]!=null)
							return chart.axisData[columnIndex-4].dataFormat;
						else
							return chart.colData[columnIndex].dataFormat; 
					}
					// Writes follow almost the same order as getFormat but test axisId <= 3 before
					// axisData, so axes 0 to 3 always write colData; for example axisId 5 with
					// columnIndex 6 writes axisData[2].
					public final void setFormat(IFormat f) 
					{  
						if(axisId == 1 && chart.chartType == Chart.PERCENTCOL) 
							chart.setSpecNumericFormat(f); 
						else if(columnIndex == -1 && chart.secData!=null)
							chart.secData.dataFormat = f;
						else if(axisId <= 3)
							chart.colData[columnIndex].dataFormat = f;
						else if(columnIndex > 3 && chart.axisData!=null)
							chart.axisData[columnIndex-4].dataFormat = f;
						else
							chart.colData[columnIndex].dataFormat = f;
					}
				};
		}

		/**
		 * Label rows apply only to the X axis: other axes read -1, and the setter throws for them.
		 */
		public final int getLabelRowCount()
		{
			if(axisId == 0)
				return chart.get_xlabelrow();
			else
				return -1;
		}
		
		public final void setLabelRowCount(int numRows)
		{
			if(axisId == 0)
				chart.set_xlabelrow(numRows);
			else
				throw new IllegalArgumentException("Rows applicable only to X axis.");
		}
		
		/**
		 * Only axes 0 and 1 keep this setting; other axes read false and the setter ignores them.
		 */
		public final boolean isLabelOutsidePlotArea()
		{
			if(axisId == 0 || axisId == 1)
				return chart.isLabelOutsidePlotArea(axisId);
			else
				return false;
		}

		public final void setLabelOutsidePlotArea(boolean b)
		{
			if(axisId == 0 || axisId == 1)
				chart.setLabelOutsidePlotArea(axisId, b);
		}
		
		/**
		 * Ticker and grid settings go to the chart per axis id and are not followed by a repaint.
		 */
		public final boolean areTickersVisible()
		{
			return chart.getTickerLineState(axisId);
		}
		
		public final void setTickersVisible(boolean b)
		{
			chart.setTickerLineState(axisId, b);
		}
		
		public final boolean areTickersInward()
		{
			return chart.isTickerDrawInward(axisId);
		}
		
		public final void setTickersInward(boolean b)
		{
			chart.setTickerDrawInward(axisId, b);
		}
		
		public final Color getTickerColor()
		{
			return chart.getTickerColor(axisId);
		}
		
		public final void setTickerColor(Color c)
		{
			chart.setTickerColor(axisId, c);
		}
		
		public final Color getGridColor()
		{
			return chart.getGridColor(axisId);
		}
		
		public final void setGridColor(Color c)
		{
			chart.setGridColor(axisId, c);
		}
		
		public final int getGridThickness()
		{
			return chart.getGridThickness(axisId);
		}
		
		public final void setGridThickness(int t)
		{
			chart.setGridThickness(axisId, t);
		}
		
		public final int getGridLineStyle()
		{
			return chart.getGridLineStyle(axisId);
		}

		public final void setGridLineStyle(int t)
		{
			chart.setGridLineStyle(axisId, t);
		}

		public final boolean isSkipGridOffset()
		{
			return chart.isSkipGridOffset(axisId);
		}

		public final void setSkipGridOffset(boolean t)
		{
			chart.setSkipGridOffset(axisId, t);
		}

		public final boolean isGridVisible()
		{
			return chart.getGridState(axisId);
		}
		
		public final void setGridVisible(boolean b)
		{
			chart.setGridState(axisId, b);
		}
		
		public final double getGridHeightRatio()
		{
			return chart.getGridLine2DRatio(axisId);
		}
		
		public final void setGridHeightRatio(double b)
		{
			chart.setGridLine2DRatio(axisId, b);
		}
		
		/**
		 * Grid alignment with tickers and grid-in-front are chart-wide, not per axis.
		 */
		public final boolean isGridAlignedWithTicker()
		{
			return chart.isGridAlignedWithTicker();
		}
		
		public final void setGridAlignedWithTicker(boolean b)
		{
			chart.setGridAlignedWithTicker(b);
		}
		
		public final boolean isGridInFront()
		{
			return chart.isGridInFront();
		}
		
		public final void setGridInFront(boolean b)
		{
			chart.setGridInFront(b);
		}

		/**
		 * Returns the chart's stored minimum for this axis.
		 */
		public final Number getMinScale() 
		{ 
			return ((chart.getAxisMinScale(axisId)));
		}

		/**
		 * After the minimum is set, automatic origin is switched back on unless this object's
		 * setOffset has been used; setOriginAutomatic repaints once and the surface is rebuilt
		 * again here.
		 */
		public final void setMinScale(Number minScale)
		{
			chart.setAxisMinScale(axisId, minScale.doubleValue());
			if(!isOffsetCalled && !isOriginAutomatic())
				setOriginAutomatic(true);
			setrepaint(true);
		}
		
		public final Number getMaxScale() 
		{ 
			return chart.getAxisMaxScale(axisId); 
		}

		public final void setMaxScale(Number maxScale)
		{
			chart.setAxisMaxScale(axisId, maxScale.doubleValue());
			if(!isOffsetCalled && !isOriginAutomatic())
				setOriginAutomatic(true);
			setrepaint(true);
		}
		
		/**
		 * Returns one number combining the month part and the plain step: with 1 month and a plain
		 * step of 0 it is 732 * 3600000 = 2,635,200,000 ms.
		 */
		public final Number getScaleStep() 
		{ 
			// months converted to milliseconds at 732 hours each
			return new Double( 732L * chart.getAxisStepMonth(axisId) * 3600000L + chart.getAxisStepSize(axisId) );
		}

		/**
		 * Sets the step from a plain number; calendar steps use the five-part overload below.
		 */
		public final void setScaleStep(Number step)
		{
			chart.setAxisStepSize(axisId, step.doubleValue());
			setrepaint(true);
		}
		
		/**
		 * Only X and Y keep a user origin; other axes read 0.
		 */
		public final Number getOffset() 
		{
			if(axisId == 0)
				return chart.getUserOriginX();
			else if(axisId == 1)
				return chart.getUserOriginY();
			else
				return new Double(0.0);
		}

		/**
		 * Marks the flag and turns automatic origin off before storing, so later min or max
		 * changes keep this origin. Other axes throw, but by then the flag is set and automatic
		 * origin is already off.
		 */
		public final void setOffset(Number num) 
		{
			isOffsetCalled = true;
			if((isOriginAutomatic()))
				setOriginAutomatic(false);
			if(axisId == 0)
				chart.setUserOriginX(num.doubleValue());
			else if(axisId == 1)
				chart.setUserOriginY(num.doubleValue());
			else
				throw new IllegalArgumentException("Offset applicable only to X and Y axes.");
			setrepaint(true);
		}

		/**
		 * Makes sure positions are computed first so the labels exist; getTickerLabelsCount skips
		 * that step and counts whatever labels are stored.
		 */
		public final Object[] getOriginalTickerLabels(boolean formatedLabel) 
		{ 
			if (!chart.isComputed()) 
				chart.validatePosition(); 
			return chart.getOriginalTickerLabels(axisId, formatedLabel); 
		}
		
		public final int getTickerLabelsCount() { return chart.getOriginalTickerLabels(axisId, false).length; }
		public final void setTickerLabels(String[] label) { chart.setTickerLabels(axisId, label); }
		/**
		 * Label text and date-time display are stored on the chart by axis id.
		 */
		public final void setDateTimeDisplay(boolean b) { chart.setLabelDateTimeDisplay(axisId, b); }
		public final boolean isDateTimeDisplay() { return chart.isLabelDateTimeDisplay(axisId); }
		public final void setScaleStep(int y, int m, int d, int hr, int min) 
		{ 
			chart.setAxisStepSize(axisId, y, m, d, hr, min);
			setrepaint(true);
		}
		public final boolean isDisplayByWeek() { return chart.isDisplayByWeek(axisId); }
		public final void setDisplayByWeek(boolean b) { chart.setDisplayByWeek(axisId, b); }
		/**
		 * Ticker, label and count steps each rebuild the surface after the change.
		 */
		public final int getTickerStep() { return chart.getTickerStepSizeByAxis(axisId);} 
		public final void setTickerStep(int stepSize) 
		{
			chart.setTickerStepSizeByAxis(axisId, stepSize);
			setrepaint(true);
		}

		public IFormat getLabelFormat() 
		{ 
			return chart.getLabelFormatByAxis(axisId); 
		}
		public final void setLabelFormat(IFormat format)
		{
			chart.setLabelFormatByAxis(axisId, format);
			setrepaint(true);
		}
		/**
		 * The unit is read from the column field of the chart's axis with this id.
		 */
		public final int getLabelUnit() { return chart.getAxisByID(axisId).columnField.sepUnit; }
		public final int getLabelStep() { return chart.getLabelStepSizeByAxis(axisId);}
		public final void setLabelStep(int size)
		{
			chart.setLabelStepSizeByAxis(axisId, size);
			setrepaint(true);
		}
		
		public final int getMaxLabelAndTickerCount() { return chart.getMaxLabelAndTickerCountByAxis(axisId);}
		public final void setMaxLabelAndTickerCount(int size)
		{
			chart.setMaxLabelAndTickerCountByAxis(axisId, size);
			setrepaint(true);
		}
	}

	public class CAxisRuler implements IAxisRuler
	{
		int axisId;
		
		CAxisRuler(int ax) { axisId = ax; }
	
		/**
		 * Axis ids map to the viewer's rulers: 0 is X, 1 is Y and 3 is S. Any other id reads
		 * false, and its setters change nothing but still repaint.
		 */
		public final boolean isVisible()
		{
			AxisRuler ruler = vpanel3d.getRuler();
			switch(axisId)
			{
				case 0:	return ruler.isVisibleXRuler();
				case 1:	return ruler.isVisibleYRuler();
				case 3:	return ruler.isVisibleSRuler();
				default:		return false;
			}
		}
		
		public final void setVisible(boolean b)
		{
			AxisRuler ruler = vpanel3d.getRuler();
			switch(axisId)
			{
				case 0:	ruler.setVisibleXRuler(b); break;
				case 1:	ruler.setVisibleYRuler(b); break;
				case 3:	ruler.setVisibleSRuler(b); break;
			}
			setrepaint(true);
		}
		
		public final boolean isLabelVisible()
		{
			AxisRuler ruler = vpanel3d.getRuler();
			switch(axisId)
			{
				case 0:	return ruler.isVisibleXLabel();
				case 1:	return ruler.isVisibleYLabel();
				case 3:	return ruler.isVisibleSLabel();
				default:		return false;
			}
		}
		
		public final void setLabelVisible(boolean b)
		{
			AxisRuler ruler = vpanel3d.getRuler();
			switch(axisId)
			{
				case 0:	ruler.setVisibleXLabel(b); break;
				case 1:	ruler.setVisibleYLabel(b); break;
				case 3:	ruler.setVisibleSLabel(b); break;
			}
			setrepaint(true);
		}
	}
	
	class CCanvas implements ICanvas
	{
		/**
		 * Returns a copy of the chart size, so changing the result does not resize the chart.
		 */
		public final Dimension getSize() { return new Dimension(chart.getSize()); }
		/**
		 * Rescales a shown table's position to the new size, then resizes fonts by the mean
		 * relative change of width and height: from 500x375 to 600x450 both changes are 0.2, so
		 * the ratio is 0.2, and halving both gives -0.5. Zero or negative sizes throw.
		 */
		public final void setSize(Dimension d) 
		{ 
			if(d.width>0 && d.height>0)
			{
				if(chart.showTable()) 
				{ 
					GraphicsTable gt = chart.gt;
					// Table x and y scale with width and height, measured against the chart window
					// size before the resize.
					gt.x = (int) (gt.x * ((double)d.width/chart.winWidth)); 
					gt.y = (int) (gt.y * ((double)d.height/chart.winHeight)); 
				}
				Dimension od = chart.getSize();
				float ratio = ((((float)(d.width - od.width))/od.width + ((float)(d.height - od.height))/od.height)/2.0f);
				chart.resizeFont(ratio);
				if(forExportOnly) 
					chart.setSize(d);
				else 
					vpanel.setSize(d); 
			}
			else
				throw new IllegalArgumentException("Size must be greater than zero");
				
		}
		
		public final float getFontResizeRatio() { return chart.getFontResizeRatio(); }
		public final void setFontResizeRatio(float ratio) { chart.setFontResizeRatio(ratio); }
		
		public final int getScrollBarOption() { return chart.getScrollBarOption(); }
		/**
		 * The view panel is rebuilt so the new scroll option takes effect.
		 */
		public final void setScrollBarOption(int option) 
		{
			chart.setScrollBarOption(option);
			vpanel3d.setViewPanel(chart);	
		}

		/**
		 * Returns the current view panel, which changes whenever initPanel runs.
		 */
		public final Component getCanvasArea() { return vpanel; } 
		
		public final boolean isFitOnCanvas() { return chart.isFitOnCanvas(); }
		public final void setFitOnCanvas(boolean state) {chart.setFitOnCanvas(state);}
		public final boolean isChartVisible() { return chart.isChartVisible(); }
		public final void setChartVisible(boolean b) { chart.setChartVisible(b); }
		
		public final boolean isBackgroundVisible() { return chart.getDesktopArea().drawArea; }
		public final void setBackgroundVisible(boolean b) { chart.getDesktopArea().drawArea = b; }
		
		public final Color getBackgroundColor() { return chart.getDesktopArea().areaColor; }
		public final void setBackgroundColor(Color c) { chart.getDesktopArea().areaColor = c; }
		
		public final URL getBackgroundImageURL() { return chart.getBackgroundImage().getUrl(); }
		/**
		 * Stores the URL with option 0 and then loads the image right away, passing this panel to
		 * the loader.
		 */
		public final void setBackgroundImageURL(URL url)
		{
			chart.setBackgroundImage(url, 0);
			chart.getBackgroundImage().setImage(ImageData.retrieveImage(url, QbChartBasic.this));
		}
		
		public final int getImageMode() { return chart.getBackgroundImage().getOption(); }
		public final void setImageMode(int x) { chart.getBackgroundImage().setOption(x); }
		
		public final boolean isReferenceAtTop() { return chart.isReferenceAtTop(); }
		public final void setReferenceAtTop(boolean b) { chart.setReferenceAtTop(b); }

		/**
		 * Gradient and shading settings apply to the chart's desktop area.
		 */
		public void setGradientEnabled(boolean b) { chart.getDesktopArea().setGradientEnabled(b);}
		public boolean isGradientEnabled() { return chart.getDesktopArea().isGradientEnabled();}
		public void set3DShadingEnabled(boolean b) { chart.getDesktopArea().set3DShadingEnabled(b);}
		public boolean is3DShadingEnabled() { return chart.getDesktopArea().is3DShadingEnabled();}
		public double getGradientStartX() { return chart.getDesktopArea().getGradientStartX();}
	    public double getGradientStartY() { return chart.getDesktopArea().getGradientStartY();}
	    public double getGradientEndX() { return chart.getDesktopArea().getGradientEndX();}
	    public double getGradientEndY() { return chart.getDesktopArea().getGradientEndY();}	    
	    public Color getGradientDesColor() { return chart.getDesktopArea().getGradientDesColor();}
	    public int getGradientShade() { return chart.getDesktopArea().getGradientShade();}
	    public boolean isGradientCyclic() { return chart.getDesktopArea().isGradientCyclic();}
	    
	    public void setGradientStartX(double x) { chart.getDesktopArea().setGradientStartX(x);} 
	    public void setGradientStartY(double y) { chart.getDesktopArea().setGradientStartY(y);}
	    public void setGradientEndX(double x) { chart.getDesktopArea().setGradientEndX(x);}
	    public void setGradientEndY(double y) { chart.getDesktopArea().setGradientEndY(y);}
	    public void setGradientDesColor( Color c) { chart.getDesktopArea().setGradientDesColor(c);}
	    public void setGradientShade(int s) { chart.getDesktopArea().setGradientShade(s);}
	    public void setGradientCyclic(boolean c) { chart.getDesktopArea().setGradientCyclic(c);}
	}

	class CFloatingTextSet implements IFloatingTextSet {

		/**
		 * A TextString is unwrapped to its pstring so the chart holds the underlying object;
		 * remove unwraps the same way so it can find that object.
		 */
		public final void add(ITextString t) {
			chart.addText(t instanceof TextString ? ((TextString) t).pstring : t);
		}

		public final void remove(ITextString t) {
			chart.removeText(t instanceof TextString ? ((TextString) t).pstring : t);
		}

		public final void removeAll() {
			chart.getTextList().removeAllElements();
		}

		public final Enumeration elements() {
			return chart.getTextList().elements();
		}

		/**
		 * Clears first, then adds each element through add so TextStrings are unwrapped. An
		 * element that is not an ITextString throws a ClassCastException partway, leaving only the
		 * items added so far.
		 */
		public final void set(Enumeration e) {
			chart.getTextList().removeAllElements();
			while (e.hasMoreElements())
				add((ITextString) e.nextElement());
		}

	}

	class CHyperLinkSet implements IHyperLinkSet {

		/**
		 * Surface links are stored by their x and z values with a null hint turned into an empty
		 * string; other charts update their hyperlink list instead.
		 */
		public final void add(HyperLink l) {			
			// chart type 12: surface chart
			if (chart.chartType == Chart.SURFACE) {
				String hint = "";					
				if (l.hint != null)
					hint = l.hint;
				chart.addNewSurfaceLink(l.link, l.target, hint, l.xValue, l.zValue);				
			}
			else
				chart.updateHyperLink(l);
		}

		/**
		 * Surface charts return the closest stored link; others search the link list for a link
		 * matching l.
		 */
		public final HyperLink match(HyperLink l) {
			if (chart.chartType == Chart.SURFACE)
				return chart.closestMatch(l);
			return l.findNewLink(chart.getHyperLinkList());
		}

		public final void remove(HyperLink l) {
			if (chart.chartType == Chart.SURFACE)
				chart.removeSurfaceLink(chart.findSurfaceLink(l));
			else 
				chart.removeHyperLink(chart.findLink(l));
		}

		public final void removeAll() {
			if (chart.chartType == Chart.SURFACE)
				chart.removeAllSurfaceLink();
			else				
				chart.getHyperLinkList().removeAllElements();
		}

		/**
		 * Surface links cannot be enumerated here, so this throws for surface charts.
		 */
		public final Enumeration elements() {
			if (chart.chartType == Chart.SURFACE)
				throw new IllegalArgumentException("elements() not supported for surface chart!");
			return chart.getHyperLinkList().elements();			
		}

		/**
		 * The enumeration is consumed before the surface check. The copy is validated by
		 * checkHyperLinkList, which also fills null series, category and sumBy with empty strings.
		 */
		public final void set(Enumeration e) {
			Vector v=new Vector();			
			while (e.hasMoreElements())
				v.addElement(e.nextElement());
			if (chart.chartType == Chart.SURFACE) 
				throw new IllegalArgumentException("Surface chart does not support set(Enumeration e)");			
			chart.setHyperLinkList(checkHyperLinkList(v));			
		}

		/**
		 * Each call returns a new hint view over the view panel's link settings.
		 */
		public final IHint gethHint() {
			return new CHyperLinkHint();			
		}

	}

	class CTrendLineSet implements ITrendLineSet {
		/**
		 * New trend lines come from the chart's data line set. add does not repaint, while remove,
		 * removeAll and set rebuild the surface only for 3D charts.
		 */
		public ITrendLine newInstance() {			
			return chart.dataLineSet.newTrendLine(chart);						
		}
		
		public final void add(ITrendLine l) {
			chart.dataLineSet.updateDataLine(l);
		}

		public final void remove(ITrendLine l) {
			chart.dataLineSet.removeDataLine(l);
			setrepaint(!chart.is2DimChart());
		}

		public final void removeAll() {		
			chart.dataLineSet.getDataLineList().removeAllElements();
			setrepaint(!chart.is2DimChart());
		}

		public final Enumeration elements() {
			return chart.dataLineSet.getDataLineList().elements();
		}

		public final void set(Enumeration e) {
			Vector v=new Vector();			
			while (e.hasMoreElements())
				v.addElement(e.nextElement());
			
			chart.dataLineSet.setDataLineList(v);
			setrepaint(!chart.is2DimChart());
		}

	}

	class CDataLineSet implements IDataLineSet {
		

		/**
		 * Shares the chart's one data line list with CTrendLineSet, so removeAll here also drops
		 * every trend line.
		 */
		public ITrendLine newTrendLine(int linetype, int coeff,	String title) {
			return chart.dataLineSet.newTrendLine(linetype, coeff, title);			
		}

		public IHorzVertLine newHorzVertLine(int linetype, String label) {
			return chart.dataLineSet.newHorzVertLine(linetype,label);
		}

		public IControlLine newControlLine(int linetype, String label) {
			return chart.dataLineSet.newControlLine(linetype,label);
		}

		public IControlLine newControlLine(int linetype, String label, int level) {
			return chart.dataLineSet.newControlLine(linetype,label,level);					
		}

		public IFunctionLine newFunctionLine(IFunction function, String label) {
				return chart.dataLineSet.newFunctionLine(function,label);
			}
		
		public final void add(IDataLine l) {
			chart.dataLineSet.updateDataLine(l);
		}

		public final void remove(IDataLine l) {
			chart.dataLineSet.removeDataLine(l);
			setrepaint(!chart.is2DimChart());
		}

		public final void removeAll() {	
			chart.dataLineSet.getDataLineList().removeAllElements();							
			setrepaint(!chart.is2DimChart());
		}

		public final Enumeration elements() {
			return chart.dataLineSet.getDataLineList().elements();
		}

		public final void set(Enumeration e) {
			Vector v=new Vector();			
			while (e.hasMoreElements())
				v.addElement(e.nextElement());
			
			chart.dataLineSet.setDataLineList(v);			
			setrepaint(!chart.is2DimChart());
		}

	}
	
	class CControlRangeSet implements IControlRangeSet {

		

		/**
		 * A thin view of the chart's control range list: changes go straight into that list with
		 * no repaint.
		 */
		public int size() {
			return chart.getControlRangeList().size();
		}

		public int indexOf(ControlRange c) {
			return chart.getControlRangeList().indexOf(c);
		}

		public void addElement(ControlRange c) {
			chart.getControlRangeList().addElement(c);			
		}

		public ControlRange elementAt(int i) {		
			return chart.getControlRangeList().elementAt(i);
		}

		public void insertElementAt(ControlRange c, int i) {
			chart.getControlRangeList().insertElementAt(c, i);			
		}

		public void removeAllElements() {
			chart.getControlRangeList().removeAllElements();
			
		}

		public void removeElement(ControlRange c) {		
			chart.getControlRangeList().removeElement(c);
			
		}

		public void removeElementAt(int i) {
			chart.getControlRangeList().removeElementAt(i);			
		}
		
		
		public int getThickness() 
		{						
			return chart.getControlRangeThickness();			
		}
		
		public void setThickness(int t) {						
			chart.setControlRangeThickness(t);
		}
		
	}

	class CDropBarSet implements IDropBarSet {

		
		/**
		 * Series count comes from mDataLen[0] only when the data has at least two dimensions;
		 * otherwise it is 0.
		 */
		public int getSeriesCount() {
			if (chart.dataDim >= 2)
			    return chart.mDataLen[0];
			return 0;			
		}		
		
		
		public boolean isVisible() {			
			return chart.isShowDropBarForLine();
		}

		/**
		 * Drop bar flags and colors go straight to the chart with no repaint.
		 */
		public void setVisible(boolean b) {			
			chart.setShowDropBarForLine(b);
		}
		
		public boolean isBorderVisible() {			
			return chart.getDropBarBorderState();
		}

		public void setBorderVisible(boolean b) {			
			chart.setDropBarBorderState(b);
		}
		
		public Color getUpBarColor() {			
			return chart.getDropBarColor();
		}

		public void setUpBarColor(Color c) {			
			chart.setDropBarColor(c);
		}
		
		public Color getDownBarColor() {			
			return chart.getDropBarColor2();
		}

		public void setDownBarColor(Color c) {			
			chart.setDropBarColor2(c);
		}
		
		/**
		 * Returns a new two-element array holding the first and second drop bar series.
		 */
		public int[] getSeriesSet() {			
			int[] range = new int[2];
			range[0] = chart.getDropBarSeries1();
			range[1] = chart.getDropBarSeries2();
			return range;
		}

		/**
		 * Stores series A as the first and series B as the second drop bar series.
		 */
		public void setSeriesSet(int seriesA, int seriesB) {
			chart.setDropBarSeries1(seriesA);	
			chart.setDropBarSeries2(seriesB);	
		}
		
	}

	class CAnnotationSet implements IAnnotationSet {

		

		/**
		 * Every member forwards to the chart's annotation set.
		 */
		public Vector getAnnotationList() {
			return chart.annotationSet.getAnnotationList();
		}

		public IAnnotation newAnnotation(String text) {			
			return chart.annotationSet.newAnnotation(text);
		}
		
		public IAnnotation newAnnotation(String[] text) {			
			return chart.annotationSet.newAnnotation(text);
		}

		public IAnnotation newAnnotation(String[] text, int[] shape,Color[] color) {			
			return chart.annotationSet.newAnnotation(text,shape,color);
		}
		
		public IAnnotation newAnnotation(String text, IReferenceObj refObj) {			
			return chart.annotationSet.newAnnotation(text, refObj);
		}

		public IAnnotation newAnnotation(String[] text, IReferenceObj refObj) {			
			return chart.annotationSet.newAnnotation(text, refObj);
		}
		
		
		public IAnnotation newAnnotation(String[] text, int[] shape, Color[] color, IReferenceObj refObj) {			
			return chart.annotationSet.newAnnotation(text, shape, color, refObj);
		}

		/**
		 * removeAnnotation passes on the annotation set's result.
		 */
		public void addAnnotation(IAnnotation anno) {
			chart.annotationSet.addAnnotation(anno);			
		}

		

		public boolean removeAnnotation(IAnnotation anno) {		
			return chart.annotationSet.removeAnnotation(anno);
		}


				
	}
	
	class CFloatingLineSet implements IFloatingLineSet {
		
		public final void add(PolyLine t) {
			chart.addLine(t);
		}

		public final void remove(PolyLine t) {
			chart.removeLine(t);
		}

		public final void removeAll() {
			chart.removeAllLine();
		}

		public final Enumeration elements() {
			return chart.getLineList().elements();
		}

		/**
		 * Every element is checked before setPolyLines runs, so a bad element throws and leaves
		 * the current lines as they were.
		 */
		public final void set(Enumeration e) {
			Vector lines = new Vector();		
			while (e.hasMoreElements()) {
				Object x = e.nextElement();
				if (!(x instanceof PolyLine))					
					throw new IllegalArgumentException("Invalid object type:" + x);											
				lines.addElement(x);								
			}
			chart.setPolyLines(lines);
		}

	}
	
	class CPlot implements IPlot {
		

		/**
		 * Relative size and position are the plot's proportions within the chart.
		 */
		public final float getRelativeWidth() {
			return chart.getChartWidthProp();
		}

		public final void setRelativeWidth(float width) {
			chart.setChartWidthProp(width);			
		}
		
		public final float getRelativeHeight() {
			return chart.getChartHeightProp();
		}

		public final void setRelativeHeight(float height) {
			chart.setChartHeightProp(height);			
		}
		
		public Position getPosition() {
			return new Position(chart.getChart_XProp(), chart.getChart_YProp());
		}

		/**
		 * Position is stored as the plot's x and y proportions.
		 */
		public final void setPosition(Position p) {
			chart.setChart_XProp(p.getX());
			chart.setChart_YProp(p.getY());
		}
		
		public final boolean isBorderVisible() {
			return chart.getBorderState();
		}

		public final void setBorderVisible(boolean b) {
			chart.setBorderState(b);
		}		
		
		public final Color getBorderColor() {
			return chart.getBorder().areaColor;
		}

		public final void setBorderColor(Color c) {
			chart.getBorder().areaColor = c;			
		}
		
		public final int getBorderThickness() {
			return chart.getBorderThickness();
		}

		public final void setBorderThickness(int x) {
			chart.setBorderThickness(x);
		}		
		
		public final boolean isBackgroundVisible() {
			return chart.getBackgroundState();
		}

		public final void setBackgroundVisible(boolean b) {
			chart.setBackgroundState(b);
		}		
		
		public final Color getBackgroundColor() {
			return chart.getBackground().areaColor;
		}

		/**
		 * For 3D charts the color also goes to the chart's a_x object.
		 */
		public final void setBackgroundColor(Color c) {
			chart.getBackground().areaColor = c;
			if (!chart.is2DimChart())
			  chart.a_x.setColor(c);
		}
		
		/**
		 * Appearance, cut corner width and depth are fields of the plot background.
		 */
		public final int getAppearance() {
			return chart.getBackground().appearance;
		}

		public final void setAppearance(int x) {
			chart.getBackground().appearance = x;
		}		
		
		public final int getCutCornerWidth() {
			return chart.getBackground().getCutCornerWidth();
		}

		public final void setCutCornerWidth(int w) {
			chart.getBackground().setCutCornerWidth(w);
		}		
		
		public final int getDepth() {
			return chart.getBackground().depth;
		}

		public final void setDepth(int x) {
			chart.getBackground().depth = x;
		}
		
		// chart type 17: dial chart
		public final void setDialBGState(boolean state) {
			// Dial image setters act only on dial charts and are silently ignored otherwise; the
			// getters read the chart whatever its type.
			if (chart.chartType == Chart.DIAL)
				 chart.setDialPlotBGImageState(state);
		}		
		
		public final void setDialBGImage(URL url, String relativeURL, int option) {                       
			if (chart.chartType == Chart.DIAL) 
			     chart.setDialPlotBGImage(url, relativeURL, option);
		}
		
		public final void setDialBGRatio(double ratio) {
			if (chart.chartType == Chart.DIAL)
				chart.setDialPlotBGRatio( ratio);			
		}		
		
		public final void setDialBGImage(URL url, int option) {                       
			if (chart.chartType == Chart.DIAL) 
			   chart.setDialPlotBGImage( url, option);			
		}		
		
		public final boolean getDialBGState() {
			return chart.getDialPlotBGImageState();
		}		
		
		public final URL getDialBGImageURL() {
			return chart.getDialPlotBGImage().getUrl();
		}		
		
		public final String getDialBGImageRelativeURL() {
			return chart.getDialPlotBGImage().getRelativeUrl();			
		}		
		
		public final double getDialBGRatio() {
			return chart.getDialPlotBGRatio();
		}		
		
		public final void setDialFGState(boolean state) {
			if (chart.chartType == Chart.DIAL)
				 chart.setDialPlotFGImageState( state);
		}		
		
		public final void setDialFGImage(URL url, String relativeURL, int option) {                       
			if (chart.chartType == Chart.DIAL) 
			    chart.setDialPlotFGImage( url, relativeURL, option);
		}		
		
		public final void setDialFGRatio(double ratio) {
			if (chart.chartType == Chart.DIAL)
				chart.setDialPlotFGRatio( ratio);
		}		
		
		public final void setDialFGImage(URL url, int option) {                       
			if (chart.chartType == Chart.DIAL) 
			    chart.setDialPlotFGImage( url, option);
		}		
		
		public final boolean getDialFGState() {
			return chart.getDialPlotFGImageState();			
		}		
		
		public final URL getDialFGImageURL() {
			return chart.getDialPlotFGImage().getUrl();						
		}		
		
		public final String getDialFGImageRelativeURL() {
			return chart.getDialPlotFGImage().getRelativeUrl();						
		}		
		
		public final double getDialFGRatio() {
			return chart.getDialPlotFGRatio();						
		}
		
		/**
		 * Gradient and shading settings go to the plot background.
		 */
		public void setGradientEnabled(boolean b) {
			chart.getBackground().setGradientEnabled(b);			
		}
		
		public boolean isGradientEnabled()
		{
			return chart.getBackground().isGradientEnabled();
		}

		/**
		 * set the flag of 3D shading
		 */
		public void set3DShadingEnabled(boolean b)
		{
			chart.getBackground().set3DShadingEnabled(b);
		}
		
		/**
		 * check the 3D shading		 
		 */
		public boolean is3DShadingEnabled()
		{
			return chart.getBackground().is3DShadingEnabled();
		}

		/**
		 * get the horizontal coordinate of the start gradient origin
		 */
		public double getGradientStartX()
		{
			return chart.getBackground().getGradientStartX();			
		}
		
		
		/**
		 * get the vertical coordinate of the start gradient origin
		 */
		public double getGradientStartY()
		{
			return chart.getBackground().getGradientStartY();					
		}
		
		/**
		 * get the horizontal coordinate of the end gradient origin
		 */
		public double getGradientEndX()
		{
			return chart.getBackground().getGradientEndX();								
		}
		
		/**
		 * get the vertical coordinate of the end gradient origin 
		 */
		public double getGradientEndY()
		{
			return chart.getBackground().getGradientEndY();												
		}
		
		/**
		 * get the background color of the destination gradient
		 */
		public Color getGradientDesColor()
		{
			return chart.getBackground().getGradientDesColor();															
		}
		
		/**
		 * get the degree of shading for the gradient
		 */
		public int getGradientShade()
		{
			return chart.getBackground().getGradientShade();																		
		}
		
		/**
		 * get the cyclic flag
		 */
		public boolean isGradientCyclic()
		{
			return chart.getBackground().isGradientCyclic();																					
		}
		
		/**
		 * set the horizontal coordinate of the start gradient origin
		 */
		public void setGradientStartX(double x)
		{
			chart.getBackground().setGradientStartX(x);																								
		}
		
		
		/**
		 * set the vertical coordinate of the start gradient origin
		 */
		public void setGradientStartY(double y)
		{
			chart.getBackground().setGradientStartY(y);																						
		}
		
		/**
		 * set the horizontal coordinate of the end gradient origin
		 */
		public void setGradientEndX(double x)
		{
			chart.getBackground().setGradientEndX(x);																						
		}
		
		/**
		 * set the vertical coordinate of the end gradient origin 
		 */
		public void setGradientEndY(double y)
		{
			chart.getBackground().setGradientEndY(y);																						
		}
		
		/**
		 * set the background color of the destination gradient
		 */
		public void setGradientDesColor(Color c)
		{
			chart.getBackground().setGradientDesColor(c);																						
		}
		
		/**
		 * set the degree of shading for the gradient
		 */
		public void setGradientShade(int s)
		{
			chart.getBackground().setGradientShade(s);																						
		}
		
		/**
		 * set the cyclic flag
		 */
		public void setGradientCyclic(boolean c)
		{
			chart.getBackground().setGradientCyclic(c);																						
		}

	}

  class CInputData implements IInputData
  {
    /**
     * Common finish for a data change: clears the viewer's file name, applies a pending column map
     * with any error ignored, and rebuilds the surface.
     */
    private void preparePaint()
    {
      if (!forExportOnly && vpanel3d != null)
      {
        vpanel3d.filename = null;
      }
      if (newColInfo != null)
      {
        try
        {
          setDataMap(newColInfo);
          newColInfo = null;
        }
        catch (Exception e)
        {
        }
      }
      setrepaint(true);
    }

    private Chart setNewData(ColData[] colData)
    {
      // Reloads derived charts by default.
      return setNewData(colData, true);
    }

    /**
     * Returns the chart to use after new data arrives. Aggregation, histogram, drill-down, field
     * drill-down and time charts ignore colData: they take fresh data from the spreadsheet or are
     * reloaded from their source, and an error leaves the old chart in place. Other charts take
     * colData, remapped by a pending column map when one is set.
     */
    private Chart setNewData(ColData[] colData, boolean reloadData)
    {
      // charts that derive their own data are reloaded from the source instead of remapped
      if (chart.isAggregationChart() || chart.isHistogram() || chart.isDrillDownDefined() || chart.isFieldDrillDownChart() ||
        chart.isTimeChart())
      {
        try
        {
          // sourceData 0 is the value setData and setSpreadSheetModel store; with a spreadsheet
          // attached, the data is read again from it.
          if (((chart.sourceData == 0) || (chart.sourceData == 14)) && 
            (spreadSheet != null))
          {
            chart.setNewData(ColData.getColData(spreadSheet));
          }
          else
          {
            // usedColumns is cleared before any reload; with reloadData false nothing is reloaded
            // and the chart is returned as it is.
            chart.usedColumns = null;
            if (reloadData) chart = ReloadChart.reloadData(chart, false);
          }
          return chart;
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }

        return chart;
      }
      if (newColInfo == null)
      {
        return chart.setNewData(colData);
      }
      // Builds the dimension map from slots 1, 0 and 2 in that order, skipping negative slots:
      // with slot 1 = 2, slot 0 = 0 and slot 2 = -1 the map starts [2, 0] and dim is 2.
      int dim = 0;
      int[] map = new int[3];
      if (newColInfo.getColumn(1) >= 0)
      {
        map[dim] = newColInfo.getColumn(1);
        dim++;
      }
      if (newColInfo.getColumn(0) >= 0)
      {
        map[dim] = newColInfo.getColumn(0);
        dim++;
      }
      if (newColInfo.getColumn(2) >= 0)
      {
        map[dim] = newColInfo.getColumn(2);
        dim++;
      }
      // Coordinate chart types take their three coordinate columns from slots 5 to 7.
      if (Chart.isCoordinateType(chart.getChartType()))
      {
        int[] val = new int[3];
        val[0] = newColInfo.getColumn(5);
        val[1] = newColInfo.getColumn(6);
        val[2] = newColInfo.getColumn(7);
        chart.coordCol = val;
      }
      // These chart types read slots 8 to 11 into the HiLowMap in order.
      if ((chart.getChartType() == Chart.HILOW) || (chart.getChartType() == Chart.HLCO) ||
        (chart.getChartType() == Chart.GANTT))
      {
        chart.hilowCol = new HiLowMap(
          newColInfo.getColumn(8),
          newColInfo.getColumn(9),
          newColInfo.getColumn(10),
          newColInfo.getColumn(11));
      }
      // Value and subvalue columns come from slots 3 and 4 for every chart type.
      chart.valueCol = newColInfo.getColumn(3);
      chart.subvalueCol = newColInfo.getColumn(4);
      
      return chart.setNewData(colData, map, dim);
    }


    /**
     * Describes the current chart's mapping as a new ColInfo.
     */
    final public IColumnMap getColumnMap()
    {
      return new ColInfo(chart);
    }

    /**
     * Applies the map at once and also leaves it pending, so the next paint or preparePaint
     * applies it again and then clears it; errors here are ignored.
     */
    final public void setColumnMap(IColumnMap map)
    {
      newColInfo = map;
      try
      {
        setDataMap(map);
      }
      catch (Exception e)
      {
      }
    }

    /**
     * A file name is reported only when the source code is 2, the value setDataFile stores.
     */
    final public String getDataFile()
    {
      if (chart.sourceData == 2)
      {
        return chart.sourceFile;
      }
      else
      {
        return null;
      }
    }

    final public void setDataFile(String fileName) throws IOException
    {
      setDataFile(fileName, null);
    }

    /**
     * Reads the file with the chart's transpose settings, passes the data through setNewData, then
     * records the source code, file and encoding. Read errors become an IOException and leave the
     * source fields unchanged.
     */
    final public void setDataFile(String fileName, String encoding) throws IOException
    {

      try
      {
        chart = setNewData(new DataFileInput().readProcessedData(fileName,
          chart.isTransposed(), chart.transposeCol, null, encoding));
      }
      catch (Exception ex)
      {
        throw new IOException(ex.toString());
      }
      chart.sourceData = 2;
      chart.sourceFile = fileName;
      chart.sourceFileEncoding = encoding;
      preparePaint();
    }

    final public String getClassFile()
    {
      if (chart.sourceData == 6)
      {
        return chart.sourceFile;
      }
      else
      {
        return null;
      }
    }


    /**
     * Unlike setDataFile, this calls chart.setNewData directly, so neither a pending map nor a
     * derived-chart reload applies. Source code 6 is recorded only after a successful read.
     */
    final public void setClassFile(String className) throws IOException
    {

      try
      {
        chart = chart.setNewData(new DataFileInput().
          readProcessedData(className, chart.isTransposed(), chart.transposeCol, null, 6));
      }
      catch (Exception ex)
      {
        throw new IOException(ex.toString());
      }
      chart.sourceData = 6;
      chart.sourceFile = className;
      preparePaint();
    }

    final public XMLFileQueryInfo getXMLFileQueryInfo()
    {
      return chart.getXMLFileQueryInfo();
    }


    /**
     * Read errors are printed, not thrown, and the source fields and query info are still updated
     * to the new file.
     */
    final public void setXMLFileQueryInfo(XMLFileQueryInfo xmlInfo)
    {
      try
      {
        chart = chart.setNewData(new DataFileInput().
        readProcessedData(xmlInfo.getFileName(), chart.isTransposed(), chart.transposeCol, null, 
	  null, xmlInfo, 7));
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
      chart.sourceData = 7;
      chart.sourceFile = xmlInfo.getFileName();
      chart.setXMLFileQueryInfo(xmlInfo);
      preparePaint();
    }

    /**
     * For source code 7 the name comes from the query info, or null without one; for any other
     * source the stored file name is returned as it is.
     */
    final public String getXMLFile()
    {
      if (chart.sourceData == 7)
      {
        XMLFileQueryInfo xmlInfo = getXMLFileQueryInfo();
        if (xmlInfo != null) return getXMLFileQueryInfo().getFileName();
        return null;
      }
      return chart.sourceFile;
    }

    /**
     * With source code 7 the existing query info is reused: its file name is replaced and its
     * cached data cleared before reading. Otherwise the file is read as a plain XML file and
     * source code 4 is recorded. A null name throws only in the first branch.
     */
    final public void setXMLFile(String xmlFile) throws IOException
    {
      if (chart.sourceData == 7)
      {
        XMLFileQueryInfo xmlInfo = getXMLFileQueryInfo();
        if (xmlFile == null ||  (xmlInfo==null)) throw new IOException("Failed to set the xml data file");
        xmlInfo.setFileName(xmlFile);
	//reset the rowSet
        xmlInfo.setData(null);
        try
        {
          chart = chart.setNewData(new DataFileInput().
          readProcessedData(xmlFile, chart.isTransposed(), chart.transposeCol, null, null, xmlInfo, 7));
        }
        catch (Exception ex)
        {
          throw new IOException(ex.toString());
        }
        chart.sourceFile = xmlInfo.getFileName();
        chart.setXMLFileQueryInfo(xmlInfo);
      }
      else
      {
        try
        {
          chart = chart.setNewData(new DataFileInput().
          readProcessedData(xmlFile, chart.isTransposed(), chart.transposeCol, null, null, null, 4));
        }
        catch (Exception ex)
        {
          throw new IOException(ex.toString());
        }
        chart.sourceFile = xmlFile;
        chart.sourceData = 4;
      }
      preparePaint();
    }

    final public String getDTDFile()
    {
      XMLFileQueryInfo xmlInfo = getXMLFileQueryInfo();
      if (xmlInfo != null) return getXMLFileQueryInfo().getDTDName();
      return  null;
    }

    /**
     * Reports the transposed flag; the column list is read separately through getTransposedColumn.
     */
    final public boolean isSpreadSheetFormat()
    {
      return chart.isTransposed;
    }

    /**
     * Converts between the chart's transpose columns and plain indexes with TransposeRS; setting
     * columns also turns transposing on.
     */
    public int[] getTransposedColumn()
    {
      return TransposeRS.getTransposeIndex(chart.getTransposeColumn());

    }
    public void setTransposedColumn(int[] cols)
    {
      chart.setTransposed(true, TransposeRS.getTransposeColumn(cols));
    }

    final public void setSpreadSheetFormat(boolean b)
    {
      // Passes null columns to TransposeRS.
      setSpreadSheetFormat(b, null);
    }

    final public void setSpreadSheetFormat(boolean b, int[] transposeCol)
    {
      chart.setTransposed(b, TransposeRS.getTransposeColumn(transposeCol));
    }

    /**
     * Prefers the query file info, then the plain database info, each cast to IDatabaseInfo; null
     * when neither is set.
     */
    final public IDatabaseInfo getDatabaseInfo()
    {
      if (chart.getQueryFileInfo() != null)
      {
        return QbUtil.cast(chart.getQueryFileInfo());
      }
      else if (chart.dbInfo != null)
      {
        return QbUtil.cast(chart.dbInfo);
      }
      return null;
    }

    final public void setDatabaseInfo(IDatabaseInfo dbinfo) throws Exception
    {
      setDatabaseInfo(dbinfo, true);
    }

    /**
     * Records a new database source and, with useNewData, loads its data. Query file infos are
     * copied into a QueryFileInfo and read through DBAccess; other infos are read through DBInfo.
     * A failed read sets errorMessage and skips the data change, but the new connection info,
     * source code 1 and preparePaint are still applied.
     */
    final public void setDatabaseInfo(IDatabaseInfo dbinfo, boolean useNewData) throws Exception
    {
      ColData[] data = null;
      boolean failed = false;
      if (dbinfo instanceof IQueryFileInfo)
      {
        // useNewData is also passed to the copy.
        QueryFileInfo queryFileInfo = new QueryFileInfo((IQueryFileInfo) dbinfo, useNewData);
        try
        {
          if (useNewData)
          {
            data = DBAccess.retrieveResult(QueryFileInfo.getDBAccessParameter(queryFileInfo), queryFileInfo, true,
              chart.isTransposed, chart.transposeCol, null, null);
          }
        }
        catch (Exception e)
        {
          errorMessage = "Error in setDatabaseInfo";
          failed = true;
          e.printStackTrace();
        }
        // The query file name is cleared here; setQueryFilename stores it again afterwards.
        chart.queryFilename = null;
        chart.setQueryFileInfo(queryFileInfo);
        chart.dbInfo = queryFileInfo;
      }
      else
      {
        try
        {
          if (useNewData)
          {
            data = DBInfo.getColData(dbinfo, chart.isTransposed, chart.transposeCol);
          }
        }
        catch (Exception e)
        {
          errorMessage = "Error in setDatabaseInfo";
          failed = true;
          e.printStackTrace();
        }
        chart.queryFilename = null;
        chart.setQueryFileInfo(null);
        chart.dbInfo = new DBInfo(dbinfo);
      }
      // Data replaces the chart only when reading was asked for and succeeded.
      if (!failed && useNewData)
      {
        chart = setNewData(data);
      }
      chart.sourceData = 1;
      preparePaint();
    }

    final public String getQueryFilename()
    {
      // Returns the query file name only when the source is 1, the database source that
      // setQueryFilename leaves.
      if (chart.sourceData == 1)
      {
        return chart.queryFilename;
      }
      return null;
    }

    /**
     * The order matters: setDatabaseInfo clears queryFilename, so the name is stored only after it
     * returns.
     */
    final public void setQueryFilename(String filename) throws Exception
    {
      QueryFileInfo temp = QueryFileInfo.readFile(filename);
      setDatabaseInfo(QbUtil.cast(temp));
      chart.queryFilename = filename;
    }

    /**
     * Reads a query file without applying it to the chart.
     */
    public IQueryFileInfo readQueryFile(String filename) throws Exception
    {
      return QbUtil.cast(QueryFileInfo.readFile(filename));
    }

    /**
     * Row methods validate through getValidRow, change the chart's records and then rebuild the
     * surface.
     */
    final public void addRow(IRow r)
    {
      Object[] records = getValidRow(r);
      chart.addRecord(records);
      setrepaint(true);
    }

    /**
     * rowID is zero based (0 to getDataRowSize()-1)
     * An IllegalArgumentException is thrown if it is not less than getDataRowSize().
     */
    final public void deleteRow(int rowId)
    {
      // Only ids at or past the row count are rejected here; other values go straight to
      // removeRecord.
      if (rowId >= chart.getDataRowSize())
      {
        throw new IllegalArgumentException("Row ID must be less than " + chart.getDataRowSize());
      }
      chart.removeRecord(rowId);
      setrepaint(true);
    }

    /**
     * The validated record replaces the one at rowId; a validation error is thrown before the
     * chart changes.
     */
    final public void updateRow(int rowId, IRow r)
    {
      Object[] newrec = getValidRow(r);
      chart.setRecord(newrec, rowId);
      setrepaint(true);
    }

    /**
     * rowID is zero based (0 to getDataRowSize()-1)
     */
    final public IRow getRow(final int rowId)
    {

      // The row is fetched once, when the IRow is created, so later chart changes do not show in
      // it; getObject is 1-based, so getObject(1) is row[0].
      return new IRow()
      {
        Object[] row = chart.getRecord(rowId);

        public Object getObject(int i)
        {
          if (i > 0 && i <= row.length)
          {
            return row[i - 1];
          }
          else
          {
            throw new IllegalArgumentException("Invalid index :" + i);
          }
        }
      };
    }

    final public int getRowCount()
    {
      return chart.getDataRowSize();
    }

    /**
     * The row is validated, turned into strings, and searched by searchRecord, which converts the
     * strings back to typed values and compares text forms; the last matching index or -1 is
     * returned.
     */
    final public int matchRecord(IRow r)
    {
      Object[] newrec = QbChartBasic.this.getValidRow(r);
      return searchRecord(chart.getColData(),checkStrArr(newrec));
    }

    /**
     * Wraps the chart's current ColData as a result set.
     */
    final public IResultSet getData()
    {
      return ColData.getResultSet(chart.getColData());
    }


    /**
     * Reloads derived charts by default.
     */
    final public void setData(IResultSet rs) throws Exception
    {
      setData(rs, true);
    }

    /**
     * DbData hands over its ColData directly, and any other result set is converted. The ColData
     * is kept as originalColDataFromMemSource and the source code set to 0.
     */
    final public void setData(IResultSet rs, boolean reloadData) throws Exception
    {
      ColData[] colData;
      
      if (rs instanceof DbData) 
      {
        colData = ((DbData)rs).getColData(); 
	chart = setNewData(colData, reloadData);
      }
      else
      {
        colData = ColData.getColData(rs);
        chart = setNewData(colData, reloadData);
      }
      chart.originalColDataFromMemSource = colData;
      chart.sourceData = 0;
      preparePaint();
    }

    final public ISpreadSheetModel getSpreadSheetModel()
    {
      return spreadSheet;
    }

    /**
     * A null sheet is stored and nothing else changes. Otherwise one shared listener is added to
     * the sheet, its data replaces the chart's directly rather than through setNewData, and the
     * source code becomes 0 with no kept ColData.
     */
    final public void setSpreadSheetModel(ISpreadSheetModel sheet)
    {
      
      ColData[] colDataArray = null;
      spreadSheet = sheet;
      if (sheet == null) return;
      if (spreadSheetListener == null) spreadSheetListener = new CSpreadSheetListener();
      sheet.addSpreadSheetModelListener(spreadSheetListener);
      colDataArray = ColData.getColData(sheet);

      chart = chart.setNewData(colDataArray);
      chart.originalColDataFromMemSource = null;
      
      chart.sourceData = 0;
      preparePaint();
    }		


    public SalesForceQueryFileInfo getSalesForceQueryInfo()
    {
      return chart.sfQueryInfo;
    }
    /**
     * Loads through SalesForceAccess with the chart's transpose settings and tsInfo and records
     * source code 11; parameterized queries also become the chart's dbInfo. Unlike the other
     * setters, no preparePaint or repaint follows.
     */
    public void setSalesForceQueryInfo(SalesForceQueryFileInfo sfQueryInfo) throws Exception
    {
      ColData[] data = SalesForceAccess.getColData(sfQueryInfo, chart.isTransposed, chart.transposeCol, chart.tsInfo);
      chart = chart.setNewData(data);
      chart.sourceData = 11;
      chart.sfQueryInfo = sfQueryInfo;
      if (sfQueryInfo.isParameterized())
      {
        chart.dbInfo = sfQueryInfo;
      }
    }

    public ExcelFileInfo getExcelFileInfo()
    {
      return chart.excelInfo;
    }
    /**
     * Loads through ExcelAccess and records source code 13; no repaint follows, and errors reach
     * the caller.
     */
    public void setExcelFileInfo(ExcelFileInfo excelInfo) throws Exception
    {
      ColData[] data = ExcelAccess.getColData(excelInfo, chart.isTransposed, chart.transposeCol, chart.tsInfo, 0, -1);
      chart = chart.setNewData(data);
      chart.sourceData = 13;
      chart.excelInfo = excelInfo;
    }

  }

  class CDataHint implements IHint
  {

    final public void setEnabled(boolean b)
    {
      chart.setShowDataState(b);
    }

    final public boolean isEnabled()
    {
      return (chart.getShowDataState());
    }

    /**
     * Getters read the view panel's data hint fields, but the setters write the value to both the
     * data and the hyperlink fields, so styling the data hint also restyles the hyperlink hint;
     * style the hyperlink hint afterwards to make them differ.
     */
    final public Color getBackgroundColor()
    {
      return (vpanel.dataBgColor);
    }

    final public void setBackgroundColor(Color c)
    {
      vpanel.linkBgColor = c;
      vpanel.dataBgColor = c;
    }

    final public Color getBorderColor()
    {
      return (vpanel.dataBorderColor);
    }

    final public void setBorderColor(Color c)
    {
      vpanel.linkBorderColor = c;
      vpanel.dataBorderColor = c;
    }

    /**
     * Ignored when no viewer exists.
     */
    final public void setHintBoxInfo(IHintBoxInfo hintBoxInfo)
    {
      if (vpanel3d != null) vpanel3d.setHintBoxInfo(hintBoxInfo);
    }

    /**
     * Returns null when no view panel exists.
     */
    final public PickData getPickData(int x,int y)
    {
      if (vpanel != null)
      {
        return vpanel.getPickData(x,y);
      }
      return null;
    }

    /**
     * The data hint box offset is kept on the view panel.
     */
    final public Dimension getOffset()
    {
      return (vpanel.getHintBoxOffset());
    }

    final public void setOffset(Dimension offset)
    {
      vpanel.setHintBoxOffset(offset);
    }

    /**
     * Each call returns a new text view; font and color changes apply to both the data and the
     * link hint text.
     */
    final public IText gethText()
    {
      return new IText()
      {
        final public Color getColor()
        {
          return (vpanel.dataFontColor);
        }

        final public void setColor(Color c)
        {
          vpanel.linkFontColor = c;
          vpanel.dataFontColor = c;
        }

        final public Font getFont()
        {
          return (vpanel.dataFont);
        }

        final public void setFont(Font f)
        {
          vpanel.linkFont = f;
          vpanel.dataFont = f;
        }

        // always returns 0
        final public int getAngle()
        {
          return (0);
        }

        // the data hint text won't have angle to set
        final public void setAngle(int n)
        {
          throw new IllegalArgumentException("Cannot set angle for hint");
        }
      };
    }
  }

  //*******************************************************************************************************************
  //*
  //* Hyperlinks class
  //*
  //*******************************************************************************************************************
  class CHyperLinkHint implements IHint{
  
	/**
	 * Every setting lives on the current view panel rather than the chart; unlike CDataHint,
	 * setters here change only the hyperlink fields.
	 */
	public final void setEnabled(boolean b)
	{			
		QbChartBasic.this.vpanel.showLink = b;
	}
	
	public final boolean isEnabled()
	{
			return QbChartBasic.this.vpanel.showLink;
	}
	
	public final Color getBackgroundColor()
	{
			return QbChartBasic.this.vpanel.linkBgColor;
	}
	public final void setBackgroundColor(Color c){
	    QbChartBasic.this.vpanel.linkBgColor = c;
	}
	    
	
	public final Color getBorderColor()
	{
			return QbChartBasic.this.vpanel.linkBorderColor;
	}
		
	public final void setBorderColor(Color c)
	{			
		QbChartBasic.this.vpanel.linkBorderColor = c;
	}
	
	public final void setHintBoxInfo(IHintBoxInfo hintBoxInfo)
	{
		if(QbChartBasic.this.vpanel3d!=null){
			QbChartBasic.this.vpanel3d.setHintBoxInfo(hintBoxInfo);
		}
	}

	public final PickData getPickData(int x, int y)
	{
		if(QbChartBasic.this.vpanel !=null){
			return QbChartBasic.this.vpanel.getPickData(x, y);
		}
		return null;
	}

	
	/**
	 * The hyperlink hint offset is separate from the data hint box offset.
	 */
	public final Dimension getOffset()
	{			
			return QbChartBasic.this.vpanel.getHyperLinkOffset();
	}
	
	public final void setOffset(Dimension offset)
	{			
			QbChartBasic.this.vpanel.setHyperLinkOffset(offset);
	}
	

	/**
	 * Text view over the link font and color; its angle is always 0 and cannot be set.
	 */
	public final IText gethText()
	{
		return new IText(){
			
			public final Color getColor()
			{
				return QbChartBasic.this.vpanel.linkFontColor;
			}

			public final void setColor(Color c)
			{			
				QbChartBasic.this.vpanel.linkFontColor = c;
			}
			
			public final Font getFont()
			{
					return QbChartBasic.this.vpanel.linkFont;
			}
			
			public final void setFont(Font f)
			{			
				QbChartBasic.this.vpanel.linkFont = f;
			}
						
			public final int getAngle()
			{
				return 0;
			}

			public final void setAngle(int angle)
			{
				throw new IllegalArgumentException("Cannot set angle for hint");	
			}

		};
    }

  }
   //*******************************************************************************************************************
  //*
  //* Bubble properties class
  //*
  //*******************************************************************************************************************
 class CBubblePropertySet  implements IBubblePropertySet{

	/**
	 * Draw mode is a plain chart field; no repaint follows.
	 */
	public final int getDrawMode(){
		return QbChartBasic.this.chart.bubbleDrawMode;
	}
		
	public final void setDrawMode(int mode){
		QbChartBasic.this.chart.bubbleDrawMode = mode;
	}
	
	/**
	 * The black border is the chart's general data border, the same flag
	 * CDataPointSet.setBorderVisible changes.
	 */
	public final void setBlackBorderVisible(boolean visible)
	{
		QbChartBasic.this.chart.setDataBorder(visible);
	}	
	
	public final boolean isBlackBorderVisible(){
		return QbChartBasic.this.chart.getDataBorder();
	}	
	
	/**
	 * The radius ratio is stored as given, with no repaint.
	 */
	public final double getAxisUnitToRadiusRatio(){
		return  QbChartBasic.this.chart.axisUnitToRadiusRatio;
	}

    public void setAxisUnitToRadiusRatio(double ratio){
		QbChartBasic.this.chart.axisUnitToRadiusRatio = ratio;
	}

	public final void setAreaProportionalToValue(boolean state){
		QbChartBasic.this.chart.setBubbleAreaToValue(state);
	}  

	public final boolean isAreaProportionalToValue(){
		return QbChartBasic.this.chart.getBubbleAreaToValue();
	}  

	/**
	 * Uses a light intensity of 66.
	 */
	public final void set3DShading(boolean state){
		QbChartBasic.this.chart.set3DBubblesDrawn(state, 66);
	}


	public final void set3DShading(boolean state, int light){
	    // clamp the light intensity to 1..100
		light = light > 100 ? 100 : light;
		light = light < 1   ?   1 :light;
		QbChartBasic.this.chart.set3DBubblesDrawn(state, light);
	}

	public final boolean is3DShading(){
		return QbChartBasic.this.chart.is3DBubblesDrawn();
	}
	
	public final int get3DLightIntensity(){
		return  QbChartBasic.this.chart.get3DBubblesLight();
	}
  }

 //*******************************************************************************************************************
  //*
  //* Hint Box properties for flash class
  //*
  //*******************************************************************************************************************
   class CFlashHintBoxPropertySet implements IFlashHintBoxPropertySet{

		/**
		 * Plain fields on the chart; nothing is repainted when they change.
		 */
		public Font getFont(){
			return QbChartBasic.this.chart.flashHintFont;
		}

		public void setFont(Font font){
			QbChartBasic.this.chart.flashHintFont = font;
		}

		public Color getFontColor(){
			return QbChartBasic.this.chart.flashHintFontColor;
		}

		public void setFontColor(Color c){
			QbChartBasic.this.chart.flashHintFontColor = c;
		}

		public Color getBackgroundColor(){
		    return QbChartBasic.this.chart.flashHintBgColor;
		}

		public void setBackgroundColor(Color c){
		    QbChartBasic.this.chart.flashHintBgColor = c;
		}

		public Color getBorderColor(){
			return QbChartBasic.this.chart.flashHintBorderColor;
		}

		public void setBorderColor(Color c){
			QbChartBasic.this.chart.flashHintBorderColor = c;
		}

		public boolean isHintBoxEnabled(){
			return QbChartBasic.this.chart.flashEnableHintBox;
		}
		public void setHintBoxEnabled(boolean b){
			QbChartBasic.this.chart.flashEnableHintBox = b;
		}

		/**
		 * Hands a custom data hint box handler to the chart.
		 */
		public final void setCustomizeDataHintBoxHandle(ICustomizeImageMapDataHintBox val){
		    QbChartBasic.this.chart.setCustomizeImageMapDataHintBox(val);
		}

		public ICustomizeImageMapDataHintBox getCustomizeDataHintBoxHandle(){
		    return QbChartBasic.this.chart.getCustomizeImageMapDataHintBox();
		}
	}

  //*******************************************************************************************************************
  //*
  //* Pie properties class
  //*
  //*******************************************************************************************************************
 class CPiePropertySet implements IPiePropertySet
 {

	/**
	 * Pie settings need a chart that implements IPieChart and throw IllegalArgumentException
	 * otherwise, except the group-others and color threshold settings at the end of this class,
	 * which go to the chart for any type.
	 */
	public final int getRotationAngle()
	{
		if(QbChartBasic.this.chart instanceof IPieChart)
		{	
			return ((IPieChart)QbChartBasic.this.chart).getPieChart().getRotateAngle();
		}
		else
		{
			throw new IllegalArgumentException("Not a pie chart!");									
		}
	}

	/**
	 * Rotation and slice explosion rebuild the surface; the sector gap setter does not.
	 */
	public final void setRotationAngle(int angle)
	{
		if(QbChartBasic.this.chart instanceof IPieChart)
		{	
			((IPieChart)QbChartBasic.this.chart).getPieChart().setRotateAngle(angle);
			QbChartBasic.this.setrepaint(true);
		}
		else
		{
			throw new IllegalArgumentException("Not a pie chart!");									
		}
	}
	
	/**
	 * Explosion state is kept per slice id.
	 */
	public final boolean isExploded(int sliceId)
	{
		if(QbChartBasic.this.chart instanceof IPieChart)
		{	
			return ((IPieChart)QbChartBasic.this.chart).getPieChart().getPieSlice(sliceId);
		}
		else
		{
			throw new IllegalArgumentException("Not a pie chart!");									
		}
	}
	
	public final void setExploded(int sliceId, boolean b)
	{
		if(QbChartBasic.this.chart instanceof IPieChart)
		{	
			((IPieChart)QbChartBasic.this.chart).getPieChart().setPieSlice(sliceId, b);
			QbChartBasic.this.setrepaint(true);
		}
		else
		{
			throw new IllegalArgumentException("Not a pie chart!");									
		}
	}

	public final boolean isExplodeUsingSectorGap()
	{
		if(QbChartBasic.this.chart instanceof IPieChart)
		{	
			return ((IPieChart)QbChartBasic.this.chart).getPieChart().isSectorGapEnabled();
		}
		else
		{
			throw new IllegalArgumentException("Not a pie chart!");									
		}
	}

	public final void setExplodeUsingSectorGap(boolean state)
	{
		if(QbChartBasic.this.chart instanceof IPieChart)
		{	
			((IPieChart)QbChartBasic.this.chart).getPieChart().setSectorGapEnabled(state);
		}
		else
		{
			throw new IllegalArgumentException("Not a pie chart!");									
		}
	}

	/** 
	 * Gets the radial position of the exploded slices.
	 * @return Returns the radial position of the slices.
	 */
	public final float getExplodeRadialPos()
	{
		if(QbChartBasic.this.chart instanceof IPieChart)
		{	
			return (float)((IPieChart)QbChartBasic.this.chart).getPieChart().getSliceDistance();
		}
		else
		{
			throw new IllegalArgumentException("Not a pie chart!");									
		}
	}

	/** 
	 * Sets the radial position of the exploded slices.
	 * @param x the position; values outside 0..2 are clamped to that range.
	 */
	public final void setExplodeRadialPos(float x)
	{
		if(QbChartBasic.this.chart instanceof IPieChart)
		{	
			// For example 2.5 is stored as 2 and -1 as 0.
			if(x < 0)
			{
				x = 0;
			}else if(x > 2){
				x = 2;
			}
			((IPieChart)QbChartBasic.this.chart).getPieChart().setSliceDistance(x);
			QbChartBasic.this.setrepaint(true);
		}
		else
		{
			throw new IllegalArgumentException("Not a pie chart!");									
		}
	}

	/** 
	 * Gets the label font distance (valid only for pie charts).
	 */
	public final float getLabelRadialPos()
	{
		// The label radial position is the pie's font distance; unlike setExplodeRadialPos it is
		// neither clamped nor followed by a repaint.
		if(QbChartBasic.this.chart instanceof IPieChart)
		{	
			return (float)((IPieChart)QbChartBasic.this.chart).getPieChart().getFontDistance();
		}
		else
		{
			throw new IllegalArgumentException("Not a pie chart!");									
		}
	}
	
	/** 
	 * Sets the label font distance (valid only for pie charts). 
	 */
	public final void setLabelRadialPos(float p)
	{
		if(QbChartBasic.this.chart instanceof IPieChart)
		{	
			((IPieChart)QbChartBasic.this.chart).getPieChart().setFontDistance(p);
		}
		else
		{
			throw new IllegalArgumentException("Not a pie chart!");									
		}
	}

	/**
	 * Gets the pie label object.
	 * It is used to set the custom angle, font and color of the label.<br/>
	 * @see sellerio.util.ILabel for functions
	 * @param sliceId number of slice of pie (with 1st slice as 0).
	 */
	public final ILabel gethLabel(int sliceId)
	{
    	// Uses the first pie.
    	return gethLabel(0,sliceId);
    }

	/**
	 * Gets the pie label object.
	 * It is used to set the custom angle, font and color of the label.<br/>
	 * @see sellerio.util.ILabel for functions
	 * @param sliceId number of slice of pie (with 1st slice as 0).
	 * @param pieId number of pie in multi pie chart (with first pie as 0)
	 */
  	public final ILabel gethLabel(int pieId, int sliceId)
  	{
			// The type check runs once, when the label view is made; the view casts the chart
			// again on each call.
			if(!(QbChartBasic.this.chart instanceof IPieChart))
			{	
				throw new IllegalArgumentException("Not a pie chart!");	
			}

			return new ILabel(){

					// Color, font and angle are shared by all pie labels; pieId and sliceId only
					// choose which offset is read or written.
					public Color getColor(){
						return ((IPieChart)QbChartBasic.this.chart).getPieChart().getLabelColor();
					}

					public void setColor(Color c){
						((IPieChart)QbChartBasic.this.chart).getPieChart().setLabelColor(c);
					}

					public Font getFont(){
						return ((IPieChart)QbChartBasic.this.chart).getPieChart().getLabelFont();
					}

					public void setFont(Font f){
						((IPieChart)QbChartBasic.this.chart).getPieChart().setLabelFont(f);
					}

					public int getAngle(){
					    return ((IPieChart)QbChartBasic.this.chart).getPieChart().getLabelAngle();
					}

					public void setAngle(int angle){
					    ((IPieChart)QbChartBasic.this.chart).getPieChart().setLabelAngle(angle);
					}

            		public final boolean isVisible()
	            	{
				    	return QbChartBasic.this.chart.getLabelState();
            		}

		            public final void setVisible(boolean b)
		            {
		            	QbChartBasic.this.chart.setLabelState(b);
		            }

		            // Reads offset kind 0, the same kind setOffset writes, for this pie and slice,
		            // truncated to int.
		            public final Dimension getOffset()
		            {
		                return new Dimension((int)((IPieChart)QbChartBasic.this.chart).getPieChart().getOffset(0, true, pieId, sliceId), (int)((IPieChart)QbChartBasic.this.chart).getPieChart().getOffset(0, false, pieId, sliceId));
		            }

		            public final void setOffset(Dimension offset)
		            {
		            	// Pixel offsets are stored as a share of the pie size, using twice the
		            	// width and height for 3D charts: a 25-pixel shift on a 100-pixel 2D pie
		            	// stores 0.25, and 0.125 on a 3D one.
		            	int pw, ph;
		            	if(QbChartBasic.this.chart.is2DChart){
			            	pw = ((IPieChart)QbChartBasic.this.chart).getPieChart().piewidth[pieId];
			            	ph = ((IPieChart)QbChartBasic.this.chart).getPieChart().pieheight[pieId];
		            	}else{
			            	pw = ((IPieChart)QbChartBasic.this.chart).getPieChart().piewidth[pieId] * 2;
			            	ph = ((IPieChart)QbChartBasic.this.chart).getPieChart().pieheight[pieId] * 2;
		            	}
		            	((IPieChart)QbChartBasic.this.chart).getPieChart().setOffset(0, true, (float)offset.width/pw, pieId, sliceId);
		            	((IPieChart)QbChartBasic.this.chart).getPieChart().setOffset(0, false, (float)offset.height/ph, pieId, sliceId);
		            }

					// No format is kept for pie labels, so both format methods always throw.
					public final IFormat getFormat()
	            	{
    				      throw new IllegalArgumentException("Format not supported for pie labels.");
            		}

		            public final void setFormat(IFormat f)
		            {
		      	      throw new IllegalArgumentException("Format not supported for pie labels.");
			        }
			};
    }

	/**
	 * Gets the pie value label object.
	 * It is used to set the custom angle, font and color of the value.<br/>
     * Use setVisible(true) to make values visible.
	 * @see sellerio.util.ILabel for functions
	 * @param sliceId number of slice of pie (with 1st slice as 0).
	 */
  	public final ILabel gethValueLabel(int sliceId)
  	{
    	// Uses the first pie.
    	return gethValueLabel(0,sliceId);
    }

	/**
	 * Gets the pie value label object.
	 * It is used to set the custom angle, font and color of the value.<br/>
     * Use setVisible(true) to make values visible.
	 * @see sellerio.util.ILabel for functions
	 * @param sliceId number of slice of pie (with 1st slice as 0).
	 * @param pieId number of pie in multi pie chart (with first pie as 0)
	 */
  	public final ILabel gethValueLabel(int pieId, int sliceId)
  	{
			if(!(QbChartBasic.this.chart instanceof IPieChart))
			{	
				throw new IllegalArgumentException("Not a pie chart!");	
			}

			// Same layout as gethLabel but with the value font, color and angle and offset kind 1.
			return new ILabel(){

					public Color getColor(){
						return ((IPieChart)QbChartBasic.this.chart).getPieChart().getValueColor();
					}

					public void setColor(Color c){
						((IPieChart)QbChartBasic.this.chart).getPieChart().setValueColor(c);
					}

					public Font getFont(){
						return ((IPieChart)QbChartBasic.this.chart).getPieChart().getValueFont();
					}

					public void setFont(Font f){
						((IPieChart)QbChartBasic.this.chart).getPieChart().setValueFont(f);
					}

					public int getAngle(){
					    return ((IPieChart)QbChartBasic.this.chart).getPieChart().getValueAngle();
					}

					public void setAngle(int angle){
					    ((IPieChart)QbChartBasic.this.chart).getPieChart().setValueAngle(angle);
					}

            		public final boolean isVisible()
	            	{
				    	return QbChartBasic.this.chart.getValueState();
            		}

		            public final void setVisible(boolean b)
		            {
		            	QbChartBasic.this.chart.setValueState(b);
		            }

		            public final Dimension getOffset()
		            {
		                return new Dimension((int)((IPieChart)QbChartBasic.this.chart).getPieChart().getOffset(1, true, pieId, sliceId), (int)((IPieChart)QbChartBasic.this.chart).getPieChart().getOffset(1, false, pieId, sliceId));
		            }

		            public final void setOffset(Dimension offset)
		            {
		            	int pw, ph;
		            	if(QbChartBasic.this.chart.is2DChart){
			            	pw = ((IPieChart)QbChartBasic.this.chart).getPieChart().piewidth[pieId];
			            	ph = ((IPieChart)QbChartBasic.this.chart).getPieChart().pieheight[pieId];
		            	}else{
			            	pw = ((IPieChart)QbChartBasic.this.chart).getPieChart().piewidth[pieId] * 2;
			            	ph = ((IPieChart)QbChartBasic.this.chart).getPieChart().pieheight[pieId] * 2;
		            	}
		            	((IPieChart)QbChartBasic.this.chart).getPieChart().setOffset(1, true, (float)offset.width/pw, pieId, sliceId);
		            	((IPieChart)QbChartBasic.this.chart).getPieChart().setOffset(1, false, (float)offset.height/ph, pieId, sliceId);
		            }

					public final IFormat getFormat()
	            	{
    				      throw new IllegalArgumentException("Format not supported for pie values.");
            		}

		            public final void setFormat(IFormat f)
		            {
		      	      throw new IllegalArgumentException("Format not supported for pie values.");
			        }
			};
    }


	/**
	 * Gets the pie percentage label object.
	 * It is used to set the custom angle, font and color of the percent values.<br/>
     * Use setVisible(true) to make values visible.
	 * @see sellerio.util.ILabel for functions
	 * @param sliceId number of slice of pie (with 1st slice as 0).
	 */
  	public final ILabel gethPercentLabel(int sliceId)
  	{
    	// Uses the first pie.
    	return gethPercentLabel(0,sliceId);
    }

	/**
	 * Gets the pie percentage label object.
	 * It is used to set the custom angle, font and color of the percent values.<br/>
     * Use setVisible(true) to make values visible.
	 * @see sellerio.util.ILabel for functions
	 * @param sliceId number of slice of pie (with 1st slice as 0).
	 * @param pieId number of pie in multi pie chart (with first pie as 0)
	 */
  	public final ILabel gethPercentLabel(int pieId, int sliceId)
  	{
			if(!(QbChartBasic.this.chart instanceof IPieChart))
			{	
				throw new IllegalArgumentException("Not a pie chart!");	
			}

			// Percent labels use offset kind 2 and, unlike the other label kinds, have a format:
			// the chart's special numeric format, which the setter checks is a NumericFormat or
			// LocaleNumericFormat.
			return new ILabel(){

					public Color getColor(){
						return ((IPieChart)QbChartBasic.this.chart).getPieChart().getPercentColor();
					}

					public void setColor(Color c){
						((IPieChart)QbChartBasic.this.chart).getPieChart().setPercentColor(c);
					}

					public Font getFont(){
						return ((IPieChart)QbChartBasic.this.chart).getPieChart().getPercentFont();
					}

					public void setFont(Font f){
						((IPieChart)QbChartBasic.this.chart).getPieChart().setPercentFont(f);
					}

					public int getAngle(){
					    return ((IPieChart)QbChartBasic.this.chart).getPieChart().getPercentAngle();
					}

					public void setAngle(int angle){
					    ((IPieChart)QbChartBasic.this.chart).getPieChart().setPercentAngle(angle);
					}

            		public final boolean isVisible()
	            	{
				    	return QbChartBasic.this.chart.getPercentState();
            		}

		            public final void setVisible(boolean b)
		            {
		            	QbChartBasic.this.chart.setPercentState(b);
		            }

		            public final Dimension getOffset()
		            {
		                return new Dimension((int)((IPieChart)QbChartBasic.this.chart).getPieChart().getOffset(2, true, pieId, sliceId), (int)((IPieChart)QbChartBasic.this.chart).getPieChart().getOffset(2, false, pieId, sliceId));
		            }

		            public final void setOffset(Dimension offset)
		            {
		            	int pw, ph;
		            	if(QbChartBasic.this.chart.is2DChart){
			            	pw = ((IPieChart)QbChartBasic.this.chart).getPieChart().piewidth[pieId];
			            	ph = ((IPieChart)QbChartBasic.this.chart).getPieChart().pieheight[pieId];
		            	}else{
			            	pw = ((IPieChart)QbChartBasic.this.chart).getPieChart().piewidth[pieId] * 2;
			            	ph = ((IPieChart)QbChartBasic.this.chart).getPieChart().pieheight[pieId] * 2;
		            	}
		            	((IPieChart)QbChartBasic.this.chart).getPieChart().setOffset(2, true, (float)offset.width/pw, pieId, sliceId);
		            	((IPieChart)QbChartBasic.this.chart).getPieChart().setOffset(2, false, (float)offset.height/ph, pieId, sliceId);
		            }

					public final IFormat getFormat()
	            	{
      				      return QbChartBasic.this.chart.getSpecNumericFormat();
            		}

		            public void setFormat(IFormat f)
		            {
      				  	QbChartBasic.this.chart.setSpecNumericFormat(checkNumericFormat(f));	
    		        }
			};

    }
        /**
         * Category label for one pie: offset kind 3, always with slice index 0.
         */
        public final ILabel gethCategoryLabel(final int  pieId) {
            if (!(chart instanceof IPieChart))
                throw new IllegalArgumentException("Not a pie chart!");
            return new ILabel() {
                public Color getColor() {
                    return ((IPieChart)chart).getPieChart().getCatLabelColor();
                }

                public void setColor(Color c) {
                    ((IPieChart)chart).getPieChart().setCatLabelColor(c);
                }

                public Font getFont() {
                    return((IPieChart)chart).getPieChart().getCatLabelFont();
                }

                public void setFont(Font f) {
                    ((IPieChart)chart).getPieChart().setCatLabelFont(f);
                }

                public int getAngle() {
                    return ((IPieChart)chart).getPieChart().getCatLabelAngle();
                }

                public void setAngle(int angle) {
                    ((IPieChart)chart).getPieChart().setCatLabelAngle(angle);
                }

                // Visibility is one chart-wide category label flag.
                public final boolean isVisible() {
                    return chart.getCatLabelState();
                }

                public final void setVisible(boolean b) {
                    chart.setCatLabelState(b);
                }

                public final Dimension getOffset() {
                    return new Dimension((int)((IPieChart)chart).getPieChart().getOffset(3, true, pieId, 0),
                                         (int)((IPieChart)chart).getPieChart().getOffset(3, false, pieId, 0));
                }

                public final void setOffset(Dimension offset) {
                    int pw, ph;
                    if (chart.is2DChart) {
                        pw = ((IPieChart)chart).getPieChart().piewidth[pieId];
                        ph = ((IPieChart)chart).getPieChart().pieheight[pieId];
                    } else {
                        pw = 2 * ((IPieChart)chart).getPieChart().piewidth[pieId];
                        ph = 2 * ((IPieChart)chart).getPieChart().pieheight[pieId];
                    }
                    ((IPieChart)chart).getPieChart().setOffset(3, true, 
                                        (float)offset.width / pw, pieId, 0);
                    ((IPieChart)chart).getPieChart().setOffset(3, false, 
                                        (float)offset.height / ph, pieId, 0);
                }

                public final IFormat getFormat() {
                    throw new IllegalArgumentException("Format not supported for pie values.");
                }

                public final void setFormat(IFormat f) {
                    throw new IllegalArgumentException("Format not supported for pie values.");
                }
            };
        }
        public final int getSectorCount() {
            if (chart instanceof IPieChart)
                return chart.getPieSectors();
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        /**
         * Only 3D charts rebuild the surface after the sector count changes.
         */
        public final void setSectorCount(int numSectors) {
            if (chart instanceof IPieChart) {
                chart.setPieSectors(numSectors);
                if (!chart.is2DimChart())
                    setrepaint(true);
            }
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        /**
         * Value and percent legend flags are stored on the chart.
         */
        public final void setValueVisibleInLegend(boolean b) {
            if (chart instanceof IPieChart)
                chart.setValueInLegend(b);
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public final boolean isValueVisibleInLegend() {
            if (chart instanceof IPieChart)
                return chart.isValueInLegend();
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        /**
         * Percent in the legend is the chart's smart state flag.
         */
        public final void setPercentVisibleInLegend(boolean b) {
            if (chart instanceof IPieChart)
                chart.setSmartState(b);
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public final boolean isPercentVisibleInLegend() {
            if (chart instanceof IPieChart)
                return chart.getSmartState();
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public final void setRadialBorderDrawnForZero(boolean b) {
            if (chart instanceof IPieChart)
                chart.setRadialBorderState(b);
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public final boolean isRadialBorderDrawnForZero() {
            if (chart instanceof IPieChart)
                return chart.getRadialBorderState();
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public final void setZeroLabelsVisible(boolean b) {
            if (chart instanceof IPieChart)
                chart.setZeroLabelsVisibleState(b);
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public final boolean isZeroLabelsVisible() {
            if (chart instanceof IPieChart)
                return chart.getZeroLabelsVisibleState();
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        /**
         * The separator character is kept on the primary legend.
         */
        public final char getSepSymbol() {
            if (chart instanceof IPieChart)
                return chart.legend.getPieSepSymbol();
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public final void setSepSymbol(char c) {
            if (chart instanceof IPieChart)
                chart.legend.setPieSepSymbol(c);
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public final void setBorderColor(Color newColor) {
            if (chart instanceof IPieChart)
                chart.setPieBorderColor(newColor);
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public final Color getBorderColor() {
            if (chart instanceof IPieChart)
                return chart.getPieBorderColor();
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public final void setExtendLineDrawn(boolean drawn) {
            if (chart instanceof IPieChart)
                chart.setPieExtendLineDrawn(drawn);
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public final boolean isExtendLineDrawn() {
            if (chart instanceof IPieChart)
                return chart.isPieExtendLineDrawn();
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public final void setPieLabelAtTheSide(boolean drawn) {
            if (chart instanceof IPieChart)
                chart.setPieLabelAtTheSide(drawn);
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public final boolean isPieLabelAtTheSide() {
            if (chart instanceof IPieChart)
                return chart.isPieLabelAtTheSide();
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public void setPiePerRow(int nPie) {
            if (chart instanceof IPieChart)
                chart.setPiePerRow(nPie);
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public int getPiePerRow() {
            if (chart instanceof IPieChart)
                return chart.getPiePerRow();
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public void setDrawLinearly(boolean b) {
            if (chart instanceof IPieChart)
                chart.setDrawLinearlyForPies(b);
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public boolean isDrawLinearly() {
            if (chart instanceof IPieChart)
                return chart.isDrawLinearlyForPies();
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public void setBestFit(boolean b) {
            if (chart instanceof IPieChart)
                chart.setBestFitForPies(b);
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public boolean isBestFit(boolean b) {
            if (chart instanceof IPieChart)
                return chart.isBestFitForPies();
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public void setGapRatioBetweenPies(double ratio) {
            if (chart instanceof IPieChart)
                chart.setGapRatioBetweenPies(ratio);
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public double getGapRatioBetweenPies() {
            if (chart instanceof IPieChart)
                return chart.getGapRatioBetweenPies();
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        /**
         * These threshold settings are not type-checked and go to the chart for any chart type.
         */
        public void setOthersThresholdPercentage(double threshold) {
            chart.setPieGroupOthersLimit(threshold);
        }

        public double getOthersThresholdPercentage() {
            return chart.getPieGroupOthersLimit();
        }

        public void setDisplayNameForOthers(String name) {
            chart.setPieGroupOthersName(name);
        }

        public String getDisplayNameForOthers() {
            return chart.getPieGroupOthersName();
        }

        public double getColorThresholdForPie() {
            return chart.getColorThresholdForPie();
        }

        public void setColorThresholdForPie(double i) {
            chart.setColorThresholdForPie(i);
        }

        public Color[] getColorArrayForPieThreshold() {
            return chart.getColorArrayForPieThreshold();
        }

        public void setColorArrayForPieThreshold(Color[] colors) {
            chart.setColorArrayForPieThreshold(colors);
        }
	}

    class CDoughnutPropertySet extends CPiePropertySet implements IDoughnutPropertySet {
        /**
         * Adds the arc length ratio to every pie setting inherited from CPiePropertySet.
         */
        public final int getArcLengthRatio() {
            return chart.getDoughnutArcLength();
        }

        public final void setArcLengthRatio(int ratio) {
            chart.setDoughnutArcLength(ratio);
        }
    }

    class CSurfacePropertySet implements ISurfacePropertySet {
        public final Color getSurfaceColor() {
            return chart.get3DSurfaceColor();
        }

        public final void setSurfaceColor(Color color) {
            chart.set3DSurfaceColor(color);
        }
    }

    class COverlayPropertySet implements IOverlayPropertySet {
        /**
         * Layer count is the length of the chart's series type array, or 0 when it is null.
         */
        public int getLayerCount() {
            return chart.getSeriesType() != null? chart.getSeriesType().length : 0;
        }

        /**
         * Returns -1 for an index past the array or when there is no array.
         */
        public final int getLayerType(int i) {
            if (chart.getSeriesType() == null || i >= chart.getSeriesType().length)
                return -1;
            else
                return chart.getSeriesType()[i];
        }

        public final void setLayerType(int i, int chartType) {
            // only the four layer types accepted for overlays are applied
            if (chartType != -1 && chartType != Chart.AREA && chartType != Chart.LINE && chartType != Chart.COL)
                return;
            // The chart's array is changed in place and passed back with true; a missing array or
            // an index past its end is ignored.
            int[] seriesType = chart.getSeriesType();
            if (seriesType == null || i >= seriesType.length)
                return;
            seriesType[i] = chartType;
            chart.setSeriesType(seriesType, true);
        }

        /**
         * -2 marks a layer on the secondary axis and -1 one on the primary axis.
         */
        public final boolean getAxisPosition(int i) {
            if (chart.getAxisPosition() == null || i >= chart.getAxisPosition().length)
                return false;
            return chart.getAxisPosition()[i] == -2;
        }

        public final void setAxisPosition(int i, boolean useSecondaryAxis) {
            int[] axisPos = chart.getAxisPosition();
            if (axisPos == null || i >= axisPos.length)
                return; 
            axisPos[i] = (useSecondaryAxis? -2 : -1);
            chart.setAxisPosition(axisPos, true);
        }

        /**
         * A layer whose entry equals its own index is reported as -3, and setAxis stores -3 back
         * as that index: layer 2 holding 2 reads -3.
         */
        public final int getAxis(int i) {
            if (chart.getAxisPosition() == null || i >= chart.getAxisPosition().length)
                return -1;
            return chart.getAxisPosition()[i] == i? -3 : chart.getAxisPosition()[i];
        }

        public final void setAxis(int i, int assignedAxis) {
            int[] axisPos = chart.getAxisPosition();
            if (axisPos == null || i >= axisPos.length)
                return; 
            axisPos[i] = (assignedAxis == -3? i : assignedAxis);
            chart.setAxisPosition(axisPos, true);
        }
        
        public final boolean isAutoAxisPosition() {
            return chart.isAutoAxisPosition();
        }
        
        public final void setAutoAxisPosition(boolean b) {
            chart.setAutoAxisPosition(b);
        }
        
        public final int getAxisGapOffset() {
            return chart.getAxisGapOffset();
        }
        
        public final void setAxisGapOffset(int offset) {
            chart.setAxisGapOffset(offset);
        }       
        
        public final boolean isOverlayTransparent() {
            return chart.isTranslucent();
        }
        
        /**
         * Overlay transparency is the chart's translucent flag, the same one CDataPointSet and
         * CGanttPropertySet change.
         */
        public final void setOverlayTransparent(boolean b) {
            chart.setTranslucent(b);
        }
        
        public final float getTranslucentValue() {
            return chart.getTranslucentValue();
        }

        public final void setTranslucentValue(float f) {
            chart.setTranslucentValue(f);            
        }
    }

    class CRadarPropertySet implements IRadarPropertySet {
        /**
         * Per-label offsets are kept on the chart by label index; the array overload replaces them
         * all.
         */
        public final Dimension getLabelOffset(int index) {
            return chart.getLabelOffset(index);
        }
        
        public final void setLabelOffset(int index, Dimension dim) {
            chart.setLabelOffset(index, dim);
        }
        
        public final void setLabelOffset(Dimension[] dim) {
            chart.setLabelOffset(dim);
        }
        
        public final int countLabelOffset() {
            return chart.countLabelOffset();
        }
        
        /**
         * Radar axis sync and circular grid are plain chart flags.
         */
        public final void setSynchronizeRadarAxes(boolean b) {
            chart.setSynchronizeRadarAxis(b);
        }
        
        public final boolean isSynchronizeRadarAxes() {
            return chart.isSynchronizeRadarAxis();
        }  
        
        public final void setDrawCircularGrid(boolean b) {
           chart.setDrawCircularGrid(b);
        }
        
        public final boolean isDrawCircularGrid() {
            return chart.isDrawCircularGrid();
        }
        
        public final void setAreaCutOffPoint(Double d) {
            chart.setAreaCutOffPoint(d);
        }
        
        public final Double getAreaCutOffPoint() {
            return chart.getAreaCutOffPoint();
        }
    }


    class CLinePropertySet implements ILinePropertySet {
        /*--------------------------------------------
        /* Stair-step lines - definitions
        /*----------------------------------------*/
        public final boolean isStepLineDrawn() {
            return chart.getStepLineState();
        }

        public final double getStepLineRatio() {
            return chart.getStepLineRatio();
        }

        public final void setStepLineRatio(double ratio) {
            chart.setStepLineRatio(ratio);
        }

        /**
         * Uses a step ratio of 1.0.
         */
        public final void setStepLineDrawn(boolean b) {
            setStepLineDrawn(b, 1.0);
        }

        public final void setSelectiveStepLineDrawn(boolean[] b) {
            chart.setSelectiveStepLineState(b);
        }

        public final boolean[] getSelectiveStepLineDrawn() {
            return chart.getSelectiveStepLineState();
        }

        public final boolean isSelectiveStepLineUsed() {
            return chart.isSelectiveStepLineUsed();
        }

        /**
         * State and ratio are set together.
         */
        public final void setStepLineDrawn(boolean b, double ratio) {
            chart.setStepLineState(b);
            chart.setStepLineRatio(ratio);
        }

        /**
         * Line layout is the same chart layout value CBoxPropertySet changes.
         */
        public final void setLayout(int x) {
            chart.setLayout(x);
        }

        public final int getLayout() {
            return chart.getLayout();
        }

        public final void setAreaVisible(boolean state) {
            chart.setDrawAreaUnderLine(state);
        }

        public final boolean isAreaVisible() {
            return chart.isDrawAreaUnderLine();
        }

        /**
         * Both area colors are set in one call, each with its own getter.
         */
        public final void setAreaColors(Color colorAbove, Color colorBelow) {
            chart.setAreaUnderLineColors(colorAbove, colorBelow);
        }

         public final Color getAreaColorAbove() {
            return chart.getAreaUnderLineColorAbove();
        }

        public final Color getAreaColorBelow() {
            return chart.getAreaUnderLineColorBelow();
        }

        public final void setDataDrawnOnTop(boolean state) {
            chart.setDataDrawnOnTop(state);
        }

        public final boolean isDataDrawnOnTop() {
            return chart.isDataDrawnOnTop();
        }
    }

	/**
	 * Gantt-specific implementation of the IGanttPropertySet interface.
	 * Provides access to Gantt-specific properties like date/time display,
	 * timeline scales, arrows, etc.
	 */
	class CGanttPropertySet implements IGanttPropertySet
	{
		public final boolean isTranslucent()
		{
				return QbChartBasic.this.chart.isTranslucent();	
		}

		public final void setTranslucent(boolean b)
		{
			QbChartBasic.this.chart.setTranslucent(b);	
		}

		public final float getTranslucentValue()
		{
			return QbChartBasic.this.chart.getTranslucentValue();
		}

		public final void setTranslucentValue(float f)
		{
			QbChartBasic.this.chart.setTranslucentValue(f);
		}

		/**
		 * Gantt time settings all use axis 0 of the chart.
		 */
		public final boolean isDateTimeDisplay()
		{
			return QbChartBasic.this.chart.isLabelDateTimeDisplay(0);
		}

		public final void setDateTimeDisplay(boolean b)
		{
			QbChartBasic.this.chart.setLabelDateTimeDisplay(0,b);
		}

		public final IFormat getAxisLabelFormat()
		{
			return QbChartBasic.this.chart.getGanttLabelFormat();
		}

		/**
		 * A label format change rebuilds the surface.
		 */
		public final void setAxisLabelFormat(IFormat format)
		{
			QbChartBasic.this.chart.setGanttLabelFormat(format);
			QbChartBasic.this.setrepaint(true);
		}

		public final boolean isOriginAutomatic()
		{
			return QbChartBasic.this.chart.getAxisAutoOrigin(0);
		}
			
		/**
		 * The origin and scale automatic setters rebuild the surface.
		 */
		public final void setOriginAutomatic(boolean b)
		{
			QbChartBasic.this.chart.setAxisAutoOrigin(0,b);	
			QbChartBasic.this.setrepaint(true);
		}

		public final boolean isScaleAutomatic()
		{
			return QbChartBasic.this.chart.getAxisAutoScale(0);
		}
			
		public final void setScaleAutomatic(boolean b)
		{
			QbChartBasic.this.chart.setAxisAutoScale(0,b);	
			QbChartBasic.this.setrepaint(true);
		}

		/**
		 * Scales are stored as milliseconds: setters take a Date through getTime, and getters
		 * return the stored value truncated to long.
		 */
		public final long getMinScale()
		{
				return (long)QbChartBasic.this.chart.getAxisMinScale(0);
		}

		/**
		 * Setting a bound turns automatic origin on when it is off.
		 */
		public final void setMinScale(Date minScale)
		{
			QbChartBasic.this.chart.setAxisMinScale(0,minScale.getTime());
			if(! isOriginAutomatic())
				setOriginAutomatic(true);
			QbChartBasic.this.setrepaint(true);	
		}

		public final long getMaxScale()
		{
			return (long)QbChartBasic.this.chart.getAxisMaxScale(0);
		}

		public final void setMaxScale(Date maxScale)
		{
			QbChartBasic.this.chart.setAxisMaxScale(0,maxScale.getTime());
			if(! isOriginAutomatic())
				setOriginAutomatic(true);
			QbChartBasic.this.setrepaint(true);	
		}

		/**
		 * Adds the month part at 732 hours per month to the plain step: 2 months and a plain step
		 * of 0 give 5,270,400,000 ms.
		 */
		public final long getScaleStep()
		{
			return (QbChartBasic.this.chart.getAxisStepMonth(0) * 732L * 3600000L + (long)QbChartBasic.this.chart.getAxisStepSize(0));
		}

		/**
		 * Uses the Date's millisecond value as the step length.
		 */
		public final void setScaleStep(Date step)
		{
			QbChartBasic.this.chart.setAxisStepSize(0,step.getTime());
			QbChartBasic.this.setrepaint(true);	
		}

		/**
		 * Calendar step of years, months, days, hours and minutes.
		 */
		public final void setScaleStep(int y,int m,int d,int hr,int min)
		{
			QbChartBasic.this.chart.setAxisStepSize(0,y,m,d,hr,min);
			QbChartBasic.this.setrepaint(true);	
		}

		public final boolean isDisplayByWeek()
		{
			 return QbChartBasic.this.chart.isDisplayByWeek(0);
		}

		public final void setDisplayByWeek(boolean b)
		{
			QbChartBasic.this.chart.setDisplayByWeek(0,b);
		}

		public final boolean isArrowsDrawn()
		{
			return QbChartBasic.this.chart.isGanttArrowsDrawn();
		}
			
		public final void setArrowsDrawn(boolean b)
		{
			QbChartBasic.this.chart.setGanttArrowsDrawn(b);
		}
	}

	/**
	 * Box-specific implementation of the IBoxPropertySet interface.
	 * Provides access to the Box layout option.
	 */
	class CBoxPropertySet implements IBoxPropertySet
	{
		public final void setLayout(int x)
		{
			QbChartBasic.this.chart.setLayout(x);
		}
			
		public final int getLayout() 
		{
			return QbChartBasic.this.chart.getLayout();
		}
	}

	/**
	 * Polar-specific implementation of the IPolarPropertySet interface.
	 * Provides access to Polar-specific properties like sector count,
	 * start angle, etc.
	 */
	class CPolarPropertySet implements IPolarPropertySet
	{
		public int getSectorCount()
		{
			return QbChartBasic.this.chart.getNoSectionForPolar();
		}

		public void setSectorCount(int ct)
		{
			QbChartBasic.this.chart.setNoSectionForPolar(ct);
		}

		/**
		 * The start angle is stored in radians; in degree mode the getter converts, so π/2 reads
		 * 90, and the setter converts 90 to π/2 before storing.
		 */
		public double getStartAngle()
		{
			double val = QbChartBasic.this.chart.getStartAngleForPolar();
			if(QbChartBasic.this.chart.isRadianForPolar())
			{
				return val;
			}
			return (val * 180.0 / Math.PI);
		}

		public void setStartAngle(double angle)
		{
			if(! QbChartBasic.this.chart.isRadianForPolar())
			{
				angle = (angle * Math.PI / 180.0);
			}
			QbChartBasic.this.chart.setStartAngleForPolar(angle);
		}

		public boolean isAngleInRadian()
		{
			return QbChartBasic.this.chart.isRadianForPolar();
		}

		/**
		 * Changing the mode does not convert the stored angle; it only changes how later calls
		 * read and write it.
		 */
		public void setAngleInRadian(boolean b)
		{
			QbChartBasic.this.chart.setRadianForPolar(b);
		}

		public boolean isClockwise()
		{
			return QbChartBasic.this.chart.isClockWiseForPolar();
		}

		public void setClockwise(boolean state)
		{
			QbChartBasic.this.chart.setClockWiseForPolar(state);
		}
		/**
		 * Same label offset storage as the radar and dial sets.
		 */
		public final java.awt.Dimension getLabelOffset(int index)
		{
			return QbChartBasic.this.chart.getLabelOffset(index);
		}

		public final void setLabelOffset(int index,java.awt.Dimension dim)
		{
			QbChartBasic.this.chart.setLabelOffset(index,dim);
		}

		public final void setLabelOffset(java.awt.Dimension[] dim)
		{
			QbChartBasic.this.chart.setLabelOffset(dim);
		}

		public final int countLabelOffset()
		{
			return QbChartBasic.this.chart.countLabelOffset();
		}
	}

	/**
	 * Dial-specific implementation of the IDialPropertySet interface.
	 * Provides access to Dial-specific properties like start and end angles,
	 * center point radius, center color, etc.
	 */
	class CDialPropertySet implements IDialPropertySet
	{
		/**
		 * Needles are the entries of the chart's hand length array; the count is 0 when there is
		 * none.
		 */
		public int getNeedleCount()
		{
			return (QbChartBasic.this.chart.getHandLength() != null ? QbChartBasic.this.chart.getHandLength().length : 0);
		}

		/**
		 * An index past the array gives -1.
		 */
		public final double getNeedleLength(int i)
		{
			if(QbChartBasic.this.chart.getHandLength() == null || i >= QbChartBasic.this.chart.getHandLength().length)
				return -1;
			return QbChartBasic.this.chart.getHandLength()[i];
		}

		/**
		 * Writes into the chart's array and passes it back; an index past its end is ignored.
		 */
		public final void setNeedleLength(int i,double len)
		{
			double handLength[] = QbChartBasic.this.chart.getHandLength();
			if(handLength == null || i >= handLength.length)
				return;
			handLength[i] = len;
			QbChartBasic.this.chart.setHandLength(handLength);
		}

		/**
		 * Center point settings are stored as the chart's internal dial radius and center color.
		 */
		public final double getCenterPointRadius()
		{
			return QbChartBasic.this.chart.getRadiusForInternalDial();
		}

		public final void setCenterPointRadius(double r)
		{
			QbChartBasic.this.chart.setRadiusForInternalDial(r);
		}

		public final Color getCenterPointColor()
		{
			return QbChartBasic.this.chart.getCenterColorForDial();
		}

		public final void setCenterPointColor(Color c)
		{
			QbChartBasic.this.chart.setCenterColorForDial(c);
		}

		/**
		 * Start and end angles are stored as given, with no unit conversion, unlike the polar
		 * start angle.
		 */
		public final double getStartAngle()
		{
			return QbChartBasic.this.chart.getStartAngleForDial();
		}

		public final void setStartAngle(double angle)
		{
			QbChartBasic.this.chart.setStartAngleForDial(angle);
		}

		public final double getEndAngle()
		{
			return QbChartBasic.this.chart.getEndAngleForDial();
		}

		public final void setEndAngle(double angle)
		{
			QbChartBasic.this.chart.setEndAngleForDial(angle);
		}
		public final java.awt.Dimension getLabelOffset(int index)
		{
			return QbChartBasic.this.chart.getLabelOffset(index);
		}

		public final void setLabelOffset(int index,java.awt.Dimension dim)
		{
			QbChartBasic.this.chart.setLabelOffset(index,dim);
		}

		public final void setLabelOffset(java.awt.Dimension[] dim)
		{
			QbChartBasic.this.chart.setLabelOffset(dim);
		}

		public final int countLabelOffset()
		{
			return QbChartBasic.this.chart.countLabelOffset();
		}

		//
		// aliases of the needle methods
		//
		public int getHandCount()
		{
			return getNeedleCount();
		}

		public final double getHandLength(int i)
		{
			return getNeedleLength(i);
		}

		public final void setHandLength(int i,double len)
		{
			setNeedleLength(i,len);
		}

		public final boolean isDrawFullCircle()
		{
			return QbChartBasic.this.chart.isDrawFullCircleForDial();
		}

		public final void setDrawFullCircle(boolean b)
		{
			QbChartBasic.this.chart.setDrawFullCircleForDial(b);
		}

		public int getSubTickerLength()
		{
			return QbChartBasic.this.chart.getSubTickerLength();
		}
		public void setSubTickerLength(int t)
		{
			QbChartBasic.this.chart.setSubTickerLength(t);
		}
		public int getTickerLength()
		{
			return QbChartBasic.this.chart.getTickerLength();
		}
		public void setTickerLength(int t)
		{
			QbChartBasic.this.chart.setTickerLength(t);
		}
		public boolean is3DShadowForTickerOn()
		{
			return QbChartBasic.this.chart.is3DShadowForTickerOn();
		}
		public void set3DShadowForTickerOn(boolean b)
		{
			QbChartBasic.this.chart.set3DShadowForTickerOn(b);
		}
		public int getSubTickerCount()
		{
			return QbChartBasic.this.chart.getSubTickerCount();
		}
		public void setSubTickerCount(int ct)
		{
			QbChartBasic.this.chart.setSubTickerCount(ct);
		}
		public int getSubTickerThickness()
		{
			return QbChartBasic.this.chart.getSubTickerThickness();
		}
		public void setSubTickerThickness(int t)
		{
			QbChartBasic.this.chart.setSubTickerThickness(t);
		}
		public boolean isPointerUsed()
		{
			return QbChartBasic.this.chart.isPointerUsed();
		}
		public void setPointerUsed(boolean b)
		{
			QbChartBasic.this.chart.setPointerUsed(b);
		}
		/**
		 * Needle style is the chart's needle option.
		 */
		public int getNeedleStyle()
		{
			return QbChartBasic.this.chart.getNeedleOption();
		}
		public void setNeedleStyle(int style)
		{
			QbChartBasic.this.chart.setNeedleOption(style);
		}
	}

	//
	// Implementation of IDataPointSet
	//
	class CDataPointSet implements IDataPointSet
	{
		/**
		 * seriesType picks a dimension from a fresh ColInfo of the chart: 0 category, 1 series, 2
		 * sumBy; other values throw.
		 */
		public final String[] getOrder(int seriesType)
		{	
			switch(seriesType)
			{
				case 0 :
					return QbChartBasic.this.chart.getFieldOrder(new ColInfo(QbChartBasic.this.chart).categoryDim);
				case 1 :
					return QbChartBasic.this.chart.getFieldOrder(new ColInfo(QbChartBasic.this.chart).seriesDim);
				case 2 :
					return QbChartBasic.this.chart.getFieldOrder(new ColInfo(QbChartBasic.this.chart).sumByDim);
			}
			throw new IllegalArgumentException("Unsupported map type :" + seriesType);
		}

		/**
		 * Sets ordering mode 3 for the dimension before applying the field order, then rebuilds
		 * the surface.
		 */
		public final void setOrder(int seriesType,String data[])
		{	
			switch(seriesType)
			{
				case 0 :
					QbChartBasic.this.chart.setDataOrdering(new ColInfo(QbChartBasic.this.chart).categoryDim,3);
					QbChartBasic.this.chart.setFieldOrder(new ColInfo(QbChartBasic.this.chart).categoryDim,data);
					break;
				case 1 :
					QbChartBasic.this.chart.setDataOrdering(new ColInfo(QbChartBasic.this.chart).seriesDim,3);
					QbChartBasic.this.chart.setFieldOrder(new ColInfo(QbChartBasic.this.chart).seriesDim,data);
					break;
				case 2 :
					QbChartBasic.this.chart.setDataOrdering(new ColInfo(QbChartBasic.this.chart).sumByDim,3);
					QbChartBasic.this.chart.setFieldOrder(new ColInfo(QbChartBasic.this.chart).sumByDim,data);
					break;
				default :
					throw new IllegalArgumentException("Invalid series type :" + seriesType);
			}
			QbChartBasic.this.setrepaint(true);
		}

    		/**
     		 * reverse drawing order of data series
     		 * @param seriesType The data series type 
     		 */
		public final void reverseOrder(int seriesType) 
		{
			// Reverses the current order, so A, B, C becomes C, B, A, stores it through setOrder,
			// and flips the primary legend's reverse flag to match.
			String[] origArr = getOrder(seriesType);
			String[] replArr = new String[origArr.length];
			for(int i =0 ; i < origArr.length; i++)
			{	
				replArr[i] = origArr[origArr.length - 1 - i];
			}
			setOrder(seriesType,replArr);
			if(chart.legend.getReverse()) 	
				chart.legend.setReverse(false);
			else
				chart.legend.setReverse(true);
		}

    		/**
     		 * get sort order of the particular dimension
     		 * @param seriesType The data series type 
     		 */
		public final int getSortOrder(int seriesType) 
		{
			// Ordering 0 reads as type 2, 1 as 0, 2 as 1 and 3 as 3, the inverse of setSortOrder.
			int dataDim = -1;
			switch(seriesType)
			{
				case 0 :
					dataDim = new ColInfo(QbChartBasic.this.chart).categoryDim;
					break;
				case 1 :
					dataDim = new ColInfo(QbChartBasic.this.chart).seriesDim;
					break;
				case 2 :
					dataDim = new ColInfo(QbChartBasic.this.chart).sumByDim;
					break;
				default :
					throw new IllegalArgumentException("Invalid series type :" + seriesType);
			}
			int val = QbChartBasic.this.chart.getDataOrdering(dataDim);
			// map the chart's data ordering to the sort type
			switch(val)
			{
				case 0 :
					return 2;
				case 1 :
					return 0;
				case 2 :
					return 1;
				case 3 :
					return 3;
				default:
					throw new IllegalArgumentException("Invalid data ordering value!");
			}
		}
		/**
		 * Type 0 sets ordering 1 with ascending field order, type 1 ordering 2 with descending
		 * order, type 2 ordering 0 with the column's original field names, and type 3 only
		 * ordering 3. No repaint follows.
		 */
		public final void setSortOrder(int seriesType,int type)
    	{	
			int dataDim = -1;
			
			switch(seriesType)
			{
				case 0 :
					dataDim = new ColInfo(QbChartBasic.this.chart).categoryDim;
					break;
				case 1 :
					dataDim = new ColInfo(QbChartBasic.this.chart).seriesDim;
					break;
				case 2 :
					dataDim = new ColInfo(QbChartBasic.this.chart).sumByDim;
					break;
				default :
					throw new IllegalArgumentException("Invalid series type :" + seriesType);
			}
			switch(type)
			{
				case 0 :
					QbChartBasic.this.chart.setDataOrdering(dataDim,1);
					QbChartBasic.this.chart.setFieldOrder(dataDim,true /* asce */);
					break;
				case 1 :
					QbChartBasic.this.chart.setDataOrdering(dataDim,2);
					QbChartBasic.this.chart.setFieldOrder(dataDim,false/* desc*/);
					break;
				case 2 :
					QbChartBasic.this.chart.setDataOrdering(dataDim,0);
					if(dataDim != -1)
						QbChartBasic.this.chart.setFieldOrder(dataDim,QbChartBasic.this.chart.colData[dataDim].getOriginalFieldName());
					break;
				case 3 :
					// Type 3 leaves the field order as it is.
					QbChartBasic.this.chart.setDataOrdering(dataDim,3);
					break;
				default :
					throw new IllegalArgumentException("Invalid order type :" + type);
			}
		}

    		/**
     		 * The data series covered by this function must correspond to a single dimension
     		 * which may be dimension 0 (category),1 (series name), 2 (additional)
     		 * @param seriesType The data series type 
     		 */
		public final void setSortByOriginalOrder(int seriesType) 
		{
			// Resets the dimension to ordering 0 with the column's original field names and
			// rebuilds the surface.
			int dim = -1;
			
			switch(seriesType)
			{
				case 0 :
					dim = new ColInfo(QbChartBasic.this.chart).categoryDim;
					break;
				case 1 :
					dim = new ColInfo(QbChartBasic.this.chart).seriesDim;
					break;
				case 2 :
					dim = new ColInfo(QbChartBasic.this.chart).sumByDim;
					break;
				default :
					throw new IllegalArgumentException("Invalid series type :" + seriesType);
			}
			QbChartBasic.this.chart.setDataOrdering(dim,0);
			QbChartBasic.this.chart.setFieldOrder(dim,QbChartBasic.this.chart.colData[dim].getOriginalFieldName());
			QbChartBasic.this.setrepaint(true);
		}

    		/**
     		 * Set category sort order.
     		 * Any type other than ascending or descending restores the original order.
     		 */
		public final void setValueSortOrder(int type)
		{
			// sortValue 1 means ascending and 2 descending. Any other type clears it to 0 and
			// resets category, series and sumBy to their original orders, skipping missing
			// dimensions and ignoring errors.
			if(type == 0)
			{
				QbChartBasic.this.chart.sortValue = 1;
			}
			else if(type == 1)
			{
				QbChartBasic.this.chart.sortValue = 2;
			}
			else
			{
				QbChartBasic.this.chart.sortValue = 0;
			}
			if(QbChartBasic.this.chart.sortValue != 0)
			{
				QbChartBasic.this.chart.setValueOrder(true,(type == 0));
				QbChartBasic.this.setrepaint(true);
			}
			else
			{
				int dim = new ColInfo(QbChartBasic.this.chart).categoryDim;
				if(dim >= 0)
				{
					try
					{
						QbChartBasic.this.chart.setDataOrdering(dim,0);
						QbChartBasic.this.chart.setFieldOrder(dim,QbChartBasic.this.chart.colData[dim].getOriginalFieldName());
					}
					catch(Exception e)
					{
						// ignored
					}
				}
				dim = new ColInfo(QbChartBasic.this.chart).seriesDim;
				if(dim >= 0)
				{
					try
					{
						QbChartBasic.this.chart.setDataOrdering(dim,0);
						QbChartBasic.this.chart.setFieldOrder(dim,QbChartBasic.this.chart.colData[dim].getOriginalFieldName());
					}
					catch(Exception e)
					{
						// ignored
					}
				}
				dim = new ColInfo(QbChartBasic.this.chart).sumByDim;
				if(dim >= 0)
				{
					try
					{
						QbChartBasic.this.chart.setDataOrdering(dim,0);
						QbChartBasic.this.chart.setFieldOrder(dim,QbChartBasic.this.chart.colData[dim].getOriginalFieldName());
					}
					catch(Exception e)
					{
						// ignored
					}
				}
				QbChartBasic.this.setrepaint(true);
			}
		}

		/**
		 * Inverse of setValueSortOrder: sortValue 1 reads 0, 2 reads 1, anything else 2, so the
		 * secondary codes 3 and 4 also read 2.
		 */
		public final int getValueSortOrder()
		{
			if(QbChartBasic.this.chart.sortValue == 1)
				return 0;
			else if(QbChartBasic.this.chart.sortValue == 2)
				return 1;
			return 2;
		}

		public final void setSortSeriesByValue(boolean state)
		{
			if(state)
			{
				QbChartBasic.this.chart.sortSeriesByValue(); 
				QbChartBasic.this.setrepaint(true);
			}
		}
		
    		/**
     		 * Set Top N categories
     		 */
		public final void setTopNValue(boolean enable, int b) throws Exception
		{
			// Needs a category-only chart sorted ascending by value or by category; -1 turns the
			// limit off. For example an ascending value sort passes even when the category sort is
			// not ascending.
			if(QbChartBasic.this.chart.dataDim != 1)
				throw new Exception("This feature only works with chart with category only.");
			if(getValueSortOrder() != 0 && getSortOrder(0) != 0)
				throw new Exception("This feature only works with ascending data chart");
			if(enable)
				QbChartBasic.this.chart.setMaxNumberOfCategories(b);
			else
				QbChartBasic.this.chart.setMaxNumberOfCategories(-1);
		}

    		/**
     		 * Set Bottom N categories
     		 */
		public final void setBottomNValue(boolean enable, int b) throws Exception
		{
			// Same rule as top N, but for descending order, sort code 1.
			if(QbChartBasic.this.chart.dataDim != 1)
				throw new Exception("This feature only works with chart with category only.");
			if(getValueSortOrder() != 1 && getSortOrder(0) != 1)
				throw new Exception("This feature only works with decending data chart");
			if(enable)
				QbChartBasic.this.chart.setMaxNumberOfCategories(b);
			else
				QbChartBasic.this.chart.setMaxNumberOfCategories(-1);
		}

    		/**
     		 * Return Top N categories
     		 */
		public final int getTopNValue()
		{
			// Returns the chart's maxDataLen when the same conditions hold, else -1, so top and
			// bottom read the same stored count.
			if(QbChartBasic.this.chart.dataDim != 1)
				return -1;
			if(getValueSortOrder() != 0 && getSortOrder(0) != 0)
				return -1;
			return QbChartBasic.this.chart.maxDataLen;
		}

    		/**
     		 * Return Bottom N categories
     		 */
		public final int getBottomNValue()
		{
			if(QbChartBasic.this.chart.dataDim != 1)
				return -1;
			if(getValueSortOrder() != 1 && getSortOrder(0) != 1)
				return -1;
			return QbChartBasic.this.chart.maxDataLen;
		}

		/**
		 * Top label color used on the negative side.
		 */
		public final Color getTopLabelColorOnNegativeSide()
		{
			return QbChartBasic.this.chart.getTopValueColorOnNegativeSide();
		}

		public final void setTopLabelColorOnNegativeSide(Color c)
		{
			QbChartBasic.this.chart.setTopValueColorOnNegativeSide(c);
		}

		/**
		 * Alignments are plain chart fields, with no repaint.
		 */
		public final int getTopLabelAlignment()
		{
			return QbChartBasic.this.chart.topLabel_Alignment;
		}

		public final void setTopLabelAlignment(int align)
		{
			QbChartBasic.this.chart.topLabel_Alignment = align;
		}
		public final int getStackLabelAlignment()
		{
			return QbChartBasic.this.chart.stackLabel_Alignment;
		}

		public final void setStackLabelAlignment(int align)
		{
			QbChartBasic.this.chart.stackLabel_Alignment = align;
		}
		/**
		 * New label views over the chart's first and second sets of top-value settings.
		 */
		public final ILabel gethLabel()
		{
			return new CDataTopLabel();
		}

		public final ILabel gethSecondaryLabel()
		{
			return new CDataTopLabel2();
		}

		/**
		 * Stack section and total label flags are set on the chart.
		 */
		public final void setStackSectionLabelVisible(boolean b)
		{
			QbChartBasic.this.chart.setStackLabelState(b);
		}

		public final boolean isStackSectionLabelVisible()
		{
			return QbChartBasic.this.chart.getStackLabelState();
		}
		public final void setStackSectionTotalLabelVisible(boolean b)
		{
			chart.setStackTotalLabelState(b);
		}

		public final boolean isStackSectionTotalLabelVisible()
		{
			return chart.getStackTotalLabelState();
		}
		/**
		 * Label info objects go to the chart for primary and secondary data.
		 */
		public void setDataLabelInfo(IDataLabelInfo data)
		{
			chart.setPrimaryDataLabelInfo(data);
		}
		public void setSecondaryDataLabelInfo(IDataLabelInfo data)
		{
			chart.setSecondaryDataLabelInfo(data);
		}
		public boolean isLabelOnPositiveSide()
		{
			return chart.isLabelOnPositiveSide();
		}
		/**
		 * Label side changes rebuild the surface.
		 */
		public void setLabelOnPositiveSide(boolean state)
		{
			chart.setLabelOnPositiveSide(state);
			setrepaint(true);
		}
		public boolean isLabelOnNegativeSide()
		{
			return chart.isLabelOnNegativeSide();
		}
		public void setLabelOnNegativeSide(boolean state)
		{
			chart.setLabelOnNegativeSide(state);
			setrepaint(true);
		}

		public boolean isShowSeriesInTopLabel()
		{
			return chart.isShowSeriesInTopLabel();
		}
		public void showSeriesInTopLabel(boolean b)
		{
			chart.showSeriesInTopLabel(b);
		}

		/**
		 * Java2D text options and the display character limit are chart settings.
		 */
		public boolean isJava2DRotateTextEnabled()
		{
			return chart.isJ2DRotateEnabled();
		}

		public void setJava2DRotateTextEnabled(boolean b)
		{
			chart.setJ2DRotateEnabled(b);
		}

		public int getMaxDisplayCharactersForText()
		{
			return chart.getCutOffThresholdForText();
		}

		public void setMaxDisplayCharactersForText(int b)
		{
			chart.setCutOffThresholdForText(b);
		}

		public boolean isDisableJava2DForStraightText()
		{
			return chart.isDisableJava2DForStraightText();
		}

		public void setDisableJava2DForStraightText(boolean b)
		{
			chart.setDisableJava2DForStraightText(b);
		}


		public boolean isUniqueColumnColorForColumnChart()
	    {
	    	return chart.isUniqueColorForCol();
	    }

	    /**
	     * A unique color per column turns single-category coloring off, and turning it off turns
	     * that coloring on.
	     */
	    public void setUniqueColumnColorForColumnChart(boolean b)
	    {
        	chart.setUniqueColorForCol(b);
        	setSingleColorForCategories(!b);
        }

        public void setUniqueBarColorForBarChart(boolean b)
        {
        	chart.setUniqueColorForCol(b);
        	setSingleColorForCategories(!b);
        }

        public final Color[] getColors()
        {
        	return chart.getDataColor();
        }

        /**
         * Uses the first color as the root color, so an empty array throws.
         */
        public final void setColors(Color[] color)
        {
        	setColors(color, color[0]);
        }

        /**
         * Clears the chart's cached data set so the colors take effect, then repaints without a
         * new surface.
         */
        public final void setColors(Color[] color, Color rootColor)
        {
        	chart.setDataColor(color, rootColor);
        	chart.clearChartDataSet();
       		setrepaint(false);
		}

       	public boolean isSingleColorForCategories()
       	{
       		return chart.isSingleColorForCategories();
       	}

		public void setSingleColorForCategories(boolean b)
		{
			chart.setSingleColorForCategories(b);
		}

		public boolean isSaveColorsForCategories()
       	{
       		return chart.isSaveColorsForCategories();
       	}

		public void setSaveColorsForCategories(boolean b)
		{
			chart.setSaveColorsForCategories(b);
		}

		public final IHint gethHint()
        {
        	return new CDataHint();
        }

		/**
		 * Text replacements live in the chart's value table, keyed by the original text.
		 */
		public String getReplacedText(String originalText)
        {
        	return chart.valueTable.findUniqueKeyValue(originalText);
        }

		public final void replace(String originalText, String replacedText)
        {
        	chart.valueTable.addUniqueKeyValue(originalText, replacedText);
        }

		public Enumeration<String> getOriginalTextList()
		{
			return chart.valueTable.getUniqueKeyList();
		}

		public Enumeration<String> getReplacedTextList()
		{
			return chart.valueTable.getUniqueElementList();
		}

		/**
		 * The bar gap ratio is the chart's bar width ratio.
		 */
		public final float getBarGapToWidthRatio()
		{
			return (float)chart.getBarwidthRatio();
		}

		public final void setBarGapToWidthRatio(float x)
		{
			chart.setBarwidthRatio(x);
		}

		public final float getMaxBarWidthRatioToPlotArea()
		{
			return (float)chart.getMaxBarWidthRatioToPlotArea();
		}

		public final void setMaxBarWidthRatioToPlotArea(float x)
		{
			chart.setMaxBarWidthRatioToPlotArea(x);
		}

		/**
		 * End-to-end is the inverse of the chart's offset ticker flag.
		 */
		public final boolean isEndToEnd()
		{
			return !chart.showOffsetTicker();
		}

		public final void setEndToEnd(boolean b)
		{
			chart.setOffsetTicker(!b);
		}

		public final boolean isBorderVisible()
		{
			return chart.getDataBorder();
		}

		/**
		 * The viewer's control panel draw mode is refreshed when one exists.
		 */
		public final void setBorderVisible(boolean b)
		{
			chart.setDataBorder(b);
			if(vpanel3d != null && vpanel3d.getControlPanel() != null)
				vpanel3d.getControlPanel().setDrawMode();
		}

		public final boolean isBlackBorderVisibleForWhiteArea()
		{
			return chart.isDrawBorderForWhiteArea();
		}

		public final void setBlackBorderVisibleForWhiteArea(boolean b)
		{
			chart.setDrawBorderForWhiteArea(b);
		}

		public int getDataBorderThickness()
		{
			return chart.getDataBorderThickness();
		}

		public void setDataBorderThickness(int i)
		{
			chart.setDataBorderThickness(i);
		}

		public Color getDataBorderColor()
		{
			return chart.getDataBorderColor();
		}

		public void setDataBorderColor(Color c)
		{
			chart.setDataBorderColor(c);
		}


		/**
		 * Connect lines are the chart's line state.
		 */
		public final boolean areConnectLinesVisible()
		{
			return chart.getLineState();
		}

		public final void setConnectLinesVisible(boolean b)
		{
			chart.setLineState(b);
		}

		public final boolean isShowShadowOnLine()
		{
			return chart.isShowShadowOnLine();
		}

		public final void setShowShadowOnLine(boolean b)
		{
			chart.setShowShadowOnLine(b);
		}

		public final boolean isShowShadowOnPoint()
        {
        	return chart.isShowShadowOnPoint();
        }

        public final void setShowShadowOnPoint(boolean b)
        {
        	chart.setShowShadowOnPoint(b);
        }

        /**
         * Reads the first entry of the chart's thickness array.
         */
        public final int getLineThickness()
        {
        	return chart.getDataLineThickness()[0];
        }

        public final void setLineThickness(int thickness)
        {
        	chart.setDataLineThickness(thickness);
        }

        /**
         * The line x offset is the chart's x shift.
         */
        public final int getLineXOffset()
        {
        	return chart.get_xshift();
        }

        public final void setLineXOffset(int offset)
        {
        	chart.set_xshift(offset);
        }

        public final boolean isDottedLineForNull()
        {
        	return chart.getNullDataLine();
        }

        /**
         * A dotted line for nulls turns the line style off for null data; setDataLineForNull lets
         * the caller choose, and drawDottedLine false applies the line style to null data.
         */
        public final void setDottedLineForNull(boolean b)
        {
        	chart.setNullDataLine(b);
        	chart.applyLineStyleToNullData(false);
        }

        public final void setDataLineForNull(boolean b, boolean drawDottedLine)
        {
			chart.setNullDataLine(b);
			chart.applyLineStyleToNullData(!drawDottedLine);
        }

        /**
         * Null and zero handling flags go straight to the chart.
         */
        public final boolean isShowNullInScatter()
        {
        	return chart.isShowNullInScatter();
        }

        public final void setShowNullInScatter(boolean b)
        {
        	chart.setShowNullInScatter(b);
        }

        public final boolean isZeroAsNullData()
        {
        	return chart.isZeroAsNullData();
        }

        public final void setZeroAsNullData(boolean b)
        {
        	chart.setZeroAsNullData(b);
        }

		public final boolean isNullDataAsZero()
        {
        	return chart.isNullDataAsZero();
        }

        public final void setNullDataAsZero(boolean b)
        {
        	chart.setNullDataAsZero(b);
        }

        public final boolean isDrawNullColumn()
        {
        	return chart.isDrawNullColumn();
        }

        public final void setDrawNullColumn(boolean b)
        {
        	chart.setDrawNullColumn(b);
        }

        public final String getNullColumnName()
        {
        	return chart.getNullColumnName();
        }

        public final void setNullColumnName(String str)
        {
        	chart.setNullColumnName(str);
        }

        public final boolean isAreaVisible()
        {
        	return chart.getAreaState();
        }

        public final void setAreaVisible(boolean b)
       	{

        	chart.setAreaState(b);
        }

        public final boolean arePointsVisible()
        {
        	return chart.getPointState();
        }

        public final void setPointsVisible(boolean b)
        {
        	chart.setPointState(b);
        }

        public final boolean arePointsUniformForLine()
        {
        	return chart.isSyncPointColorForLine();
        }

        public final void setPointsUniformForLine(boolean b)
        {
        	chart.setSyncPointColorForLine(b);
        }

		public final boolean isPointBorderVisible()
		{
			return chart.isDrawPointBorder();
		}

		public final void setPointBorderVisible(boolean b)
		{
			chart.setDrawPointBorder(b);
		}

		/**
		 * Black is tested by RGB value; the setter chooses black or yellow.
		 */
		public final boolean isPointBorderColorBlack()
		{
			return chart.getDrawPointBorderColor().getRGB() == Color.black.getRGB();
		}

		public final void setPointBorderColorBlack(boolean b)
		{
			chart.setDrawPointBorderColor(b ? Color.black : Color.yellow);
		}

        public final int[] getPointsShapes()
        {
        	return chart.getDataPtShapes();
        }

        /**
         * Shape, size, style and thickness array setters repaint without rebuilding the surface.
         */
        public final void setPointsShapes(int[] shapes)
        {
        	chart.setDataPtShapes(shapes);
       		setrepaint(false);
        }

        /**
         * getPointsShapes and getPointShapes read two different chart arrays.
         */
        public final int[] getPointShapes()
        {
        	return chart.getDataShape();
        }

        public final void setPointShapes(int[] shapes)
        {
        	chart.setDataShape(shapes);
       		setrepaint(false);
        }

        public final int[] getPointSizes()
        {
        	return chart.getDataSize();
        }

        public final void setPointSizes(int[] size)
        {
        	chart.setDataSize(size);
       		setrepaint(false);
        }

        public final int[] getLineStyles()
        {
        	return chart.getLineStyle();
        }

        public final void setLineStyles(int[] style)
        {
        	chart.setLineStyle(style);
       		setrepaint(false);
        }

 		public final int[] getDataLineThickness()
        {
        	return chart.getDataLineThickness();
        }

        public final void setDataLineThickness(int[] thickness)
        {
        	chart.setDataLineThickness(thickness);
       		setrepaint(false);
        }

		/**
		 * Hidden data items are kept per column index.
		 */
		public final boolean[] areHidden(int colIndex)
		{
			return chart.getHideDataItems(colIndex);
		}

		public final void setHidden(int colIndex, boolean[] b)
		{
      		chart.setHideDataItems(colIndex, b);
		}

		/**
		 * The grid step is the same value as the ticker step.
		 */
		public final int getGridStep(int colIndex)
        {
        	return getTickerStep(colIndex);
        }

        public final void setGridStep(int colIndex, int stepSize)
        {
        	setTickerStep(colIndex, stepSize);
        }

        /**
         * The ticker step change rebuilds the surface.
         */
        public final int getTickerStep(int colIndex)
        {
        	return chart.getTickerStepSize(colIndex);
        }

        public final void setTickerStep(int colIndex, int stepSize)
        {
        	chart.setTickerStepSize(colIndex, stepSize);
       		setrepaint(true);
        }

        public IFormat getLabelFormat(int colIndex)
        {
        	return chart.getLabelFormat(colIndex);
        }
        public final void setLabelFormat(int colIndex, IFormat format)
        {
	       	chart.setLabelFormat(colIndex, format);
		    setrepaint(true);
         }

		/**
		 * The label unit is the column's sepUnit value.
		 */
		public final int getLabelUnit(int colIndex)
		{
			return chart.colData[colIndex].sepUnit;
		}

		public final int getLabelStep(int colIndex)
        {
        	return chart.getLabelStepSize(colIndex);
        }

        public final void setLabelStep(int colIndex, int size)
        {
        	chart.setLabelStepSize(colIndex, size);
       		setrepaint(true);
        }

        public final int getMaxLabelAndTickerCount(int colIndex)
        {
        	return chart.getMaxLabelAndTickerCount(colIndex);
        }

		public final void setMaxLabelAndTickerCount(int colIndex, int size)
        {
        	chart.setMaxLabelAndTickerCount(colIndex, size);
       		setrepaint(true);
        }

        /**
         * The step size is always set; for time, date and timestamp columns, types 92, 91 and 93,
         * the unit, order and starting date are set too.
         */
        public final void setLabelStep(int colIndex, int size, int unit, boolean isAscending, Date startingDate)
        {
        	chart.setLabelStepSize(colIndex, size);
            int type = chart.colData[colIndex].getOriginalDataType();
            // date and time column types
            if(type == 92 || type == 91 || type == 93)
            {
        		chart.setLabelStepSize(colIndex, size);
        		chart.setLabelStepUnit(colIndex, unit);
        		chart.setLabelOrdering(colIndex, isAscending);
        		chart.setLabelStartingDate(colIndex, isAscending, startingDate);
            }
       		setrepaint(true);
        }

        public final void setLimitAtAxisScale(boolean b)
        {
        	chart.setDataLimitAtAxisScale(b);
        }

        public final boolean isLimitAtAxisScale()
        {
        	return chart.isDataLimitAtAxisScale();
        }

        public final boolean isTranslucent()
        {
        	return chart.isTranslucent();
        }

        public final void setTranslucent(boolean b)
        {
        	chart.setTranslucent(b);
        }

        public final float getTranslucentValue()
        {
        	return chart.getTranslucentValue();
        }

        public final void setTranslucentValue(float f)
        {
        	chart.setTranslucentValue(f);
        }

		public final void setPositionFromOrigin(float midPoint)
		{
			chart.setPositionFromOrigin(midPoint);
		}

        /**
         * Width is clamped to 0.1..1, so 1.5 stores 1 and 0.05 stores 0.1.
         */
        public final void setCandleStickWidth(float cWidth)
        {
        	cWidth = cWidth > 1 ? 1 : cWidth;
        	cWidth = cWidth < .1f ? .1f : cWidth;
        	chart.setCandleWidth(cWidth);
        }

        public final float getCandleStickWidth()
        {
        	return chart.getCandleWidth();
        }

        /**
         * Up and down candlestick colors are set together.
         */
        public final void setCandleStickColors(Color upTickColor, Color downTickColor)
        {
        	chart.setCandleColors(upTickColor, downTickColor);
        }

        public final Color getCandleStickUpColor()
        {
        	return chart.getCandleUpColor();
        }

        public final Color getCandleStickDownColor()
        {
        	return chart.getCandleDownColor();
        }

		public final void setXAxisDrawnAtTop(boolean bTop)
		{
			chart.setXAxisAtTop(bTop);
		}

		public final boolean isXAxisDrawnAtTop()
		{
			return chart.isXAxisAtTop();
		}

		public final void setConnectLinesInOriginalOrder(boolean origOrder)
		{
			chart.setLineInOriginalOrder(origOrder);
		}

		public final boolean isConnectLinesInOriginalOrder()
		{
			return chart.isLineInOriginalOrder();
		}

		/**
		 * Shares the chart's area cut-off point with the radar setting.
		 */
		public final void setMaxYCutOffPointForScatter(Double d)
		{
			chart.setAreaCutOffPoint(d);
		}

		public final Double getMaxYCutOffPointForScatter()
		{
			return chart.getAreaCutOffPoint();
		}

		/**
		 * Colors categories by thresholds. count is capped at color.length - 1 so color[count] is
		 * left as the fallback: 3 values with 3 colors use 2 thresholds and color[2]; with 4
		 * colors all 3 thresholds and color[3]. The order of dimension 0 is set ascending for type
		 * 0, descending otherwise, and the chart refreshed.
		 */
		public final void setColorSeparators(Color[] color, Object[] value, int type)
		{
			if(value == null || color == null) return;
	    	int count = value.length;
			if(color.length <= count) count = color.length - 1;
			if(type == 0)
    			chart.setDataOrdering(0, 1);
    		else
    			chart.setDataOrdering(0, 2);
    		try
    			{
    			refresh();
    			}
    			catch(Exception e){e.printStackTrace();}
	       	// Field names come from the column mapped to dimension 0, after refresh has applied
	       	// the new order.
	       	Object[] fieldName = chart.colData[chart.mDataMap[0]].getFieldName();
	        Color[] newColor = new Color[fieldName.length];
	        for(int i = 0; i < fieldName.length; i++)
	        {
	        	// The first threshold whose comparison succeeds gives the color; a name is
	        	// compared only with thresholds of the same kind, number, date, string or boolean.
	        	for(int j = 0; j < count; j++)
	        	{
	        			if(fieldName[i]instanceof Number && value[j]instanceof Number)
	        			{
	        				NumberCompare f = new NumberCompare((Number)fieldName[i]);
	        				NumberCompare v = new NumberCompare((Number)value[j]);
	        				if(v.greaterThan(type == 0, f))
	        				{
	        					newColor[i] = color[j];
	        					break;
	        				}
	        			}
	        			else if(fieldName[i]instanceof Date && value[j]instanceof Date)
	        			{
	        				DateCompare f = new DateCompare((Date)fieldName[i]);
	        				DateCompare v = new DateCompare((Date)value[j]);
	        				if(v.greaterThan(type == 0, f))
	        				{
	        					newColor[i] = color[j];
	        					break;
	        				}
	        			}
	        			if(fieldName[i]instanceof String && value[j]instanceof String)
	        			{
	        				StringCompare f = new StringCompare((String)fieldName[i]);
	        				StringCompare v = new StringCompare((String)value[j]);
	        				if(v.greaterThan(type == 0, f))
	        				{
	        					newColor[i] = color[j];
	        					break;
	        				}
	        			}
	        			if(fieldName[i]instanceof Boolean && value[j]instanceof Boolean)
	        			{
	        				BooleanCompare f = new BooleanCompare((Boolean)fieldName[i]);
	        				BooleanCompare v = new BooleanCompare((Boolean)value[j]);
	        				if(v.greaterThan(type == 0, f))
	        				{
	        					newColor[i] = color[j];
	        					break;
	        				}
	        			}
	        	}

	        	// Categories matching no threshold take the fallback color.
	        	if(newColor[i] == null) newColor[i] = color[count];
	        }
	       	// Applied through setColors, so newColor[0] also becomes the root color.
	       	setColors(newColor);
   		}
	}
	
class CSecondaryChart implements ISecondaryChart
{
	/**
	 * Returns the chart combination type.
	 *
	 * @return	the combination type
	**/
	@Override
	public final int getCombinationType() { return chart.getComboType(); }
	
	/**
	 * Specifies the combination type of the chart.
	 *
	 * @param comboType		the combination type of the chart
	**/
	@Override
	public final void setCombinationType(int comboType)
	{
		// Only 3D charts rebuild the surface after the combination type changes.
		chart.setComboType(comboType);
		if (!chart.is2DimChart()) setrepaint(true);
	}
			
	/**
	 * Returns the secondary legend.
	 * @return the legend
	**/
	@Override
	public final ILegend gethLegend() { return new CLegend(false); }

	/**
	 * Returns the secondary axis.
	 * @return the axis
	**/
	@Override
	public final IAxis gethAxis() { return new CAxis(3, chart.getSecondaryIndex()); }

	/**
	 * Returns the style of each secondary line.
	 *
	 * @return	the line style array
	**/
	@Override
	public final int[] getLineStyles() { return chart.getLineStyle2(); }

	/**
	 * Sets the styles of the secondary lines.
	 *
	 * @param style		an array of line styles
	**/
	@Override
	public final void setLineStyles(int[] style)
	{
		chart.setLineStyle2(style);
		setrepaint(false);
	}

	/**
	 * Returns the line thickness of each secondary line.
	 *
	 * @return	the dataline thickness array
	**/
	@Override
	public final int[] getDataLineThickness() { return chart.getDataLineThickness2(); }

	/**
	 * Sets the line thickness of each secondary line.
	 *
	 * @param thickness		an array with dataline thicknesses
	**/
	@Override
	public final void setDataLineThickness(int[] thickness)
	{
		chart.setDataLineThickness2(thickness);
		setrepaint(false);
	}

	/**
	 * Returns <i>true</i> if points are shown on the secondary series.
	 *
	 * @return	<i>true</i> if points are drawn
	**/
	@Override
	public final boolean arePointsVisible() { return chart.getPointState2(); }
	
	/**
	 * Specifies whether points are drawn on the secondary series.
	 *
	 * @param b		<i>true</i> to show the points otherwise <i>false</i>
	**/
	@Override
	public final void setPointsVisible(boolean b) {
		chart.setPointState2(b);
	}

	/**
	 * Returns <i>true</i> if the points' borders are drawn on the secondary series.
	 *
	 * @return	<i>true</i> if points' border is drawn
	**/
	@Override
	public final boolean isPointBorderVisible() { return chart.isDrawPointBorder2(); }
	
	/**
	 * Specifies if the points on the secondary series are drawn with a border.
	 *
	 * @param b		<i>true</i> if the border is drawn for the points otherwise <i>false</i>
	**/
	@Override
	public final void setPointBorderVisible(boolean b) {
		chart.setDrawPointBorder2(b);
	}

	/**
	 * Returns <i>true</i> if the color of the points' borders is black.
	 *
	 * @return	<i>true</i> if the color of points' borders is black
	**/
	@Override
	public final boolean isPointBorderColorBlack() {
		return (chart.getDrawPointBorderColor().getRGB()==Color.black.getRGB());
	}
	
	/**
	 * Specifies if the border color of the points on the secondary series is black instead of yellow.
	 *
	 * @param b		<i>true</i> if the border color is black otherwise <i>false</i> if it is yellow
	**/
	@Override
	public final void setPointBorderColorBlack(boolean b) {
		chart.setDrawPointBorderColor2(b ? Color.black : Color.yellow);
	}

	/**
	 * Specifies if connecting lines are drawn on the secondary series.
	 *
	 * @param b		<i>true</i> if the lines are drawn otherwise the lines are removed
	**/
	@Override
	public final void setConnectLinesVisible(boolean b) {
		chart.setLineState2(b);
	}
	
	/**
	 * Returns <i>true</i> if connecting lines are drawn on the secondary series.
	 *
	 * @return	true if connect lines are drawn otherwise <i>false</i>
	**/
	@Override
	public final boolean areConnectLinesVisible() { return chart.getLineState2(); }

	/**
	 * Returns <i>true</i> if a step line is drawn for the secondary line.
	 *
	 * @return	the step line state
	**/
	@Override
	public final boolean isStepLineDrawn() { return chart.getStepLineState2(); }

	/**
	 * Gets the ratio of the secondary step line.
	 *
	 * @return	the step line ratio
	**/
	@Override
	public final double getStepLineRatio() { return chart.getStepLineRatio2(); }
	
	/**
	 * Sets the ratio of the secondary step line.
	 *
	 * @param ratio	the step line ratio
	**/
	@Override
	public final void setStepLineRatio(double ratio) {
		chart.setStepLineRatio2(ratio);
	}
	
	/**
	 * Specifies whether step lines are drawn for the secondary series, with a ratio of 1.0.
	 *
	 * @param b		<i>true</i> if step lines are drawn otherwise <i>false</i>
	**/
	@Override
	public final void setStepLineDrawn(boolean b) { setStepLineDrawn(b, 1.0); }

	/**
	 * Sets step lines per data point on the secondary series.
	 *
	 * @param b		<i>true</i> if step lines are enabled otherwise <i>false</i>
	**/
	@Override
	public final void setSelectiveStepLineDrawn(boolean[] b) {
		chart.setSelectiveStepLineState2(b);
	}

	/**
	 * Gets the step line states per data point on the secondary series.
	 *
	 * @return	step lines
	**/
	@Override
	public final boolean[] getSelectiveStepLineDrawn() { return chart.getSelectiveStepLineState2(); }

	/**
	 * Notifies if step lines are selectively used per data point on the secondary series.
	 *
	 * @return	true when used otherwise false
	**/
	@Override
	public final boolean isSelectiveStepLineUsed() { return chart.isSelectiveStepLineUsed2(); }

	/**
	 * Specifies whether step lines are drawn for the secondary series and their ratio.
	 *
	 * @param	b <i>true</i> if step lines are drawn otherwise false
	 * @param	r the step line ratio
    **/
	@Override
	public final void setStepLineDrawn(boolean b, double r) {
		chart.setStepLineState2(b);
		chart.setStepLineRatio2(r);
	}

	/**
	 * Specifies the sort order by which secondary data values are sorted.
	 *
	 * @param type       0 for descending order, any other value for ascending order
	**/
	@Override
	public final void setValueSortOrder(int type) {
		// sortValue 3 and 4 are the secondary codes; CDataPointSet.getValueSortOrder reads both as
		// 2.
		if (type==0) chart.sortValue = 3; else chart.sortValue = 4;
		chart.setValueOrder(false, type==0);
		setrepaint(true);
	}
	
	/**
	 * Returns the shapes used for the points of the secondary series.
	 *
	 * @return	an array of shapes
	**/
	@Override
	public final int [] getPointShapes() { return chart.getDataShape2(); }
	
	/**
	 * Specifies the shapes used for the points of the secondary series.
	 *
	 * @param shape		an array of point shapes
	**/
	@Override
	public final void setPointShapes(int[] shape)
	{
		chart.setDataShape2(shape);
		setrepaint(false);
	}

	/**
	 * Returns the sizes of the points of the secondary series.
	 *
	 * @return	an array containing point sizes
	**/
	@Override
	public final int[] getPointSizes() { return chart.getDataSize2(); }

	/**
	 * Specifies the sizes of the points of the secondary series.
	 *
	 * @param size		an array of point sizes
	**/
	@Override
	public final void setPointSizes(int[] size) {
		chart.setDataSize2(size);
		setrepaint(false);
	}
	
	/**
	 * Returns the array of colors used by the secondary series of values.
	 *
	 * @return	array of colors
	**/
	@Override
	public final Color[] getColors() { return chart.getDataColor2(); }	
	
	/**
	 * Specifies the colors used for the secondary data series in the chart.
	 *
	 * @param color		secondary color list
	 * @see #getColors
	**/
	@Override
	public final void setColors(Color[] color) {
		// Clears the chart's cached secondary data set before the repaint, as setColors does for
		// primary data.
		chart.setDataColor2(color);
		chart.clearChartDataSet2();
		setrepaint(false);
	}

	/**
	 * Returns the AxisRuler object of secondary data.
	 * @return the axisRuler
	**/
	@Override
	public final IAxisRuler gethAxisRuler() { return new CAxisRuler(3); }			

	/** 
	 * Specifies whether the axes of the chart are swapped.
	 *
	 * @param	state <i>true</i> to swap the axes
	**/
	@Override
	public final void setSwapAxis(boolean state) { chart.setSwapAxis(state); }
	
	/** 
	 * Returns whether the axes of the chart are swapped.
	 * @return the swap state
	**/
	@Override
	public final boolean isSwapAxis() { return chart.isSwapAxis(); }
	
	/** 
	 * If set to <i>true</i>, both axes use the scale of the primary axis.
	 * @param	state the value
	**/
	@Override
	public final void setAlignAxisScale(boolean state) { chart.setJoinAxis(state); }

	/** 
	 * Returns if both axes use the scale of the primary axis.
	 * @return the value
	**/
	@Override
	public final boolean isAlignAxisScale() { return chart.isJoinAxis(); }

	/** 
	 * If set to <i>true</i> the secondary data points take the scale of the primary y-axis.
	 * @param	state the value
	**/
	@Override
	public final void setUsingPrimaryAxis(boolean state) { chart.setShowDoubleValueForLine(state); }

	/** 
	 * Returns whether the secondary data points take the scale of the primary y-axis.
	 * @return the value
	**/
	@Override
	public final boolean isUsingPrimaryAxis() { return chart.isShowDoubleValueForLine(); }
	
	/** 
	 * Sets whether the gradient painting for the secondary data is enabled or disabled.
	**/
	@Override
	public void setGradientEnabled(boolean b) { chart.getSecondaryDataGradientSupport().setGradientEnabled(b); }

	/** 
	 * Returns whether the gradient painting for the secondary data is enabled.
	**/
	@Override
	public boolean isGradientEnabled() { return chart.getSecondaryDataGradientSupport().isGradientEnabled(); }

	/** 
	 * Sets whether 3D shading effect for gradient painting for the secondary data is enabled or disabled.
	**/
	@Override
	public void set3DShadingEnabled(boolean b) { chart.getSecondaryDataGradientSupport().set3DShadingEnabled(b); }

	/** 
	 * Returns whether the 3D shading effect for the gradient painting for the secondary data is enabled.
	**/
	@Override
	public boolean is3DShadingEnabled() { return chart.getSecondaryDataGradientSupport().is3DShadingEnabled(); }

	/** 
	 * Returns the x co-ordinates of the start point of the gradient vector used for the secondary data.
	**/
	@Override
	public double getGradientStartX() { return chart.getSecondaryDataGradientSupport().getGradientStartX(); }

	/** 
	 * Returns the y co-ordinates of the start point of the gradient vector used for the secondary data.
	**/
	@Override
	public double getGradientStartY() { return chart.getSecondaryDataGradientSupport().getGradientStartY(); }

	/** 
	 * Returns the x co-ordinates of the end point of the gradient vector used for the secondary data.
	**/
	@Override
	public double getGradientEndX() { return chart.getSecondaryDataGradientSupport().getGradientEndX(); }

	/** 
	 * Returns the y co-ordinates of the end point of the gradient vector used for the secondary data.
	**/
	@Override
	public double getGradientEndY() { return chart.getSecondaryDataGradientSupport().getGradientEndY(); }

	/** 
	 * Returns the destination color of the gradient applied to the secondary data.
	**/
	@Override
	public Color getGradientDesColor() { return chart.getSecondaryDataGradientSupport().getGradientDesColor(); }

	/** 
	 * Returns the shade of the gradient color applied to the secondary data.
	**/
	@Override
	public int getGradientShade() { return chart.getSecondaryDataGradientSupport().getGradientShade(); }

	/** 
	 * Returns whether the gradient for the secondary data is cyclic.
	**/
	@Override
	public boolean isGradientCyclic() { return chart.getSecondaryDataGradientSupport().isGradientCyclic(); }

	/** 
	 * Sets the x co-ordinates of the start point of the gradient vector used for the secondary data.
	**/
	@Override
	public void setGradientStartX(double x) { chart.getSecondaryDataGradientSupport().setGradientStartX(x); }
  	 
	/** 
	 * Sets the y co-ordinates of the start point of the gradient vector used for the secondary data.
	**/
	@Override
	public void setGradientStartY(double y) { chart.getSecondaryDataGradientSupport().setGradientStartY(y); }
  
	/** 
	 * Sets the x co-ordinates of the end point of the gradient vector used for the secondary data.
	**/
	@Override
	public void setGradientEndX(double x) { chart.getSecondaryDataGradientSupport().setGradientEndX(x); }

	/** 
	 * Sets the y co-ordinates of the end point of the gradient vector used for the secondary data.
	**/
	@Override
	public void setGradientEndY(double y) { chart.getSecondaryDataGradientSupport().setGradientEndY(y); }

	/** 
	 * Sets the destination color of the gradient applied to the secondary data.
	**/
	@Override
	public void setGradientDesColor(Color c) { chart.getSecondaryDataGradientSupport().setGradientDesColor(c); }

	/** 
	 * Sets the shade of the gradient color applied to the secondary data.
	**/
	@Override
	public void setGradientShade(int s) { chart.getSecondaryDataGradientSupport().setGradientShade(s); }

	/** 
	 * Sets whether the gradient for the secondary data is cyclic.
	**/
	@Override
	public void setGradientCyclic(boolean c) { chart.getSecondaryDataGradientSupport().setGradientCyclic(c); }
}

class CHistogramInfo implements IHistogramInfo
{
	/** Retrieves the histogram property. **/
	@Override
	public final boolean isHistogram() { return chart.isHistogram(); }
	
	/** 
	 * Specifies whether to show histogram or not. Not allowed for time, date and timestamp categories.
	 *
	 * @param histState		the histogram property is set to true or false
	 **/
	@Override
	public final void setHistogram(boolean histState)
	{
		// Rejected for time, date and timestamp category types before the chart changes.
		int categoryType = chart.getCategoryType();
		// 92, 91, 93: time, date and timestamp category types
		if((categoryType == 92) ||
			(categoryType == 91) ||
			(categoryType == 93))
		{
			throw new IllegalArgumentException("Can't set histogram for Time\tDate\tTimestamp");
		}
		else chart.setHistogram(histState);
	}

	/** Whether the histogram shows percentages. **/
	public final boolean isShowPercentage() { return chart.isShowPercentage(); }
	
	/** Sets whether the histogram shows percentages. **/
	public final void setShowPercentage(boolean showPercentage) { chart.setShowPercentage(showPercentage); }

	/**
	 * Gets the number of bins in a histogram.
	 *
	 * @return	the binnumber of the histogram
     **/
    public final int getBinNumber() { return chart.getBinNumber(); }

	/**
	 * Returns whether the histogram uses a linear scale.
	 *
	 * @return	the state
    **/
    @Override
    public final boolean isLinearScale() { return chart.getPreprocInfo().isLinear; }

    /**
     * Sets whether the histogram uses a linear scale.
	 *
	 * @param isLinear the state
    **/
	@Override
	public void setLinearScale(boolean isLinear)
	{
	   // Histogram settings write straight into the chart's preprocessing info; nothing is
	   // repainted or reloaded here.
	   chart.getPreprocInfo().isLinear = isLinear;
	}

	/**
	 * Gets the lower bound set for the histogram.
     *
	 * @return	the lower bound of the histogram
	**/
	@Override
	public final Object getLowerBound() { return chart.getPreprocInfo().lBound; }

	/**
	 * Sets the lower bound for the histogram.
	 *
	 * @param lowerBound the lower bound of the histogram
	 */
	@Override
	public void setLowerBound(Object lowerBound) {
		// Bounds are stored as given Objects with no type check; CZoomInfo writes Timestamps to
		// the same fields.
		chart.getPreprocInfo().lBound = lowerBound;
	}

	/**
	 * Gets the upper bound set for the histogram.
     *
	 * @return	the upper bound of the histogram
	**/
	@Override
	public final Object getUpperBound() { return chart.getPreprocInfo().uBound; }

	/**
	 * Sets the upper bound for the histogram.
	 *
	 * @param upperBound the upper bound of the histogram
	 */
	@Override
	public void setUpperBound(Object upperBound){
		chart.getPreprocInfo().uBound = upperBound;
	}

	/**
	 * To know if bins boundaries are rounded.
	 *
	 * @return boolean
	 */
	@Override
	public final boolean isRounded() {
		return chart.getPreprocInfo().bRounded ;
    }

	/**
	 * Specifies if bins boundaries are rounded.
	 *
	 * @param rounded true if need to be rounded
	 */
	@Override
	public final void setRounded(boolean rounded){
		chart.getPreprocInfo().bRounded = rounded;
	}
	/**
	 * Gets the scale interval for bins.
	 *
	 * @return	the scale interval(Number type) of the histogram bins
	**/
    @Override
    public final Number getScale()
	{
		// intervalNum is shared with CZoomInfo's scale value.
		return chart.getPreprocInfo().intervalNum;
	}

	/**
	 * Sets the scale interval for bins.
	 *
	 * @param value the scale interval(Number type) for the bins
	**/
	@Override
	public final void setScale(Number value)
	{
		chart.getPreprocInfo().intervalNum = value;
	}

}

/**
 * Operators are written to the same chart fields CDrillDown uses, so both views read the same
 * values.
 */
class CAggregationInfo implements IAggregationInfo
{
    /**
	 * Gets the aggregated chart property.
	 *
	 * @return	<i>true</i> if aggregation is set
    **/
	@Override
	public final boolean isAggregatedChart() { return chart.isAggregationChart(); }

	/**
	 * Sets the aggregated chart property.
	 *
	 * @param state <i>true</i> to aggregate the chart
	**/
	@Override
	public final void setAggregatedChart(boolean state) { chart.setAggregationChart(state); }

	/**
	 * Sets the primary aggregate operator.
	 *
	 * @param aggOp the primary aggregate operator
    **/
	@Override
	public final void setAggregateOperator(int aggOp) { chart.primaryAggregate = aggOp; }
	
  /**
	 * Gets the primary aggregate operator.
	 *
	 * @return	the aggregation operator
   **/
	@Override
	public final int getAggregateOperator() { return chart.primaryAggregate; }
	
  /**
	 * Sets the secondary aggregate operator.
	 *
	 * @param aggOp the secondary aggregate operator
   **/
	@Override
	public final void setSecondaryAggregateOperator(int aggOp) { chart.secondaryAggregate = aggOp; }

  /**
	 * Gets the secondary aggregate operator.
	 *
	 * @return	the aggregation operator
   **/
	@Override
	public final int getSecondaryAggregateOperator() { return chart.secondaryAggregate;}
}

class CTable implements ITable
{
  /** Does nothing. **/
  @Override
  public final void update() {  }
  
  /** Sets the visibility of the table. */
	@Override
	public final void setVisible(boolean show) 	{ 
		// Visibility goes through the chart's gt object and is followed by a surface rebuild.
		chart.gt.setVisible(chart, show); 
		setrepaint(true);
	}
	
	/** 
	 * Specifies whether the color symbols for the table cells should be displayed.
	 * <code>true</code> if color symbols should be shown otherwise <code>false</code>
	**/
	public final void setColorSymbolsVisible(boolean showColorSymbols) {
		// A color symbol change rebuilds the surface.
		chart.gt.setShowColorSymbols(showColorSymbols);
		setrepaint(true);
	}
 
 /**
	 * Returns true if the table is visible along with the chart.
   *
   * @return the setting
   *
	 * @see     #setVisible
	 */
  @Override
  public final boolean isVisible() { return chart.showTable(); }

  /**
   * Specifies the relative position of the table.
   *
   * @param	position is the position.
   * @see     #setRelativePosition
   */
  @Override
  public final void setPosition(Position position)
  {
    // Relative and absolute positions are separate fields; neither setter repaints.
    chart.gt.relX = position.getX();
    chart.gt.relY = position.getY();
  }
	
  /**
   * Specifies the x and y coordinates of the top left corner of the table.
   *
   * @param	x is the x-coordinate.
   * @param	y is the y-coordinate.
   */
  @Override
  public final void moveTable(int x, int y)   
  {
    // Absolute position in pixels; no repaint follows.
    chart.gt.x = x;
    chart.gt.y = y;
  }
	
	/**
	 * Does nothing.
	 */
  @Override
  public final void refreshTable()  
  {
  }
	
  /**
   * Specifies whether the table is transposed. A visible table is rebuilt at its current position.
   *
   * @param  isTranspose true if the values of table need to transpose.
   *
   */
  @Override
  public final void setTranspose(boolean isTranspose)  
  {
	// When a shown table's orientation changes it is hidden, switched, cleared and shown again,
	// then moved back to the position read before hiding. A hidden table only has its flag
	// changed.
	boolean isVisible = chart.showTable();
	boolean isDifferent = getTranspose() != isTranspose;
        Point pos = getTablePosition();
	if (isVisible && isDifferent) { setVisible(false);   setrepaint(true); }
    chart.gt.isHorizontal = !isTranspose;
	if (isVisible && isDifferent) { chart.gt.clearNoSave(); setVisible(true);  moveTable(pos.x, pos.y); setrepaint(true); }
  }

  /** 
	 * To get the status of transpose for the attached table, false if the table is not shown.
	 *
	 * @see    #setTranspose
	 */
  @Override
  public final boolean getTranspose()  
  {
	// isHorizontal false means transposed.
	if (chart.showTable()) return !chart.gt.isHorizontal; else return false;
  }

 /**
	 * Specifies whether the secondary data is shown in the primary tab of the table.
	 *
	 * @param	b a boolean to indicate whether to show secondary data in the primary tab
	**/	
	@Override
	public void setSecondaryDataShownInPrimaryTab(boolean b)  { chart.setSecondaryDataShownInPrimaryTab(b); }

	/**
	 * Returns a boolean to indicate whether the secondary data is shown in the primary tab.
	**/	
	@Override
	public boolean isSecondaryDataShownInPrimaryTab(){ return chart.isSecondaryDataShownInPrimaryTab();}
	
	 /**
	  * Specifies the alignment of the header title in the table.
	  *
	  * @param	alignment the alignment of the header title
	**/
	@Override
	public void setHeaderTitleAlignment(short alignment) { chart.gt.alignCatTitle = alignment; }

	/**
	 * Gets the alignment of the header title in the table.
	**/
	@Override
	public short getHeaderTitleAlignment() { return chart.gt.alignCatTitle; }

	 /**
	  * Specifies the alignment of header values in the table.
	  *
	  * @param	alignment the alignment of header values
	 **/
	@Override
	public void setHeaderValueAlignment(short alignment)  { chart.gt.alignCatValue = alignment; }

	/**
	 * Gets the alignment of header values in the table.
	 *
	 * @return the alignment
	 **/
	@Override
	public short getHeaderValueAlignment()  { return chart.gt.alignCatValue; }

	 /**
	  * Specifies the alignment of the titles in the primary content of the table.
	  *
	  * @param	alignment the alignment of the titles
	 **/
	@Override
	public void setContentTitleAlignment(short alignment)  { chart.gt.alignPrimTitle = alignment; }

	/**
	 * Gets the alignment of the titles in the primary content of the table.
	 *
	 * @return the alignment
	 **/
	@Override
	public short getContentTitleAlignment() { return chart.gt.alignPrimTitle; }

	/**
	 * Specifies the alignment of the values in the primary content of the table.
	 *
	 * @param	alignment the alignment of the values
	**/
	@Override
	public void setContentValueAlignment(short alignment) { chart.gt.alignPrimValue = alignment; }
	
	/**
	 * Gets the alignment of the values in the primary content of the table.
	 *
	 * @return the alignment
	**/
	@Override
	public short getContentValueAlignment() { return chart.gt.alignPrimValue; }

	 /**
	  * Specifies the alignment of the titles in the secondary content of the table.
	  *
	  * @param	alignment the alignment of the titles
	 **/
	@Override
	public void setSecondaryTitleAlignment(short alignment)  { chart.gt.alignSecTitle = alignment; }

	/**
	 * Gets the alignment of the titles in the secondary content of the table.
	 *
	 * @return the alignment
	 **/
	@Override
	public short getSecondaryTitleAlignment() { return chart.gt.alignSecTitle; }

    /**
	 * Specifies the alignment of the values in the secondary content of the table.
	 *
	 * @param	alignment the alignment of the values
	**/
	@Override
	public void setSecondaryValueAlignment(short alignment) { chart.gt.alignSecValue = alignment; }

	/**
	 * Gets the alignment of the values in the secondary content of the table.
	 *
	 * @return the alignment
	**/
	@Override
	public short getSecondaryValueAlignment() { return chart.gt.alignSecValue; }

  /** 
   * Specifies the position of the table relative to the chart. A visible table is rebuilt.
	**/
  @Override
  public final void setRelativePosition(int direction)  
  {
	// Same hide, change, clear and show sequence as setTranspose, without restoring the position.
	boolean isVisible = chart.showTable();
	boolean isDifferent = getRelativePosition() != direction;
	if (isVisible && isDifferent) { setVisible(false);  setrepaint(true); }
    chart.gt.direction = direction;
	if (isVisible && isDifferent) { chart.gt.clearNoSave(); setVisible(true); setrepaint(true); }
  }

    /**
    * Returns the position of the table relative to the chart, or -1 if the table is not shown.
  **/
  @Override
  public final int getRelativePosition()  
  {
	// -1 when the table is hidden.
	if (chart.showTable()) return chart.gt.direction;
    return (-1);
  }
	
  /**
   * Gets the position of the upper left corner of the table, or (0, 0) if the table is not shown.
   *
   * @return The point representing the origin of the table
   *
   * @see     #moveTable
	 */
  @Override
  public final Point getTablePosition()  
  {
	// (0, 0) when hidden.
	if (chart.showTable()) return new Point(chart.gt.x, chart.gt.y);
    return (new Point(0, 0));
  }
	
  /** 
   * Returns the width of the table in pixels, or 0 if the table is not shown.
	**/
  @Override
  public final int getTableWidth()  
  {
	if (chart.showTable()) return chart.gt.getWidth();
    return 0;
  }
	
  /**
   *  Gets the number of columns in the table, or 0 if the table is not shown.
   *
   * @return the number of columns
   */
   @Override
   public final int getColumnCount()  
   {
    if (!chart.showTable()) return 0;
		// The column count is the length of the border array.
		return chart.gt.cBorder.length;
   }

  /**
   * Sets the width of the table by giving every column an equal share.
   *
   * @param  width    the width of the table
   *
   */
  @Override
  public final void setTableWidth(int width)  
  {
		// Gives each column an equal rounded share: 301 pixels over 4 columns makes each 75, for
		// 300 in total. A hidden table is left alone, and with no columns the loop does nothing.
		if (!chart.showTable()) return;
		int ct = getColumnCount();
		int cWidth = (int)Math.rint((double)width/ct);
		for (int i=0; i<ct; i++) setColumnWidth(i, cWidth);
  }

  /**
   * Set the width of a column of the table.
   *
   * @param columnIndex the index of the column
   * @param width       the width of the column
   */
  @Override
  public final void setColumnWidth(int columnIndex, int width)  
  {
		if (!chart.showTable()) return;
		// An index outside the border array throws.
		chart.gt.cBorder[columnIndex] = width;
  }

  /**
   * Get the width of a column of the table, or -1 if the table is not shown.
   *
   * @param columnIndex the index of the column
   */
  @Override
  public final int getColumnWidth(int columnIndex)  
  {
                if (!chart.showTable()) return (-1);
		return chart.gt.cBorder[columnIndex];
  }

  /** Returns the height of the table, or 0 if the table is not shown.**/
  @Override
  public final int getTableHeight()  {
		if (chart.showTable()) return chart.gt.getHeight();
    return 0;
  }

  /**
   * Obtain if the table is visible on the chart.
   *
   * @return false if the table is invisible otherwise true
   */
  @Override
  public final boolean isTableDrawn()  { return isVisible(); } 

  /**
   * Sets the table to visible or invisible.
   *
   * @param  drawn   the visibility parameter.
   */
  @Override
  public final void setTableDrawn(boolean drawn)  { setVisible(drawn); } 

	/**
	 * Returns if the table supports pager tabs.
	**/
	@Override
	public final boolean hasTabPanel() {
		if (chart.showTable()) return chart.gt.tabPanel;
		return false;
	}
	
	/**
	 * Sets the background color of the table header
	**/
	@Override
	public void setHeaderBackgroundColor(Color headerColor) { chart.gt.headColor = headerColor; }
	
	/**
	 * Returns the background color of the table header
	**/
	@Override
	public final Color getHeaderBackgroundColor() { return chart.gt.headColor; }

	/**
	 * Sets the table cells background color
	**/
	@Override
	public final void setCellBackgroundColor(Color cellColor) {	chart.gt.cellColor = cellColor;	}
	
	/**
	 * Returns the background color of the table cells
	**/
	@Override
	public final Color getCellBackgroundColor() { return chart.gt.cellColor; }

	/**
	 * Sets the text color of the table header
	**/
	@Override
	public void setHeaderTextColor(Color headerTextColor) { chart.gt.headTextColor = headerTextColor; }
	
	/**
	 * Returns the text color of the table header
	**/
	@Override
	public final Color getHeaderTextColor() { return chart.gt.headTextColor; }

	/**
	 * Sets the text color of the table cells
	**/
	@Override
	public void setCellTextColor(Color cellTextColor) {	chart.gt.cellTextColor = cellTextColor; }
	
	/**
	 * Returns the text color of the table cells
	**/
	@Override
	public final Color getCellTextColor() { return chart.gt.cellTextColor; }

	/**
	 * Specifies the font of the table header and resizes the table.
	**/
	@Override
	public final void setHeaderFont(Font headerFont) {
		// A new font resizes the table, rebuilds the surface and asks AWT to repaint the panel.
		chart.gt.headFont = headerFont;
		chart.gt.resizeTableByFontSize();
		setrepaint(true);
		repaint();
	}

	/**
	 * Gets the font of table header
	**/
	@Override
	public final Font getHeaderFont() { return chart.gt.headFont; }

	/**
	 * Specifies the font of the table cells and resizes the table.
	**/
	@Override
	public final void setCellFont(Font cellFont) {
		chart.gt.cellFont = cellFont;
		chart.gt.resizeTableByFontSize();
		setrepaint(true);
		repaint();
	}
	
	/**
	 * Gets the font of Cell
	**/
	@Override
	public final Font getCellFont() { return chart.gt.cellFont; }

}

  class CDrillDown implements IDrillDown {
    public final void setDrillName(String drillName) {
      chart.drillTemplateName=drillName;
    }

   public final String getDrillName() {
     return chart.drillTemplateName;
   }

    /**
     * Clears every drill-down field on the view panel and chart, turns time charting off, and
     * refreshes from the source.
     */
    public final void resetDrillDown() throws IOException,SQLException, ClassNotFoundException {
      vpanel.isDrillDownDefined=false;
      // clear drill down vector and data
      chart.drillDownVector=null;
      chart.usedColumns=null;
      chart.summaryChart=false;
      chart.drillNumber=0;
      chart.valueTable.setDrillHistory(null);
      chart.setTimeChart(false);
      chart.isDynamicDrillDown=false;
      refresh();
    }

    /**
     * Turning dynamic drill-down on marks the chart as a summary and refreshes; turning it off
     * resets all drill-down state.
     */
    public final void setDynamicDrillDown(boolean b) throws IOException,SQLException, ClassNotFoundException {
      if (b) {
        chart.isDynamicDrillDown=true;
        chart.summaryChart=true;
        refresh();
      } else resetDrillDown();
    }

    // Returns true if at least one drill down level has been added.
    public final boolean isPreSetDrillDown() {
      if (chart.drillDownVector!=null && chart.drillDownVector.size()>0) return true;
      return false;
    }

    /**
     * -1 when no level list exists, which differs from 0 for an empty list.
     */
    public final int countDrillDownLevel() {
      if (chart.drillDownVector==null) return -1;
      return chart.drillDownVector.size();
    }

    // True if dynamic drill down is chosen.
    public final boolean isDynamicDrillDown() {
      return chart.isDynamicDrillDown;
    }

    /**
     * Same operator fields as CAggregationInfo.
     */
    public final void setAggregateOperator(int aggOp) {
      chart.primaryAggregate=aggOp;
    }

    public final int getAggregateOperator() {
      return chart.primaryAggregate;
    }

    public final void setSecondaryAggregateOperator(int aggOp) {
      chart.secondaryAggregate=aggOp;
    }

    public final int getSecondaryAggregateOperator() {
      return chart.secondaryAggregate;
    }

    /**
     * Add a drill down.
     * The series index (if not negative), the category index and the sum by index
     * (if not negative) are passed to the chart in that order.
     * @param cType the chart type.
     * @param categoryIndex 0 based column index.
     * @param seriesIndex 0 based series index.
     * @param sumbyIndex 0 based sum by column index.
     * @param isDrill2D passed on to the chart.
     */
    public final void addDrillDown(int cType, int categoryIndex,int seriesIndex, int sumbyIndex, boolean isDrill2D)
    throws IOException,SQLException, ClassNotFoundException {
      // Builds the column map in the order series, category, sumBy, skipping a negative series or
      // sumBy: category 0, series 2 and sumBy -1 give [2, 0] with dim 2.
      int dim=0;
      if (seriesIndex>=0) dim++;
      if (sumbyIndex>=0) dim++;
      if (categoryIndex>=0) dim++;

      int[]map=new int[dim];
      int i=0;

      // for secondary first
      if (seriesIndex>=0) {map[i]=seriesIndex;i++;}

      // for primary category next
      map[i]=categoryIndex;i++;

      // for sum by last
      if (sumbyIndex>=0) {map[i]=sumbyIndex;i++;}

      chart.addDrillDown(cType,map,dim,isDrill2D);
      vpanel.isDrillDownDefined=true;
      // Only when the list holds exactly one level after adding does the chart become a summary
      // and get refreshed.
      if (chart.drillDownVector!=null && chart.drillDownVector.size()==1) {
        chart.summaryChart=true;
        refresh();
      }
    }

    // inserts a drill down at the specified point.
    public final void insertDrillDownAt(int number,int cType, int categoryIndex,int seriesIndex, int sumbyIndex, boolean isDrill2D)
    throws IOException, SQLException, ClassNotFoundException {
      // Same map as addDrillDown, inserted at position number.
      int dim=0;
      if (seriesIndex>=0) dim++;
      if (sumbyIndex>=0) dim++;
      if (categoryIndex>=0) dim++;

      int[]map=new int[dim];
      int i=0;

      // for secondary first
      if (seriesIndex>=0) {map[i]=seriesIndex;i++;}

      // for primary category next
      map[i]=categoryIndex;i++;

      // for sum by last
      if (sumbyIndex>=0) {map[i]=sumbyIndex;i++;}

      chart.insertDrillDownAt(number,cType,map,dim,isDrill2D);
      vpanel.isDrillDownDefined=true;
      if (chart.drillDownVector!=null && chart.drillDownVector.size()==1) {
        chart.summaryChart=true;
        refresh();
      }
    }

    // Removes drill down at the specified point.
    // If no drill down level is left, the drill down is reset.
    public final void removeDrillDown(int number) throws IOException,SQLException, ClassNotFoundException {
      // When the last level is removed the full reset runs, including a refresh.
      chart.removeDrillDown(number);
      if (chart.drillDownVector==null || chart.drillDownVector.size()==0) resetDrillDown();
    }
  }

  // Zoom settings of a time chart.
  class CZoomInfo implements IZoomInfo {
    // True means zoom is on.
    public final boolean isZoomEnabled() {
      // Zoom state is the chart's time chart flag.
      return chart.isTimeChart();
    }

    // Sets if zoom is on; only allowed for time category types.
    public final void setZoomEnabled(boolean isZoomEnabled) {
      // Enabling on HILOW and HLCO charts also calls setAggregateOperator(1) below, which assigns
      // their high and low columns.
      int categoryType=chart.getCategoryType();
      if (categoryType!=92 && categoryType!=91 && categoryType!=93)
        throw new IllegalArgumentException("Zoom can only be done on: time series data");
      chart.setTimeChart(isZoomEnabled);
      if (isZoomEnabled && (chart.getChartType()==Chart.HILOW || chart.getChartType()==Chart.HLCO))
        setAggregateOperator(1);
    }

    /**
     * The primary operator is slot 0 of the preprocessing operator array and the secondary one is
     * slot 1.
     */
    public final int getAggregateOperator() {
      return chart.getPreprocInfo().aggrOp[0];
    }

    public final void setAggregateOperator(int op) {
      // Codes outside 0..10 are rejected. For HILOW and HLCO the high, low, open and close columns
      // get fixed operators at their column index plus one, so aggrOp[0] ends up 1 for these types
      // whatever op is given, while primaryAggregate keeps op.
      if (op<0 || op >10) throw new IllegalArgumentException("Invalid aggregate type:"+op);
      PreprocInfo tsInfo=chart.getPreprocInfo();
      chart.getPreprocInfo().aggrOp[0]=op;
      chart.primaryAggregate=op;
      if (chart.getChartType()==Chart.HILOW) {
        tsInfo.aggrOp[0]=1;
        tsInfo.aggrColIndex[0]=chart.hilowCol.hi+1;
        tsInfo.aggrOp[2]=2;
        tsInfo.aggrColIndex[2]=chart.hilowCol.low+1;
      } else if (chart.getChartType()==Chart.HLCO) {
        tsInfo.aggrOp[0]=1;
        tsInfo.aggrColIndex[0]=chart.hilowCol.hi+1;
        tsInfo.aggrOp[2]=2;
        tsInfo.aggrColIndex[2]=chart.hilowCol.low+1;
        tsInfo.aggrOp[3]=5;
        tsInfo.aggrColIndex[3]=chart.hilowCol.open+1;
        tsInfo.aggrOp[4]=6;
        tsInfo.aggrColIndex[4]=chart.hilowCol.close+1;
      }
    }

    public final int getSecondaryAggregateOperator() {
      return chart.getPreprocInfo().aggrOp[1];
    }

    public final void setSecondaryAggregateOperator(int op) {
      if (op<0 || op >10) throw new IllegalArgumentException("Invalid aggregate type:"+op);
      chart.getPreprocInfo().aggrOp[1]=op;
      chart.secondaryAggregate=op;
    }

    // Sets if the chart has linear scale. If true, the category field order is set as well.
    public void setLinearScale(boolean isLinear) {
      chart.getPreprocInfo().isLinear=isLinear;
      if (isLinear) chart.setFieldOrder(new ColInfo(chart).categoryDim,true);
    }

    // Returns if the chart has linear scale.
    public final boolean isLinearScale() {
      return chart.getPreprocInfo().isLinear;
    }

    // Returns the lower bound for time chart
    public Date getLowerBound() {
      // The stored bound is cast to Date; a Timestamp is a Date.
      return (Date)chart.getPreprocInfo().lBound;
    }

    // Sets the lower bound; a plain Date is converted to a Timestamp.
    public final void setLowerBound(Date lb) {
      Timestamp lt;
      if (lb==null ||lb instanceof Timestamp) lt=(Timestamp)lb;
      else lt=new Timestamp(lb.getTime());
      chart.getPreprocInfo().lBound=lt;
    }

    // Returns the upper bound for time chart
    public Date getUpperBound() {
      return (Date)chart.getPreprocInfo().uBound;
    }

    // Sets the upper bound; a plain Date is converted to a Timestamp.
    public final void setUpperBound(Date ub) {
      Timestamp ut;
      if (ub==null ||ub instanceof Timestamp) ut=(Timestamp)ub;
      else ut=new Timestamp(ub.getTime());
      chart.getPreprocInfo().uBound=ut;
    }

    // Returns the time scale unit.
    public final int getScaleUnit() {
      return chart.getPreprocInfo().unit;
    }

    // Returns the time scale value. For example, if the time scale unit
    // is month and the time scale value is 3, then the time scale is 3 months.
    public final int getScaleValue() {
      return chart.getPreprocInfo().intervalNum.intValue();
    }

    // Sets the time scale value and unit.
    public final void setScale(int value,int unit) {
      // value is boxed into intervalNum.
      chart.getPreprocInfo().unit=unit;
      chart.getPreprocInfo().intervalNum=value;
    }

    /**
     * Minimum and maximum scales each store a unit and an interval.
     */
    public final int getMinScaleUnit() {
      return chart.getPreprocInfo().lUnit;
    }

    public final int getMinScaleValue() {
      return chart.getPreprocInfo().lInterval;
    }

    public final void setMinScale(int value,int unit) {
      chart.getPreprocInfo().lUnit=unit;
      chart.getPreprocInfo().lInterval=value;
    }

    public final int getMaxScaleUnit() {
      return chart.getPreprocInfo().uUnit;
    }

    public final int getMaxScaleValue() {
      return chart.getPreprocInfo().uInterval;
    }

    public final void setMaxScale(int value,int unit) {
      chart.getPreprocInfo().uUnit=unit;
      chart.getPreprocInfo().uInterval=value;
    }
  }

  class CSpreadSheetListener implements ISpreadSheetModelListener {
    public void spreadSheetChanged(SpreadSheetModelEvent e) {
      // Events from any sheet other than the current one are ignored.
      if (e.getSource()!=spreadSheet) return;
      int row=e.getRow(),col=e.getColumn();
      // a data cell changed: update its record; otherwise reload all data.
      if (row>0 && col>0) {
        // Rows and columns above 0 are data cells numbered from 1, and the record index runs row
        // by row across the sheet's columns: row 2, column 3 in a 4-column sheet gives (2-1)*4 + 3
        // - 1 = 6. The cell value replaces field 2 of that record.
        int rowId=(row-1)*spreadSheet.getColumnCount()+col-1;
        Object[] rec=chart.getRecord(rowId);
        rec[2]=spreadSheet.getValueAt(row,col);
        chart.setRecord(rec,rowId);
      } else {
        // A change at row or column 0 reloads the whole sheet.
        chart=chart.setNewData(ColData.getColData(spreadSheet));
      }

      // The kept in-memory ColData is dropped and the panel repainted at once.
      chart.originalColDataFromMemSource=null;
      setrepaint(true);
      repaint();
    }
  }

  // Mouse event settings delegated to the view panel.
  class CMouseEventSet implements IMouseEventSet {
    /**
     * Every setting is read from and written to the current view panel at call time.
     */
    public final boolean isDragEnabled() {
      return vpanel.isDragEnabled();
    }

    public final void setDragEnabled(boolean b) {
      vpanel.setDragEnabled(b);
    }

    public final int getDragModifier() {
      return vpanel.getDragModifier();
    }

    public final void setDragModifier(int m) {
      vpanel.setDragModifier(m);
    }

    public final int getDragClickCount() {
      return vpanel.getDragClickCount();
    }

    public final void setDragClickCount(int c) {
      vpanel.setDragClickCount(c);
    }

    public final boolean isResizeEnabled() {
      return vpanel.isResizeEnabled();
    }

    public final void setResizeEnabled(boolean b) {
      vpanel.setResizeEnabled(b);
    }

    public final int getResizeModifier() {
      return vpanel.getResizeModifier();
    }

    public final void setResizeModifier(int m) {
      vpanel.setResizeModifier(m);
    }

    public final int getResizeClickCount() {
      return vpanel.getResizeClickCount();
    }

    public final void setResizeClickCount(int c) {
      vpanel.setResizeClickCount(c);
    }

    public final boolean isResizeCanvasEnabled() {
      return vpanel.isResizeCanvasEnabled();
    }

    public final void setResizeCanvasEnabled(boolean b) {
      vpanel.setResizeCanvasEnabled(b);
    }

    public final int getResizeCanvasModifier() {
      return vpanel.getResizeCanvasModifier();
    }

    public final void setResizeCanvasModifier(int m) {
      vpanel.setResizeCanvasModifier(m);
    }

    public final int getResizeCanvasClickCount() {
      return vpanel.getResizeCanvasClickCount();
    }

    public final void setResizeCanvasClickCount(int c) {
      vpanel.setResizeCanvasClickCount(c);
    }

    public final boolean isForwardLinkEnabled() {
      return vpanel.isForwardLinkEnabled();
    }

    public final void setForwardLinkEnabled(boolean b) {
      vpanel.setForwardLinkEnabled(b);
    }

    public final int getForwardLinkModifier() {
      return vpanel.getForwardLinkModifier();
    }

    public final void setForwardLinkModifier(int m) {
      vpanel.setForwardLinkModifier(m);
    }

    public final int getForwardLinkClickCount() {
      return vpanel.getForwardLinkClickCount();
    }

    public final void setForwardLinkClickCount(int c) {
      vpanel.setForwardLinkClickCount(c);
    }

    public final int getBackLinkModifier() {
      return vpanel.getBackLinkModifier();
    }

    public final void setBackLinkModifier(int m) {
      vpanel.setBackLinkModifier(m);
    }

    public final boolean isBackLinkEnabled() {
      return vpanel.isBackLinkEnabled();
    }

    public final void setBackLinkEnabled(boolean b) {
      vpanel.setBackLinkEnabled(b);
    }

    public final int getBackLinkClickCount() {
      return vpanel.getBackLinkClickCount();
    }

    public final void setBackLinkClickCount(int c) {
      vpanel.setBackLinkClickCount(c);
    }

    // time series
    public final boolean areZoomEventsEnabled() {
      // Zoom event settings also live on the view panel.
      return vpanel.areZoomEventsEnabled();
    }

    public final void setZoomEventsEnabled(boolean b) {
      vpanel.setZoomEventsEnabled(b);
    }

    public final int getZoomModifier() {
      return vpanel.getZoomModifier();
    }

    public final void setZoomModifier(int m) {
      vpanel.setZoomModifier(m);
    }

    public final int getZoomClickCount() {
      return vpanel.getZoomClickCount();
    }

    public final void setZoomClickCount(int c) {
      vpanel.setZoomClickCount(c);
    }

    public final int getUndoZoomModifier() {
      return vpanel.getUndoZoomModifier();
    }

    public final void setUndoZoomModifier(int m) {
      vpanel.setUndoZoomModifier(m);
    }

    public final int getUndoZoomClickCount() {
      return vpanel.getUndoZoomClickCount();
    }

    public final void setUndoZoomClickCount(int c) {
      vpanel.setUndoZoomClickCount(c);
    }
  }

  class CPopupMenu implements IPopupMenu {
    /**
     * Menu flags are kept on the chart.
     */
    public final boolean isPopupMenuEnabled() {
      return chart.isPopupMenuEnabled();
    }

    public final void setPopupMenuEnabled(boolean b) {
      chart.setPopupMenuEnabled(b);
    }

    public final boolean isDimMenuEnabled() {
      return chart.isDimMenuEnabled();
    }

    public final void setDimMenuEnabled(boolean b) {
      chart.setDimMenuEnabled(b);
    }

    public final boolean isTypeMenuEnabled() {
      return chart.isTypeMenuEnabled();
    }

    public final void setTypeMenuEnabled(boolean b) {
      chart.setTypeMenuEnabled(b);
    }
  }
}
