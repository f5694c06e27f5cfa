/*
 * Lays out a 3D bar chart. The constructors pick the category column or columns (mDataMap,
 * dataDim) and the numeric value column (valueCol), either from raw column data or from another
 * chart. computeCoord then maps each bar into a virtual box 1000 units high and hands box, point,
 * axis, wall and grid coordinates to the data model, axes and space. draw only delegates to
 * draw3D, so all layout work happens in computeCoord.
 */
package sellerio.chart.chart3d.types3d.general3d;

import java.awt.Component;

import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.Point3D;
import sellerio.chart.StepSize;
import sellerio.chart.chart3d.Chart3D;
import sellerio.chart.chart3d.Grid3D;
import sellerio.common.util.internal.QbUtil;

public class BarChart3D extends Chart3D {

    /**
     * With no string columns, the first int column (else the first real) becomes the only
     * category, and the value comes from the remaining columns, preferring real; for example
     * nint=2, nreal=0 gives category nintcol[0] and value nintcol[1].
     */
    public BarChart3D(Component comp, ColData[] _colData, boolean[] nullNumber) {
        super(comp, 1, _colData, nullNumber);

        if (nstring == 0) {
            if (nint + nreal == 0) throw nocategoryError;
            // At least two numeric or time columns are needed here, because one numeric column is
            // used up as the category.
            if (nint + nreal + ntime < 2) throw nonumericError;

            int rc = 0, ic = 0;
            mDataMap[0] = (nint > 0) ? nintcol[ic++] : nrealcol[rc++];
            dataDim = 1;

            // select value column
            valueCol = (nreal > 0) ? nrealcol[rc++] : nintcol[ic++];

        } else {
            // String columns take priority as categories: the first string column is the outer
            // dimension and a second one, if present, makes a two-level grouping.
            mDataMap[0] = nstringcol[0];
            if (nstring == 1)
                dataDim = 1;
            else {
                mDataMap[1] = nstringcol[1];
                dataDim = 2;
            }

            if (nint + nreal + ntime < 1) throw nonumericError;
            // select value column
            valueCol = (nreal > 0) ? nrealcol[0] : nintcol[0];
        }
        // makeTable runs only after mDataMap, dataDim and valueCol are all set.
        bvalueCol = true;
        makeTable();
    }

    public BarChart3D(Chart _chart) {
        super(1, _chart);

        // A value column already chosen by the superclass is kept; otherwise the source chart's
        // first coordinate column is used.
        if (!bvalueCol) {
            valueCol = _chart.coordCol[0];
            bvalueCol = true;
        }

        // For a stacked two-dimensional source, the two category dimensions are swapped, so series
        // and category roles exchange.
        if (_chart.isStackType() && _chart.dataDim == 2) {
            mDataMap[0] = _chart.mDataMap[1];
            mDataMap[1] = _chart.mDataMap[0];
            dataDim = 2;
        } else
            dataDim = ((_chart.dataDim < 2) && (!bmDataMap[1])) ? 1 : 2;

        checkSpecialColumn(1);

        copyTable(_chart);
    }

