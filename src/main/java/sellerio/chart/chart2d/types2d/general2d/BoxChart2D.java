/*
 * Builds and draws a 2D box-and-whisker chart from column data. The constructors pick one category
 * column and one value column. computeCoord gives each category a slot along the category axis,
 * maps five per-category values (types 1 to 5) to pixels through the StepSize from getStepSize,
 * and stores them in each leaf's area, area2 and outlier positions through setAreaCoord.
 * draw_INTERNAL then paints those stored shapes in layers, so computeCoord must run first. For
 * IFlashGraphics, draw reruns computeCoord for every frame with a growing flashRatio, so the
 * values grow from zero to full size.
 */
package sellerio.chart.chart2d.types2d.general2d;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

import sellerio.chart.Area;
import sellerio.chart.Axis;
import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.Line;
import sellerio.chart.MultiDimData;
import sellerio.chart.PlotData;
import sellerio.chart.Point3D;
import sellerio.chart.StepSize;
import sellerio.chart.chart2d.Area2D;
import sellerio.chart.chart2d.Chart2D;
import sellerio.common.util.internal.IFlashGraphics;
import sellerio.common.util.internal.QbUtil;
import sellerio.util.internal.Composite;
import sellerio.util.internal.IOUtil;
import sellerio.util.internal.RenderingChart;

public class BoxChart2D extends Chart2D {
	public BoxChart2D(Component component, ColData[] colData) {
		super(component, 15, colData);
		// With no string columns the first int column (else the first real) becomes the category
		// and the value prefers a real column; with two ints and no real, iindex advances so the
		// category is nintcol[0] and the value is nintcol[1].
		if (nstring == 0) { // number & number
			if (nint + nreal == 0) throw nocategoryError;
			if (nint + nreal + ntime < 2) throw nonumericError;
			int rindex = 0, iindex = 0;
			mDataMap[0] = nint > 0 ? nintcol[iindex++] : nrealcol[rindex++];
			dataDim = 1;
			valueCol = nreal > 0 ? nrealcol[rindex++] : nintcol[iindex++];
		} else { // string & number
			// With string columns the first string column is always the category, and the value is
			// the first real column, else the first int column.
			mDataMap[0] = nstringcol[0];
			dataDim = 1;
			if (nint + nreal + ntime < 1) throw nonumericError;
			valueCol = nreal > 0 ? nrealcol[0] : nintcol[0];
		}


		// Marks valueCol as chosen; the converting constructor tests this flag before taking a
		// value column from the source chart.
		bvalueCol = true;


		makeTable();
	}

	public BoxChart2D(Chart _chart) {
		super(15, _chart);

		// When no value column has been flagged, the source chart's first coordinate column
		// becomes the value column.
		if (!bvalueCol) {
			valueCol = _chart.coordCol[0];
			bvalueCol = true;
		}

		// A two-dimensional stack chart's second dimension becomes this chart's only category
		// dimension; both branches leave dataDim at 1.
		if (_chart.isStackType() && _chart.dataDim == 2) {
			mDataMap[0] = _chart.mDataMap[1];
			dataDim = 1;
		} else
			dataDim = 1;

		checkSpecialColumn(1);
		copyTable(_chart);

	}

