/*
 * Draws a horizontal or vertical reference line of a 2D chart, or a ring or polygon on radar
 * charts, and uses the set of such lines to split series segments into color bands. setRangeColor
 * must run first: it collects the lines, sorts their pixel positions into lineValue and gives
 * rangeColor one color per band, index 0 lying below the lowest line. The drawLineSegment
 * overloads then cut each segment at those positions, take each piece's color from the band
 * holding its midpoint, and draw it through drawNoSegment. The path that splits along y also
 * gathers corner points in vectorX and vectorY and fills a polygon at each break.
 */
package sellerio.chart.chart2d;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.util.Vector;

import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.ControlLine;
import sellerio.chart.DataLine;
import sellerio.chart.HorzVertLine;
import sellerio.chart.MultiDimData;
import sellerio.util.Point_2D;

public class HorzVertLine2D extends HorzVertLine

{
	/**
	 * One entry per band, lineValue.length + 1 in all; a null entry falls back to the default
	 * color passed to the draw calls.
	 */
	Color[] rangeColor;

	// Have to ensure lineValue is in ascending sequence
	int[] lineValue;

	/**
	 * Points gathered by addThisPoint until the next polygon fill.
	 */
	Vector<Integer> vectorX = new Vector<Integer>();
	Vector<Integer> vectorY = new Vector<Integer>();


	/**
	 * Constructor
	 */
	public HorzVertLine2D(Chart chart)
	{
		super(chart);
		copyAttribute(chart);
	}

	public HorzVertLine2D(Chart newChart, HorzVertLine tline)
	{
		super(newChart, tline);
		copyAttribute(chart);
	}

	public HorzVertLine2D(Chart chart, int linetype, String label)
	{
		super(chart, linetype, label);
		copyAttribute(chart);
	}


	/**
	 * Takes the chart's own horzVertLine2D band arrays and point vectors by reference, so lines
	 * built on that chart share one band table and one pending polygon. Otherwise the fields keep
	 * their initial values.
	 */
	private void copyAttribute(Chart chart)
	{
		if (chart == null) return;
		if (!(chart instanceof Chart2D)) return;
		if (((Chart2D) chart).horzVertLine2D == null) return;

		this.rangeColor = ((Chart2D) chart).horzVertLine2D.rangeColor;
		this.lineValue = ((Chart2D) chart).horzVertLine2D.lineValue;

		this.vectorX = ((Chart2D) chart).horzVertLine2D.vectorX;
		this.vectorY = ((Chart2D) chart).horzVertLine2D.vectorY;
	}

	/**
	 * sets the color
	 */
	final public void setColor(Color color)
	{
		this.color = color;
	}

	public void prepare3DLine()
	{
	}


	protected void drawLine(CGraphics g)
	{
		if (chart.mData2 == null && chart.chartType != Chart.OVERLAY)
		{
			useSubvalue = false;
		}

		// radar chart
		if (chart.getChartType() == Chart.RADAR)
		{
			drawRadarLine(g);
			return;
		}

		g.g.setColor(color);

		// getPixelValue gives the y of a horizontal line or the x of a vertical one; the other
		// coordinate spans the full plot width or height.
		int xi = getPixelValue();
		GeneralPath gPath = null;

		if (showHorzLine())
		{
			int miny = chart.chartxorigin;
			int maxy = miny + chart.chartwidth;

			gPath = createLimitPath(g, Integer.MIN_VALUE, Integer.MAX_VALUE,
					miny, xi, maxy, xi, null);

		}
		else if (showVertLine())
		{
			int minx = chart.chartyorigin;
			int maxx = minx + chart.chartheight;

			gPath = createLimitPath(g, Integer.MIN_VALUE, Integer.MAX_VALUE,
					xi, minx, xi, maxx, null);
		}
		if (gPath != null)
		{
			int linestyle = lineStyle;

			float dp1;
			float dp2;
			// Styles 0 to 2 are preset dash patterns: solid, 5 on 5 off, and 20 on 5 off. Any
			// other value packs its pattern in the higher bytes: 330240 becomes 1290, giving dp1 =
			// 1290 / 256f ≈ 5.04 and dp2 = 10.
			if (linestyle == 0)
			{
				dp1 = 1;
				dp2 = 0;
			}
			else if (linestyle == 1)
			{
				dp1 = 5;
				dp2 = 5;
			}
			else if (linestyle == 2)
			{
				dp1 = 20;
				dp2 = 5;
			}
			else
			{
				linestyle /= 256;
				dp1 = linestyle / 256f;
				dp2 = linestyle % 256;
			}
			g.drawLine(gPath, thickness, new float[]{dp1, dp2});

		}
	}

