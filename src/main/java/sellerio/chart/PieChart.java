package sellerio.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.util.internal.QbUtil;
import sellerio.util.IFormat;
import sellerio.util.LocaleNumericFormat;
import sellerio.util.internal.SortObject;

/**
 * PieChart class.
 * composed by other low level drawing class,<br>
 * it provides the basic attributes and manipulate methods for a pie chart.
 */
public class PieChart {

	private static final Logger LOGGER = Logger.getLogger(PieChart.class.getName());

	private Chart chart;

	private IPieChart iPieChart;

	/**
	 * pie chart bar thickness.
	 */
	public static final int barThickness = 200;

	public static final int MIN_PIE_SECTORS = 24;

	public static final int DEFAULT_PIE_SECTORS = 40;

	public static final int MAX_PIE_SECTORS = 500;

	/**
	 * is cocentric doughnut.
	 */
	public boolean concentricDoughnut = false;

	/**
	 * pie center position .
	 */
	public Point3D center[];

	/**
	 * pie width related to XY-Plane.
	 */
	public int piewidth[];

	/**
	 * pie height related to XY-Plane .
	 */
	public int pieheight[];

	/**
	 * pie series sum .
	 */
	public double sum[];

	public double othersSum[];

	/**
	 * pie category Label position.
	 */
	public OffsetCString catLabel[];

	/**
	 * pie slice Labels position.
	 */
	public OffsetCString pieLabel[][];

	/**
	 * pie slice Value positions.
	 */
	public OffsetCString pieValue[][];

	/**
	 * pie slice percentage positions.
	 */
	public OffsetCString piePercent[][];

	/**
	 * pie category Label Color.
	 */
	public Color catLabelColor = Color.black;

	/**
	 * pie Label color.
	 */
	public Color pieLabelColor = Color.black;

	/**
	 * pie Value color.
	 */
	public Color pieValueColor = Color.black;

	/**
	 * pie percent color.
	 */
	public Color piePercentColor = Color.black;

	/**
	 * pie category Label font.
	 */
	public Font catLabelFont = CString.defaultfont;

	/**
	 * pie Label font.
	 */
	public Font pieLabelFont = CString.defaultfont;

	/**
	 * pie Value font.
	 */
	public Font pieValueFont = CString.defaultfont;

	/**
	 * pie percent font.
	 */
	public Font piePercentFont = CString.defaultfont;

	/**
	 * pie category Label angle.
	 */
	public double catLabelAngle = 0;

	/**
	 * pie Label angle.
	 */
	public double pieLabelAngle = 0;

	/**
	 * pie Value angle.
	 */
	public double pieValueAngle = 0;

	/**
	 * pie percent angle.
	 */
	public double piePercentAngle = 0;

	/**
	 * show label .
	 */
	public boolean showLabel = false;

	/**
	 * show percent.
	 */
	public boolean showPercent = true;

	/**
	 * show value.
	 */
	public boolean showValue = false;

	/**
	 * show category label.
	 */
	public boolean showCategory = true;

	/**
	 * enable sector gap.
	 */
	public boolean doSectorGap = false;

	/**
	 * dataset rotated angle.
	 */
	public int initangle = 0;

	/**
	 * label distance from center.
	 */
	public double fontdistance = 1.1;

	/**
	 * category label distance from center.
	 */
	public double catLabelDistance = 1.25;

	/**
	 * slice distance from center.
	 */
	public double sliceDistance = .4;

	/**
	 * the gap between each pies in Multipie chart.
	 */
	public double gapRatioBetweenPies = .5;

	/**
	 * smart labeling.
	 */
	public boolean smartlabel = false;

	/**
	 * enable the value to disp in Legend.
	 */
	public boolean valInLegend = false;

	/**
	 * enable pie contour in radial direction
	 */
	public boolean radialBorder = true;

	/**
	 * show the label when the value of the data is Zero
	 */
	public boolean zeroLabelsVisible = true;

	/**
	 * the color of the pie border.
	 */
	public Color pieBorderColor = Color.black;

	/**
	 * enable the extend line to be drawn.
	 */
	public boolean pieExtendLine = false;

	/**
	 * if true, label information will be listed at the side of the pie chart. */
	public boolean labelAtTheSide = false;

	/**
	 * pie sector sectors.
	 */
	public int pieSectors = DEFAULT_PIE_SECTORS;

	/**
	 * pie bar thickness.
	 */
	public int pieThickness[];

	/**
	 * pie per row in MultiPie display.
	 */
	public int piePerRow = 0;

	/**
	 * pie align property in MultiPie display.
	 */
	public boolean drawLinearly = false;

	/**
	 * if true, the natural order of data is observed if the pie can not be fully fit.
	 */
	public boolean bestFit = true;

	/**
	 * Default for the label placement by direction.
	 */
	public static boolean DEFAULTNEWLABELPLACEMENT = true;

	/**
	 * If true, labels are placed by their direction from the pie center.
	 */
	public boolean pieLabelWithDirection = DEFAULTNEWLABELPLACEMENT;

	private int pieDrawingBoundsDifference = -1;

	/**
	 * Default constructor for a pie chart.
	 */
	public PieChart(Chart chart) {
		pieLabelWithDirection = DEFAULTNEWLABELPLACEMENT;
		this.chart = chart;
		iPieChart = (IPieChart) chart;

		if (chart.nstring == 0) { // if no category sector specified.
			if ((chart.nint + chart.nreal) == 0)
				throw Chart.nocategoryError;
			if ((chart.nint + chart.nreal) < 2)
				throw Chart.nonumericError;
			int rindex = 0;
			int iindex = 0;
			// With no string column the first numeric column becomes the category, preferring an
			// int column. The value column then prefers a real one, and the index counters keep
			// the two from picking the same column.
			chart.mDataMap[0] = (chart.nint > 0) ? chart.nintcol[iindex++] : chart.nrealcol[rindex++]; // category
			chart.valueCol = (chart.nreal > 0) ? chart.nrealcol[rindex++] : chart.nintcol[iindex++]; // value

			chart.addNewColumnFromDataMapping = true;
			chart.dataDim = 1;
			center = new Point3D[1];
			allocateLabel(1, chart.mDataLen[0]);
		} else { // string sector is specified.
			chart.mDataMap[0] = chart.nstringcol[0]; // category dimension
			if (chart.nstring == 1)
				chart.dataDim = 1;
			else {
				chart.mDataMap[1] = chart.nstringcol[1]; // series dimension
				chart.dataDim = 2;
			}
			if ((chart.nint + chart.nreal) < 1)
				throw Chart.nonumericError;
			chart.valueCol = (chart.nreal > 0) ? chart.nrealcol[0] : chart.nintcol[0]; // value dimension
			chart.addNewColumnFromDataMapping = true;
		}
		chart.bvalueCol = true;
		chart.makeTable();

		if (chart.dataDim == 1)
			allocateLabel(1, chart.mDataLen[0]);
		else
			allocateLabel(chart.mDataLen[1], chart.mDataLen[0]);
	}

	/**
	 * Creates a pie chart from another chart.
	 */
	public PieChart(Chart chart, Chart _chart) {
		pieLabelWithDirection = DEFAULTNEWLABELPLACEMENT;
		this.chart = chart;
		iPieChart = (IPieChart) chart;
		if (!chart.bvalueCol)
			chart.valueCol = chart.bvalueCol ? chart.valueCol : _chart.coordCol[0]; // assume y col is value column
		chart.bvalueCol = true;

		// Stacked source data has its category and series swapped, so each stack becomes one pie.
		if ((_chart.dataDim == 2) && _chart.isStackType()) { // need to swap category and series info.
			chart.mDataMap[0] = _chart.mDataMap[1];
			chart.mDataMap[1] = _chart.mDataMap[0];
			chart.dataDim = 2;
		} else
			chart.dataDim = (_chart.dataDim < 2) && !chart.bmDataMap[1] ? 1 : 2; // copy data dimension.

		chart.checkSpecialColumn(1); // to verify the validity and reduce the case value column.
		chart.copyTable(_chart);
		chart.mainTitle.bshow = true;
		if (_chart.isCircularChart())
			copyAttributes(((IPieChart) _chart).getPieChart());

		// Labels are reallocated only when the table shape differs from the source's; otherwise
		// the copied labels are kept.
		if ((_chart.dataDim != chart.dataDim) || (_chart.mDataLen[0] != chart.mDataLen[0])
				|| ((_chart.dataDim == 1) ? false : (_chart.mDataLen[1] != chart.mDataLen[1]))) {
			if (chart.dataDim == 1)
				allocateLabel(1, chart.mDataLen[0]);
			else
				allocateLabel(chart.mDataLen[1], chart.mDataLen[0]);
		}
	}

	/**
	 * Allocates the centers and label strings for the given number of pies and slices.
	 */
	public void allocateLabel(int pie, int len) {
		center = new Point3D[pie];
		reAllocateLabel(pie, len);
		for (int j = 0; j < pie; j++)
			center[j] = new Point3D();
	}