	// compute each coordinates (including each shape and grid)
	@Override
	public void computeCoord(CGraphics g, int xmin, int xmax, int ymin, int ymax) {
		if (notEnoughData()) return;

		Axis vAxis;
		int vMin, vMax, cMin, cMax;
		// Layout 0 puts values along x (a_x) and categories along y; any other layout swaps the
		// two, and the v/c bounds follow.
		if (getLayout() == 0) {
			vAxis = a_x;
			vMin = xmin;vMax = xmax;
			cMin = ymin;cMax = ymax;
		} else {
			vAxis = a_y;
			vMin = ymin;vMax = ymax;
			cMin = xmin;cMax = xmax;
		}

		// step[0] scales the primary value axis; step[1] scales the secondary axis a_s and stays
		// null when there is no secondary column.
		StepSize step[] = getStepSize(vAxis,g,vMin,vMax,cMin,cMax);

		int noCategory = mDataLen[dataDim - 1];
		int loc[] = new int[dataDim];
		Point3D coord[] = new Point3D[noCategory];
		// Zoom moves category slots only when the zoom option covers the axis that categories run
		// along: y in layout 0 (options 1 or 2), x in layout 1 (options 0 or 2).
		boolean zoomYDir = isYZoomed &&
		(this.getZoomOption() == 1 ||
				this.getZoomOption() == 2) && (getLayout() == 0);
		boolean zoomXDir = isXZoomed &&
		(this.getZoomOption() == 0 ||
				this.getZoomOption() == 2) && (getLayout() == 1);

		// limit the bar width relative to the plot area
		double maxColWidth = (xmax - xmin) * getMaxBarWidthRatioToPlotArea();

		if (dataDim == 1) {
			double lastc,nextc,m;
			// Each category takes a box width delta plus a gap delta2 = delta*barwidthRatio. With
			// 300 px, 3 categories and a ratio of 0.5, delta is 66.67 and delta2 is 33.33, and the
			// three slots fill exactly 300 px.
			double delta = (cMax-cMin)/(noCategory*(1.0+barwidthRatio));
			double delta2 = delta*barwidthRatio;
			// The width over the cap moves into the gap, so each slot keeps its total size. With a
			// cap of 40 in the example above, delta becomes 40 and delta2 becomes 60.
			if (delta > maxColWidth) {
				delta2 += delta - (maxColWidth);
				delta = (maxColWidth);
			}
			// Half a gap goes before the first box and, by the same step, half a gap after the
			// last.
			lastc = cMin+delta2/2.0;
			m = -1;
			int tmpArr[] = new int[]{-1, -1};
			boolean zoomed = false;

			for (int i=0; i<noCategory ;i++) {
				nextc = lastc+delta;
				loc[0] = i;
				if (zoomXDir){
					zoomed = true;
					tmpArr = calcZoomCat((int)lastc, (int)nextc, true);
				} else if (zoomYDir) {
					zoomed = true;
					tmpArr = calcZoomCat((int)lastc, (int)nextc, false);
				}

				setAreaCoord(mData,
						getPos(mData,loc,step[0],1),
						getPos(mData,loc,step[0],2),
						zoomed? tmpArr[0] : (int)lastc,
								zoomed? tmpArr[1] : (int)nextc,
										getPos(mData,loc,step[0],3),
										getPos(mData,loc,step[0],4),
										getPos(mData,loc,step[0],5),
										loc,
										getOutilerPos(mData,loc,step[0]));

				// m is the slot centre. It is used for the category tick coordinate and for the
				// secondary series point.
				m = zoomed? (tmpArr[0]+tmpArr[1])/2 : (int)((lastc+nextc)/2.0);

				if (getLayout() == 0)
					coord[i] = new Point3D(step[0].zeroAxis,(int)m,0);
				else
					coord[i] = new Point3D((int)m,step[0].zeroAxis,0);

				// When a secondary series exists, its value is placed on a_s at the same category
				// centre.
				if (step[1] != null) {
					double value ;
					if (isDataLimitAtAxisScale()) {
						value = mData2.getValue(loc,a_s);
					}
					else {
						value = mData2.getValue(loc);
					}
					if (getLayout() == 0)
						mData2.setPointCoord(step[1].interpolatePixel(value),(int)m,loc);
					else
						mData2.setPointCoord((int)m,step[1].interpolatePixel(value),loc);
				}
				lastc = nextc + delta2;
			}
		}

		// Marks the chart automatic only when a secondary step scale was built.
		setAutomatic(step[1] != null);
		int colfield = mDataMap[dataDim - 1];

		if (getLayout() == 0) {
			a_y.set(step[0].zeroAxis,ymin,step[0].zeroAxis,ymax,axisThickness,colData[colfield].getFieldName(),coord,step[0].zeroAxis == xmax,colData[colfield]);
			// Aligned grid lines pass through every category centre. Otherwise noCategory-1 lines
			// sit midway between neighbours: centres 50 and 150 give a line at 100, and a single
			// category gives no lines.
			if (isGridAlignedWithTicker()) {
				Point3D coord2[] = new Point3D[noCategory];
				for (int i=0; i < coord2.length; i++) {
					coord2[i] = new Point3D(xmin,coord[i].y,0);
				}
				a_y.grid.set(coord2,xmin,xmax);
			}
			else {
				Point3D coord2[] = new Point3D[noCategory-1];
				for (int i=0; i < coord2.length; i++) {
					coord2[i] = new Point3D(xmin,(coord[i].y + coord[i + 1].y)/2,0);
				}
				a_y.grid.set(coord2,xmin,xmax);
			}
		} else {
			a_x.set(xmin,step[0].zeroAxis,xmax,step[0].zeroAxis,axisThickness,colData[colfield].getFieldName(),coord,step[0].zeroAxis == ymax,colData[colfield]);
			if (isGridAlignedWithTicker()) {
				Point3D coord2[] = new Point3D[noCategory];
				for (int i=0; i < coord2.length; i++) {
					coord2[i] = new Point3D(coord[i].x,ymin,0);
				}
				a_x.grid.set(coord2,ymin,ymax);
			}
			else {
				Point3D coord2[] = new Point3D[noCategory-1];
				for (int i=0; i < coord2.length; i++) {
					coord2[i] = new Point3D((coord[i].x + coord[i + 1].x)/2,ymin,0);
				}
				a_x.grid.set(coord2,ymin,ymax);
			}
		}


		// Labels are prepared before the superclass pass, which runs after all axis and shape
		// coordinates are set.
		prepareLabel();
		super.computeCoord(g,xmin,xmax,ymin,ymax);
	}
	private StepSize[] getStepSize(Axis vAxis,CGraphics g,int vMin,int vMax,int cMin,int cMax) {
		StepSize step[] = new StepSize[2];
		FontMetrics fm = g.getFontMetrics(QbUtil.resizeViewerFont(vAxis.font,mData.chart.isAdjustFont()));
		// The tick count bound is the value extent divided by two text line heights. For example,
		// 400 px with an ascent plus descent of 16 gives 12.
		int fstep = (int)((double)(vMax-vMin)/(2*(fm.getMaxAscent()+fm.getMaxDescent())));

		// Swapping applies only when a secondary value column exists.
		boolean doSwapAxis=  isSwapAxis && subvalueCol >= 0;

		// Joined axes share the wider of both ranges so that both use one scale. Maxima 80 and 120
		// both become 120, and minima 5 and -10 both become -10.
		if (isJoinAxis()) {
			findMinMaxVal();
			findMinMaxVal2();
			if (maxvalue > maxvalue2) maxvalue2 = maxvalue;
			else maxvalue = maxvalue2;

			if (minvalue < minvalue2) minvalue2 = minvalue;
			else minvalue = minvalue2;

			step[0] = new StepSize(vAxis,vMax,vMin,maxvalue,minvalue,fstep, getVdec());
			setAxisGrid(vAxis, step[0],cMin,cMin,cMax,colData[valueCol],axisThickness);
			step[1] = new StepSize(a_s,vMax,vMin,maxvalue2,minvalue2,fstep, getSubVdec());
			setAxisGrid(a_s, step[1],cMax,cMin,cMax,colData[subvalueCol],axisThickness);
		} else if (doSwapAxis) {
			// swapped axes: primary axis at cMax, secondary axis at cMin
			findMinMaxVal();
			// Swapped: the primary axis sits at cMax and the secondary at cMin, the reverse of the
			// other two branches.
			step[0] = new StepSize(vAxis,vMax,vMin,maxvalue,minvalue,fstep, getVdec());
			setAxisGrid(vAxis, step[0],cMax,cMin,cMax,colData[valueCol],axisThickness);

			findMinMaxVal2();
			step[1] = new StepSize(a_s,vMax,vMin,maxvalue2,minvalue2,fstep, getSubVdec());
			setAxisGrid(a_s, step[1],cMin,cMin,cMax,colData[subvalueCol],axisThickness);
		} else {
			findMinMaxVal();
			step[0] = new StepSize(vAxis,vMax,vMin,maxvalue,minvalue,fstep, getVdec());
			setAxisGrid(vAxis, step[0],cMin,cMin,cMax,colData[valueCol],axisThickness);

			if (subvalueCol >= 0) {
				findMinMaxVal2();
				step[1] = new StepSize(a_s,vMax,vMin,maxvalue2,minvalue2,fstep, getSubVdec());
				setAxisGrid(a_s, step[1],cMax,cMin,cMax,colData[subvalueCol],axisThickness);
			}
		}
		return step;
	}
	private void setAxisGrid(Axis axis,StepSize step, int origin, int min, int max, ColData colField, int width) {
		// Layout 0 has a horizontal value axis, so its grid is set through setAxisGridX; otherwise
		// setAxisGridY is used.
		if (getLayout() == 0)
			axis.setAxisGridX(step,origin,min,max,colField,width);
		else
			axis.setAxisGridY(step,origin,min,max,colField,width);
	}
	private int getPos(MultiDimData data, int loc[],StepSize step, int type) {
		PlotData plotData = data.getPlotData(loc);
		// flashRatio scales the value for the animation, so a ratio of 0.5 turns 40 into 20. When
		// data is limited to the axis scale, the result is clamped to the step's min and max
		// before conversion to pixels.
		double tmp = plotData.getValue(type) * flashRatio;
		if (!isDataLimitAtAxisScale()) {
			return step.interpolatePixel(tmp);
		} else {
			if (tmp > step.maxvalue) {
				return step.interpolatePixel(step.maxvalue);
			} else if (tmp < step.minvalue) {
				return step.interpolatePixel(step.minvalue);
			} else {
				return step.interpolatePixel(tmp);
			}
		}
	}
	private int[] getOutilerPos(MultiDimData data, int loc[], StepSize step) {
		// Outliers are not scaled by flashRatio, and null means the point has no outliers.
		double outiler[] = data.getPlotData(loc).getOutiler();
		if (outiler == null) {
			return null;
		}
		int position[] = new int[outiler.length];
		if (!isDataLimitAtAxisScale()) {
			for (int i=0;i<outiler.length; i++) {
				position[i] = step.interpolatePixel(outiler[i]);
			}
			return position;
		} else {
			// Only outliers inside the axis range are kept, in order, and packed into a shorter
			// array. Outliers 5, 50 and 200 with a range of 0 to 100 give two positions, and none
			// in range gives null.
			int count = 0;
			for (double element: outiler) {
				if (element <= step.maxvalue &&
						element >= step.minvalue) {
					position[count] = step.interpolatePixel(element);
					count ++;
				}
			}
			if (count == 0) {
				return null;
			}
			int[] position2 = new int[count];
			for (int i = 0; i < count; i++) position2[i] = position[i];
			return position2;
		}
	}