	private void drawRadarLine(CGraphics g)
	{
		g.g.setColor(color);

		int axis_x = chart.a_y.startp.x;
		int axis_y = chart.a_y.startp.y;

		int x0 = -1, y0 = -1;
		int prev_x0 = -1, prev_y0 = -1;

		int r = 0;
		GeneralPath gPath = null;

		// A synchronized axis with line type above 100 gives a ring around the axis origin, drawn
		// thickness times at growing sizes to give it width. In select mode it only tests the pick
		// distance against radius ± (1 + ceil(thickness / 2)), so radius 50 with thickness 3
		// accepts distances 47 to 53.
		if (chart.isSynchronizeRadarAxis() && getLineType() > 100)
		{
			int theLineValue = getHortLineYPixel();
			if (!selectmode)
			{
				// Draw the ellipse
				r = (theLineValue - axis_y) * 2 - (int) Math.ceil(thickness / 2.0);
				for (int i = 0; i < thickness; i++)
				{
					g.drawArc(axis_x, axis_y, r + i, r + i, 0, 360);
				}
			}
			else
			{
				double distance = Math.rint(Math.sqrt(Math.pow(axis_y - ypick, 2) + Math.pow(axis_x - xpick, 2)));
				r = (theLineValue - axis_y);
				int thickbound = 1 + (int) Math.ceil(thickness / 2.0);
				if (distance >= r - thickbound && distance <= r + thickbound)
				{
					isObjSelect = true;
				}
			}
		}
		else
		{
			// Otherwise a polygon is drawn with one corner per data point of the last dimension.
			// The index runs to lines inclusive, so the final corner (angle 2π) meets the first
			// and closes the shape.
			int lines = chart.mDataLen[chart.dataDim - 1];
			double theta = 2 * Math.PI / lines;

			if (chart.isSynchronizeRadarAxis())
			{
				int theLineValue = getHortLineYPixel();
				r = theLineValue - axis_y;
			}

			for (int index = 0; index <= lines; index++)
			{
				double angle = theta * index;

				if (!chart.isSynchronizeRadarAxis())
				{
					// Each spoke's radius comes from its own axis scale unless the axes are
					// synchronized.
					r = chart.colDataAxis[index % lines].stepsize.interpolatePixel2(line_value) - axis_y;
				}

				x0 = axis_x + (int) (Math.sin(angle) * r);
				y0 = axis_y + (int) (Math.cos(angle) * r);

				// The first corner only records a start; later segments are appended to the same
				// path.
				if (prev_x0 != -1)
				{
					gPath = drawLimitPath(g, Integer.MIN_VALUE, Integer.MAX_VALUE,
							prev_x0, prev_y0, x0, y0, gPath);
				}

				prev_x0 = x0;
				prev_y0 = y0;

			}
		}
	}


	/**
	 * returns absolute position of an grabable end item.
	 */
	protected Point_2D getAbsPosition()
	{
		// Returns the far end of the line: the right edge when horizontal, or the chartyorigin +
		// chartheight end when vertical. Gives (0, 0) when neither is shown.
		int xi = 0, yi = 0;
		int xrel = getPixelValue();

		if (showHorzLine())
		{
			xi = chart.chartxorigin + chart.chartwidth;
			yi = xrel;
		}
		else if (showVertLine())
		{
			xi = xrel;
			yi = chart.chartyorigin + chart.chartheight;
		}
		return new Point_2D(xi, yi);
	}