	/**
	 * Allocates the label strings for the given number of pies and slices.
	 */
	private void reAllocateLabel(int pie, int len) {
		catLabel = new OffsetCString[pie]; // category label position
		pieLabel = new OffsetCString[pie][len]; // label position
		pieValue = new OffsetCString[pie][len]; // value position
		piePercent = new OffsetCString[pie][len]; // percent position
		for (int j = 0; j < pie; j++) {
			catLabel[j] = new OffsetCString("");
			for (int i = 0; i < len; i++) {
				pieLabel[j][i] = new OffsetCString("");
				pieValue[j][i] = new OffsetCString("");
				piePercent[j][i] = new OffsetCString("");
			}
		}
	}

	private boolean reAllocateLabel() {
		if (pieLabel == null)
			return true;
		if (chart.dataDim == 1) {
			// A new allocation is needed when the label arrays no longer match the data
			// dimensions.
			if (pieLabel[0].length != chart.mDataLen[0])
				return true;
		} else if (chart.dataDim == 2) {
			if (pieLabel.length != chart.mDataLen[1])
				return true;
			if (pieLabel.length >= 1) {
				if (pieLabel[0].length != chart.mDataLen[0])
					return true;
			}
		}
		return false;
	}

	// *************************************************************************************************


	/**
	 * assign each of the pie sectors .
	 */
	public void assignCoordinates() {
		if (reAllocateLabel()) {
			if (chart.dataDim == 1)
				reAllocateLabel(1, chart.mDataLen[0]);
			else
				reAllocateLabel(chart.mDataLen[1], chart.mDataLen[0]);
		}

		Object fname[], cname[] = null;
		int loc[] = new int[chart.dataDim];
		if (chart.dataDim == 1) { // group by one dimentional

			sum = new double[1];
			othersSum = new double[1];
			fname = chart.colData[chart.mDataMap[0]].getFieldName(); // sector map
			sum[0] = 0.;
			othersSum[0] = 0.;
			for (int i = 0; i < chart.mDataLen[0]; i++) {
				loc[0] = i;
				sum[0] += Math.abs(chart.mData.getValue(loc));
			}
			if (chart.pieOthersLimit >= 0.) {
				boolean hideLegend[] = new boolean[chart.mDataLen[0]];
				// The last sector is the slot for the others sector. Its legend entry stays hidden
				// unless some earlier sector falls under the limit.
				hideLegend[chart.mDataLen[0] - 1] = true;
				boolean addOthersSector = false;
				for (int i = 0; i < chart.mDataLen[0] - 1; i++) {
					loc[0] = i;
					double val = Math.abs(chart.mData.getValue(loc));
					// A sector whose share in percent is at or below pieOthersLimit is folded into
					// the others sum. With a limit of 5 and a total of 200, any value of 10 or
					// less is folded.
					if (chart.pieOthersLimit >= (val / sum[0] * 100.)) {

						othersSum[0] += val;
						hideLegend[i] = true;
						addOthersSector = true;
						hideLegend[chart.mDataLen[0] - 1] = false;
					}
				}
				loc[0] = chart.mDataLen[0] - 1;
				if (!addOthersSector) {
					// When nothing is folded, the last entry's legend is hidden only for a
					// non-zero limit. A limit of 0 keeps it visible.
					hideLegend[chart.mDataLen[0] - 1] = (chart.pieOthersLimit != 0.);
					chart.mData.getPlotData(loc).setPieOthersSum(-1);
				} else
					chart.mData.getPlotData(loc).setPieOthersSum(othersSum[0]);
				if (chart.pieOthersLimit > 0.)
					chart.setLegendItems(chart.mDataMap[0], hideLegend);
			}

		} else { // group by two dimentional

			sum = new double[chart.mDataLen[1]]; // total series sum
			othersSum = new double[chart.mDataLen[1]];
			fname = chart.colData[chart.mDataMap[0]].getFieldName(); // sector map
			cname = chart.colData[chart.mDataMap[1]].getFieldName(); // pie map
			for (int i = 0; i < chart.mDataLen[1]; i++) {
				loc[1] = i;
				sum[i] = 0;
				othersSum[i] = 0.;
				for (int j = 0; j < chart.mDataLen[0]; j++) {
					loc[0] = j;
					sum[i] += Math.abs(chart.mData.getValue(loc));
				}
				// For multiple pies folding only runs for a limit above zero, while the single pie
				// also runs at exactly zero.
				if (chart.pieOthersLimit > 0.) {
					boolean addOthersSector = false;
					for (int j = 0; j < chart.mDataLen[0] - 1; j++) {
						loc[0] = j;
						double val = Math.abs(chart.mData.getValue(loc));
						if (chart.pieOthersLimit >= (val / sum[i] * 100.)) {
							othersSum[i] += val;
							addOthersSector = true;
						}
					}
					loc[0] = chart.mDataLen[0] - 1;
					if (addOthersSector)
						chart.mData.getPlotData(loc).setPieOthersSum(othersSum[i]);
					else
						chart.mData.getPlotData(loc).setPieOthersSum(-1);

				}
			}
		}

		MultiDimData data = null;
		double init_angle = initangle;

		double max_displayAngle = 360. + 0.;

		if (chart.flashIsFirstLoopForPie) { // animated display
			// In the animated pass only the sweep up to flashRatio of a full turn past the start
			// is shown. Sectors that start beyond it get angle 0, and the one that crosses it is
			// clipped.
			max_displayAngle = chart.flashRatio * 360. + init_angle;
		} else { // finalized the angles
			// In the final pass the whole pie is rotated by the animation ratio instead of being
			// clipped.
			init_angle += (chart.flashRatio * 360.);
		}

		double lastangle = init_angle;
		if (chart.dataDim == 1) { // single pie chart
			for (int i = 0; i < chart.mDataLen[0]; i++) {
				lastangle = setDataAngleAndAttr(data = chart.mData.multiData[i], 0, i, lastangle, fname);
				if (chart.flashIsFirstLoopForPie) {
					data.arcAngle.start = data.arcAngle.start % 360.;
					if (data.arcAngle.start > max_displayAngle)
						// this sector haven't display yet
						data.arcAngle.angle = 0;
					else if (data.arcAngle.start + data.arcAngle.angle > max_displayAngle)
						data.arcAngle.angle = max_displayAngle - data.arcAngle.start;
				}
			}

			if (data != null) {
				// The last sector is stretched to close the circle at init_angle, so rounding in
				// earlier sectors never leaves a gap or an overlap. For example, with init_angle 0
				// and a last start of 300, the angle becomes 60.
				if (data.arcAngle.angle < 360) {
					data.arcAngle.angle = init_angle - data.arcAngle.start;
					// A start past init_angle wraps round, so 360 is added to keep the closing
					// angle positive.
					if (data.arcAngle.angle < 0)
						data.arcAngle.angle += 360;
				} else
					data.arcAngle.angle = 360;

				if (chart.flashIsFirstLoopForPie) {
					data.arcAngle.start = data.arcAngle.start % 360.;
					if (data.arcAngle.start > max_displayAngle)
						// this sector haven't display yet
						data.arcAngle.angle = 0;
					else if (data.arcAngle.start + data.arcAngle.angle > max_displayAngle)
						data.arcAngle.angle = max_displayAngle - data.arcAngle.start;
				}

			}

		} else { // multiple pies chart

			for (int i = 0; i < chart.mDataLen[1]; i++) { // adjust the last sector.
				lastangle = init_angle;
				for (int j = 0; j < chart.mDataLen[0]; j++) {
					lastangle = setDataAngleAndAttr(data = chart.mData.multiData[j].multiData[i], i, j,
							lastangle, fname, cname);
					if (chart.flashIsFirstLoopForPie) {
						data.arcAngle.start = data.arcAngle.start % 360.;
						if (data.arcAngle.start > max_displayAngle)
							// this sector haven't display yet
							data.arcAngle.angle = 0;
						else if (data.arcAngle.start + data.arcAngle.angle > max_displayAngle)
							data.arcAngle.angle = max_displayAngle - data.arcAngle.start;
					}
				}

				if (data != null) // last sector in a pie
				{
					if (data.arcAngle.angle < 360) {
						data.arcAngle.angle = init_angle - data.arcAngle.start;
						if (data.arcAngle.angle < 0)
							data.arcAngle.angle += 360;
					} else
						data.arcAngle.angle = 360;
					if (chart.flashIsFirstLoopForPie) {
						data.arcAngle.start = data.arcAngle.start % 360.;
						if (data.arcAngle.start > max_displayAngle)
							// this sector haven't display yet
							data.arcAngle.angle = 0;
						else if (data.arcAngle.start + data.arcAngle.angle > max_displayAngle)
							data.arcAngle.angle = max_displayAngle - data.arcAngle.start;
					}
				}
			}
		}
		if (chart.dataDim == 2)
			chart.setAutomatic(false);
	}

	private double setDataAngleAndAttr(MultiDimData data, int pie, int sec, double lastangle, Object fname[]) {
		return setDataAngleAndAttr(data, pie, sec, lastangle, fname, null);
	}

