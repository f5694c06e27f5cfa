package sellerio.ChartAPI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.DataInputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Vector;

import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.DrillDownNode;
import sellerio.chart.LoadChart;
import sellerio.chart.PropCString;
import sellerio.chart.ReadDataFile;
import sellerio.chart.TrendLine;
import sellerio.chartviewer.IChartHolder;
import sellerio.chartviewer.ViewPanel;
import sellerio.chartviewer.Viewer3DPanel;
import sellerio.common.util.internal.DataType;
import sellerio.util.HyperLink;
import sellerio.util.IColumnMap;
import sellerio.util.IFormat;
import sellerio.util.IMapConstants;
import sellerio.util.IRow;
import sellerio.util.ISpreadSheetModel;
import sellerio.util.ISpreadSheetModelListener;
import sellerio.util.LocaleNumericFormat;
import sellerio.util.NumericFormat;
import sellerio.util.PickData;
import sellerio.util.Point_3D;
import sellerio.util.internal.IOUtil;

public abstract class QbChartBasic extends QbChartPanel implements ActionListener, IMiscConstants, IMapConstants, Externalizable, IChartHolder {

	protected static boolean forExportOnly = false;

	static final int VIEW2D = 0;
	static final int VIEW3D = 1;
	protected Chart chart;
	String errorMessage = null;
	Frame frame = null;
	String ctemplate = null;
	Viewer3DPanel vpanel3d = null;
	ViewPanel vpanel = null;

	Object eventArg;// for ActionEvent
	IColumnMap newColInfo;
	ISpreadSheetModel spreadSheet;
	ISpreadSheetModelListener spreadSheetListener;
	Vector<MouseListener> mouseListenerList = new Vector<MouseListener>();
	Vector<MouseMotionListener> mouseMotionListenerList = new Vector<MouseMotionListener>();
	Vector<KeyListener> keyListenerList = new Vector<KeyListener>();

	int width = 500;
	int height = 375;

	protected DrillDownNode root = null;
	protected static String SURFACEDATAERROR = "The data cannot plot a 3D surface chart";

	void setChart(Chart chart) {
		this.chart = chart;
		removeAll();
		initPanel();
		setrepaint(true);
		invalidate();
	}

	public void setChartHolder(Chart chart){
		this.chart = chart;
	}

	public void setViewPanel(ViewPanel vpanel){
		this.vpanel = vpanel;
		this.vpanel.addActionListener(this);
	}