	// area holds the whiskers (y1 to y2) with the median, area2 holds the box (y25 to y75)
	private void setAreaCoord(MultiDimData data,
			int y1,  int y2,
			int xmin,int xmax,
			int y25, int y50,int y75,int loc[],
			int[] outiler) {
		// Walks down one level per recursion, using loc to pick each child, until it reaches the
		// leaf at depth dataDim.
		if (data.level < dataDim) {
			setAreaCoord(data.multiData[loc[data.level]],
					y1,  y2,
					xmin,xmax,
					y25, y50,y75,
					loc,
					outiler
					);
		} else {
			// The whisker area is narrowed by a quarter of the slot on each side: a 40 px slot
			// spans xmin+10 to xmax-10. drawArea later reads area.p1.z (here y50) as one of its
			// five line positions.
			int tmp = (xmax-xmin) / 4;
			if (getLayout() == 0) {
				data.area.setpos(y1,xmin+tmp,y50,y2,xmax-tmp,y2);
				data.point.x = y1;
				data.point.y = (xmin+xmax)/2;
				// area2 starts as a copy of area, so it keeps area's other settings, and is then
				// set to the full-width box from y25 to y75.
				data.area2 = copyArea(data.area);
				data.area2.setpos(y25,xmin,y50,y75,xmax,y75);
			} else {
				data.area.setpos(xmin+tmp,y1,y50,xmax-tmp,y2,y2);
				data.point.x = (xmin+xmax)/2;
				data.point.y = y1;
				data.area2 = copyArea(data.area);
				data.area2.setpos(xmin,y25,y50,xmax,y75,y75);
			}
			data.setOutilerPosition(outiler);
			data.point.color = data.area.areaColor;

		}
	}