	private double setDataAngleAndAttr(MultiDimData data, int pie, int sec, double lastangle, Object fname[],
			Object cname[]) {
		double dvalue;
		boolean skipSector = false;
		if (data.plotData != null) {
			dvalue = data.plotData.getValue();
			double percent = (sum[pie] != 0) ? (Math.abs(data.plotData.getValue()) / sum[pie]) : 0.; // sector
																										// angle
			if (chart.pieOthersLimit > 0.) {
				// The others sector shows the folded total in place of its own value.
				if (data.plotData.isPieOthersSector()) {
					dvalue = othersSum[pie];
					percent = (sum[pie] != 0) ? (Math.abs(othersSum[pie]) / sum[pie]) : 0;
				} else if (percent * 100. <= chart.pieOthersLimit) {
					skipSector = true;
					dvalue = 0;
					percent = 0;
				}
			}
			data.arcAngle = new ArcAngle(lastangle, percent * 360);
			// Slice angle is the share of the absolute total, so negative values count by
			// magnitude: with values 30, -10, 60 the total is 100 and the -10 slice gets 36
			// degrees.
			data.plotData.setPercentage((float) (percent * 100.));
		} else {
			data.arcAngle = new ArcAngle(lastangle, 0);
			dvalue = 0.;
		}
		data.area.automatic = false;
		lastangle = data.arcAngle.start + data.arcAngle.angle;

		// setting the entities infomation
		if (cname != null) { // category Labels
			catLabel[pie].setString(formatingCatLabel(cname[pie]));
			catLabel[pie].setColor(catLabelColor);
			catLabel[pie].setFont(catLabelFont, catLabelAngle);
		}
		pieLabel[pie][sec].setString(formatingLabel(fname[sec])); // piece
																	// Labels
		pieValue[pie][sec].setString(formatingValue(dvalue)); // piece
		piePercent[pie][sec].setString(formatingPercent((sum[pie] != 0 ? (Math.abs(dvalue) * 100. / sum[pie]) : 0)));
		// empty, zero or skipped sectors get no labels.
		if (skipSector || data.plotData == null || ((data.plotData.isEmpty() || data.plotData.getValue() == 0) && !data.plotData.isPieOthersSector())) {
			pieLabel[pie][sec].setString("");
			pieValue[pie][sec].setString("");
			piePercent[pie][sec].setString("");
		}
		pieLabel[pie][sec].setColor(pieLabelColor);
		pieLabel[pie][sec].setFont(pieLabelFont, pieLabelAngle);

		pieValue[pie][sec].setColor(pieValueColor);
		pieValue[pie][sec].setFont(pieValueFont, pieValueAngle);

		piePercent[pie][sec].setColor(piePercentColor);
		piePercent[pie][sec].setFont(piePercentFont, piePercentAngle);
		return lastangle;
	}

	// Format the value
	String formatingValue(double value) {
		IFormat dataFormat = chart.colData[chart.valueCol].dataFormat;

		return (dataFormat != null) ? dataFormat.format(Double.valueOf(value)) : (value + "");
	}

	// Format the percent
	String formatingPercent(double value) {
		// Percent text uses the format of the last column. When that format is locale-aware, it is
		// copied onto a percent instance for the chart's locale; a column without a format gives
		// the plain number.
		IFormat dataFormat = chart.colData[chart.colData.length - 1].dataFormat;
		if (dataFormat instanceof LocaleNumericFormat) {
			LocaleNumericFormat temp;
			if (chart.getLocale() == null) {

				temp = LocaleNumericFormat.getPercentInstance();

			} else {
				temp = LocaleNumericFormat.getPercentInstance(chart.getLocale());
			}
			temp.setFormat((LocaleNumericFormat) dataFormat);
			return temp.format(value);
		} else {
			return (dataFormat != null) ? dataFormat.format(value) : (value + "");
		}
	}

	/**
	 * Formating label.
	 */

	private String formatingLabel(Object obj) {
		return Chart.formatLabel(obj, chart.colData[chart.mDataMap[0]].dataFormat);
	}

	private String formatingCatLabel(Object obj) {
		return Chart.formatLabel(obj, chart.colData[chart.mDataMap[1]].dataFormat);
	}

	/**
	 * draw the label.
	 */
	public void drawLabel(CGraphics g) {
		pieDrawingBoundsDifference = -1;
		for (int i = 0; i < piePercent.length; i++)
			drawLabel(g, i);
	}

	private void drawLabel(CGraphics g, int s) {
		drawLabel(g, s, -1, null);
	}