    @Override
    public void computeCoord(CGraphics g, int xmin, int xmax, int ymin, int ymax) {

        // Returns with nothing laid out when there is not enough data.
        if (notEnoughData()) return;

        // The layout uses a virtual space with height XBOXPTS and a width scaled by the aspect
        // ratio; for an 800x400 pixel area the ratio is 2.0, ymax is 1000 and xmax is 2000.
        final int XBOXPTS = 1000;
        int thickness = 2;
        boolean X_int = false;
        boolean histogram = false;

        // A value field named count_... makes the value axis integer and marks a histogram;
        // probability_... marks a histogram only.
        if (a_x.columnField != null) {
            if (a_x.columnField.getName().startsWith("count_")) {
                X_int = true;
                histogram = true;
            }
            if (a_x.columnField.getName().startsWith("probability_")) {
                histogram = true;
            }
        }

        // reuse the existing hidden surface data, except for histograms
        if (hiddenSurface.treeRoot != null) {
            space.resize(xmin, xmax, ymin, ymax);
            space.recomputeColor();
            // Non-histogram charts keep their earlier coordinates, only resized and recolored;
            // histograms fall through and are fully recomputed.
            if (!histogram) return;
        }

        int bstep;
        int orgW, orgH;
        Point3D[] coord;
        Point3D[] scoord = null;

        int oldxmin = xmin, oldxmax = xmax;
        int oldymin = ymin, oldymax = ymax;
        xmin = ymin = 0;
        float ratio = (float) (oldxmax - oldxmin) / (oldymax - oldymin);
        ymax = XBOXPTS;
        xmax = (int) (ymax * ratio);

        orgW = oldxmax - oldxmin;
        orgH = oldymax - oldymin;

        // The tick step budget is the pixel width divided by seven '8' characters of the axis
        // font; 700 px at 10 px per character gives 10.
        bstep = (int) ((oldxmax - oldxmin) /
                (7.0 * g.getFontMetrics(QbUtil.resizeViewerFont(a_x.font, mData.chart.isAdjustFont())).charWidth('8')));

        findMinMaxVal();
        if (subvalueCol >= 0)
            findMinMaxVal2();

        // Joined axes widen both value ranges to their union, so the primary and secondary axes
        // share one scale; maxima of 50 and 80 both become 80.
        if (isJoinAxis()) {
            if (maxvalue > maxvalue2)
                maxvalue2 = maxvalue;
            else
                maxvalue = maxvalue2;
            if (minvalue < minvalue2)
                minvalue2 = minvalue;
            else
                minvalue = minvalue2;
        }

        // xstep converts data values to positions along the virtual x extent; X_int forces integer
        // steps for count histograms.
        StepSize xstep = new StepSize(a_x, xmax, xmin, maxvalue, minvalue, bstep, getVdec(), false, false, X_int);
        StepSize xstep2 = null;
        if (subvalueCol >= 0)
            xstep2 = new StepSize(a_s, xmax, xmin, maxvalue2, minvalue2, bstep, getSubVdec());

        createSpace(oldxmin, oldxmax, oldymin, oldymax, ratio);
        adjustSpaceView();

        // The category count is taken from the last mapped dimension, which is the category axis
        // in every layout.
        int noCategory = mDataLen[dataDim - 1]; // # of category
        int[] loc = new int[dataDim];

        coord = new Point3D[noCategory];

        double lasty, nexty, lastz, nextz;
        double delta;
        int tmp = 0, t1, t2, t3, t4;

        // Each category gets a bar slot and a gap, plus one leading gap: 2n+1 slots. With 4
        // categories and ymax 1000, delta is 111.1 and the bars span about 111-222, 333-444 and so
        // on.
        delta = (double) (noCategory * 2 + 1);
        delta = (double) ymax / delta;
        wall_xlength = XBOXPTS;
        if (dataDim == 1) {
            lasty = ymin + delta;
            lastz = (int) delta;
            // With thickness 2 the bar depth runs from delta to 3*delta, and the wall depth adds
            // one more delta.
            nextz = (int) (delta * (1 + thickness));
            wall_ylength = ymax;
            wall_zlength = (int) (nextz + delta);

            tmp = (int) ((lastz + nextz) / 2);
            // thickRatio narrows the bar width (t2) and divides the half-depth (t4), both measured
            // from the slot centers t1 and tmp.
            t4 = (int) ((nextz - lastz) / (2 * thickRatio));
            for (int i = 0; i < noCategory; i++) {
                nexty = lasty + delta;

                loc[0] = i;
                t1 = (int) ((lasty + nexty) / 2.0);
                t2 = (int) ((nexty - lasty) * thickRatio / 2);
                double value;
                if (isDataLimitAtAxisScale())
                    value = flashRatio * mData.getValue(loc, a_x);
                else
                    value = flashRatio * mData.getValue(loc);

                // Each bar box spans from the zero-axis position to the value position along x.
                mData.setAreaCoord(xstep.interpolatePixel(value),
                        xstep.zeroAxis,
                        t1 + t2, t1 - t2,
                        tmp + t4, tmp - t4,
                        loc);
                if (xstep2 != null) {
                    if (isDataLimitAtAxisScale())
                        value = flashRatio * mData2.getValue(loc, a_s);
                    else
                        value = flashRatio * mData2.getValue(loc);
                    // The secondary value is placed as a point at the bar's center, not as a box.
                    mData2.setPointCoord(
                            xstep2.interpolatePixel(value),
                            t1, tmp,
                            loc);
                }

                // The category tick sits at the bar center on the back wall.
                coord[i] = new Point3D(0, t1, wall_zlength);

                lasty = nexty + delta;
            }
        } else { // group chart
            // Series of one category sit side by side along y with no gap between them, and one
            // gap after each group: n*(s+1)+1 slots. With 3 categories and 2 series, delta is 100.
            if (isDrawSeriesOnCategoryAxis()) {
                int noSeries = mDataLen[0];
                //adjust size of crossbar
                delta = (double) (noCategory * (noSeries + 1) + 1);
                delta = (double) ymax / delta;

                lasty = ymin + delta;
                lastz = (int) delta;
                nextz = (int) (delta * (1 + thickness));
                wall_ylength = ymax;
                wall_zlength = (int) (nextz + delta);

                tmp = (int) ((lastz + nextz) / 2);
                t4 = (int) ((nextz - lastz) / (2 * thickRatio));

                for (int i = 0; i < noCategory; i++) {
                    loc[1] = i;
                    // tmpT1 is the center of the whole group of series bars and is used for the
                    // category tick.
                    int tmpT1 = (int) ((lasty + lasty + delta * noSeries) / 2.0);
                    for (int j = 0; j < noSeries; j++) {
                        loc[0] = j;
                        nexty = lasty + delta;

                        t1 = (int) ((lasty + nexty) / 2.0);
                        t2 = (int) ((nexty - lasty) * thickRatio / 2);
                        double value;
                        if (isDataLimitAtAxisScale())
                            value = flashRatio * mData.getValue(loc, a_x);
                        else
                            value = flashRatio * mData.getValue(loc);

                        mData.setAreaCoord(xstep.interpolatePixel(value),
                                xstep.zeroAxis,
                                t1 + t2, t1 - t2,
                                tmp + t4, tmp - t4,
                                loc);
                        if (xstep2 != null) {
                            if (isDataLimitAtAxisScale())
                                value = flashRatio * mData2.getValue(loc, a_s);
                            else
                                value = flashRatio * mData2.getValue(loc);
                            mData2.setPointCoord(
                                    xstep2.interpolatePixel(value),
                                    t1, tmp,
                                    loc);
                        }

                        // The next series bar starts directly at this one's end, without a gap.
                        lasty = nexty;
                    }
                    coord[i] = new Point3D(0, tmpT1, wall_zlength);
                    // One delta of gap separates consecutive category groups.
                    lasty += delta;
                }

            } else { // SERIES_ON_Z_AXIS
                // Series are spread along z, each taking thickness+1 slots, plus one leading slot.
                int noSeries = mDataLen[0];
                scoord = new Point3D[noSeries];

                //adjust size of crossbar
                double temp = noSeries * (thickness + 1) + 1;
                // When that depth would exceed ymax, delta shrinks to fit the depth into ymax and
                // the y wall is rescaled; with delta 111 and 5 series, temp is 16, 1777 > 1000, so
                // delta becomes 62.5, the z wall 1000 and the y wall (with 4 categories) 562.
                if ((wall_zlength = (int) (delta * temp)) < ymax) {
                    wall_ylength = ymax;
                } else {
                    delta = ymax / temp;
                    wall_zlength = ymax;
                    wall_ylength = (int) (delta * (2 * noCategory + 1));
                }
                lasty = ymin + delta;

                for (int i = 0; i < noCategory; i++) {
                    loc[1] = i;
                    nexty = lasty + delta;
                    // The z position restarts for each category, so every category reuses the same
                    // series depths.
                    lastz = delta;
                    t1 = (int) ((lasty + nexty) / 2.0);
                    t2 = (int) ((nexty - lasty) * thickRatio / 2);
                    for (int j = 0; j < noSeries; j++) {
                        loc[0] = j;
                        nextz = lastz + delta * thickness;

                        t3 = (int) ((lastz + nextz) / 2.0);
                        t4 = (int) ((nextz - lastz) / (2 * thickRatio));
                        double value;
                        if (isDataLimitAtAxisScale())
                            value = flashRatio * mData.getValue(loc, a_x);
                        else
                            value = flashRatio * mData.getValue(loc);

                        mData.setAreaCoord(xstep.interpolatePixel(value),
                                xstep.zeroAxis,
                                t1 + t2, t1 - t2,
                                t3 + t4, t3 - t4,
                                loc);
                        if (xstep2 != null) {
                            if (isDataLimitAtAxisScale())
                                value = flashRatio * mData2.getValue(loc, a_s);
                            else
                                value = flashRatio * mData2.getValue(loc);
                            mData2.setPointCoord(
                                    xstep2.interpolatePixel(value),
                                    t1, t3,
                                    loc);
                        }

                        // Series tick positions are recorded from the first category only, since
                        // later categories repeat the same z positions.
                        if (i == 0)
                            scoord[j] = new Point3D(xmax, 0, (int) ((lastz + nextz) / 2.0));

                        lastz = nextz + delta;
                    }

                    coord[i] = new Point3D(0, (int) ((lasty + nexty) / 2.0), wall_zlength);

                    lasty = nexty + delta;
                }
            }
        }

        // Automatic mode is set only when a secondary value axis exists.
        setAutomatic(xstep2 != null);

        // ticker
        a_x.setAxisGridX(space, xstep, xmax, wall_ylength, wall_zlength, colData[valueCol]);
        a_x.setXWall(space, xmax, wall_ylength, wall_zlength, wallbackground.areaColor);

        if (subvalueCol >= 0) {
            a_s.setAxisGridX(space, xstep2, xmax, wall_ylength, wall_zlength, colData[subvalueCol],
                    wall_ylength, 0);
            a_s.setSWall(space, xmax, wall_ylength, wall_zlength, wallbackground.areaColor);
        }

        a_z.setZWall(space, xmax, wall_ylength, wall_zlength, wallbackground.areaColor);

        // The category axis is labeled with the field of the last mapped dimension.
        int colfield = mDataMap[dataDim - 1];
        a_y.setTicker(space, colData[colfield].getFieldName(), coord, false, colData[colfield]);
        a_y.setYWall(space, xmax, wall_ylength, wall_zlength, wallbackground.areaColor);

        // Grid lines go either at bar centers or midway between neighboring categories; the second
        // case yields one line fewer than the number of categories.
        if (isGridAlignedWithTicker()) {
            Point3D[] coord2 = new Point3D[noCategory];
            for (int i = 0; i < coord2.length; i++)
                coord2[i] = new Point3D(0, coord[i].y, 0);
            a_y.grid.set(space, coord2, xmax, wall_zlength);
        } else {
            Point3D[] coord2 = new Point3D[noCategory - 1];
            for (int i = 0; i < coord2.length; i++)
                coord2[i] = new Point3D(0, (coord[i].y + coord[i + 1].y) / 2, 0);
            a_y.grid.set(space, coord2, xmax, wall_zlength);
        }

        // Only with series on the z axis does that axis get series ticks, a title and grid lines
        // between series; otherwise it gets a plain ticker and its grid lines are cleared.
        if ((dataDim == 2) && !(isDrawSeriesOnCategoryAxis())) { // SERIES_ON_Z_AXIS
            a_z.setTicker(space, colData[mDataMap[0]].getFieldName(), scoord, true, colData[mDataMap[0]]);
            a_z.showTitleTicker = true;
            Point3D[] coord3 = new Point3D[scoord.length - 1];
            for (int i = 0; i < coord3.length; i++)
                coord3[i] = new Point3D(0, 0, (scoord[i].z + scoord[i + 1].z) / 2);
            a_z.grid.set(space, coord3, xmax, wall_ylength);
        } else {
            a_z.setTicker(space, xmax, wall_zlength);
            a_z.showTitleTicker = false;
            ((Grid3D) a_z.grid).lineList = null;
        }

        mData.prepare3DBox(space);
        prepareLabel();

        if (subvalueCol >= 0) {
            // The secondary line's width follows the final delta and the bar thickness ratio.
            mData2.prepare3DLine(space, delta * thickRatio, 30.0 * thickRatio, true);
        }


        // Scaling uses the original pixel width and height saved before the switch to virtual
        // units.
        adjustInitScale(orgW, orgH);
    }

    @Override
    public void draw(CGraphics g) {
        // Rendering is delegated to draw3D with mode 1, using the coordinates prepared by
        // computeCoord.
        draw3D(g, 1);
    }

}
