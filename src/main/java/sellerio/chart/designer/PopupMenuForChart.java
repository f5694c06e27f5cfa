/*
 * Builds and runs the right-click menu of a chart designer panel. addMenu reads the current
 * selection and chart from ChartPanel and classifies the selection with the is... predicates. It
 * then fills the menu with items for that kind of object, each with a fixed action command and
 * this class as listener. actionPerformed maps the chosen command to a ChartMain call and passes
 * the selected object or an axis index where one is needed. The menu must be rebuilt through
 * addMenu before each use, because the predicates and actions read the selection snapshot taken
 * there.
 */
package sellerio.chart.designer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import sellerio.chart.Axis;
import sellerio.chart.CAnnotation;
import sellerio.chart.Chart;
import sellerio.chart.ControlLine;
import sellerio.chart.FaceData;
import sellerio.chart.GraphicsTable;
import sellerio.chart.Grid;
import sellerio.chart.HorzVertLine;
import sellerio.chart.MultiDimData;
import sellerio.chart.Ticker;
import sellerio.chart.TrendLine;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.ControlRange;
import sellerio.util.PolyLine;

/**
 * Acts as its own listener, so every item built by newMenuItem reports back to actionPerformed.
 */
class PopupMenuForChart extends JPopupMenu implements ActionListener {

	/**
	 * Used only to record commands that actionPerformed has no branch for.
	 */
	private static final Logger LOGGER = Logger
			.getLogger(PopupMenuForChart.class.getName());

	protected ChartPanel chartPanel;
	protected ChartMain chartMain;

	/**
	 * Snapshot of chartPanel.selectobj taken by addMenu; every predicate and cast in the action
	 * handling reads this copy rather than the panel.
	 */
	protected Object selectobj;
	protected Chart chart;

	/**
	 * False while addMenu is rebuilding the items, so actionPerformed ignores events until the
	 * menu is complete.
	 */
	protected boolean isReady = false;

	/**
	 * The menu starts empty and not ready; addMenu must run before it is shown.
	 */
	public PopupMenuForChart(ChartPanel chartPanel) {
		this.chartPanel = chartPanel;
	}

	public void addMenu(ChartMain chartMain) {
		this.chartMain = chartMain;
		// Copying selection and chart here fixes the target of the menu, so a later change of
		// selection in the panel does not redirect an action already offered.
		selectobj = chartPanel.selectobj;
		chart = chartPanel.chart;
		isReady = false;
		// Clears the items of the previous selection so that entries do not pile up across
		// openings.
		removeAll();
		// The first test that matches picks the menu. isBackground is true only when every other
		// predicate is false, so its place second does not hide the later kinds.
		if (isData()) {
			addDataMenu();
		} else if (isBackground()) {
			addBackgroundMenu();
		} else if (isPlotArea()) {
			addPlotAreaMenu();
		} else if (isAxis()) {
			addAxisMenu();
		} else if (isLegend()) {
			addLegendMenu();
		} else if (isTable()) {
			addTableMenu();
		} else if (isAnnotation()) {
			addAnnotationMenu();
		} else if (isTopLabel()) {
			addTopLabelMenu();
		} else if (isTrendLine()) {
			addTrendLineMenu();
		} else if (isHVLine()) {
			addHVLineMenu();
		} else if (isControlLine()) {
			addControlLineMenu();
		} else if (isControlArea()) {
			addControlAreaMenu();
		} else if (isPolyLine()) {
			addPolyLineMenu();
		} else {
			addBackgroundMenu();
		}
		// Set only after all items exist, which opens actionPerformed to events.
		isReady = true;
	}