	// draws the line clipped to the plot area
	private void drawLine(CGraphics g, int x1, int y1, int x2, int y2, int thick, Color color, MultiDimData data) {
		// p1x, p1y is the origin of the chart
		int p1x = chartxorigin;
		// Screen y grows downward, so p1y is the bottom edge of the plot and p2y the top.
		int p1y = g.height - chartyorigin;
		int p2x = p1x + chartwidth;
		int p2y = p1y - chartheight;

		// do not draw if completely out of the frame
		if (x1 > p2x && x2 > p2x)
			return;
		if (x1 < p1x && x2 < p1x)
			return;
		if (y1 < p2y && y2 < p2y)
			return;
		if (y1 > p1y && y2 > p1y)
			return;

		// do not draw each outside of the top x,y
		if (x1 > p2x) x1 = p2x;
		if (x1 < p1x) x1 = p1x;

		if (x2 > p2x) x2 = p2x;
		if (x2 < p1x) x2 = p1x;

		if (y1 < p2y) y1 = p2y;
		if (y1 > p1y) y1 = p1y;

		if (y2 < p2y) y2 = p2y;
		if (y2 > p1y) y2 = p1y;

		Line.drawLine(g,x1,y1,x2,y2,thick,color,data);
	}

	// draws the area clipped to the plot area
	private void drawArea(CGraphics g, Area oArea, MultiDimData data) {
		// Clipping works on a copy so the stored area keeps its coordinates for later frames.
		// Areas are bottom-up, so the frame here is not flipped, unlike in drawLine.
		Area area = (Area) new Area2D();
		oArea.copyArea(area);
		int p1x = chartxorigin;
		int p1y = chartyorigin;
		int p2x = p1x + chartwidth;
		int p2y = p1y + chartheight;

		// do not draw if completely out of the frame
		if (area.p1.x > p2x && area.p2.x > p2x)
			return;
		if (area.p1.x < p1x && area.p2.x < p1x)
			return;
		if (area.p1.y > p2y && area.p2.y > p2y)
			return;
		if (area.p1.y < p1y && area.p2.y < p1y)
			return;

		if (area.p1.x > p2x) area.p1.x = p2x;
		if (area.p1.x < p1x) area.p1.x = p1x;

		if (area.p2.x > p2x) area.p2.x = p2x;
		if (area.p2.x < p1x) area.p2.x = p1x;

		if (area.p1.y > p2y) area.p1.y = p2y;
		if (area.p1.y < p1y) area.p1.y = p1y;

		if (area.p2.y > p2y) area.p2.y = p2y;
		if (area.p2.y < p1y) area.p2.y = p1y;

		area.draw(g,area,data);
	}

