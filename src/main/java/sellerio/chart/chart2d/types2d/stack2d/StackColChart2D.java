package sellerio.chart.chart2d.types2d.stack2d;

import java.awt.Component;
import java.awt.FontMetrics;

import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.Point3D;
import sellerio.chart.StepSize;
import sellerio.chart.chart2d.Overlay2D;
import sellerio.common.util.internal.QbUtil;

/**
 * 2D Stack column chart class. Note that the difference between a normal Col
 * and a StackCol are that the individual value points are stacked on top of
 * each other.
 */
public class StackColChart2D extends StackChart2D {
    
    /**
     * Create a StackColChart2D.
     * @param component The viewer component.
     * @param colData The data table.
     * @param usedColumns Selected columns flag.
     */
    public StackColChart2D
	    (Component component, ColData[] colData, boolean[] usedColumns) {
		
		super(component, 4, colData, usedColumns);
	}

    /**
     * Create a StackColChart2D from an existing chart.
     * @param _chart The <code>Chart</code> object.
     */
    public StackColChart2D(Chart _chart) {
        super(4, _chart);
    }
	
	@Override
	public void computeCoord(CGraphics g, int xmin, int xmax,
	                         int ymin, int ymax) {

        if (notEnoughData())
            return;

		// Step 1. Pre-process - Calculate scale (a_y)
        FontMetrics fm = g.getFontMetrics(QbUtil.resizeViewerFont(a_y.font, mData.chart.isAdjustFont()));
        int fstep = (int)((ymax-ymin)/(2.0*
        	(fm.getMaxAscent() + fm.getMaxDescent())));

        // Now find the optimal step size.
        StepSize ystep = null;
        StepSize ystep2 = null;
        // Swapping only takes effect when a secondary value column exists, because that branch
        // indexes colData[subvalueCol].
        boolean doSwapAxis = isSwapAxis && subvalueCol >= 0;

		if (isJoinAxis()) {
			findMinMaxSum();
            // For comboType 0 and 3 the secondary series is scaled by its raw values, otherwise by
            // its running sums, which matches how sum is built in the loops below.
            if (comboType == COMBO_LINE ||
                comboType == COMBO_OVERLAY)
                findMinMaxVal2();
            else
                findMinMaxCumSum2();

            // With joined axes, both axes are widened to the union of the two ranges so that their
            // scales line up.
            if (maxvalue > maxvalue2)
                maxvalue2 = maxvalue;
            else
                maxvalue = maxvalue2;
            if (minvalue < minvalue2)
                minvalue2 = minvalue;
            else
                minvalue = minvalue2;

            ystep = new StepSize(a_y, ymax, ymin, maxvalue,
                                 minvalue, fstep, getVdec());
            // The zero baseline is pinned to the pixel for 0.0 unless an XY or X zoom is active,
            // in which case StepSize keeps its own baseline.
            if (!checkZoomStatus() || getZoomOption() == -1) {
                // NOT for XY or X zoomed chart
                ystep.zeroAxis = ystep.interpolatePixel(0.0);
            }
            a_y.setAxisGridY(ystep, xmin, xmin, xmax, colData[valueCol],
			                 axisThickness);

            ystep2 = new StepSize(a_s, ymax, ymin, maxvalue2,
                                 minvalue2, fstep, getSubVdec());
            yAxisCenter = ystep2.zeroAxis;
            a_s.setAxisGridY(ystep2, xmax, xmin, xmax,
                        colData[subvalueCol], axisThickness);
		} else if (doSwapAxis) {
            findMinMaxSum();
            ystep = new StepSize(a_y, ymax, ymin, maxvalue,
                                 minvalue, fstep, getVdec());
            if (!checkZoomStatus() || getZoomOption() == -1) {
                // NOT for XY or X zoomed chart
                ystep.zeroAxis = ystep.interpolatePixel(0.0);
            }
            a_y.setAxisGridY(ystep, xmax, xmin, xmax, colData[valueCol], axisThickness);

            if (comboType == COMBO_LINE ||
                comboType == COMBO_OVERLAY)
                findMinMaxVal2();
            else
                findMinMaxCumSum2();

            ystep2 = new StepSize(a_s, ymax, ymin, maxvalue2,
                                 minvalue2, fstep, getSubVdec());
            yAxisCenter = ystep2.zeroAxis;

            a_s.setAxisGridY(ystep2, xmin, xmin, xmax,
                        colData[subvalueCol], axisThickness);
		} else {
			// Workout the maximum value for y axis.
			findMinMaxSum();

            ystep = new StepSize(a_y, ymax, ymin, maxvalue,
                                 minvalue, fstep, getVdec());
            if (!checkZoomStatus() || getZoomOption() == -1) {
                // NOT for XY or X zoomed chart
                ystep.zeroAxis = ystep.interpolatePixel(0.0);
            }
			a_y.setAxisGridY(ystep, xmin, xmin, xmax, colData[valueCol],
			                 axisThickness);

            if (subvalueCol >= 0) {
                if (comboType == COMBO_LINE ||
                    comboType == COMBO_OVERLAY)
                    findMinMaxVal2();
                else
                    findMinMaxCumSum2();

                ystep2 = new StepSize(a_s, ymax, ymin, maxvalue2,
                                     minvalue2, fstep, getSubVdec());
                yAxisCenter = ystep2.zeroAxis;
                a_s.setAxisGridY(ystep2, xmax, xmin, xmax,
                            colData[subvalueCol], axisThickness);
            }
        }

		int noCategory = mDataLen[dataDim-2];
		int[] loc = new int[dataDim];
        Point3D[] coord = new Point3D[noCategory];
        // x positions are zoomed only when the zoom affects the x direction
        boolean zoomXDir = isXZoomed && (getZoomOption() == 0 ||
                getZoomOption() == 2);

        double maxColWidth = (xmax - xmin) * getMaxBarWidthRatioToPlotArea();

		if (dataDim == 2) { // 1D
            // Column width and gap between categories
            double delta = (double)(xmax-xmin)/ ( noCategory * (1 + barwidthRatio) );
            double interval = delta * barwidthRatio;
            // Check if maximum bar width exceeds the limit
            if (delta > maxColWidth) {
                // adjust the gap so that bar width <= maxBarWidth
                interval += delta - maxColWidth;
                delta = maxColWidth;
            }
            double lastx2 = xmin + interval/2;
            double nextx2;

			for (int i=0; i<noCategory; i++) {
                nextx2 = lastx2 + delta;
                loc[0] = i;

                // Positive and negative values are stacked separately from the zero axis: sum1 and
                // ly1 grow upward, while sum2 and ly2 grow downward. Each segment spans from the
                // previous top of its own stack to the new one.
                double sum = 0;
                double sum2 = 0;
                double sum1 = 0;
                int ly2 = ystep.zeroAxis;
                int ly1 = ly2;
                int m, currenty;
                // find the center
                m = (int)(lastx2+nextx2)/2;

                // A center that falls outside the plot after zooming is moved to -100 so that it
                // is off-screen.
                if (zoomXDir) {
                    m = calculateZoomedX(m);
                    if (m < chartxorigin || m > chartxorigin + chartwidth)
                        m = -100;   // ignore the point which lies outside the chartarea
                }

                for (int j = 0; j < mDataLen[1]; j++) {
                    loc[1] = j;

                    double t;
                    if ((t = mData.getValue(loc) * flashRatio) >= 0) {
                        sum1 += t;
                        // Check if the value exceeds the limit of the scale
                        if (isDataLimitAtAxisScale() && sum1 > a_y.maxScale)
                            sum1 = a_y.maxScale;
                        currenty = ystep.interpolatePixel(sum1);
						mData.setAreaCoord((int)lastx2, (int)nextx2,
                                           currenty, ly1, loc, zoomXDir);
                        ly1 = currenty;
                    } else {
                        sum2 += t;
                        // Check if the value exceeds the limit of the scale
                        if (isDataLimitAtAxisScale() && sum2 < a_y.minScale)
                            sum2 = a_y.minScale;
                        currenty = ystep.interpolatePixel(sum2);
						mData.setAreaCoord((int)lastx2, (int)nextx2,
                                           currenty, ly2, loc, zoomXDir);
                        ly2 = currenty;
                    }

                    if (ystep2 != null && !isOverlayCombo() &&
                        mData2 != null) {
                        // With comboType 0 the secondary point plots the raw value, otherwise it
                        // plots the running sum over the stacked series.
                        if (comboType == COMBO_LINE)
                            sum = mData2.getValue(loc) * flashRatio;
                        else
                            sum += mData2.getValue(loc) * flashRatio;
                        // Check if the value exceeds the limit of the scale
                        if (isDataLimitAtAxisScale()) {
                            if (sum > a_s.maxScale)
                                sum = a_s.maxScale;
                            else if (sum < a_s.minScale)
                                sum = a_s.minScale;
                        }
						mData2.setPointCoord(m,ystep2.interpolatePixel(sum),
						                     loc);
                    }
                }

                coord[i] = new Point3D(m, ystep.zeroAxis, 0);
                // The gap is added after each bar so that the next category starts one full pitch
                // later.
                lastx2 = nextx2 + interval;
            }
		} else {
			int noSeries = mDataLen[0];
			// Column width and gap between categories
            double delta = (double)(xmax-xmin)/ (noCategory * (barwidthRatio + noSeries));
            double interval = delta * barwidthRatio; // gap

            double barwidthRatio2 = barwidthRatio;

            if (delta > maxColWidth) {
                // adjust the gap so that bar width <= maxBarWidth
                interval += (delta - maxColWidth) * noSeries;
                delta = maxColWidth;
                // The ratio is recomputed so that xstep below still matches the real pitch of bars
                // plus gap after the clamp.
                barwidthRatio2 = interval / delta; // new gap : bar width
            }
            double lastx = xmin + interval/2;
            double nextx;

            // The tick for category i is placed at firstCenter + i*xstep, the middle of its group
            // of bars, rather than being tracked through the bar loop.
            double xstep = (barwidthRatio2 + noSeries) * delta; // step size
            double firstCenter = lastx + noSeries * delta / 2;   // the first point's center x

			for (int i=0; i<noCategory; i++) {
                loc[1] = i;
                for (int j = 0; j < noSeries; j++) {
                    loc[0] = j;
                    nextx = lastx + delta;
                    int ly2 = ystep.zeroAxis;
                    int ly1 = ly2;
                    int m, currenty;
                    double sum2 = 0;
                    double sum1 = 0;
                    // find the center
                    m = (int)((lastx+nextx)/2);

                    if (zoomXDir) {
                        m = calculateZoomedX(m);
                        if (m < chartxorigin || m > chartxorigin + chartwidth)
                            m = -100;   // ignore the point which lies outside the chartarea
                    }

                    for (int k = 0; k < mDataLen[2]; k++) {
                        loc[2] = k;
                        
                        double t;
                        if ((t = mData.getValue(loc) * flashRatio) >= 0) {
                            sum1 += t;
                            // Check if the value exceeds the limit of the scale
                            if (isDataLimitAtAxisScale() && sum1 > a_y.maxScale)
                                sum1 = a_y.maxScale;
                            currenty = ystep.interpolatePixel(sum1);
                            mData.setAreaCoord((int)lastx, (int)nextx, currenty, ly1, loc, zoomXDir);
                            ly1 = currenty;
                        } else {
                            sum2 += t;
                            // Check if the value exceeds the limit of the scale
                            if (isDataLimitAtAxisScale() && sum2 < a_y.minScale)
                                sum2 = a_y.minScale;
                            currenty = ystep.interpolatePixel(sum2);
                            mData.setAreaCoord((int)lastx, (int)nextx, currenty, ly2, loc, zoomXDir);
                            ly2 = currenty;
                        }

                        // Unlike the 1D branch, this path does not check mData2 for null, and it
                        // plots each raw value rather than a running sum.
                        if (ystep2 != null && !isOverlayCombo()) {
                            double tt;
                            if (isDataLimitAtAxisScale())
                                tt = mData2.getValue(loc, a_s) * flashRatio;
                            else
                                tt = mData2.getValue(loc) * flashRatio;
                            mData2.setPointCoord(m,ystep2.interpolatePixel(tt), loc);
                        }
                    }
                    // Bars within a category are adjacent; the gap is added only once the whole
                    // category is done.
                    lastx = nextx;
                }
                lastx += interval;
                int tt = (int) (xstep * i + firstCenter);
                if (zoomXDir) {
                    tt = calculateZoomedX(tt);
                    if (tt < chartxorigin || tt > chartxorigin + chartwidth)
                        tt = -100;   // ignore the point which lies outside the chartarea
                }

                coord[i] = new Point3D(tt, ystep.zeroAxis, 0);
            }
		}
        
        // Overlay combos are laid out separately after the primary bars, using both scales.
        if (ystep2 != null && isOverlayCombo()) {
            Overlay2D.computeChart(this, mData2.chart.dataDim, mData2.chart.mDataLen,
                                   mData2, ystep, ystep2, xmin, xmax);
        }

        int colfield = mDataMap[dataDim-2];
		// ystep is set in every branch above, so the x axis can always be drawn along the zero
		// baseline.
		a_x.set(xmin, ystep.zeroAxis, xmax, ystep.zeroAxis, axisThickness,
                colData[colfield].getFieldName(), coord,
                ystep.zeroAxis == ymax, colData[colfield]);

        if (isGridAlignedWithTicker()) {
            Point3D[] coord2 = new Point3D[noCategory];
            for (int i = 0; i < coord2.length; i++)
                coord2[i] = new Point3D(coord[i].x, ymin, 0);
            a_x.grid.set(coord2, ymin, ymax);
        } else {
            // Grid lines fall midway between neighbouring ticks, giving noCategory-1 lines. This
            // needs at least one category, or the array size becomes negative.
            Point3D[] coord2 = new Point3D[noCategory - 1];
            for (int i = 0; i < coord2.length; i++)
                coord2[i] = new Point3D((coord[i].x + coord[i+1].x) / 2, ymin, 0);
            a_x.grid.set(coord2, ymin, ymax);
        }

        syncColor();

        // An existing graphics context is kept, and g is used only when none has been stored yet.
        if (cgraphics == null)
            cgraphics = g;
        // prepare for category and point label
        prepareLabel();

        // The superclass step runs last because it relies on the coordinates and labels prepared
        // above.
        super.computeCoord(g, xmin, xmax, ymin, ymax);
    }
}