	/**
	 * Offers the full set for a selected data series; entries depend on chart type, dimensionality
	 * and whether the chart allows each insert.
	 */
	private void addDataMenu() {
		if (isChartOptionEnabled())
			add(newMenuItem(LanguageEncoder.getText("Chart Options"),
					"ChartOptions"));
		add(newMenuItem(LanguageEncoder.getText("Data Properties"),
				"DataProperties"));
		// Data Order is left out for chart type 12, here and in the axis menu.
		if (chart.chartType != 12)
			add(newMenuItem(LanguageEncoder.getText("Data Order"), "DataOrder"));
		if (is2DChart())
			add(newMenuItem(LanguageEncoder.getText("Line And Points"),
					"LineAndPoints"));
		addSeparator();
		add(newMenuItem(LanguageEncoder.getText("Insert Link"), "HyperLink"));
		// Trend and horizontal/vertical line inserts appear only when the chart's own invalidchart
		// checks accept this chart.
		if (!sellerio.chart.TrendLine.invalidchart(chart))
			add(newMenuItem(LanguageEncoder.getText("Insert TrendLine"),
					"InsertTrendLine"));
		if (!sellerio.chart.HorzVertLine.invalidchart(chart))
			add(newMenuItem(LanguageEncoder.getText("Insert Horz/Vert Line"),
					"InsertHVLine"));
		if (chart.isControlRangeEnabled())
			add(newMenuItem(LanguageEncoder.getText("Insert Control Area"),
					"InsertControlArea"));
		addSeparator();
		add(newMenuItem(LanguageEncoder.getText("Rendering Options"),
				"Rendering"));
		if (!is2DChart()) {
			add(newMenuItem(LanguageEncoder.getText("3D Display Options"),
					"3DDisplay"));
			add(newMenuItem(LanguageEncoder.getText("Lighting Options"),
					"LightingOptions"));
		}
		// Back appears only when ChartMain reports either a previous drill-down or a go-back link.
		if (isBackEnabled()) {
			addSeparator();
			add(newMenuItem(LanguageEncoder.getText("Back"), "Back"));
		}
	}

	/**
	 * Used for empty canvas areas and any selection no other predicate claims; Plot Area
	 * Properties is offered only for 2D charts, and 3D and lighting options only for non-2D
	 * charts.
	 */
	private void addBackgroundMenu() {
		add(newMenuItem(LanguageEncoder.getText("Insert Title"), "InsertTitle"));
		add(newMenuItem(LanguageEncoder.getText("Insert Text"), "InsertText"));
		add(newMenuItem(LanguageEncoder.getText("Insert Line"), "InsertLine"));
		add(newMenuItem(LanguageEncoder.getText("Insert Table"), "InsertTable"));
		addSeparator();
		add(newMenuItem(LanguageEncoder.getText("Canvas Properties"),
				"CanvasProperties"));
		if (is2DChart())
			add(newMenuItem(LanguageEncoder.getText("Plot Area Properties"),
					"PlotAreaProperties"));
		add(newMenuItem(LanguageEncoder.getText("Text Properties"),
				"TextProperties"));
		addSeparator();
		add(newMenuItem(LanguageEncoder.getText("Rendering Options"),
				"Rendering"));
		if (!is2DChart()) {
			add(newMenuItem(LanguageEncoder.getText("3D Display Options"),
					"3DDisplay"));
			add(newMenuItem(LanguageEncoder.getText("Lighting Options"),
					"LightingOptions"));
		}
		if (isBackEnabled()) {
			addSeparator();
			add(newMenuItem(LanguageEncoder.getText("Back"), "Back"));
		}
	}