	// draws the box areas, the whisker lines and the outlier points
	private void drawArea(CGraphics g, MultiDimData data) {
		if (data.level < dataDim) {
			for (MultiDimData element: data.multiData) {
				drawArea(g,element);
			}
		} else {
			drawArea(g, data.area, data);

			// The box takes the whisker area's colour; lines use a darker shade of it.
			data.area2.setColor(data.area.areaColor);
			drawArea(g, data.area2, data);

			Color lineColor = data.area.areaColor.darker();
			int[] outiler = data.getOutilerPosition();
			boolean setToolTipsForFlash = false;
			// On flash output, tooltips and links are bound to this data point while its parts are
			// drawn and reset at the end.
			if (g.g instanceof IFlashGraphics) {
				((IFlashGraphics)g.g).setToolTipsAndLink(data);
				setToolTipsForFlash = true;
			}
			if (getLayout() == 0) {
				// The box extent is converted to screen y and widened by 10% on each side. A 50 px
				// box gives dy 5, so each line spans 60 px.
				int minY = g.height - data.area2.p2.y;
				int maxY = g.height - data.area2.p1.y;
				int dy = (int) ((maxY - minY) * 0.1);
				minY -= dy;
				maxY += dy;
				// draw main line in the middle & draw y1, y2
				drawLine(g,data.area.p1.x,maxY,data.area.p1.x,minY,data.getLineThickness(),lineColor,data);
				drawLine(g,data.area2.p1.x,maxY,data.area2.p1.x,minY,data.getLineThickness(),lineColor,data);
				drawLine(g,data.area.p1.z,maxY,data.area.p1.z,minY,data.getLineThickness(),lineColor,data);
				drawLine(g,data.area2.p2.x,maxY,data.area2.p2.x,minY,data.getLineThickness(),lineColor,data);
				drawLine(g,data.area.p2.x,maxY,data.area.p2.x,minY,data.getLineThickness(),lineColor,data);
				if (outiler != null) {
					for (int element : outiler) {
						int x2 = chartxorigin + chartwidth;
						// The loop stops at the first outlier outside the plot width, so outliers
						// after it in the array are not drawn either.
						if (element > x2 || element < chartxorigin ) {
							break;
						}
						Point3D point =
							new Point3D(element,
									data.point.y,
									data.point.color,
									data.point.shape,
									data.point.size);
						point.drawPt(g,point,getPrimaryDataGradientSupport());
					}
				}
			} else {
				int minX = data.area2.p1.x;
				int maxX = data.area2.p2.x;
				int dx = (int) ((maxX - minX) * 0.1);
				minX -= dx;
				maxX += dx;
				// Layout 1 draws horizontal lines at the same five positions, flipping each stored
				// y by g.height.
				int tmp = g.height - data.area.p1.y;
				drawLine(g,minX,tmp,maxX,tmp,data.getLineThickness(),lineColor,data);
				tmp = g.height - data.area2.p1.y;
				drawLine(g,minX,tmp,maxX,tmp,data.getLineThickness(),lineColor,data);
				tmp = g.height - data.area.p1.z;
				drawLine(g,minX,tmp,maxX,tmp,data.getLineThickness(),lineColor,data);
				tmp = g.height - data.area2.p2.y;
				drawLine(g,minX,tmp,maxX,tmp,data.getLineThickness(),lineColor,data);
				tmp = g.height - data.area.p2.y;
				drawLine(g,minX,tmp,maxX,tmp,data.getLineThickness(),lineColor,data);
				if (outiler != null) {
					for (int element : outiler) {
						int y2 = chartyorigin + chartheight;
						if (element > y2 || element < chartyorigin ) {
							break;
						}
						Point3D point =
							new Point3D(data.point.x,
									element,
									data.point.color,
									data.point.shape,
									data.point.size);
						point.drawPt(g,point,getPrimaryDataGradientSupport());
					}
				}
			}

			if (setToolTipsForFlash) {
				((IFlashGraphics)g.g).resetToolTipsAndLink();
			}
		}
	}