	public void setRangeColor(Chart chart)
	{
		// Disabled for circular axis.
		if (chart.isCircularChart())
		{
			rangeColor = null;
			lineValue = null;
			return;
		}

		Vector<DataLine> dataLine = chart.dataLineSet.getDataLineList();
		Vector<DataLine> horzVertSet = new Vector<DataLine>();
		int nDataLine = dataLine.size();
		// Picks the lines that define bands: control lines on any chart but box, visible Gantt
		// lines whose value is -Double.MAX_VALUE, vertical lines on bar-type charts other than
		// scatter, and horizontal lines elsewhere.
		for (int i = 0; i < nDataLine; i++)
		{
			DataLine currentLine = dataLine.elementAt(i);

			if (!(currentLine instanceof HorzVertLine)) continue;

			if (currentLine instanceof ControlLine && chart.chartType != Chart.BOX)
			{
				horzVertSet.addElement(currentLine);
			}
			else if (chart.getChartType() == Chart.GANTT && currentLine.getLineValue() == -Double.MAX_VALUE)
			{
				if (currentLine.isVisible())
				{
					horzVertSet.addElement(currentLine);
				}
			}
			else if (DataLine.isBarChartType(chart) && chart.chartType != Chart.SCATTER)
			{
				if (((HorzVertLine) currentLine).showVertLine())
				{
					horzVertSet.addElement(currentLine);
				}
			}
			else
			{
				if (((HorzVertLine) currentLine).showHorzLine())
				{
					horzVertSet.addElement(currentLine);
				}
			}
		}
		int nHorzVert = horzVertSet.size();
		if (nHorzVert == 0)
		{
			rangeColor = null;
			lineValue = null;
			return;
		}
		HorzVertLine[] horzVertLine = new HorzVertLine[nHorzVert];
		lineValue = new int[nHorzVert];
		for (int i = 0; i < nHorzVert; i++)
		{
			HorzVertLine currentHorzVertLine = (HorzVertLine) horzVertSet.elementAt(i);
			horzVertLine[i] = currentHorzVertLine;
			lineValue[i] = currentHorzVertLine.getPixelValue();
		}
		// Exchange sort into ascending pixel order, keeping horzVertLine in step with lineValue;
		// the band lookups rely on this order.
		for (int i = 0; i < nHorzVert - 1; i++)
		{
			for (int j = i + 1; j < nHorzVert; j++)
			{
				int value1 = lineValue[i];
				int value2 = lineValue[j];
				if (value1 > value2)
				{
					HorzVertLine currentHorzVertLine = horzVertLine[i];
					horzVertLine[i] = horzVertLine[j];
					horzVertLine[j] = currentHorzVertLine;
					int temp = value1;
					lineValue[i] = value2;
					lineValue[j] = temp;
				}
			}
		}
		rangeColor = new Color[nHorzVert + 1];
		for (int i = nHorzVert - 1; i >= 0; i--)
		{
			Color belowColor = (horzVertLine[i]).getColorBelowLine();
			if (belowColor != null)
			{
				for (int j = i; j >= 0; j--)
				{
					rangeColor[j] = belowColor;
				}
			}
		}
		for (int i = 0; i < nHorzVert; i++)
		{
			Color aboveColor = (horzVertLine[i]).getColorAboveLine();
			if (aboveColor != null)
			{
				// Each line with an above color sets every band above itself, so a higher line
				// overwrites bands already set by lower lines.
				for (int j = i; j < nHorzVert; j++)
				{
					rangeColor[j + 1] = aboveColor;
				}
			}
		}

		boolean allNullColor = true;
		if (rangeColor != null)
		{
			for (int i = 0; i <= nHorzVert; i++)
			{
				if (rangeColor[i] != null)
				{
					allNullColor = false;
					break;
				}
			}
		}
		// With no colors at all both arrays are cleared, and drawLineSegment falls back to plain
		// drawing.
		if (allNullColor)
		{
			rangeColor = null;
			lineValue = null;
		}

	}

	public void drawLineSegment(CGraphics cg, Color defaultColor,
								int xValue1, int yValue1, int xValue2,
								int yValue2, int style, MultiDimData data, int pattern)
	{
		drawLineSegment(cg, defaultColor, xValue1, yValue1,
				xValue2, yValue2, style, data, pattern, false);
	}

	public void drawLineSegment(CGraphics cg, Color defaultColor,
								int xValue1, int yValue1,
								int xValue2, int yValue2,
								int style, MultiDimData data,
								int pattern, boolean cutoff)
	{
		// The boolean cutoff travels on as flipStyle, which adds an arrow only when no bands are
		// set.
		drawLineSegment(cg, defaultColor, xValue1, yValue1,
				xValue2, yValue2, style, data, pattern, false, cutoff);
	}


	public void drawLineSegment(CGraphics cg, Color defaultColor,
								int xValue1, int yValue1,
								int xValue2, int yValue2, int style,
								MultiDimData data, int pattern,
								int cutoff)
	{
		// A negative cutoff means none; otherwise each y is capped at cutoff, so cutoff 300 turns
		// y values 250 and 400 into 250 and 300.
		if (cutoff < 0)
		{
			drawLineSegment(cg, defaultColor, xValue1, yValue1,
					xValue2, yValue2, style, data, pattern, false, false);
		}
		else
		{
			drawLineSegment(cg, defaultColor, xValue1,
				(yValue1 <= cutoff) ? yValue1 : cutoff, xValue2,
				(yValue2 <= cutoff) ? yValue2 : cutoff,
				style, data, pattern, false, false);
		}
	}