	/**
	 * Chosen when the selection is the chart's background or border object.
	 */
	private void addPlotAreaMenu() {
		add(newMenuItem(LanguageEncoder.getText("Plot Area"),
				"PlotAreaProperties"));
		if (isChartOptionEnabled())
			add(newMenuItem(LanguageEncoder.getText("Chart Options"),
					"ChartOptions"));
		addSeparator();
		if (!sellerio.chart.TrendLine.invalidchart(chart))
			add(newMenuItem(LanguageEncoder.getText("Insert TrendLine"),
					"InsertTrendLine"));
		if (!sellerio.chart.HorzVertLine.invalidchart(chart))
			add(newMenuItem(LanguageEncoder.getText("Insert Horz/Vert Line"),
					"InsertHVLine"));
		if (chart.isControlRangeEnabled())
			add(newMenuItem(LanguageEncoder.getText("Insert Control Area"),
					"InsertControlArea"));
		addSeparator();
		add(newMenuItem(LanguageEncoder.getText("Rendering Options"),
				"Rendering"));
		if (!is2DChart()) {
			add(newMenuItem(LanguageEncoder.getText("3D Display Options"),
					"3DDisplay"));
			add(newMenuItem(LanguageEncoder.getText("Lighting Options"),
					"LightingOptions"));
		}
		if (isBackEnabled()) {
			addSeparator();
			add(newMenuItem(LanguageEncoder.getText("Back"), "Back"));
		}
	}

	private void addAxisMenu() {
		// Axis Scale replaces Data Order when the axis has a step size; otherwise Data Order is
		// shown unless the chart type is 12.
		if (isAxisScaleEnabled())
			add(newMenuItem(LanguageEncoder.getText("Axis Scale"), "AxisScale"));
		else if (chart.chartType != 12)
			add(newMenuItem(LanguageEncoder.getText("Data Order"), "DataOrder"));
		add(newMenuItem(LanguageEncoder.getText("Axis Properties"),
				"AxisProperties"));
		addSeparator();
		// A 2D chart gets only the scale or order item, Axis Properties and a trailing separator;
		// the remaining entries are for non-2D charts.
		if (!is2DChart()) {
			if (!sellerio.chart.HorzVertLine.invalidchart(chart)) {
				add(newMenuItem(LanguageEncoder.getText("Insert Horz/Vert Line"),
						"InsertHVLine"));
				addSeparator();
			}
			if (isChartOptionEnabled())
				add(newMenuItem(LanguageEncoder.getText("Chart Options"),
						"ChartOptions"));
			add(newMenuItem(LanguageEncoder.getText("Rendering Options"),
					"Rendering"));
			add(newMenuItem(LanguageEncoder.getText("3D Display Options"),
					"3DDisplay"));
			add(newMenuItem(LanguageEncoder.getText("Lighting Options"),
					"LightingOptions"));
			if (isBackEnabled()) {
				addSeparator();
				add(newMenuItem(LanguageEncoder.getText("Back"), "Back"));
			}
		}
	}

	/**
	 * The single-item menus below each offer one edit entry for their kind of object.
	 */
	private void addLegendMenu() {
		add(newMenuItem(LanguageEncoder.getText("Legend Properties"),
				"LegendProperties"));
	}

	private void addTableMenu() {
		add(newMenuItem(LanguageEncoder.getText("Table Properties"),
				"TableProperties"));
	}

	private void addTopLabelMenu() {
		add(newMenuItem(LanguageEncoder.getText("Data Properties"),
				"DataProperties"));
	}

	private void addAnnotationMenu() {
		add(newMenuItem(LanguageEncoder.getText("Edit Text"), "EditText"));
	}

	private void addTrendLineMenu() {
		add(newMenuItem(LanguageEncoder.getText("Edit TrendLine"),
				"EditTrendLine"));
	}

	private void addHVLineMenu() {
		add(newMenuItem(LanguageEncoder.getText("Edit Horz/Vert Line"),
				"EditHVLine"));
	}

	private void addControlLineMenu() {
		add(newMenuItem(LanguageEncoder.getText("Edit Control Line"),
				"EditControlLine"));
	}

	private void addPolyLineMenu() {
		add(newMenuItem(LanguageEncoder.getText("Edit PolyLine"),
				"EditPolyLine"));
	}

	private void addControlAreaMenu() {
		add(newMenuItem(LanguageEncoder.getText("Edit Control Area"),
				"EditControlArea"));
	}

