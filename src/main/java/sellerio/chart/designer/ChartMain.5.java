package sellerio.chart.designer;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import sellerio.chart.Chart;
import sellerio.chart.DrillDownInfo;
import sellerio.chart.ValueTable;
import sellerio.chart.chart3d.lib3d.HiddenSurface;
import sellerio.chart.chart3d.lib3d.Space;
import sellerio.common.swing.ArrowSlideBar;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.NavigatePanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.swing.ToggleButton;
import sellerio.common.swing.ZoomMeter;
import sellerio.common.swing.color.ColorSetPanel;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class ChartMain extends JFrame implements ActionListener, ItemListener, WindowListener, ComponentListener,
		ChangeListener {
	private static final Logger LOGGER = Logger.getLogger(ChartMain.class.getName());

	public ChartPanel chartPanel; //Instance of chartPanel whose frame is the ChartMain

	/**
	 * The chart wizard. It and its chart manager are hidden when this frame
	 * is hidden.
	 */
	public ChartWizard chartWizard = null;

	protected boolean modified; //Whether chart data has been modified

	protected JMenu drillDownmenu; //Main menu:DrillDown

	protected boolean isForBean = false; //Whether for Bean mode

	ToggleButton animateButton; //The animation toggle button 

	ToggleButton frameButton; //The frame button

	ToggleButton frameBorderButton; //The frame border button

	ToggleButton inLineSeriesButton; //In-line label button

	ToggleButton gouraudButton; //The Gouraud button

	JMenu filemenu; //Main menu:File

	JMenu helpmenu; //Main menu:Help

	JMenu editmenu; //Main menu:Edit

	JMenu formatmenu; //Main menu:Format

	JMenu chartTypemenu; //Main menu:ChartType

	JMenu datamenu; //Main menu:Data

	JMenu layoutmenu; //Main menu:Layout

	NavigatePanel navigatePanel;

	ZoomMeter zoomMeter;

	Chart chart; //Reference to chart

	boolean rotateMode = true; //True means rotate mode,otherwise translate mode 

	JPanel navigateAll;

	ArrowSlideBar slideBar; //Rotation/Translation control slidebar

	double increment = 0.10471975511965977; //In rotate mode, how many arcs for each rotation

	int movement = 33; //In translate mode, how many pixels to be translated

	JPanel centerPanel;

	ColorSetPanel csPanel;

	//The chartfile full path with which this class runs.
	String filename;

	boolean toolbarExist = false;

	boolean navexist = true;

	ArrowSlideBar xscale_bar, yscale_bar, zscale_bar;

	ArrowSlideBar xlight_bar, ylight_bar, zlight_bar;

	ArrowSlideBar thickness_bar;

	OptionDialog optionDialog;

	boolean isnew2DChart; //True : a new 2D chart

	int newchartType; //The new chart's type

	// When set, hiding this frame is skipped.
	boolean skipClosingCommand = false;

	// We only want the message dialogs to pop up the first time.
	boolean firstErrorEncounter = true;

	// boolean isDrillDownDefined: whether the chart is defined drill-down
	boolean isDrillDownDefined = false;

	// boolean isOkToChange: when change chart type, it will first judge whether it is a
	// valid conversion. Certain chart type may cause conversion invalid, for example,
	// zooming-in series chart cannot be change to pie chart.
	boolean isOkToChange = true;

	ValueTable valueTableSave; // temporary variable to save value table info

	private JPanel buttonPanel;

	private boolean enableItemStateChanged = true;

	private boolean initializing = false;

	private DrillDownNavigationFrame drillDownNavigationFrame;

	private boolean showReportDataHasChangedDialog = false;

	//Handle scroll bars state changing event,scroll bars include:Rotate/Move bars,Object 
	//scaling/highlight angle bars
	@Override
	public void stateChanged(ChangeEvent e) {
		if (initializing) {
			return;
		}
		Object target = e.getSource();

		if (target == slideBar) {
			if (rotateMode) {
				// Rotation step grows linearly with the slider: 0 gives 0.002 rad and 1000 gives
				// 0.002 + 0.31216, about pi/10 rad (18 degrees).
				increment = 0.002 + slideBar.getDValue() * 0.3121592653589793 / 1000;
			} else {
				// Translation step grows linearly from 5 pixels at 0 to 1000 pixels at 1000; the
				// cast truncates, so 500 gives 5 + 497 = 502.
				movement = (int) (5 + (slideBar.getDValue() * 995) / 1000);
			}
			return;
		}

		if (target == thickness_bar) {
			// For 3D circular charts, thickness is applied as the space's z scale (bar value 3
			// gives kz 5), and thickRatio is pinned to 1 so it is not applied a second time.
			if (chart.isCircularChart() && !chart.is2DimChart()) {
				chart.thickRatio = 1.0;
				float kz = (float) ((thickness_bar.getDValue() / 3.0) * 5.0);
				chart.scaleSpace((float) xscale_bar.getDValue(), (float) yscale_bar.getDValue(), kz);
			} else {
				chart.thickRatio = thickness_bar.getDValue();
			}
			((HiddenSurface) chart.gethiddenSurface()).reset();
			qbrepaint();
			setModifiedOnly();
			return;
		}

		if (target == xlight_bar || target == ylight_bar || target == zlight_bar) {
			// The light position is rebuilt from all three bars whichever one moved, so the x, y
			// and z values stay in step.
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
			// All three scales are passed together so moving one bar keeps the other two axes as
			// they are.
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
		if (!enableItemStateChanged) {
			return;
		}

		try {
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

			// Menu state is brought in line with the current chart before any conversion is tried.
			if (chart.isHistogram()) {
				setMenuForHistogram(false);
			} else {
				setMenuForHistogram(true);
			}
			// A backup is taken before any checks so the current chart can be restored if the
			// conversion is declined.
			createBackupChart();
			isnew2DChart = chart.is2DimChart();
			newchartType = chart.chartType;

			if (menustr.equals(LanguageEncoder.getText("2D Chart"))) {
				isnew2DChart = true;
			} else if (menustr.equals(LanguageEncoder.getText("3D Chart"))) {
				isnew2DChart = false;
			} else {
				newchartType = findChartType(menustr);
			}

			if (Chart.isValidChartType(isnew2DChart, newchartType) == false) {
				new MessageDialog(this, LanguageEncoder.getText("Error"))
						.show(LanguageEncoder.getText("This chart type is not supported."));
				// The menu is reset to the current chart's type and dimension so the rejected
				// selection is not left checked.
				setMenu(chart.is2DimChart(), chart.chartType);
				return;
			}

			// Reset for this change, so only the dialogs shown below decide whether the change
			// goes ahead.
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

			// The menu reflects the current chart until changeChartType succeeds.
			setMenu(chart.is2DimChart(), chart.chartType);

			// Picking the entry that is already active does nothing.
			if (newchartType == chart.chartType && (isnew2DChart == chart.is2DimChart())) {
				return;
			}

			if (isDrillDownEnabled()) {
				if (!DrillDownInfo.checkDrillDownType(newchartType)) {
					new DrillYesNoDialog(this, LanguageEncoder.getText("Warning"),
							LanguageEncoder.getText("It will lose all the drill-down charts. Continue?")).setVisible(true);
				}
			}

			// Time charts cannot move to or from a circular type, or from a non-stacked to a
			// stacked type, until drill-down or zooming is undone.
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

			if (chart.dataDim == 3 && newchartType != 4 && newchartType != 5) {
				new YesNoDialog(this, LanguageEncoder.getText("Warning"), LanguageEncoder
						.getText("Attributes of current chart may be lost. Continue?")).setVisible(true);
			}

			// Each of these checks only raises popupOptionDialog; none of them stops the change.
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

			// The X axis is moved back to the bottom for 3D charts and for conversions into these
			// types.
			if (!isnew2DChart
					|| (chart.chartType != newchartType && (Chart.stackType(newchartType) || newchartType == 15
							|| newchartType == 3 || newchartType == 17 || newchartType == 16 || newchartType == 14 || newchartType == 7))) {
				chart.setXAxisAtTop(false);
			}

			// The subvalue column is cleared when converting into this type.
			if (chart.chartType != newchartType && newchartType == 14)
				chart.subvalueCol = -1;

			if (isOkToChange) {
				changeChartType(popupOptionDialog);

			} else {
				setMenu(chart.is2DimChart(), chart.chartType);
				isOkToChange = true;
			}

		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Error changing item state", ex);
			// Only the first failure shows a dialog; later ones are only logged.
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
		float zoomBound = 4.0f; //the magnification factor
		float a;
		// A degree of 100 is treated as 99 so the zoom factor never reaches 0; degree 50 gives 4 *
		// 0.5 * 1000 = 2000, and 99 gives 40.
		a = (float) (1.0 - ((degree != 100 ? degree : 99) / 100.0));
		chart.zoomSpace(zoomBound * a * 1000.0f);
		qbpaint();
		return;
	}

	private void navigate(int direction) {
		Space space = ((Space) (chart.getSpace()));
		float h = space.spaceScale;
		// The view vector is turned into azimuth (alpha) and elevation (pheta) angles so a step
		// can be added to one of them and the eye position rebuilt.
		double alpha = Math.atan2(-space.viewVec.k, -space.viewVec.i);
		double pheta = Math.asin(-space.viewVec.j);
		switch (direction) {
		case 0:
			if (rotateMode) {
				pheta -= increment;
				// Elevation is clamped just short of pi/2 so the eye never sits straight above or
				// below the target, where the azimuth would be undefined.
				if (pheta < -1.5707963267948966) {
					pheta = -1.5702963267948966;
				}
			} else {
				// In translate mode the space is moved directly; the eye is still recomputed below
				// from the unchanged angles.
				chart.translateSpace(0, movement, 0);
				break;
			}
			break;
		case 1:
			if (rotateMode) {
				pheta += increment;
				// Same clamp at the upper pole.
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
		// The eye is placed on a sphere of radius spaceScale around the look-to point, so rotation
		// keeps the viewing distance.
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
		enableNavControl(false);
	}

	//Enable all the navigation buttons	
	private void enableNavControl() {
		enableNavControl(true);
	}

	private void enableNavControl(boolean b) {
		this.navigatePanel.setEnabled(b);
		this.zoomMeter.setEnabled(b);
		this.frameButton.setEnabled(b);
		this.frameBorderButton.setEnabled(b);
		this.inLineSeriesButton.setEnabled(b);
		this.gouraudButton.setEnabled(b);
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
			if (b) {
				// This reverses the mapping in zooming(): a zoom factor of 2000 shows 100 * (1 -
				// 2000 / 4000) = 50.
				zoomMeter.setValue(100.0f * (1.0f - ((Space) chart.getSpace()).zoomfactor / 4000.0f));
			}
		}

	}

	public Chart getChart() {
		return chartPanel.chart;
	}

	public String getChartFile() {
		return filename;
	}

	@Override
	public void setVisible(boolean x) {
		// While skipClosingCommand is set, hide requests are swallowed and the flag stays set.
		if ((!x && skipClosingCommand)) {
			skipClosingCommand = true;
			return;
		}

		// The wizard and its manager are hidden with this frame so they do not outlive it on
		// screen.
		if ((!x && chartWizard != null)) {
			if (chartWizard.manager != null)
				chartWizard.manager.setVisible(false);
			chartWizard.setVisible(false);
		}

		super.setVisible(x);

		// In bean mode, showing the frame without a chart, or with an empty one, starts a new
		// chart with the modified flag cleared.
		if (x && isForBean && (chart == null || chart.isEmpty())) {
			modified = false;
			do_New();
		}
	}

	// whether the current chart can use the in-line series label
	private boolean isInLineSeriesEnabled(Chart chart) {
		int tmpchartType = chart.getChartType();
		int dim = chart.getDataDimension();
		// Only these type and dimension pairs can draw series labels in line on the category axis.
		if (((tmpchartType == 0 || tmpchartType == 1) && dim > 1)
				|| ((tmpchartType == 4 || tmpchartType == 5 || tmpchartType == 11) && dim > 2))
			return true;
		return false;

	}

	private boolean findComponent(Container buttonPanel, Component comp) {
		Component children[] = buttonPanel.getComponents();
		for (Component comp2 : children) {
			if (comp2 == comp) {
				return true;
			}
		}
		return false;
	}

	void updateNavigationPanel(Chart chart) {
		boolean isButtonExisted = findComponent(buttonPanel, inLineSeriesButton);
		if (isInLineSeriesEnabled(chart)) {
			// Animate and Gouraud are taken out and re-added so the in-line button always sits
			// before them and animate stays last.
			if (!isButtonExisted) { // not existed, add in-line series button
				buttonPanel.remove(animateButton);
				buttonPanel.remove(gouraudButton);
				buttonPanel.add(inLineSeriesButton);
				buttonPanel.add(gouraudButton);
				buttonPanel.add(animateButton);
			}

			inLineSeriesButton.setSelected(chart.isDrawSeriesOnCategoryAxis());
		} else { // not enabled, remove series button if it exists
			// Nothing changed in the panel, so the relayout is skipped.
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

		if (chart == null) {
			msg = LanguageEncoder.getText("Please insert a chart first!");
			new JMessageDialog(this, LanguageEncoder.getText("Warning"), msg);
			return;
		}

		// Warns when the chart has no data source but had one originally.
		if (chart.sourceData == 0 && chart.getOriginalSourceData() >= 0) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"), LanguageEncoder.getText("Data source not found!")
					+ " " + LanguageEncoder.getText("Please update your data source!"));
		}

		if (showReportDataHasChangedDialog) {
			JMessageDialog jMessageDialog = new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder.getText("Report data has changed, please update chart data mapping!"));
			// The mapping dialog opens only after the warning is closed.
			jMessageDialog.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					do_ChangeDataMappingOption(showReportDataHasChangedDialog);
				}
			});
		}
	}

	public void setNewChart(Chart newchart) {
		// With a chart already present, setChart handles the swap; this path sets up the first
		// chart.
		if (chart != null) {
			setChart(newchart, true);
			return;
		}

		if (drillDownNavigationFrame != null) {
			try {
				drillDownNavigationFrame.setVisible(false);
				drillDownNavigationFrame = null;
			} catch (Exception ex) {
				LOGGER.log(Level.FINEST, "Failed to close drilldown navigation frame", ex);
			}
		}

		setMenu(newchart.is2DimChart(), newchart.chartType);
		chart = newchart;
		chartPanel.chart = newchart;

		if (!chart.is2DimChart()) {
			centerPanel.add("South", navigateAll); // show the chart navigation panel
		} else {
			centerPanel.remove(navigateAll); // hide the chart navigation panel
		}

		this.updateNavigationPanel(chart);
		if (!toolbarExist) {
			do_ToggleToolbar();
		}
		centerPanel.validate();
		// Progressive drawing is on only for this first update and switched off straight after.
		chartPanel.progressiveDraw = true;

		chartPanel.setSize(chart.getSize());
		chartPanel.update();

		chartPanel.progressiveDraw = false;
		initControlParam();
		if (csPanel != null) {
			// A preset color set is selected only when no per-point colors override it.
			if (((chart.chartColorSet != null) && chart.chartColorSet.getChartDataPointsColors().length == 0)) {
				csPanel.setSelectedValueColorSet(chart.chartColorSet.getColorSetIndex());
			} else {
				csPanel.clearValueColorSetSelection();
			}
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

		// The panel is rebuilt only when the scroll bar option differs from the one it was built
		// with.
		if (chart.getScrollBarOption() != chartPanel.scrollBarOption) {
			setChartPanel(chart);
		}
		do_enable();
	}

	void setChart(Chart newchart, boolean progressive) {
		if (drillDownNavigationFrame != null) {
			try {
				drillDownNavigationFrame.setVisible(false);
				drillDownNavigationFrame = null;
			} catch (Exception ex) {
				LOGGER.log(Level.FINEST, "Failed to close drilldown navigation frame", ex);
			}
		}
		// The first chart goes through setNewChart, which sets up the toolbar and panels.
		if (chart == null) {
			setNewChart(newchart);
			return;
		}

		// A saved value table is attached to the new chart once and then cleared.
		if (valueTableSave != null) {
			newchart.valueTable = new ValueTable(newchart, valueTableSave);
			valueTableSave = null;
		}

		// The old dimension and axis color are taken before the chart is replaced, so a 2D to 3D
		// switch can keep the axis color.
		boolean isold2DChart = chart.is2DimChart();
		Color axisColor = chart.getAxisColor();

		setMenu(newchart.is2DimChart(), newchart.chartType);
		chartPanel.chart = newchart;
		chart = newchart;

		// With drill-down defined, the navigation panel follows the new chart alone, and the
		// in-line button is not updated.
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

		chartPanel.update();
		chartPanel.progressiveDraw = false;

		initControlParam();
		if (optionDialog != null)
			optionDialog.changeType = true;
		if (chart.getScrollBarOption() != chartPanel.scrollBarOption) {
			setChartPanel(chart);
		}
		do_enable();
	}

}