	// now draw the chart
	@Override
	public void draw(CGraphics g) {
		if (g.g instanceof IFlashGraphics) {
			// Each frame recomputes coordinates with flashRatio = (i+1)/flashFrameCount, so four
			// frames give 0.25, 0.5, 0.75 and 1.0. setFrame(-1) is called after the loop.
			for (int i=0;i<flashFrameCount;i++) {
				((IFlashGraphics)g.g).setFrame(i);

				flashRatio = (i+1.0)/flashFrameCount;
				computeCoord(g, chartxorigin, chartxorigin + chartwidth, chartyorigin, chartheight + chartyorigin);
				draw_INTERNAL(g);
			}
			((IFlashGraphics)g.g).setFrame(-1);
		}
		else {
			// Without flash output, drawing uses the coordinates already stored by computeCoord.
			draw_INTERNAL(g);
		}
	}

	// now draw the chart
	private void draw_INTERNAL(CGraphics g) {
		// Drawing order sets the stacking: background, grid unless it is in front, border, boxes,
		// data lines, secondary series, front grid, axes, points, labels and title.
		background.draw(g, background, null, true, background);
		drawControlRange(g, 0);
		if (!isGridInFront()) {
			a_x.drawGrid(g);
			a_y.drawGrid(g);
		}

		border.draw(g);
		// With Java2D, boxes are drawn into an offscreen image that is then composited onto the
		// original graphics. g.g must be restored afterwards, because later steps draw on it
		// directly.
		if (IOUtil.isJava2D()) {
			Graphics backupG = g.g;
			Image buffImg = Composite.getBufferedImage(backupG, winWidth, winHeight);
			g.g = Composite.createGraphics(backupG, buffImg);
			drawArea(g,mData);
			drawControlRange(g, 1);
			Composite.drawImage(backupG, buffImg);
			g.g = backupG;
		}
		else {
			drawArea(g,mData);
		}

		dataLineSet.drawDataLineList();

		if (showLegend2()) {
			if (showLine2) mData2.drawLine(g);
			if (showPoint2) mData2.drawPoint(g);
		}

		boolean restoreRendering = false;
		// When anti-aliasing is limited to the chart body, it is turned off and the rendering hint
		// is set before the axes, points, labels and title, then both are set back after the
		// title.
		if (setAntiAliasForChartOnly && isAntiAliasEnabled()) {
			restoreRendering = true;
			setAntiAliasEnabled(false);
			RenderingChart.setRenderingHint(g.g, renderingKey, renderingValue);
		}

		if (isGridInFront()) {
			a_x.drawGrid(g);
			a_y.drawGrid(g);
		}

		a_x.draw(g);
		a_y.draw(g);

		if (showLegend2()) a_s.draw(g);

		if (IOUtil.isJava2D()) {
			Graphics backupG = g.g;
			Image buffImg = Composite.getBufferedImage(backupG, winWidth, winHeight);
			g.g = Composite.createGraphics(backupG, buffImg);
			drawPoints(g);
			drawControlRange(g, 2);
			Composite.drawImage(backupG, buffImg);
			g.g = backupG;
		}

		drawLabel(g);

		mainTitle.draw(g);


		if (restoreRendering) {
			setAntiAliasEnabled(true);
			RenderingChart.setRenderingHint(g.g, renderingKey, renderingValue);
		}
		// Scroll bars are drawn only while zoom is active and a zoom option is set.
		if (checkZoomStatus() && getZoomOption() != -1) {
			drawScrollBars(g);
		}

	}

	private int[] calcZoomCat(int lastx, int nextx, boolean isXCat) {
		if (isXCat) {
			lastx = calculateZoomedX(lastx);
			nextx = calculateZoomedX(nextx);
		} else {
			lastx = calculateZoomedY(lastx);
			nextx = calculateZoomedY(nextx);
		}
		// Zoom mapping can reverse the order of the two edges, so they are swapped. Edges mapped
		// to 120 and 80 return {80, 120}.
		if (lastx > nextx) {
			int tmp = lastx;
			lastx = nextx;
			nextx = tmp;
		}
		return new int[]{lastx, nextx};
	}


}