	private void drawLabel(CGraphics g, int s, int sliceIdx, String hint) {
		boolean assignCoordinates = true;
		for (int i = 0; i < piePercent[s].length; i++) {
			// Labels are only recomputed when every percent string of this pie is empty.
			if (piePercent[s][i].getString() != null && !piePercent[s][i].getString().trim().equals("")) {
				assignCoordinates = false;
				break;
			}
		}
		if (assignCoordinates) {

			// Calling assignCoordinates if every 'piePercent' string is empty.
			assignCoordinates();
		}

		// take fonts, angles and colors from the label strings
		pieLabelFont = pieLabel[s][0].font;
		pieValueFont = pieValue[s][0].font;
		piePercentFont = piePercent[s][0].font;
		catLabelAngle = catLabel[s].angle;
		pieLabelAngle = pieLabel[s][0].angle;
		pieValueAngle = pieValue[s][0].angle;
		piePercentAngle = piePercent[s][0].angle;

		catLabelColor = catLabel[s].color;
		pieLabelColor = pieLabel[s][0].color;
		pieValueColor = pieValue[s][0].color;
		piePercentColor = piePercent[s][0].color;

		if (chart.dataDim == 2) {
			catLabelFont = catLabel[s].font;
			catLabelAngle = catLabel[s].angle;
		}

		FontMetrics fmL = g.getFontMetrics(QbUtil.resizeViewerFont(pieLabelFont, chart.isAdjustFont()));
		FontMetrics fmV = g.getFontMetrics(QbUtil.resizeViewerFont(pieValueFont, chart.isAdjustFont()));
		FontMetrics fmP = g.getFontMetrics(QbUtil.resizeViewerFont(piePercentFont, chart.isAdjustFont()));

		// text heights of the label, value and percent entries
		int numSlices = chart.mDataLen[0];
		int fontheightL[] = new int[numSlices];
		int height[] = new int[numSlices];
		for (int i = 0; i < numSlices; i++) {
			fontheightL[i] = fmL.getMaxAscent() + fmL.getMaxDescent();
			height[i] = 0;
		}
		int fontheightV = fmV.getMaxAscent() + fmV.getMaxDescent();
		int fontheightP = fmP.getMaxAscent() + fmP.getMaxDescent();

		int newLineCount = 0;
		int maxHeight = 0;
		for (int i = 0; i < numSlices; i++) {

			newLineCount = getNewLineCount(pieLabel[s][i].str, 0);
			int count = 0;

			fontheightL[i] = fontheightL[i] * (1 + newLineCount);

			if (showLabel) {
				count++;
				height[i] = fontheightL[i];
			}
			if (showValue) {
				count++;
				height[i] += fontheightV;
			}
			if (showPercent) {
				count++;
				height[i] += fontheightP;
			}

			if (height[i] > maxHeight)
				maxHeight = height[i];

			if (count == 0) {
				// If no label kind is shown the whole pie's labels are skipped, not just this
				// slice.
				return;
			}
			// A single line of text needs no vertical shift. For two or three lines the shift is a
			// fraction of the stacked height, so the block sits near the anchor.
			if (count == 1) {
				height[i] = 0;
			}
			// Adjusting the distance.
			if (pieLabelWithDirection) {
				if (count == 2) {
					height[i] = height[i] / 4;
				}
				if (count == 3) {
					height[i] = height[i] / 3;
				}
			} else {
				if (count == 2) {
					height[i] = height[i] / 2;
				}
			}
			newLineCount = 0;
		}

		/*
		 * compute the label positions and move overlapping labels apart.
		 */
		Point3D p = null;
		int pw, ph;
		if (chart.is2DChart) {
			pw = piewidth[s];
			ph = pieheight[s];
		} else {
			// In 3D the pie size is doubled before offsets are applied, and then the transformed
			// point is flipped to screen y.
			pw = piewidth[s] * 2;
			ph = pieheight[s] * 2;
		}
		Point3D[] savepos = new Point3D[numSlices];
		for (int i = 0; i < numSlices; i++) {
			savepos[i] = computePos(s, i, 0, pw, ph, fontdistance, labelAtTheSide);
		}
		if (labelAtTheSide)
			computePos(savepos, maxHeight, s);

		/*
		 * when pieLabelWithDirection is true, calc the drawing area to prevent label overlapped between pies.
		 */
		int[] xPtLimit = null;
		if (!labelAtTheSide && pieLabelWithDirection) {
			xPtLimit = calcPieDrawingArea(s);
		}
		Point3D realCenter = center[s].copy();
		if (!chart.is2DChart)
			iPieChart.transformPoint(realCenter);

		for (int i = 0; i < numSlices; i++) {
			if (!pieValue[s][i].getString().equals("") || !piePercent[s][i].getString().equals("")) {
				String orgLabel = null;
				// When a single slice is asked for, the label text is swapped for the hint or for
				// the joined label, value and percent. It is put back once drawing is done.
				if (sliceIdx >= 0) {
					orgLabel = pieLabel[s][i].str;
					if (hint != null)
						pieLabel[s][i].str = hint;
					else
						// show label, value and percent together.
						pieLabel[s][i].str = pieLabel[s][i].str + "," + pieValue[s][i].str + "," + piePercent[s][i].str;
				}

				MultiDimData ddata;
				if (chart.dataDim == 1)
					ddata = chart.mData.multiData[i];
				else
					ddata = chart.mData.multiData[i].multiData[s];
				// yoffset starts at the block shift and drops by each line drawn, so label, value
				// and percent stack upward in that order.
				int yoffset = (pieLabelWithDirection) ? height[i] : (height[i] / 2);
				int maxWidth = 0;
				Point3D firstP = null;
				// Drawing Labels.
				if (showLabel && (zeroLabelsVisible || (ddata.arcAngle.angle != 0))) {
					p = new Point3D((int) (savepos[i].x + pw * pieLabel[s][i].xoffset),
							(int) (savepos[i].y + ph * pieLabel[s][i].yoffset), savepos[i].z);

					if (!chart.is2DChart) {
						iPieChart.transformPoint(p);
						p.y = g.height - p.y;
					}
					pieLabel[s][i].setpos(new Point3D(p.x, p.y + yoffset));

					// calculate the direction of text from the center of
					// pie.
					if (pieLabelWithDirection) {
						if (labelAtTheSide) {
							if (isLeftPos(p.x, realCenter.x))
								pieLabel[s][i].setPlacement(4);
							else
								pieLabel[s][i].setPlacement(2);
						} else
							pieLabel[s][i]
									.setPlacement(calcLabelPlacementDirection(p.x, p.y, realCenter.x, realCenter.y));

					}
					if (xPtLimit != null)
						pieLabel[s][i].setTextBound(xPtLimit[0], xPtLimit[1]);

					if (sliceIdx < 0 || i == sliceIdx)
						pieLabel[s][i].draw(g);
					yoffset -= fontheightL[i];

					maxWidth = fmL.stringWidth(chart.valueTable.getRunTimeValue(pieLabel[s][i].getString()));
					firstP = p;
				}
				// Drawing value.
				if (showValue && (zeroLabelsVisible || (ddata.arcAngle.angle != 0))) {
					p = new Point3D((int) (savepos[i].x + pw * pieValue[s][i].xoffset),
							(int) (savepos[i].y + ph * pieValue[s][i].yoffset), savepos[i].z);

					if (!chart.is2DChart) {
						iPieChart.transformPoint(p);
						p.y = g.height - p.y;
					}

					pieValue[s][i].setpos(new Point3D(p.x, p.y + yoffset));

					if (pieLabelWithDirection) {
						if (labelAtTheSide) {
							if (isLeftPos(p.x, realCenter.x))
								pieValue[s][i].setPlacement(4);
							else
								pieValue[s][i].setPlacement(2);
						} else
							pieValue[s][i]
									.setPlacement(calcLabelPlacementDirection(p.x, p.y, realCenter.x, realCenter.y));
					}

					if (xPtLimit != null)
						pieValue[s][i].setTextBound(xPtLimit[0], xPtLimit[1]);

					if (sliceIdx < 0 || i == sliceIdx)
						pieValue[s][i].draw(g);
					yoffset -= fontheightV;
					int tmpW = fmV.stringWidth(chart.valueTable.getRunTimeValue(pieValue[s][i].getString()));
					if (tmpW > maxWidth)
						maxWidth = tmpW;
					if (firstP == null)
						firstP = p;
				}
				// Drawing percent.
				if (showPercent && (zeroLabelsVisible || (ddata.arcAngle.angle != 0))) {

					p = new Point3D((int) (savepos[i].x + pw * piePercent[s][i].xoffset),
							(int) (savepos[i].y + ph * piePercent[s][i].yoffset), savepos[i].z);
					if (!chart.is2DChart) {
						iPieChart.transformPoint(p);
						p.y = g.height - p.y;
					}
					piePercent[s][i].setpos(new Point3D(p.x, p.y + yoffset));
					if (pieLabelWithDirection) {
						if (labelAtTheSide) {
							if (isLeftPos(p.x, realCenter.x))
								piePercent[s][i].setPlacement(4);
							else
								piePercent[s][i].setPlacement(2);
						} else
							piePercent[s][i]
									.setPlacement(calcLabelPlacementDirection(p.x, p.y, realCenter.x, realCenter.y));
					}
					if (xPtLimit != null)
						piePercent[s][i].setTextBound(xPtLimit[0], xPtLimit[1]);
					if (sliceIdx < 0 || i == sliceIdx)
						piePercent[s][i].draw(g);

					int tmpW = fmP.stringWidth(chart.valueTable.getRunTimeValue(piePercent[s][i].getString()));
					if (tmpW > maxWidth)
						maxWidth = tmpW;

					if (firstP == null)
						firstP = p;
				}
				// draw line from pie to Label.
				if (pieExtendLine && p != null) {
					Point3D p2 = computePos(s, i, 0, pw, ph, 1);
					if (!chart.is2DChart) {
						iPieChart.transformPoint(p2);
						p2.y = g.height - p2.y;
					}
					int xLinePt = firstP.x;
					if (pieLabelWithDirection) {
						if (labelAtTheSide)
							xLinePt = firstP.x;
						drawConnectLine(g, p2.x, p2.y, xLinePt, firstP.y, Color.black);
					} else {
						if (Math.abs(firstP.x - p2.x) < 15)
							xLinePt = firstP.x;
						else if (firstP.x < p2.x)
							xLinePt = firstP.x + maxWidth / 2;
						else if (firstP.x > p2.x)
							xLinePt = firstP.x - maxWidth / 2;
						drawConnectLine(g, p2.x, p2.y, xLinePt, firstP.y + height[i] / 2, Color.black);
					}
				}
				if (orgLabel != null) {
					pieLabel[s][i].str = orgLabel;
				}
			}
		}

		// drawing category Labels.
		if (showCategory && chart.dataDim == 2) { // category Labels
			int yoffset = 0;
			double angle = Math.PI * 3 / 2; // 270 degree
			Point3D catpos = new Point3D(
					(int) (center[s].x + pw * catLabelDistance * Math.cos(angle) / 2.),
							(int) (center[s].y + ph * catLabelDistance * Math.sin(angle) / 2.), barThickness); // category
																													// position
			p = new Point3D((int) (catpos.x + pw * catLabel[s].xoffset), (int) (catpos.y + ph * catLabel[s].yoffset),
					catpos.z);
			if (!chart.is2DChart) {
				iPieChart.transformPoint(p);
				p.y = g.height - p.y;
			}

			if (pieLabelWithDirection)
				catLabel[s].setPlacement(3);
			catLabel[s].setpos(new Point3D(p.x, p.y + yoffset));

			if (sliceIdx < 0)
				catLabel[s].draw(g);
		}
	}

	private int calcLabelPlacementDirection(int x, int y, int centerX, int centerY) {
		double diffx = x - centerX;
		double diffy = y - centerY;

		// Points straight above or below, and points level with the center, are handled here
		// before atan, which avoids division by zero.
		if (diffx == 0) {
			if (y > centerY)
				return 1;
			else
				return 3;
		}

		if (diffy == 0) {
			if (x > centerX)
				return 2;
			else
				return 4;
		}

		// The atan result is shifted into 0 to 360 degrees by quadrant. Each 45 degree band around
		// 90 and 270 maps to 0, the left side to 4, and the right side to 2.
		double angle = Math.atan(diffy / diffx);
		if ((diffx < 0) && (diffy > 0))
			angle += Math.PI;
		else if ((diffx < 0) && (diffy < 0))
			angle += Math.PI;
		else if ((diffx > 0) && (diffy < 0))
			angle += (2.0 * Math.PI);

		angle = (angle * 180 / Math.PI);

		if ((angle >= 22.5) && angle <= 67.5) {
			return 2;
		} else if ((angle >= 67.5) && (angle <= 112.5))
			return 0;
		else if ((angle >= 112.5) && (angle <= 157.5))
			return 4;
		else if ((angle >= 157.5) && (angle <= 202.5))
			return 4;
		else if ((angle >= 202.5) && (angle <= 247.5))
			return 4;
		else if ((angle >= 247.5) && (angle <= 292.5))
			return 0;
		else if ((angle >= 292.5) && (angle <= 337.5))
			return 2;
		else
			return 2;
	}