	/**
	 * Decides whether Chart Options is offered, from chart type, combo type and data dimensions.
	 * The first test rejects any chart that is not 2-dimensional, not circular and not of type 10
	 * or 0; the later branches accept specific types and combinations.
	 */
	private boolean isChartOptionEnabled() {
		if (!chart.is2DimChart() && !chart.isCircularChart()
				&& chart.chartType != 10
				&& chart.chartType != 0) {
			return false;
		} else if (chart.isCircularChart()) {
			return true;
		} else if (chart.chartType == 10
				&& chart.comboType == 3) {
			return true;
		} else if (chart.chartType == 10) {
			// Both outcomes of this inner test return true, so any chart of type 10 reaches Chart
			// Options.
			if (chart.getComboType() == 0
					&& chart.getSubValueMap() != -1) {
				return true;
			}
			return true;
		} else if (chart.chartType == 0
				&& chart.dataDim == 2) {
			return true;
		} else if (chart.chartType == 13) {
			return true;
		} else if (chart.chartType == 17) {
			return true;
		} else if (chart.chartType == 19) {
			return true;
		} else if (chart.chartType == 16) {
			return true;
		} else if (chart.chartType == 18) {
			return true;
		} else if (chart.chartType == 15) {
			return true;
		} else if (chart.chartType == 2) {
			return true;
		} else if (chart.chartType == 3) {
			// For type 3 the first data length is read only when dataDim is at least 2. Example:
			// dataDim 2 with mDataLen[0] equal to 1 gives false, while dataDim 1 gives true.
			if ((chart.dataDim >= 2 && chart.mDataLen[0] >= 2)
					|| chart.dataDim == 1) {
				return true;
			}
			return false;
		} else if (chart.getComboType() == 0
				&& chart.getSubValueMap() != -1
				&& chart.getChartType() != 8
				&& chart.chartType != 14) {
			return true;
		} else if (chart.chartType == 8
				&& chart.comboType == 3) {
			return true;
		} else if (chart.chartType == 8
				&& chart.comboType == 0) {
			return true;
		} else if (chart.chartType == 14) {
			return true;
		} else if (chart.comboType == 3) {
			return true;
		} else if (chart.getChartType() == 8
				|| chart.getComboType() == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Any MultiDimData or FaceData selection counts as data and gets the full data menu.
	 */
	private boolean isData() {
		return (selectobj instanceof MultiDimData	|| selectobj instanceof FaceData);
	}

	private boolean isLegend() {
		return isLegend1() || isLegend2();
	}

	/**
	 * Reads chartPanel.chart directly rather than the chart snapshot; either legend matches
	 * through its area, its frame area or the legend object itself.
	 */
	private boolean isLegend1() {
		return (selectobj == chartPanel.chart.legend.area
				|| selectobj == chartPanel.chart.legend.framearea || selectobj == chartPanel.chart.legend);
	}

	private boolean isLegend2() {
		return (selectobj == chartPanel.chart.legend2.area
				|| selectobj == chartPanel.chart.legend2.framearea || selectobj == chartPanel.chart.legend2);
	}

	/**
	 * The plot area is matched by identity with the chart's background or border object.
	 */
	private boolean isPlotArea() {
		return (selectobj == chart.background || selectobj == chart.border);
	}

	/**
	 * True for any selection that is not data, a legend, the plot area, a table, an annotation, a
	 * top label, an axis, a trend line, a horizontal/vertical line, a control line, a control area
	 * or a polyline.
	 */
	private boolean isBackground() {
		return !(isData() || isLegend() || isPlotArea() || isTable()
				|| isAnnotation() || isTopLabel() || isAxis() || isTrendLine()
				|| isHVLine() || isControlLine() || isControlArea() || isPolyLine());
	}

	private boolean isTable() {
		return (selectobj instanceof GraphicsTable);
	}

	private boolean isAnnotation() {
		return (selectobj instanceof CAnnotation);
	}

	private boolean isTrendLine() {
		return (selectobj instanceof TrendLine);
	}

	private boolean isHVLine() {
		return (selectobj instanceof HorzVertLine);
	}

	private boolean isControlLine() {
		return (selectobj instanceof ControlLine);
	}

	private boolean isControlArea() {
		return (selectobj instanceof ControlRange);
	}

	private boolean isPolyLine() {
		return (selectobj instanceof PolyLine);
	}

	private boolean isTopLabel() {
		return isTopLabel1() || isTopLabel2();
	}

	private boolean isTopLabel1() {
		// Matches only the exact topLabels object, by identity.
		return (selectobj == chart.topLabels);
	}

	private boolean isTopLabel2() {
		return (selectobj == chart.topLabels2);
	}

	private boolean isAxis() {
		// The four main axes are matched by identity first.
		for (int i = 0; i < 4; i++) {
			if (selectobj == chart.axis[i]) {
				return true;
			}
		}

		// Extra column data axes are checked when the array exists; null entries are skipped.
		if (chart.getChartType() == 14
				|| chart.colDataAxis != null) {
			if (chart.colDataAxis != null) {
				for (Axis colDataAxi : chart.colDataAxis) {
					if (colDataAxi != null) {
						if (selectobj == colDataAxi) {
							return true;
						}
					}
				}
			}
		}

		// Any Ticker or Grid selection also counts as an axis, so it gets the axis menu.
		if (selectobj instanceof Ticker)
			return true;
		if (selectobj instanceof Grid)
			return true;
		return false;
	}

	/**
	 * A Ticker is judged by the step size of its owning axis; a Grid or other selection gives
	 * false.
	 */
	private boolean isAxisScaleEnabled() {
		if (selectobj instanceof Axis) {
			return ((Axis) selectobj).stepsize != null;
		} else if (selectobj instanceof Ticker) {
			return ((Ticker) selectobj).axis.stepsize != null;
		}
		return false;
	}

	/**
	 * Maps the selection to the axis index expected by the ChartMain dialogs: 0 to 3 for the main
	 * axes or their tickers, 4 plus the position for column data axes.
	 */
	private int getAxisIndex() {
		// Chart type 19 always uses axis 0, whatever was selected.
		if (chart.getChartType() == 19)
			return 0;

		for (int i = 0; i < 4; i++) {
			if (selectobj == chart.axis[i]
					|| selectobj == chart.axis[i].ticker) {
				return i;
			}
		}
		// Past the type check, colDataAxis is read only when it is not null. Entries that are
		// null are skipped.
		if (chart.getChartType() == 14
				|| chart.colDataAxis != null) {
			// Example: a selection equal to colDataAxis[1] or its ticker returns 5.
			for (int i = 0; chart.colDataAxis != null && i < chart.colDataAxis.length; i++) {
				if (chart.colDataAxis[i] != null
						&& (selectobj == chart.colDataAxis[i] || selectobj == chart.colDataAxis[i].ticker)) {
					return i + 4;
				}
			}
		}
		// No match also yields 0, so it cannot be told apart from the first main axis.
		return 0;
	}

	private boolean isBackEnabled() {
		return chartMain.isGoBackLinkEnabled()
				|| chartMain.isPreviousDrillDownEnabled();
	}

	private boolean is2DChart() {
		return (chart.is2DChart);
	}

	/**
	 * The label is translated through LanguageEncoder, while the command stays a fixed key, so
	 * actionPerformed matches commands and not display text.
	 */
	private JMenuItem newMenuItem(String s, String command) {
		JMenuItem m = new JMenuItem(s);
		m.setActionCommand(command);
		m.addActionListener(this);
		return m;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Events arriving while addMenu is still building are dropped.
		if (!isReady)
			return;

		// A backup is made before any dispatch, including for commands that end up only logged.
		chartMain.createBackupChart();

		String cmd = e.getActionCommand();
		if (cmd.equals("InsertTable")) {
			chartMain.do_TableDirection();
		} else if (cmd.equals("LegendProperties")) {
			// The legend is picked again from the selection, because the same command serves both
			// legends.
			if (isLegend1()) {
				chartMain.do_Legend(chart.legend);
			} else if (isLegend2()) {
				chartMain.do_Legend(chart.legend2);
			}
		} else if (cmd.equals("Back")) {
			// A previous drill-down is preferred over the go-back link when both are available.
			if (chartMain.isPreviousDrillDownEnabled()) {
				chartMain.previousDrillDown();
			} else if (chartMain.isGoBackLinkEnabled()) {
				chartMain.do_goback();
			}
		} else if (cmd.equals("ChartOptions")) {
			chartMain.do_ChartOption();
		} else if (cmd.equals("TableProperties")) {
			chartMain.do_TableDirection();
		} else if (cmd.equals("DataProperties")) {
			chartMain.do_DataProp();
		} else if (cmd.equals("DataOrder")) {
			// Index 0 is passed as -1, which covers both axis 0 and a selection that matched no
			// axis.
			int idx = getAxisIndex();
			if (idx == 0)
				idx = -1;
			chartMain.do_DataOrder(idx);
		} else if (cmd.equals("LineAndPoints")) {
			chartMain.do_PointLine();
		} else if (cmd.equals("HyperLink")) {
			// The hyperlink target is the chart's current pickdata, not the menu's selection
			// snapshot.
			chartMain.do_DefineHyperLink(chart.pickdata, false);
		} else if (cmd.equals("EditTrendLine")) {
			// The edit commands cast the selection snapshot; each is offered only from the menu
			// built for that type, which keeps the casts aligned with the selection.
			chartMain.do_DefineTrendLine((TrendLine) selectobj);
		} else if (cmd.equals("EditHVLine")) {
			chartMain.do_DefineHorzVertLine((HorzVertLine) selectobj);
		} else if (cmd.equals("EditControlLine")) {
			// Control lines are edited through the same horizontal/vertical line dialog call.
			chartMain.do_DefineHorzVertLine((ControlLine) selectobj);
		} else if (cmd.equals("EditControlArea")) {
			chartMain.do_DefineControlRange((ControlRange) selectobj);
		} else if (cmd.equals("EditPolyLine")) {
			// Editing a polyline opens the same point and line dialog as Line And Points.
			chartMain.do_PointLine();
		} else if (cmd.equals("InsertTrendLine")) {
			// The insert forms take no argument, unlike the edit forms that pass the selected
			// object.
			chartMain.do_DefineTrendLine();
		} else if (cmd.equals("InsertHVLine")) {
			chartMain.do_DefineHorzVertLine();
		} else if (cmd.equals("InsertControlArea")) {
			chartMain.do_DefineControlRange();
		} else if (cmd.equals("Rendering")) {
			chartMain.do_RenderingOption();
		} else if (cmd.equals("3DDisplay")) {
			chartMain.do_3DOption();
		} else if (cmd.equals("LightingOptions")) {
			chartMain.do_Lightmodel();
		} else if (cmd.equals("InsertTitle")) {
			chartMain.do_Titles();
		} else if (cmd.equals("InsertText")) {
			chartMain.do_Text();
		} else if (cmd.equals("InsertLine")) {
			chartMain.do_AddLine();
		} else if (cmd.equals("CanvasProperties")) {
			chartMain.do_CanvasSize();
		} else if (cmd.equals("PlotAreaProperties")) {
			chartMain.do_PlotArea();
		} else if (cmd.equals("TextProperties")) {
			chartMain.do_TextProperties();
		} else if (cmd.equals("AxisScale")) {
			// Axis Scale and Axis Properties pass the raw index, so no match gives 0 here rather
			// than -1.
			chartMain.do_AxisDialog(getAxisIndex());
		} else if (cmd.equals("AxisProperties")) {
			chartMain.do_FormatValue(getAxisIndex());
		} else if (cmd.equals("EditText")) {
			chartMain.do_Text((CAnnotation) selectobj);
		} else {
			// Commands without a branch only log at the finest level; nothing else happens.
			LOGGER.finest("ActionPerform:" + cmd);
		}
	}
}