	private void drawLineSegment(CGraphics cg, Color defaultColor,
			int xValue1, int yValue1, int xValue2, int yValue2,
			int style, MultiDimData data, int pattern,
			boolean swappedXValue, boolean flipStyle)
	{

		// drawLineSegment() does not apply when rangeColor is null.
		if (rangeColor == null)
		{
			drawNoSegment(cg, defaultColor, xValue1, yValue1,
					xValue2, yValue2, style, data, pattern, flipStyle);
			return;
		}
		// Bar-type charts other than scatter and polar split at vertical lines along x; all others
		// split at horizontal lines along y.
		if (DataLine.isBarChartType(cg.chart) && cg.chart.chartType != Chart.SCATTER
			&& cg.chart.chartType != Chart.POLAR)
		{//horizontal bar
			drawLineSegmentVert(cg, defaultColor, xValue1, yValue1, xValue2, yValue2, style, data, pattern);
		}
		else
		{//vertical bar
			drawLineSegmentHorz(cg, defaultColor, xValue1, yValue1, xValue2, yValue2,
					style, data, pattern, swappedXValue);
		}
	}

	private Color getCurrentColorFromY(Color defaultColor,
									   int yValue1, int yValue2)
	{
		// The band index counts the lines strictly below the midpoint. With lines at 100 and 200,
		// y values 150 and 190 give midpoint 170 and band 1, while a midpoint of exactly 100 stays
		// in band 0. Needs lineValue and rangeColor from setRangeColor.
		int medianValue = (yValue1 + yValue2) / 2;
		int currentColorIndex = 0;
		int nHorzVert = lineValue.length;
		for (int i = 0; i < nHorzVert; i++)
		{
			if (medianValue > lineValue[i])
			{
				currentColorIndex = i + 1;
			}

		}
		Color currentColor = rangeColor[currentColorIndex];
		return ((currentColor != null) ? currentColor : defaultColor);
	}

	private Color getCurrentColorFromX(Color defaultColor,
									   int xValue1, int xValue2)
	{
		// Same band lookup as getCurrentColorFromY, applied to x values.
		int medianValue = (xValue1 + xValue2) / 2;
		int currentColorIndex = 0;
		int nHorzVert = lineValue.length;
		for (int i = 0; i < nHorzVert; i++)
		{
			if (medianValue > lineValue[i])
			{
				currentColorIndex = i + 1;
			}
		}
		Color currentColor = rangeColor[currentColorIndex];
		return ((currentColor != null) ? currentColor : defaultColor);
	}

	public void drawCutOffLineSegment(CGraphics cg, Color defaultColor,
									  int xValue1, int yValue1, int xValue2, int yValue2,
									  int style, MultiDimData data, int pattern,
									  boolean swappedXValue, int cutOffValue,
									  boolean renderPoint)
	{
		// Orders the endpoints by y. The segment is drawn up to y = cutOffValue and then continues
		// flat at that y. If both ends lie past the cutoff, only the flat part is drawn.
		if (yValue1 > yValue2)
		{
			int tmp = yValue2;
			yValue2 = yValue1;
			yValue1 = tmp;
			tmp = xValue2;
			xValue2 = xValue1;
			xValue1 = tmp;
			if (swappedXValue)
			{
				swappedXValue = false;
			}
			else
			{
				swappedXValue = true;
			}
		}
		int currentXValue = xValue1;
		int currentYValue = yValue1;
		if ((currentYValue > cutOffValue) && (yValue2 > cutOffValue))
		{
			// There is no segment before cutoff line
			drawNoSegment(cg, defaultColor,
					currentXValue, cutOffValue,
					xValue2, cutOffValue,
					style, data, pattern, renderPoint);
			return;
		}
		if (cutOffValue >= yValue2)
		{
			// no cutoff line - draw whole line as one segment
			drawNoSegment(cg, defaultColor, currentXValue, currentYValue,
					xValue2, yValue2, style, data, pattern, renderPoint);
			return;
		}
		// There is a cutoff line
		// Calculate and draw part of line before cutoff
		int yBreakPoint = cutOffValue;
		// Linear interpolation: from (0, 0) to (100, 200) with cutoff 50, xBreakPoint = 100 * 50 /
		// 200 = 25. So (0, 0)-(25, 50) is drawn, then (25, 50)-(100, 50).
		int xBreakPoint =
				(int) (currentXValue + (float) ((xValue2 - currentXValue)
						* (yBreakPoint - currentYValue))
						/ ((float) (yValue2 - currentYValue)));
		drawNoSegment(cg, defaultColor,
				currentXValue, currentYValue, xBreakPoint, yBreakPoint,
				style, data, pattern, renderPoint);
		// calculate part of line after cutoff
		currentXValue = xBreakPoint;
		currentYValue = yBreakPoint;
		drawNoSegment(cg, defaultColor, currentXValue, currentYValue,
				xValue2, currentYValue,
				style, data, pattern, renderPoint);
	}