	/*
	 * calc the drawing area to prevent text overlapped between pies
	 * @param centerIdx center index to calc
	 * @return two dimension array, [0] : left bound, [1] : right bound
	 */
	private int[] calcPieDrawingArea(int centerIdx) {
		if (center.length == 1)
			return null;
		Point3D realCenter = center[centerIdx].copy();
		if (!chart.is2DChart)
			iPieChart.transformPoint(realCenter);
		// The half distance between neighbouring pies on a row is computed once per drawLabel call
		// and reused for every pie. drawLabel resets it to -1 first.
		if (pieDrawingBoundsDifference != -1) {
			return new int[] { realCenter.x - pieDrawingBoundsDifference, realCenter.x + pieDrawingBoundsDifference };
		} else if (centerIdx > 0 && center[centerIdx - 1].y == center[centerIdx].y) {
			// previous pie on the same row
			Point3D realCenterPrev = center[centerIdx - 1].copy();
			if (!chart.is2DChart)
				iPieChart.transformPoint(realCenterPrev);
			pieDrawingBoundsDifference = (realCenter.x - realCenterPrev.x) / 2;
			return new int[] { realCenter.x - pieDrawingBoundsDifference, realCenter.x + pieDrawingBoundsDifference };
		} else if (centerIdx < (center.length - 1) && center[centerIdx].y == center[centerIdx + 1].y) {
			// next pie on the same row
			Point3D realCenterNext = center[centerIdx + 1].copy();
			if (!chart.is2DChart)
				iPieChart.transformPoint(realCenterNext);
			pieDrawingBoundsDifference = (realCenterNext.x - realCenter.x) / 2;
			return new int[] { realCenter.x - pieDrawingBoundsDifference, realCenter.x + pieDrawingBoundsDifference };
		} else {
			// A pie alone on its row gets -1, -1 as its bounds.
			return new int[] { -1, -1 };
		}
	}

	private boolean isLeftPos(int x, int centerX) {

		return (x < centerX);
	}

	private void drawConnectLine(CGraphics g, int stX, int stY, int endX, int endY, Color color) {

		// A short horizontal run gives a straight line. Otherwise the connector is a horizontal
		// run, a slanted segment, and a 3 pixel tail ending at the label.
		if (Math.abs(stX - endX) < 15) {

			g.drawColorLine(stX, stY, endX, endY, color);
		} else {

			if (stX > endX) {

				g.drawColorLine(endX + 3, endY, endX, endY, color);
				g.drawColorLine(endX + 13, stY, endX + 3, endY, color);
				g.drawColorLine(stX, stY, endX + 13, stY, color);
			} else if (stX < endX) {

				g.drawColorLine(endX - 3, endY, endX, endY, color);
				g.drawColorLine(endX - 13, stY, endX - 3, endY, color);
				g.drawColorLine(stX, stY, endX - 13, stY, color);
			}
		}
	}

	private Point3D computePos(int s, int i, double r, int pw, int ph, double fontd) {
		return computePos(s, i, r, pw, ph, fontd, false);
	}

	private Point3D computePos(int s, int i, double r, int pw, int ph, double fontd, boolean labelAtTheSide) {
		MultiDimData data;

		if (chart.dataDim == 1)
			data = chart.mData.multiData[i];
		else
			data = chart.mData.multiData[i].multiData[s];
		if ((data.arcAngle.angle == 0) && (chart.pieOthersLimit > 0)) {
			// A sector hidden by the others setting gets the marker point (-100, -100).
			// computePos(Point3D[], int, int) skips points at those coordinates.
			return new Point3D(-100, -100, 200); // if others setting is enabled.
		}
		// The label sits on the bisector of the sector. The radius factor is halved because pw and
		// ph are full diameters.
		double angle = ((data.arcAngle.start + data.arcAngle.angle / 2) * Math.PI / 180.0);
		// An exploded slice pushes its label out by sliceDistance as well, unless sector gaps are
		// on.
		double sd = (data.plotData.bSlice && !doSectorGap) ? (sliceDistance + r) : r;
		double xOffset = (fontd + sd) * Math.cos(angle) / 2;
		if (labelAtTheSide && !pieLabelWithDirection)
			xOffset = (1.2 + sd) * ((xOffset >= 0) ? 0.5 : -0.5);
		double yOffset = (fontd + sd) * Math.sin(angle) / 2;
		if (labelAtTheSide && !pieLabelWithDirection)
			yOffset = (1.0 + sd) * (Math.sin(angle) / 2);
		return new Point3D((int) (center[s].x + pw * xOffset), (int) (center[s].y + ph * yOffset), barThickness);
	}

	private void computePos(Point3D[] orgPos, int height, int s) {
		Vector leftPos = new Vector();
		Vector rightPos = new Vector();
		Vector centerPos = new Vector();
		if (!chart.is2DChart)
			height = height * 3;
		for (Point3D orgPo : orgPos) {
			if (orgPo.x == -100 && orgPo.y == -100) {
				// hidden sector, no label
			} else if (orgPo.x < center[s].x) {
				leftPos.addElement(new Point3DCompare(orgPo));
			} else if (orgPo.x > center[s].x) {
				rightPos.addElement(new Point3DCompare(orgPo));
			} else {
				centerPos.addElement(new Point3DCompare(orgPo));
			}
		}
		if (pieLabelWithDirection) {
			// Labels exactly above or below the center go to whichever side has fewer, which keeps
			// the two columns balanced.
			for (int i = 0; i < centerPos.size(); i++) {
				if (leftPos.size() < rightPos.size())
					leftPos.addElement(centerPos.get(i));
				else
					rightPos.addElement(centerPos.get(i));
			}
		}
		if (leftPos.size() > 0) {
			Point3DCompare leftPosArr[] = new Point3DCompare[leftPos.size()];
			for (int i = 0; i < leftPos.size(); i++) {
				leftPosArr[i] = (Point3DCompare) leftPos.elementAt(i);
			}
			Object leftP[] = SortObject.sort(leftPosArr, true);
			if (pieLabelWithDirection && chart.is2DChart) {
				// In 2D the left column is clamped to the vertical extent of the pie. That extent
				// uses piewidth[0] for every pie.
				if (((Point3D) leftP[leftP.length - 1]).y > (center[s].y + piewidth[0] / 2))
					((Point3D) leftP[leftP.length - 1]).y = center[s].y + piewidth[0] / 2;
				if ((((Point3D) leftP[0]).y + height) < (center[s].y - piewidth[0] / 2))
					((Point3D) leftP[0]).y = center[s].y - piewidth[0] / 2 - height;
			}
			// step is how many rows of the given height fit between the top and bottom label. When
			// there are more labels than rows, they are spaced by a fixed height from the last
			// one, which is pushed down by half of the excess.
			int step = (int) Math.floor((((Point3D) leftP[leftP.length - 1]).y - ((Point3D) leftP[0]).y + height)
					/ height);
			if (leftP.length > step) {
				Point3D firstPt = (Point3D) leftP[leftP.length - 1];
				firstPt.y += (leftP.length - step) * height / 2;
				int lastY = firstPt.y;
				Point3D tmp;
				for (int i = leftP.length - 2; i >= 0; i--) {
					tmp = (Point3D) leftP[i];
					lastY = lastY - height;
					tmp.y = lastY;
				}
			} else if (leftP.length <= step) {
				Point3D tmp;
				// When they fit, a label is only moved up where it would overlap the label below
				// it, so labels keep at least height between them.
				int lastY = ((Point3D) leftP[leftP.length - 1]).y - height;
				for (int i = leftP.length - 2; i >= 0; i--) {
					tmp = (Point3D) leftP[i];
					if (tmp.y > lastY)
						tmp.y = lastY;
					lastY = tmp.y - height;
				}
			}

			if (pieLabelWithDirection) {
				int minX = findMinX(leftP);
				// modify to place the label left over pie
				if (minX > (center[s].x - piewidth[0] / 2))
					minX = center[s].x - piewidth[0] / 2;
				for (int i = 0; i < leftP.length; i++)
					((Point3D) leftP[i]).x = minX;
			}
		}
		if (rightPos.size() > 0) {
			Point3DCompare rightPosArr[] = new Point3DCompare[rightPos.size()];
			for (int i = 0; i < rightPos.size(); i++)
				rightPosArr[i] = (Point3DCompare) rightPos.elementAt(i);
			Object rightP[] = SortObject.sort(rightPosArr, true);
			int step = (int) Math.floor((((Point3D) rightP[rightP.length - 1]).y - ((Point3D) rightP[0]).y + height)
					/ height);
			if (rightP.length > step) {
				Point3D firstPt = (Point3D) rightP[rightP.length - 1];
				firstPt.y += (rightP.length - step) * height / 2;
				int lastY = firstPt.y;
				Point3D tmp;
				for (int i = rightP.length - 2; i >= 0; i--) {
					tmp = (Point3D) rightP[i];
					lastY = lastY - height;
					tmp.y = lastY;
				}
			} else if (rightP.length <= step) {
				Point3D tmp;
				int lastY = ((Point3D) rightP[rightP.length - 1]).y - height;
				for (int i = rightP.length - 2; i >= 0; i--) {
					tmp = (Point3D) rightP[i];
					if (tmp.y > lastY)
						tmp.y = lastY;
					lastY = tmp.y - height;
				}
			}
			if (pieLabelWithDirection) {
				int maxX = findMaxX(rightP);
				// modify to place the label right over pie
				if (maxX < (center[s].x + piewidth[0] / 2))
					maxX = center[s].x + piewidth[0] / 2;
				for (int i = 0; i < rightP.length; i++)
					((Point3D) rightP[i]).x = maxX;
			}
		}
	}