	void setDataMap(IColumnMap c) throws IllegalArgumentException {

		// A ColInfo maps itself onto the chart; any other IColumnMap is read by fixed column slots
		// below.
		if(c instanceof ColInfo) {
			((ColInfo)c).setDataColumn(chart);
			return;
		}

		int category = c.getColumn(0);
		int series = c.getColumn(1);
		int subvalue = c.getColumn(4);
		int subseries = c.getColumn(12);

		// chart types 9, 18 and 10 use the time-based column layout
		if(chart.getChartType() == 9
			|| chart.getChartType() == 18
			|| chart.getChartType() == 10){

		   	// Passing -1 in the third slot leaves that column unmapped for these chart types;
		   	// slots 8-11 take the place of 2, 3 and 5-7. Slots 11 and 10 are passed in that order
		   	// on purpose of the setDataColumn argument order.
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

		// Once an error is recorded, no chart is built, but the steps after this block still run
		// on the existing chart.
		if(errorMessage == null) {
			if(templatename != null && !(templatename.toLowerCase().endsWith(".tpl")))
				throw new IllegalArgumentException("applied template must be of type TPL (template)");

			try {

				// With no explicit column map, the mapping stored in the template is used.
				if(cinfo == null && templatename != null) {
					cinfo = new ColInfo(LoadChart.getColInfo(this, templatename));
				}

				if(data != null)
					chart = Chart.createChart(this, chartType, dimension == VIEW2D, null, data);
				else {
					// Without new data, the chart is rebuilt from the current chart, so one must
					// already exist.
					if(chart == null) throw new IllegalArgumentException("Null data argument");
					chart = Chart.createChart(this, chartType, dimension == VIEW2D, chart, null);
				}

				if(cinfo != null) {
					setDataMap(cinfo);
				}

			}
			catch(Exception ex) {

				// Any failure while building chart type 12 is reported with the fixed surface
				// message instead of a stack trace.
				if(chartType == 12) {
					errorMessage = SURFACEDATAERROR;
				}
				else errorMessage = IOUtil.getStackTrace(ex);
				// Returning here skips the drill-down and panel setup, so the panel keeps its
				// previous contents.
				return;
			}

			if(templatename != null) {
				try {
					chart = loadTemplate(templatename);
				}
				catch(Exception ex) {
					errorMessage = "Failed to load template " + ex.toString();
				}
				// The template name is recorded even when loading it failed.
				ctemplate = templatename;
			}
		}

		// For chart type 2, each axis label shows date/time when its mapped column has a date/time
		// axis type; the third axis exists only for 3D charts.
		if(chart.getChartType() == 2) {
			chart.setLabelDateTimeDisplay(0, DataType.isDateTime(chart.colData[chart.coordCol[0]].axisType));
			chart.setLabelDateTimeDisplay(1, DataType.isDateTime(chart.colData[chart.coordCol[1]].axisType));

			if(!chart.is2DimChart()) chart.setLabelDateTimeDisplay(2, DataType.isDateTime(chart.colData[chart.coordCol[2]].axisType));
		}

		initDrillDownTree(chart, null);
		initPanel();
	}

	Chart readChart(DataInputStream din, boolean btemplate) {
		return readChart(din, btemplate, false);
	}

	Chart readChart(DataInputStream din, boolean btemplate, boolean isEnterprise) {
		return readChart(din, btemplate, isEnterprise, null, false);
	}

	Chart readChart(DataInputStream din, boolean btemplate, boolean isEnterprise, Vector parameters,
			boolean useBackupData) {

		Chart newchart = null;
		try {
			LoadChart lc = new LoadChart();
			lc.setUsingBackupData(useBackupData);
			lc.setParameterField(parameters);
			newchart = lc.load(this, din, btemplate, null, isEnterprise);
			// Sub-file entries already known to the current chart are carried over into the newly
			// loaded chart.
			if(chart != null) newchart.mergeSubFilesTable(chart.getSubFilesTable());
			Vector<DrillDownNode> childNodes = lc.getChildNodes();
			initDrillDownTree(newchart, lc.getDrillDownNode(), childNodes);

			// Overwrites any earlier error, so a successful load clears errorMessage when the
			// loader reports none.
			errorMessage = lc.getErrorMessage();
		}
		catch(Exception ex) {
			errorMessage = IOUtil.getStackTrace(ex);
			ex.printStackTrace();
		}
		finally {
			// The stream is always closed here, whether loading succeeded or not; callers must not
			// reuse it.
			if(din != null) try{din.close();}catch(Exception e){}
		}
		// Returns null when loading threw; errorMessage then holds the stack trace.
		return newchart;
	}

	void initDrillDownTree(Chart r, DrillDownNode node) {
		initDrillDownTree(r, node, null);
	}

	void initDrillDownTree(Chart r, DrillDownNode node, Vector<DrillDownNode> childNodes) {
		// A node supplied by the loader becomes the root as is; otherwise a new "ROOT" node is
		// created to hold any child nodes.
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
		// In export-only mode no AWT components are built.
		if(forExportOnly) return;

		setLayout(new BorderLayout());
		if(errorMessage == null) {
			String currFile = null;
			// The file name is kept across rebuilding the viewer so a reload does not lose it.
			if(vpanel3d != null) currFile = vpanel3d.filename;
			vpanel3d = new Viewer3DPanel(chart, this);
			vpanel3d.filename = currFile;
			vpanel = vpanel3d.viewPanel;
			add("Center", vpanel3d);

			vpanel.addActionListener(this);

			// Listeners registered earlier are re-attached to the new view panel, since the old
			// one is replaced. Key listeners are not re-attached here.
			for(Object element : mouseListenerList) vpanel.addMouseListener((MouseListener)element);
			for(Object element : mouseMotionListenerList) vpanel.addMouseMotionListener((MouseMotionListener)element);
		}
		else {
			// When an error is recorded, the panel shows the message text instead of the chart.
			add("Center", new TextArea(errorMessage, 20, 8));
		}
	}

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
			setrepaint(true);
		}
		super.paint(g);
	}

	public final void paintAll(java.awt.Graphics g) {
		paint(g);
		// In 3D with navigation controls present, the control panel is painted as well.
		if(!(vpanel3d.chart.is2DimChart()) && vpanel3d.navexist) {
			vpanel3d.getControlPanel().paintAll(g);
		}
	}

	public final void printAll(Graphics g) {
		super.printAll(g);
	}

	public final void print(Graphics g) {
		super.print(g);
	}

	public abstract void refresh() throws java.io.IOException, java.sql.SQLException, java.lang.ClassNotFoundException;

	public void actionPerformed(ActionEvent e) {
		Object obj = vpanel3d.getValue();
		// Picked data is wrapped in a PickObj before being passed to listeners; other values are
		// passed unchanged.
		eventArg= (obj instanceof PickData) ?
				new PickObj((PickData)obj) : obj;
		fireEvent(this, 0, vpanel3d.getModifier());
	}

	Chart loadTemplate(String templatename) throws Exception {
		return chart.loadTemplate(templatename);
	}

	Chart loadChartFromFile(String urlname) throws IOException {

		return loadChartFromFile(urlname, false);
	}

	Chart loadChartFromFile(String urlname, boolean isEnterpriseServer) throws IOException {

		return loadChartFromFile(urlname, isEnterpriseServer, null, false);
	}

	Chart loadChartFromFile(String urlname, Vector parameters) throws IOException {
		return loadChartFromFile(urlname, false, parameters, false);
	}

	Chart loadChartFromFile(String urlname, boolean isEnterpriseServer, Vector parameters, boolean useBackupData)
			throws IOException {
		ReadDataFile readfile = new ReadDataFile();
		try {
			if(IOUtil.isXMLFormat(urlname)) {
				return readfile.createXMLChart(urlname,this,isEnterpriseServer, parameters);
			}
			else{
				// Non-XML files are read as binary charts. A name ending in ".tpl" (case-sensitive
				// here) is read as a template.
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
			// Every failure, including a null chart from readChart's own handling, is rethrown as
			// an IOException carrying only the message text.
			throw new IOException(ex.toString());
		}
	}

	Object[] getValidRow(IRow r) {
		try {
			// The last ColData entry is not part of a user record, so a row supplies
			// colData.length - 1 values. IRow columns are read from 1, so rec[0] holds
			// r.getObject(1).
			int l = (chart.getColData().length - 1);
			Object[] rec = new Object[l];
			for(int i = 1; i <= l; i++) rec[i - 1] = r.getObject(i);
			return getValidRecord(rec);
		}catch(Exception ex) {
			throw new IllegalArgumentException("Failed to read row : " + ex);
		}
	}


	Object[] getValidRecord(Object rec) {
		if(rec == null || !(rec instanceof Object[])) throw new IllegalArgumentException("Record must be instance of String array or Object array");

		ColData[] colData = chart.getColData();
		// A valid record has one field fewer than colData; with 5 ColData entries, a record must
		// hold exactly 4 values.
		int len = colData.length - 1;

		Object[] newRecord;

		// String arrays are parsed into the column's data type. Other Object arrays are only
		// type-checked against the original data type and returned as the same array, not a copy.
		if(rec instanceof String[]) {
			String[] sarray = (String[])rec;
			if(sarray.length != len) throw new IllegalArgumentException("Record size must be equal to " + len);

			newRecord = new Object[len];
			for(int i = 0; i < len; i++) {
				newRecord[i] = DataType.createObject(sarray[i], colData[i].getDataType());
			}
		}
		else {
			// The Object[] branch does not check the length, so an array shorter than len fails
			// with an index exception rather than an IllegalArgumentException.
			newRecord = (Object[])rec;
			for(int i = 0; i < len; i++) {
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
		int size = cdata[0].getSize();
		// Scans from the last row back to row 0, so when several rows match, the index of the last
		// match is returned; -1 means no row matched.
		for(int i = size-1; i>=0; i--) {
			boolean bfind = true;
			for(int j = 0; j < cdata.length-1; j++) {
				// Rows are compared by the toString() form of each field, so a stored Integer 5
				// and a parsed "5" count as equal. The last column of cdata is not compared,
				// matching the length of getValidRecord's result.
				if(!(cdata[j].getData(i).toString().equals(newRecord[j].toString()))) {
					bfind = false;
					break;
				}
			}
			if(bfind) return i;
		}
		return -1;
	}

	void setrepaint(boolean reset) {
		// With reset set, the chart surface is rebuilt before the viewers are given the chart.
		if(reset) chart.newSurface();
		if(forExportOnly) return;

		if(vpanel3d != null) vpanel3d.setChart(chart);
		if(vpanel != null) vpanel.setrepaint(chart);
	}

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

	HyperLink checkHyperLink(Object value) throws IllegalArgumentException {
		if(!(value instanceof HyperLink))
			throw new IllegalArgumentException("value must be instance of HyperLink");
		return (HyperLink)value;
	}

	Vector checkHyperLinkList(Object value) throws IllegalArgumentException {
		if(!(value instanceof Vector))
			throw new IllegalArgumentException("value must be instance of Vector");
		Vector vec = (Vector)value;
		for(int i=0; i<vec.size(); i++)
			if(!(vec.elementAt(i) instanceof HyperLink))
				throw new IllegalArgumentException("value must be instanceof HyperLink in element " + i);
			else {
				HyperLink hlink = (HyperLink)vec.elementAt(i);
				// Null series, category and sumBy fields are replaced with empty strings in place,
				// so later code can compare them without null checks.
				if(hlink.series == null) hlink.series = "";
				if(hlink.category == null) hlink.category = "";
				if(hlink.sumBy == null) hlink.sumBy = "";
			}
		return vec;
	}

	Vector checkFaceHyperLinkList(Object value) throws IllegalArgumentException {
		if(!(value instanceof Vector))
				throw new IllegalArgumentException("value must be instance of Vector");
		Vector vec = (Vector)value;
		return vec;
	}

	TextString checkTextString(Object value) throws IllegalArgumentException {
		if(!(value instanceof TextString))
			throw new IllegalArgumentException("value must be instance of TextString");
		return (TextString)value;
	}

	Float[] toUserScale(Float[] values) {
		Float[] v = new Float[values.length];
		for(int i=0; i<values.length; i++) {
			// Internal space units are 1000 times user units: 2500 becomes 2.5. A new array is
			// returned.
			v[i] = new Float((Float)values[i] / 1000);
		}
		return v;
	}

	float[] toSpaceScale(float[] values) {
		for(int i=0; i<values.length; i++)
			values[i] *= 1000;
		return values;
	}

	// convert object to string array
	String [] checkStrArr(Object value) throws IllegalArgumentException {
		String [] sarray;
		if(!(value instanceof String[])) {
			if(!(value instanceof Object[])) {
				throw new IllegalArgumentException("Value must be instance of String array or Object array");
			}
			else {
				Object[] objarr = (Object[])value;
				sarray = new String[objarr.length];
				for(int i = 0; i < sarray.length; i++) {
					// A null element makes toString() throw a NullPointerException instead of an
					// IllegalArgumentException.
					sarray[i] = objarr[i].toString();
				}
			}
		}
		else sarray = (String[])value;
		return sarray;
	}


	IFormat checkNumericFormat(Object value) throws IllegalArgumentException {
		if(!(value instanceof NumericFormat) && !(value instanceof LocaleNumericFormat)) throw new IllegalArgumentException("Value must be instance of NumericFormat or LocaleNumericFormat");
		return (IFormat)value;
	}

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

	float checkFloat(Object obj, boolean range) throws IllegalArgumentException
	{
		if(obj instanceof Float){
			float v = (Float)obj;
			if(range){
				// With range set, the value is clamped to 0..1, so 1.7 becomes 1 and -0.2 becomes
				// 0.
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
		if(!(value instanceof Float[]))
			throw new IllegalArgumentException("Value must be instance of Float array of length" + len);

		Float [] farray = (Float[])value;
		// The length must match exactly; a null element makes floatValue() throw.
		if(farray.length != len) throw new IllegalArgumentException("Array must be of length " + len);
		float [] f = new float[len];

		for(int i = 0; i < len; i++)
			f[i] = farray[i].floatValue();

			return  f;
	}

	Float [] getFloats(float [] farray)
	{
		Float [] f = new Float[farray.length];
		for(int i = 0; i < f.length; i++)
		{
			f[i] = new Float(farray[i]);
		}
		return  f;
	}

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

	public synchronized void addKeyListener(KeyListener l) {
		keyListenerList.addElement(l);
		// vpanel must already exist; listeners added before initPanel fail with a
		// NullPointerException. The copy kept in the list is re-attached whenever the panel is
		// rebuilt.
		vpanel.addKeyListener(l);
	}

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
}