	private void drawLineSegmentHorz(CGraphics cg, Color defaultColor,
									 int xValue1, int yValue1, int xValue2, int yValue2,
									 int style, MultiDimData data, int pattern,
									 boolean swappedXValue)
	{
		// Orders the endpoints by y and flips swappedXValue, so it still tells which end was the
		// original end point for the polygon points.
		if (yValue1 > yValue2)
		{
			int tmp = yValue2;
			yValue2 = yValue1;
			yValue1 = tmp;
			tmp = xValue2;
			xValue2 = xValue1;
			xValue1 = tmp;
			if (swappedXValue)
			{
				swappedXValue = false;
			}
			else
			{
				swappedXValue = true;
			}
		}
		int currentXValue = xValue1;
		int currentYValue = yValue1;
		int currentHorzVertIndex = 0;
		// A flat segment lies in one band and is drawn whole.
		if (currentYValue == yValue2)
		{
			addThisPoint(cg, (swappedXValue ? xValue1 : xValue2),
					(swappedXValue ? yValue1 : yValue2), false);
			Color currentColor =
					getCurrentColorFromY(defaultColor, currentYValue, yValue2);
			drawNoSegment(cg, currentColor,
					currentXValue, currentYValue, xValue2, yValue2,
					style, data, pattern);

			return;
		}
		while (currentYValue < yValue2)
		{
			// Lines below the remaining span are passed over while later lines remain.
			if ((lineValue[currentHorzVertIndex] < currentYValue)
					&& (currentHorzVertIndex < lineValue.length - 1))
			{
				currentHorzVertIndex++;
				continue;
			}
			// A line above the remaining span, or a last line below it, ends splitting; lines are
			// ascending, so the rest is drawn in one color.
			if ((lineValue[currentHorzVertIndex] > yValue2)
					|| (lineValue[currentHorzVertIndex] < currentYValue))
			{
				// No Breakpoint
				Color currentColor =
						getCurrentColorFromY(defaultColor, currentYValue, yValue2);
				drawNoSegment(cg, currentColor,
						currentXValue, currentYValue, xValue2, yValue2,
						style, data, pattern);
				addThisPoint(cg, (swappedXValue ? xValue1 : xValue2),
						(swappedXValue ? yValue1 : yValue2), false);
				break;
			}
			int yBreakPoint;
			int xBreakPoint;
			yBreakPoint = lineValue[currentHorzVertIndex++];
			if (yBreakPoint > yValue2) yBreakPoint = yValue2;
			else if (yBreakPoint < yValue1) yBreakPoint = yValue1;

			xBreakPoint =
					(int) (currentXValue + (float) ((xValue2 - currentXValue)
							* (yBreakPoint -
							currentYValue)) /
							((float) (yValue2 -
									currentYValue)));

			Color currentColor =
					getCurrentColorFromY(defaultColor, currentYValue,
							yBreakPoint);
			// The start point and the break close the polygon gathered so far, which is filled and
			// cleared. The break and the end point then start the next polygon.
			addThisPoint(cg, currentXValue, currentYValue, false);
			addThisPoint(cg, xBreakPoint, yBreakPoint, true);
			drawNoSegment(cg, currentColor,
					currentXValue, currentYValue, xBreakPoint, yBreakPoint,
					style, data, pattern);


			currentXValue = xBreakPoint;
			currentYValue = yBreakPoint;
			addThisPoint(cg, xBreakPoint, yBreakPoint, false);
			if (swappedXValue)
			{
				addThisPoint(cg, xValue1, yValue1, false);
			}
			else
			{
				addThisPoint(cg, xValue2, yValue2, false);
			}
			// After the last line, the remainder lies in the top band.
			if (currentHorzVertIndex == lineValue.length)
			{
				currentColor = getCurrentColorFromY(defaultColor,
						currentYValue, yValue2);
				drawNoSegment(cg, currentColor,
						currentXValue, currentYValue, xValue2, yValue2,
						style, data, pattern);
				break;
			}
		}
	}