	private int findMinX(Object[] pt) {
		int min = 0;
		if (pt.length > 0) {
			min = ((Point3D) pt[0]).x;
			Point3D cmp;
			for (int i = 1; i < pt.length; i++) {
				cmp = (Point3D) pt[i];
				if (cmp.x < min)
					min = cmp.x;

			}
			return min;
		}
		return -1;
	}

	private int findMaxX(Object[] pt) {
		int max = 0;
		if (pt.length > 0) {
			max = ((Point3D) pt[0]).x;
			Point3D cmp;
			for (int i = 1; i < pt.length; i++) {
				cmp = (Point3D) pt[i];
				if (cmp.x > max)
					max = cmp.x;

			}
			return max;
		}
		return -1;
	}

	/**
	 * Sets the number of pies per row in MultiPie display.
	 *
	 * @param nPie
	 *            pie per row.
	 */
	public void setPiePerRow(int nPie) {
		piePerRow = nPie;
	}

	/**
	 * Gets the number of pies per row in MultiPie display.
	 *
	 * @return Pie per row.
	 */
	public int getPiePerRow() {
		return piePerRow;
	}

	/**
	 * Sets whether to draw the Multiple Pie Plots as Linearly or not.
	 *
	 * @param b
	 *            Pie draw linearly property.
	 */
	public void setDrawLinearly(boolean b) {
		drawLinearly = b;
	}

	/**
	 * Gets whether the Multiple Pie Plots are drawn as Linearly or not.
	 *
	 * @return true if Multiple Pie Plots are drawn as Linearly false otherwise.
	 */

	public boolean isDrawLinearly() {
		return drawLinearly;
	}

	/**
	 * Sets whether to calculate the best fit property
	 *
	 * @param b
	 *            bestFit property.
	 */
	public void setBestFit(boolean b) {
		bestFit = b;
	}

	/**
	 * Gets whether the best fit is enabled or not
	 *
	 * @return true if best fit is enabled false otherwise.
	 */

	public boolean isBestFit() {
		return bestFit;
	}

	/**
	 * set the pie initial angle in degrees.
	 *
	 * @param angle
	 *            degree value for the pie start angle.
	 */
	public void setInitAngle(int angle) {
		initangle = angle;
		if (!chart.is2DChart) {
			iPieChart.resetHiddenSurface();
		}
	}

	/**
	 * set the pie slice distance from center.
	 *
	 * @param distance
	 *            double value for pie Distance from center .
	 */
	public void setSliceDistance(double distance) {
		sliceDistance = distance;
		if (!chart.is2DChart) {
			iPieChart.resetHiddenSurface();
		}
	}

	/**
	 * set the pie slice's slice state.
	 *
	 * @param pos
	 *            pie sector index.
	 * @param state
	 *            true if explode the specified pie slice, or collapse it.
	 */
	public void setSliceState(int pos, boolean state) {
		if (chart.dataDim == 1)
			setSliceState(0, pos, state);
		else
			for (int i = 0; i < chart.mDataLen[1]; i++) {
				setSliceState(i, pos, state);
			}
	}

	private void setSliceState(int pie, int pos, boolean state) {
		MultiDimData data;
		if (chart.dataDim == 1)
			data = chart.mData.multiData[pos];
		else
			data = chart.mData.multiData[pos].multiData[pie];
		if (data.plotData.bSlice != state) {
			data.plotData.bSlice = state;
			if (!chart.is2DChart) {
				iPieChart.resetHiddenSurface();
			}
		}
	}

	/**
	 * select the pie all labels.
	 *
	 * @param g
	 *            the target graphics to check.
	 * @param x
	 *            the x position value.
	 * @param y
	 *            the y position value.
	 * @return corresponding selected items if any.
	 */
	public Object selectPieLabel(CGraphics g, int x, int y) {
		if (showLabel && (chart.targetstr = (OffsetCString) CString.selectStrings(g, x, y, pieLabel)) != null)
			return pieLabel; // label
		else if (showValue && (chart.targetstr = (OffsetCString) CString.selectStrings(g, x, y, pieValue)) != null)
			return pieValue; // value
		else if (showPercent && (chart.targetstr = (OffsetCString) CString.selectStrings(g, x, y, piePercent)) != null)
			return piePercent; // percent
		else if (showCategory && (chart.dataDim == 2)
				&& (chart.targetstr = (OffsetCString) CString.selectStrings(g, x, y, catLabel)) != null)
			return catLabel; // pie Labels
		return null;
	}

	/**
	 * select and returns the pie labels.
	 *
	 * @param g
	 *            the target graphics to check.
	 * @param x
	 *            the x position value.
	 * @param y
	 *            the y position value.
	 * @return string if any, else null.
	 */
	public String getSelectedPieLabel(CGraphics g, int x, int y) {
		if (showLabel && (chart.targetstr = (OffsetCString) CString.selectStrings(g, x, y, pieLabel)) != null)
			return CString.selectStrings(g, x, y, pieLabel).str; // label
		else if (showValue && (chart.targetstr = (OffsetCString) CString.selectStrings(g, x, y, pieValue)) != null)
			return CString.selectStrings(g, x, y, pieValue).str; // value
		else if (showPercent && (chart.targetstr = (OffsetCString) CString.selectStrings(g, x, y, piePercent)) != null)
			return CString.selectStrings(g, x, y, piePercent).str; // percent
		else if (showCategory && (chart.dataDim == 2)
				&& (chart.targetstr = (OffsetCString) CString.selectStrings(g, x, y, catLabel)) != null)
			return CString.selectStrings(g, x, y, catLabel).str; // category
		return null;
	}

	// *************************************************************************************************

	/**
	 * copy pie chart attributes from the _chart.
	 *
	 * @param _chart
	 *            the transitional pie chart to copy from.
	 */
	public void copyAttributes(PieChart _chart) {
		pieLabelColor = _chart.pieLabelColor;
		pieValueColor = _chart.pieValueColor;
		piePercentColor = _chart.piePercentColor;
		pieLabelFont = _chart.pieLabelFont;
		pieValueFont = _chart.pieValueFont;
		piePercentFont = _chart.piePercentFont;
		pieLabelAngle = _chart.pieLabelAngle;
		pieValueAngle = _chart.pieValueAngle;
		piePercentAngle = _chart.piePercentAngle;
		showLabel = _chart.showLabel;
		showPercent = _chart.showPercent;
		showCategory = _chart.showCategory;
		showValue = _chart.showValue;
		fontdistance = _chart.fontdistance;
		sliceDistance = _chart.sliceDistance;
		initangle = _chart.initangle;
		pieSectors = _chart.pieSectors;
		pieThickness = _chart.pieThickness;
		// center is shared here and replaced below when the source has centers.
		center = _chart.center;
		catLabel = clone(_chart.catLabel);
		pieLabel = clone(_chart.pieLabel);
		pieValue = clone(_chart.pieValue);
		piePercent = clone(_chart.piePercent);
		smartlabel = _chart.smartlabel;
		valInLegend = _chart.valInLegend;
		radialBorder = _chart.radialBorder;
		zeroLabelsVisible = _chart.zeroLabelsVisible;
		pieBorderColor = _chart.pieBorderColor;
		pieExtendLine = _chart.pieExtendLine;
		labelAtTheSide = _chart.labelAtTheSide;
		doSectorGap = _chart.doSectorGap;
		catLabelDistance = _chart.catLabelDistance;
		catLabelFont = _chart.catLabelFont;
		catLabelColor = _chart.catLabelColor;
		catLabelAngle = _chart.catLabelAngle;
		showCategory = _chart.showCategory;
		bestFit = _chart.bestFit;
		piePerRow = _chart.piePerRow;
		drawLinearly = _chart.drawLinearly;

		gapRatioBetweenPies = _chart.gapRatioBetweenPies;
		pieLabelWithDirection = _chart.pieLabelWithDirection;

		if (_chart.center != null) {
			// This clone is overwritten at once by a copy of each point, so this pie never shares
			// Point3D objects with the source.
			center = _chart.center.clone();

			center = new Point3D[_chart.center.length];
			for (int i = 0; i < _chart.center.length; i++) {
				center[i] = _chart.center[i].copy();
			}
		}

	}

	private OffsetCString[][] clone(OffsetCString[][] input) {
		if (input == null)
			return (OffsetCString[][]) null;
		int iCt = input.length;
		// The row length is taken from the first row, so all rows are assumed to have the same
		// length.
		int jCt = input[0].length;
		OffsetCString val[][] = new OffsetCString[iCt][jCt];
		for (int i = 0; i < iCt; i++) {
			for (int j = 0; j < jCt; j++) {
				val[i][j] = (OffsetCString) input[i][j].copy();
			}
		}
		return val;
	}

	private OffsetCString[] clone(OffsetCString[] input) {
		if (input == null)
			return null;
		int iCt = input.length;
		OffsetCString val[] = new OffsetCString[iCt];
		for (int i = 0; i < iCt; i++)
			val[i] = (OffsetCString) input[i].copy();
		return val;
	}

	// *************************************************************************************************
	/**
	 * set the specified pie slice to be shown.
	 *
	 * @param pos
	 *            pie sector index.
	 * @param b
	 *            true to explode the slice, false to collapse it.
	 */
	public final void setPieSlice(int pos, boolean b) {
		if (chart.dataDim == 1) {
			setPieSlice(0, pos, b); // only one pie
		} else {
			for (int i = 0; i < chart.mDataLen[1]; i++) {
				setPieSlice(i, pos, b);
			}
		}
	}

	/**
	 * Check some piece is exploded.
	 * 
	 */
	public boolean isExploded() {
		try {
			if (chart.dataDim == 1) {
				for (MultiDimData element : chart.mData.multiData) {
					if (element.plotData.bSlice)
						return true;
				}
			} else {
				for (MultiDimData element : chart.mData.multiData) {
					// For multiple pies only the first pie's slice state is checked.
					if (element.multiData[0].plotData.bSlice)
						return true;
				}
			}
		} catch (Exception ex) {
			LOGGER.log(Level.FINE, "Can't load 'explode chart' settings", ex);
			return false;
		}
		return false;
	}

	/**
	 * Check all pieces are exploded.
	 */
	public boolean isExplodedAll() {
		try {
			if (chart.dataDim == 1) {
				for (int i = 0; i < chart.mData.multiData.length; i++) {
					if (!chart.mData.multiData[i].plotData.bSlice)
						return false;
				}
			} else {
				for (int i = 0; i < chart.mData.multiData.length; i++) {
					if (!chart.mData.multiData[i].multiData[0].plotData.bSlice)
						return false;
				}
			}
		} catch (Exception ex) {
			LOGGER.log(Level.FINE, "Can't load 'explode all slices' settings", ex);
			return true;
		}
		return true;
	}

	/**
	 * Check sectors are alike; i.e. (Max value of sector - Min value of sector) / Min value of sector < 3
	 */
	public boolean isSectorAlike() {
		double minValue, maxValue;
		try {
			minValue = Double.MAX_VALUE;
			maxValue = Double.MIN_VALUE;
			if (chart.dataDim == 1) {
				for (MultiDimData element : chart.mData.multiData) {
					if (element.plotData.getValue() > maxValue)
						maxValue = element.plotData.getValue();
					if (element.plotData.getValue() < minValue)
						minValue = element.plotData.getValue();
				}
			} else {
				// Only the outer data level is scanned when there are two dimensions.
				for (MultiDimData element : chart.mData.multiData) {
					if (element.plotData.getValue() > maxValue)
						maxValue = element.plotData.getValue();
					if (element.plotData.getValue() < minValue)
						minValue = element.plotData.getValue();
				}
			}
		} catch (Exception ex) {
			LOGGER.log(Level.FINE, "Can't load 'is sector alike' settings", ex);
			return false;
		}
		// This has no guard for a zero minimum, and maxValue starts at the smallest positive
		// double, so when all values are negative the result depends on that start value.
		double diff = (maxValue - minValue) / minValue;
		return diff < 3.0;
	}

	public void drawLabel(CGraphics g, MultiDimData selData, String hint) {
		pieDrawingBoundsDifference = -1;
		for (int i = 0; i < chart.mData.multiData.length; i++) {
			if (chart.dataDim == 1) {
				if (selData == chart.mData.multiData[i]) {
					drawLabel(g, 0, i, hint);
				}
			} else {
				for (int j = 0; j < chart.mData.multiData[i].multiData.length; j++)
					if (selData == chart.mData.multiData[i].multiData[j]) {
						drawLabel(g, j, i, hint);
					}
			}
		}
	}

	/**
	 * Sets the pie slice to be shown in an "exploded" state.
	 *
	 * @param pie
	 *            pie index.
	 * @param pos
	 *            pie slice index.
	 * @param b
	 *            true if the pie slice with the given index is exploded, else false.
	 */
	private void setPieSlice(int pie, int pos, boolean b) {
		try {
			if (chart.dataDim == 1)
				chart.mData.multiData[pos].plotData.bSlice = b;
			else
				chart.mData.multiData[pos].multiData[pie].plotData.bSlice = b;
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Invalid pie slice index:" + pos, ex);
			throw new IllegalArgumentException("Invalid pie slice index :" + pos);
		}
	}

	/**
	 * Set all pie slices to be "exploded".
	 *
	 * @param slice
	 *            Array of Boolean.TRUE/FALSE Objects.
	 */
	public final void setPieSlice(Boolean slice[]) {
		if (chart.dataDim == 1) {
			setPieSlice(0, slice); // only one pie
		} else {
			for (int i = 0; i < chart.mDataLen[1]; i++) {
				setPieSlice(i, slice);
			}
		}
	}

	/**
	 * Sets the pie slice to be shown in an "exploded" state.
	 *
	 * @param pie
	 *            is the int pie index.
	 * @param slice
	 *            is the slice array.
	 */
	private void setPieSlice(int pie, Boolean slice[]) {
		// Only as many slices as both arrays hold are set; any extra entries are ignored.
		for (int i = 0; i < Math.min(chart.mData.multiData.length, slice.length); i++)
			setPieSlice(pie, i, slice[i].booleanValue());
	}

	/**
	 * Gets the pie slices shown in an "exploded" state.
	 *
	 * @param pos
	 *            pie sector index.
	 * @return boolean true if pie slice with the given index is exploded, else false.
	 * @exception IllegalArgumentException
	 *                for invalid sector index.
	 */
	public final boolean getPieSlice(int pos) {
		return getPieSlice(0, pos);
	}

	private boolean getPieSlice(int pie, int pos) {
		try {
			if (chart.dataDim == 1)
				return chart.mData.multiData[pos].plotData.bSlice;
			else
				return chart.mData.multiData[pos].multiData[pie].plotData.bSlice;
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Invalid pie slice index:" + pos, ex);
			throw new IllegalArgumentException("Invalid pie slice index :" + pos);
		}
	}

	public int getPieOthersSectorIndex() {
		return getPieOthersSectorIndex(0);
	}

	private int getPieOthersSectorIndex(int pie) {
		boolean assignCoordinates = true;
		// The others sector is only marked after assignCoordinates has run, so it is run first if
		// needed.
		assignCoordinates = (othersSum == null);
		if (assignCoordinates) {

			// Calling assignCoordinates if the others sums are not computed yet.
			assignCoordinates();
		}
		try {
			if (chart.dataDim == 1) {
				for (int i = 0; i < chart.mData.multiData.length; i++)
					if (chart.mData.multiData[i].plotData.isPieOthersSector())
						return i;
				return -1;
			} else {
				for (int i = 0; i < chart.mData.multiData.length; i++)
					if (chart.mData.multiData[i].multiData[pie].plotData.isPieOthersSector())
						return i;
				return -1;
			}
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Invalid pie index:" + pie, ex);
			throw new IllegalArgumentException("Invalid pie index :" + pie);
		}
	}

	/**
	 * All pie slices are in a "exploded" state.
	 *
	 * @see #getPieSlice(int, int) #getPieSlice(int, int)
	 * @return Array of Boolean.TRUE/FALSE Objects.
	 */
	public final Boolean[] getPieSlice() {
		if ((chart.dataDim == 2) && (chart.mDataLen[1] <= 0))
			throw new IllegalArgumentException("Invalid pie slice series");
		return getPieSliceSet(0);
	}

	/**
	 * Returns the state of all pies slices.
	 *
	 * @param pie
	 *            pie index.
	 */
	private Boolean[] getPieSliceSet(int pie) {
		Boolean slice[] = new Boolean[chart.mDataLen[0]];
		for (int i = 0; i < slice.length; i++)
			slice[i] = getPieSlice(pie, i) ? Boolean.TRUE : Boolean.FALSE;
		return slice;
	}

	/**
	 * Checks whether or not slices are drawn in such away that each slice has a border around it when drawn in 3D or
	 * when sliced in 2D.
	 *
	 * @return true if slices are drawn with borders else false.
	 */
	public final boolean isSectorGapEnabled() {
		return doSectorGap;
	}

	/**
	 * Sets whether or not slices are drawn in such a way that each slice has a border around it when drawn in 3D or when
	 * sliced in 2D.
	 *
	 * @param state
	 *            true if slices are drawn with borders else false.
	 */
	public final void setSectorGapEnabled(boolean state) {
		doSectorGap = state;
	}

	/**
	 * Sets the font distance for the pie labels.
	 *
	 * @param dist
	 *            distance of one end of the label from the center of the pie.
	 */
	public final void setFontDistance(double dist) {
		fontdistance = dist;
	}

	/**
	 * Returns the font distance.
	 *
	 * @return the distance of one end (left side) of the labels from the center of the pie.
	 */
	public final double getFontDistance() {
		return fontdistance;
	}

	/**
	 * Sets the gap ratio between one pie to another pie (only MultiPie chart) (range from: 0 to 1).
	 *
	 * @param dist
	 *            distance between center of one pie to other.
	 */
	public final void setGapRatioBetweenPies(double dist) {
		gapRatioBetweenPies = dist;
	}

	/**
	 * Returns the gapRatioBetweenPies.
	 *
	 * @return the gap ratio between one pie and another.
	 */
	public final double getGapRatioBetweenPies() {
		return gapRatioBetweenPies;
	}