	private void drawLineSegmentVert(CGraphics cg, Color defaultColor,
									 int xValue1, int yValue1, int xValue2,
									 int yValue2, int style, MultiDimData data,
									 int pattern)
	{
		// Orders the endpoints by x; no swap flag is tracked on this path.
		if (xValue1 > xValue2)
		{
			int tmp = xValue2;
			xValue2 = xValue1;
			xValue1 = tmp;
			tmp = yValue2;
			yValue2 = yValue1;
			yValue1 = tmp;
		}
		int currentXValue = xValue1;
		int currentYValue = yValue1;
		int currentHorzVertIndex = 0;

		if (currentXValue == xValue2)
		{
			Color currentColor =
					getCurrentColorFromX(defaultColor, currentXValue, xValue2);
			drawNoSegment(cg, currentColor,
					currentXValue, currentYValue, xValue2, yValue2,
					style, data, pattern);
			return;
		}


		while (currentXValue < xValue2)
		{
			// Lines left of the segment are not skipped: their break clamps to xValue1 and gives a
			// zero-length piece.
			if (lineValue[currentHorzVertIndex] >= xValue2)
			{
				// No Breakpoint
				Color currentColor =
						getCurrentColorFromX(defaultColor, currentXValue,
								xValue2);
				drawNoSegment(cg, currentColor, currentXValue,
						currentYValue,
						xValue2, yValue2, style, data, pattern);
				break;
			}
			int yBreakPoint;
			int xBreakPoint;
			xBreakPoint = lineValue[currentHorzVertIndex++];
			if (xBreakPoint > xValue2) xBreakPoint = xValue2;
			else if (xBreakPoint < xValue1) xBreakPoint = xValue1;

			// Interpolates y along the segment. From (50, 0) to (150, 100) with lines at 100 and
			// 200, the break at x = 100 gives y = 50. Then (50, 0)-(100, 50) takes band 0 and
			// (100, 50)-(150, 100) takes band 1.
			yBreakPoint =
					(int) (currentYValue - (float) ((currentYValue - yValue2)
							* (currentXValue -
							xBreakPoint)) /
							((float) (currentXValue -
									xValue2)));
			Color currentColor =
					getCurrentColorFromX(defaultColor, currentXValue,
							xBreakPoint);
			drawNoSegment(cg, currentColor, currentXValue,
					currentYValue,
					xBreakPoint, yBreakPoint, style, data, pattern);
			currentXValue = xBreakPoint;
			currentYValue = yBreakPoint;
			if (currentHorzVertIndex == lineValue.length)
			{
				currentColor = getCurrentColorFromX(defaultColor,
						currentXValue, xValue2);
				drawNoSegment(cg, currentColor,
						currentXValue, currentYValue, xValue2, yValue2,
						style, data, pattern);
				break;
			}
		}

	}

	private static void drawNoSegment(CGraphics cg, Color defaultColor,
									  int xValue1, int yValue1, int xValue2, int yValue2,
									  int style, MultiDimData data, int pattern)
	{
		drawNoSegment(cg, defaultColor, xValue1, yValue1, xValue2, yValue2, style, data,
				pattern, false);
	}

	private static void drawNoSegment(CGraphics cg, Color defaultColor,
									  int xValue1, int yValue1, int xValue2, int yValue2,
									  int style, MultiDimData data, int pattern,
									  boolean renderPoint)
	{
		// Sets the color before fillLine; renderPoint adds an arrow over the same two points.
		cg.setColor(defaultColor);
		cg.fillLine(xValue1, yValue1, xValue2, yValue2,
				style, data, pattern);
		if (renderPoint)
		{
			cg.drawArrow(xValue1, yValue1, xValue2, yValue2, 1);
		}
	}

	public void addThisPoint(CGraphics cg, int xValue, int yValue,
							 boolean fillPolygon)
	{
		// Points accumulate across calls, and across every line sharing these vectors, until a
		// call with fillPolygon fills them as one polygon and empties both vectors.
		vectorX.addElement(xValue);
		vectorY.addElement(yValue);
		if (fillPolygon)
		{
			cg.fillPolygon(vectorX, vectorY);
			vectorX.removeAllElements();
			vectorY.removeAllElements();
		}
	}

}