	/**
	 * Returns the slice distance.
	 *
	 * @return Distance of the slice.
	 */
	public final double getSliceDistance() {
		return sliceDistance;
	}

	/**
	 * Rotates the pie by a specified angle in 3D.
	 *
	 * @param angle
	 *            the Angle
	 */
	public final void setRotateAngle(int angle) {
		initangle = angle;
	}

	/**
	 * Gets the angular distance in degrees to the pie in 3D.
	 *
	 * @return the degree to which the pie is rotated in 3D.
	 */
	public final int getRotateAngle() {
		return initangle;
	}

	/**
	 * Sets the Category Labels Font of the pie chart.
	 *
	 * @param font
	 *            pie category labels font.
	 */
	public final void setCatLabelFont(Font font) {
		catLabelFont = font;
		CString.setStringsFont(catLabel, font, (int) catLabelAngle);
	}

	/**
	 * Sets the Labels Font of the pie chart.
	 *
	 * @param font
	 *            pie slice labels font.
	 */
	public final void setLabelFont(Font font) {
		pieLabelFont = font;
		CString.setStringsFont(pieLabel, font, (int) pieLabelAngle);
	}

	/**
	 * Sets the value Font of the pie chart.
	 *
	 * @param font
	 *            pie value labels font.
	 */
	public final void setValueFont(Font font) {
		pieValueFont = font;
		CString.setStringsFont(pieValue, font, (int) pieValueAngle);
	}

	/**
	 * Sets the percent Font of the pie chart.
	 *
	 * @param font
	 *            pie percent labels font.
	 */
	public final void setPercentFont(Font font) {
		piePercentFont = font;
		CString.setStringsFont(piePercent, font, (int) piePercentAngle);
	}

	/**
	 * Sets the category label Angle of the pie chart.
	 *
	 * @param angle
	 *            pie category labels Angle.
	 */
	public final void setCatLabelAngle(int angle) {
		catLabelAngle = (double) angle;
		CString.setStringsFont(catLabel, catLabelFont, angle);
	}

	/**
	 * Sets the Angle of the Labels of the pie chart.
	 *
	 * @param angle
	 *            pie slice Labels Angle.
	 */
	public final void setLabelAngle(int angle) {
		pieLabelAngle = (double) angle;
		CString.setStringsFont(pieLabel, pieLabelFont, angle);
	}

	/**
	 * Sets the Color of the Labels of the pie chart.
	 *
	 * @param color
	 *            pie slice Labels Color.
	 */
	public final void setLabelColor(Color color) {
		pieLabelColor = color;
		CString.setStringsColor(pieLabel, color);
	}

	/**
	 * Sets the Color of the category Labels of the pie chart.
	 *
	 * @param color
	 *            pie category labels Color.
	 */
	public final void setCatLabelColor(Color color) {
		catLabelColor = color;
		CString.setStringsColor(catLabel, color);
	}

	/**
	 * Sets the Angle of the value of the pie chart.
	 *
	 * @param angle
	 *            pie values Angle.
	 */
	public final void setValueAngle(int angle) {
		pieValueAngle = (double) angle;
		CString.setStringsFont(pieValue, pieValueFont, angle);
	}

	/**
	 * Sets the Color of the values of the pie chart.
	 *
	 * @param color
	 *            pie value labels Color.
	 */
	public final void setValueColor(Color color) {
		pieValueColor = color;
		CString.setStringsColor(pieValue, color);
	}

	/**
	 * Sets the Angle of the percentages of the pie chart.
	 *
	 * @param angle
	 *            pie percentage Angle.
	 */
	public final void setPercentAngle(int angle) {
		piePercentAngle = (double) angle;
		CString.setStringsFont(piePercent, piePercentFont, angle);
	}

	/**
	 * Sets the Color of the percentages of the pie chart.
	 *
	 * @param color
	 *            pie percentage labels Color.
	 */
	public final void setPercentColor(Color color) {
		piePercentColor = color;
		CString.setStringsColor(piePercent, color);
	}

	/**
	 * Gets the Font of the Labels in a pie chart.
	 *
	 * @returns pie slice labels font.
	 */
	public final Font getLabelFont() {
		return pieLabelFont;
	}

	/**
	 * Gets the Font of the category Labels in a pie chart.
	 *
	 * @returns pie category labels font.
	 */
	public final Font getCatLabelFont() {
		return catLabelFont;
	}

	/**
	 * Gets the Font of the value labels in a pie chart.
	 *
	 * @returns pie value labels font.
	 */
	public final Font getValueFont() {
		return pieValueFont;
	}

	/**
	 * Gets the Font of the percent labels in a pie chart.
	 *
	 * @returns pie percent labels font.
	 */
	public final Font getPercentFont() {
		return piePercentFont;
	}

	/**
	 * Gets the Color of the Labels in a pie chart.
	 *
	 * @return pie slice labels color.
	 */
	public final Color getLabelColor() {
		return pieLabelColor;
	}

	/**
	 * Gets the Color of the category Labels in a pie chart.
	 *
	 * @return pie category labels color.
	 */
	public final Color getCatLabelColor() {
		return catLabelColor;
	}

	/**
	 * Gets the Color of the value labels in a pie chart.
	 *
	 * @return pie value labels color.
	 */
	public final Color getValueColor() {
		return pieValueColor;
	}

	/**
	 * Gets the Color of the percent labels in a pie chart.
	 *
	 * @return pie percent labels color.
	 */
	public final Color getPercentColor() {
		return piePercentColor;
	}

	/**
	 * Gets the Angle of the Labels in a pie chart.
	 *
	 * @return pie slice labels angle.
	 */
	public final int getLabelAngle() {
		return (int) pieLabelAngle;
	}

	/**
	 * Gets the Angle of the category Labels in a pie chart.
	 *
	 * @return pie category labels angle.
	 */
	public final int getCatLabelAngle() {
		return (int) catLabelAngle;
	}

	/**
	 * Gets the Angle of the value labels in a pie chart.
	 *
	 * @return pie value labels angle.
	 */
	public final int getValueAngle() {
		return (int) pieValueAngle;
	}

	/**
	 * Gets the Angle of the percent labels in a pie chart.
	 *
	 * @return pie percent labels angle.
	 */

	public final int getPercentAngle() {
		return (int) piePercentAngle;
	}

	// *************************************************************************************************
	/**
	 * set the pie slices value and percent offset, i.e. the value and percent display position.
	 *
	 * @param target
	 *            string type: 0 for labelString, 1 for value info, 2 for percent info.
	 * @param horz
	 *            if it is horizontal or not.
	 * @param f
	 *            the offset value float,
	 * @param pie
	 *            pie index.
	 * @param pos
	 *            sector index .
	 */
	public void setOffset(int target, boolean horz, float f, int pie, int pos) {
		int len = chart.mDataLen[0];
		// Only the slice index is checked. A bad pie index or target is not checked here, and an
		// unknown target is ignored.
		if (pos >= len)
			throw new IllegalArgumentException("Invalid slice index :" + pos);

		switch (target) {
		case 0: // labels position
			if (horz)
				pieLabel[pie][pos].xoffset = f; // horizontal or vertical
			else
				pieLabel[pie][pos].yoffset = f;
			break;
		case 1: // value position
			if (horz)
				pieValue[pie][pos].xoffset = f;
			else
				pieValue[pie][pos].yoffset = f;
			break;
		case 2: // percent position
			if (horz)
				piePercent[pie][pos].xoffset = f;
			else
				piePercent[pie][pos].yoffset = f;
			break;
		default:
		}
	}

	/**
	 * Gets the offset of a pie label.
	 *
	 * @param target
	 *            for 0: label, 1: value; 2: percent; 3: category.
	 * @param horz
	 *            true if it is horizontal or else false.
	 * @param pie
	 *            pie index.
	 * @param pos
	 *            data index.
	 * @return offset value for specified string type.
	 */
	public float getOffset(int target, boolean horz, int pie, int pos) {
		float offset = 0;
		switch (target) {
		case 0:
			if (horz)
				offset = pieLabel[pie][pos].xoffset;
			else
				offset = pieLabel[pie][pos].yoffset;
			break;
		case 1:
			if (horz)
				offset = pieValue[pie][pos].xoffset;
			else
				offset = pieValue[pie][pos].yoffset;
			break;
		case 2:
			if (horz)
				offset = piePercent[pie][pos].xoffset;
			else
				offset = piePercent[pie][pos].yoffset;
			break;
		case 3:
			if (horz)
				offset = catLabel[pie].xoffset;
			else
				offset = catLabel[pie].yoffset;
			break;
		default:
		}
		return offset;
	}

	private int getNewLineCount(String str, int ind) {
		int tmpCount = 0;
		int indexFirst = -1;
		int indexLast = -1;

		indexFirst = str.indexOf('\n', ind);

		indexLast = str.lastIndexOf('\n');

		if (indexFirst != -1) {
			tmpCount++;
		}
		// Each call counts one newline and recurses past it until the last one is reached. For
		// "a\nb\nc" this returns 2.
		if (indexFirst != indexLast) {
			tmpCount += getNewLineCount(str, indexFirst + 1);
		}
		return tmpCount;
	}
}
