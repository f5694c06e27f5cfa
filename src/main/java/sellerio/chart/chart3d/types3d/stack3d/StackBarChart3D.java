/*
 * Lays out a 3D stacked bar chart with horizontal bars: values map along x, categories along y,
 * and series either share the category axis or spread along z. computeCoord works in a virtual
 * space 1000 units tall and 1000 times the plot's width-to-height ratio wide. It stacks positive
 * values right of zero and negative values left of it, and records each segment's box through
 * mData.setAreaCoord, with optional subvalue points going to mData2.setPointCoord. It then sets
 * axes, walls, tickers and grids on the shared space and builds the boxes and lines. Once a
 * hidden-surface tree exists, later calls only resize and recolor the space.
 */
package sellerio.chart.chart3d.types3d.stack3d;

import java.awt.Component;

import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.Point3D;
import sellerio.chart.StepSize;
import sellerio.chart.chart3d.Grid3D;
import sellerio.common.util.internal.QbUtil;

public class StackBarChart3D extends StackChart3D {

    /**
     * Passes chart type 5 to StackChart3D, whose constructor picks mDataMap and the value column
     * from the given columns.
     */
    public StackBarChart3D(Component component, ColData[] colData, boolean[] usedColumns) {
        super(component, 5, colData, usedColumns);
    }

    /**
     * Converts an existing chart, with StackChart3D remapping its dimensions for chart type 5.
     */
    public StackBarChart3D(Chart _chart) {
        super(5, _chart);
    }

    @Override
    public void computeCoord(CGraphics g, int xmin, int xmax, int ymin, int ymax) {
        if (notEnoughData()) {
            return;
        }

        // Geometry from an earlier call is kept: the space is only fitted to the new bounds and
        // recolored, so a full layout runs only while hiddenSurface.treeRoot is null.
        if (hiddenSurface.treeRoot != null) {
            space.resize(xmin, xmax, ymin, ymax);
            space.recomputeColor();
            return;
        }

        int orgW = xmax - xmin;
        int orgH = ymax - ymin;

        // Bar depth in delta units: with thick 2 a bar spans from delta to 3 delta along z.
        int thick = 2;

        Point3D[] coord;

        Point3D[] scoord = null;

        // Stack Bar chart always uses dimension two and above
        // Swap x and y and make y equal from ymin to ymax
        int oldxmin = xmin;
        int oldxmax = xmax;
        int oldymin = ymin;
        int oldymax = ymax;

        ymin = 0;
        xmin = 0;

        // Example: an 800 by 400 pixel plot gives ratio 2.0, so virtual x runs from 0 to 2000
        // while y runs from 0 to 1000.
        float ratio = (float) (oldxmax - oldxmin) / (oldymax - oldymin);
        xmax = (int) (1000 * ratio);
        ymax = 1000;

        wall_xlength = xmax;

        //For number of pixel per character in axis x
        int fstep = (int) ((oldxmax - oldxmin) / (7.0 * g.getFontMetrics(QbUtil.resizeViewerFont(a_x.font, mData.chart.isAdjustFont())).charWidth('8')));

        // fstep, computed just above, is how many 7-character labels fit across the pixel width;
        // 700 pixels with an '8' 10 pixels wide gives 10. findMinMaxSum runs before minvalue and
        // maxvalue are read below.
        findMinMaxSum();

        // find ymin & ymax for subvalue axis
        if (subvalueCol >= 0) {
            findMinMaxVal2();
        }

        // With joined axes both value ranges become their union, so the main and subvalue scales
        // line up; for example 0..50 and -10..30 both become -10..50.
        if (isJoinAxis()) {
            if (maxvalue > maxvalue2) {
                maxvalue2 = maxvalue;
            } else {
                maxvalue = maxvalue2;
            }

            if (minvalue < minvalue2) {
                minvalue2 = minvalue;
            } else {
                minvalue = minvalue2;
            }
        }

        // Maps stacked sums to virtual x; zeroAxis is where 0 lands, and every stack starts there
        // in both directions.
        StepSize xstep = new StepSize(a_x, xmax, xmin, maxvalue, minvalue, fstep, getVdec());
        xstep.zeroAxis = xstep.interpolatePixel(0.0);

        StepSize xstep2 = null;

        // xstep2 stays null without a subvalue column, and each layout loop checks it before
        // placing subvalue points.
        if (subvalueCol >= 0) {
            xstep2 = new StepSize(a_s, xmax, xmin, maxvalue2, minvalue2, fstep, getSubVdec());
        }

        // in space creation  we should not care where the origin of xmin, ymin is
        createSpace(oldxmin, oldxmax, oldymin, oldymax, ratio);

        // Categories are dimension 0 when dataDim is 2 and dimension 1 when it is 3; loc is one
        // index array reused for every getValue and coordinate call.
        int noCategory = mDataLen[dataDim - 2];
        int[] loc = new int[dataDim];
        coord = new Point3D[noCategory];

        // Each category takes one unit, with one unit of spacing before and after
        double delta = ymax / (2.0 * noCategory + 1.0);

        // Makes the axis scale include zero, so the clamps below against maxScale and minScale
        // never pull a positive sum under zero or a negative sum above it.
        if (a_x.getMaxScale() < 0.0) {
            a_x.setMaxScale(0.0);
        }

        if (a_x.getMinScale() > 0.0) {
            a_x.setMinScale(0.0);
        }
        int i;
        // Two dimensions: one bar per category, stacking across dimension 1, all bars in one depth
        // band from delta to 3 delta with a z wall 4 delta deep. With 4 categories delta is 1000 /
        // 9, about 111, so category c spans from (2c+1) to (2c+2) delta along y.
        if (dataDim == 2) {
            // Iterate through category
            int lastz = (int) delta;
            int nextz = (int) (delta * (1 + thick));
            double lasty = delta;

            wall_ylength = ymax;
            wall_zlength = (int) (nextz + delta);

            int zCenter = (lastz + nextz) / 2;
            // zHalf divides by thickRatio while yHalf multiplies by it, so one ratio changes the
            // two sides of a bar in opposite directions.
            int zHalf = (int) ((nextz - lastz) / (2.0 * thickRatio));

            for (int cat = 0; cat < noCategory; cat++) {
                loc[0] = cat;
                double sum2 = 0.0, sum1 = 0;
                int lastx2, lastx1; // left or right boundary
                // Positive values push the right boundary lastx1 and negative ones the left
                // boundary lastx2, both starting at zero; for values 3, -2, 4 the segments are 0
                // to 3, 0 to -2 and 3 to 7 in value terms.
                lastx1 = lastx2 = xstep.zeroAxis;

                double nexty = lasty + delta;

                int yCenter = (int) ((lasty + nexty) / 2.0);
                int yHalf = (int) ((nexty - lasty) * thickRatio / 2.0);

                for (int j = 0; j < mDataLen[1]; j++) {
                    double val;
                    loc[1] = j;

                    // The sign test uses the value after flashRatio scaling; zero counts as
                    // positive and adds a zero-width segment at the right boundary.
                    if ((val = mData.getValue(loc) * flashRatio) >= 0) {
                        sum1 += val;
                        // With data limited to the axis scale, a sum past maxScale is held there,
                        // so later positive segments collapse to zero width at the axis end.
                        if (isDataLimitAtAxisScale() && sum1 > a_x.maxScale) {
                            sum1 = a_x.maxScale;
                        }
                        int currentx = xstep.interpolatePixel(sum1);
                        mData.setAreaCoord(currentx, lastx1, yCenter + yHalf, yCenter - yHalf, zCenter + zHalf, zCenter - zHalf, loc);
                        lastx1 = currentx;
                    } else {
                        sum2 += val; // negative is accumulated differently, like subtracting
                        if (isDataLimitAtAxisScale() && sum2 < a_x.minScale) {
                            sum2 = a_x.minScale;
                        }
                        int currentx = xstep.interpolatePixel(sum2);
                        mData.setAreaCoord(currentx, lastx2, yCenter + yHalf, yCenter - yHalf, zCenter + zHalf, zCenter - zHalf, loc);
                        lastx2 = currentx;
                    }

                    if (xstep2 != null) {
                        double value;
                        if (isDataLimitAtAxisScale()) {
                            value = mData2.getValue(loc, a_s) * flashRatio;
                        } else {
                            value = mData2.getValue(loc) * flashRatio;
                        }

                        // The subvalue point sits at the bar's y and z center; its x comes from
                        // xstep2 and the raw subvalue, not from the stacked sum.
                        mData2.setPointCoord(xstep2.interpolatePixel(value), yCenter, zCenter, loc);
                    }

                }

                // Label point for the category at x 0, on the bar's y center, at full wall depth.
                coord[cat] = new Point3D(0, yCenter, wall_zlength);
                // Skips one delta of spacing before the next category.
                lasty = nexty + delta;
            }
        } else {
            // Series sit side by side on the category axis, each stacking across dimension 2; a
            // category holds noSeries touching bars plus one delta gap. For 2 categories and 3
            // series delta is 1000 / 9.
            if (isDrawSeriesOnCategoryAxis()) {
                // Iterate through category
                int noSeries = mDataLen[0];
                delta = ymax / ((double) noCategory * (noSeries + 1) + 1.0);

                int lastz = (int) delta;
                int nextz = (int) (delta * (1 + thick));
                double lasty = delta;

                wall_ylength = ymax;
                wall_zlength = (int) (nextz + delta);

                int zCenter = (lastz + nextz) / 2;
                int zHalf = (int) ((nextz - lastz) / (2.0 * thickRatio));

                int k = 0;

                for (int cat = 0; cat < noCategory; cat++) {
                    loc[1] = cat;
                    // Center of this category's group of series bars, used for its label.
                    int tmpCenterY = (int) ((lasty + lasty + (delta * noSeries)) / 2.0);
                    for (int j = 0; j < noSeries; j++) {
                        loc[0] = j;

                        double sum2 = 0.0, sum1 = 0;
                        int lastx2, lastx1; // left or right boundary
                        lastx1 = lastx2 = xstep.zeroAxis;

                        double nexty = lasty + delta;

                        int yCenter = (int) ((lasty + nexty) / 2.0);
                        int yHalf = (int) ((nexty - lasty) * thickRatio / 2.0);

                        for (k = 0; k < mDataLen[2]; k++) {
                            double val;
                            loc[2] = k;

                            if ((val = mData.getValue(loc) * flashRatio) >= 0) {
                                sum1 += val;
                                if (isDataLimitAtAxisScale() && sum1 > a_x.maxScale) {
                                    sum1 = a_x.maxScale;
                                }
                                int currentx = xstep.interpolatePixel(sum1);
                                mData.setAreaCoord(currentx, lastx1, yCenter + yHalf, yCenter - yHalf, zCenter + zHalf, zCenter - zHalf, loc);
                                lastx1 = currentx;
                            } else {
                                sum2 += val; // negative is accumulated differently, like subtracting
                                if (isDataLimitAtAxisScale() && sum2 < a_x.minScale) {
                                    sum2 = a_x.minScale;
                                }

                                int currentx = xstep.interpolatePixel(sum2);
                                mData.setAreaCoord(currentx, lastx2, yCenter + yHalf, yCenter - yHalf, zCenter + zHalf, zCenter - zHalf, loc);
                                lastx2 = currentx;
                            }

                            if (xstep2 != null) {
                                double value;
                                if (isDataLimitAtAxisScale()) {
                                    value = mData2.getValue(loc, a_s) * flashRatio;
                                } else {
                                    value = mData2.getValue(loc) * flashRatio;
                                }

                                mData2.setPointCoord(xstep2.interpolatePixel(value), yCenter, zCenter, loc);
                            }
                        }

                        // Bars within one category touch; the gap is added only after the whole
                        // category.
                        lasty = nexty;
                    }

                    coord[cat] = new Point3D(0, tmpCenterY, wall_zlength);

                    lasty = lasty + delta;
                }
            } else {
                // Iterate through category
                int noSeries = mDataLen[0];
                // Series go along z: each category is one row of bars, each series has its own
                // depth band, and scoord holds the series label points.
                scoord = new Point3D[noSeries];

                // Each series takes thick + 1 units plus one leading unit, so 3 series need 10
                // delta of depth. If that fits under ymax the y wall keeps full height; otherwise
                // delta shrinks so depth is exactly ymax and the y wall shortens. Example: 4
                // categories give delta about 111, 3 series need about 1111, so delta becomes 100,
                // the z wall 1000 and the y wall 900.
                double temp = ((double) noSeries) * (thick + 1) + 1;

                // Make sure that the bar looks decent, with 1 unit as width
                if ((wall_zlength = (int) (delta * temp)) < ymax) {
                    wall_ylength = ymax;
                } else {
                    delta = ymax / temp;
                    wall_zlength = ymax;
                    wall_ylength = (int) (delta * (2 * noCategory + 1));
                }

                double lasty = ymin + delta;

                // Each series band is 2 delta deep, followed by a one-delta gap added at the end
                // of the series loop.
                double stepz = delta * thick;

                for (i = 0; i < noCategory; i++) {
                    loc[1] = i;

                    // Depth restarts for every category, so series j has the same z band in each
                    // row.
                    double lastz = delta;

                    double nexty = lasty + delta;

                    int yCenter = (int) ((lasty + nexty) / 2.0);
                    int yHalf = (int) ((nexty - lasty) * thickRatio / 2.0);

                    for (int j = 0; j < noSeries; j++) {
                        loc[0] = j;

                        double nextz = lastz + stepz;

                        int lastx2, lastx1; // left or right boundary
                        lastx1 = lastx2 = xstep.zeroAxis;

                        double sum2 = 0.0, sum1 = 0;

                        int zCenter = (int) ((lastz + nextz) / 2.0);
                        int zHalf = (int) ((nextz - lastz) / (2.0 * thickRatio));

                        for (int k = 0; k < mDataLen[2]; k++) {
                            double val;
                            loc[2] = k;

                            if ((val = mData.getValue(loc) * flashRatio) >= 0) {
                                sum1 += val;
                                if (isDataLimitAtAxisScale() && sum1 > a_x.maxScale) {
                                    sum1 = a_x.maxScale;
                                }
                                int currentx = xstep.interpolatePixel(sum1);
                                mData.setAreaCoord(currentx, lastx1, yCenter + yHalf, yCenter - yHalf, zCenter + zHalf, zCenter - zHalf, loc);
                                lastx1 = currentx;
                            } else {
                                sum2 += val; // negative is accumulated differently, like subtracting
                                if (isDataLimitAtAxisScale() && sum2 < a_x.minScale) {
                                    sum2 = a_x.minScale;
                                }

                                int currentx = xstep.interpolatePixel(sum2);
                                mData.setAreaCoord(currentx, lastx2, yCenter + yHalf, yCenter - yHalf, zCenter + zHalf, zCenter - zHalf, loc);
                                lastx2 = currentx;
                            }

                            if (xstep2 != null) {
                                double value;
                                if (isDataLimitAtAxisScale()) {
                                    value = mData2.getValue(loc, a_s) * flashRatio;
                                } else {
                                    value = mData2.getValue(loc) * flashRatio;
                                }

                                mData2.setPointCoord(xstep2.interpolatePixel(value), yCenter, zCenter, loc);
                            }
                        }

                        // Since z bands repeat for every category, series label points come from
                        // the first category only, placed at the far x end.
                        if (i == 0) {
                            scoord[j] = new Point3D(xmax, 0, (int) ((lastz + nextz) / 2.0));
                        }

                        lastz = nextz + delta;

                    }

                    coord[i] = new Point3D(0, yCenter, wall_zlength);

                    lasty = nexty + delta;
                }
            }
        }

        // Axes and walls are set after layout because they need the final wall lengths.
        a_x.setAxisGridX(space, xstep, xmax, wall_ylength, wall_zlength, colData[valueCol]);
        a_x.setXWall(space, xmax, wall_ylength, wall_zlength, wallbackground.areaColor);

        if (subvalueCol >= 0) {
            a_s.setAxisGridX(space, xstep2, xmax, wall_ylength, wall_zlength, colData[subvalueCol], wall_ylength, 0);
            a_s.setSWall(space, xmax, wall_ylength, wall_zlength, wallbackground.areaColor);
        }

        a_z.setZWall(space, xmax, wall_ylength, wall_zlength, wallbackground.areaColor);

        // Column whose values label the categories along y.
        int colfield = mDataMap[dataDim - 2];

        a_y.setTicker(space, colData[colfield].getFieldName(), coord, false, colData[colfield]);

        a_y.setYWall(space, xmax, wall_ylength, wall_zlength, wallbackground.areaColor);

        // Aligned grids put one line on each category center; otherwise lines fall midway between
        // neighboring categories, one fewer than the categories.
        if (isGridAlignedWithTicker()) {
            Point3D[] coord2 = new Point3D[noCategory];

            for (i = 0; i < coord2.length; i++) {
                coord2[i] = new Point3D(xmin, coord[i].y, 0);
            }

            a_y.grid.set(space, coord2, xmax, wall_zlength);
        } else {
            Point3D[] coord2 = new Point3D[noCategory - 1];

            for (i = 0; i < coord2.length; i++) {
                coord2[i] = new Point3D(xmin, (coord[i].y + coord[i + 1].y) / 2, 0);
            }

            a_y.grid.set(space, coord2, xmax, wall_zlength);
        }

        // Series along z: the z axis is labeled from scoord and z grid lines fall midway between
        // adjacent series bands. Otherwise the z ticker gets no label points, its title is hidden
        // and its grid line list is cleared.
        if (dataDim == 3 && !isDrawSeriesOnCategoryAxis()) {
            // series are placed along the z axis
            a_z.setTicker(space, colData[mDataMap[0]].getFieldName(), scoord, true, colData[mDataMap[0]]);
            a_z.showTitleTicker = true;

            // Find the mid z-coordinate of the z ticker points
            Point3D[] coord3 = new Point3D[scoord.length - 1];
            for (i = 0; i < coord3.length; i++) {
                coord3[i] = new Point3D(0, 0, (scoord[i].z + scoord[i + 1].z) / 2);
            }

            // Set z grid (the grids intersecting y-axis)
            a_z.grid.set(space, coord3, xmax, wall_ylength);
        } else {
            // no series along the z axis
            a_z.setTicker(space, xmax, wall_zlength);
            a_z.showTitleTicker = false;
            ((Grid3D) a_z.grid).lineList = null;
        }

        syncColor();

        // Turns the area coordinates recorded above into 3D boxes in the space.
        mData.prepare3DBox(space);

        if (subvalueCol >= 0) {
            // Joins subvalue points into vertical lines whose thickness follows the bar width
            // delta.
            prepare3DLine(space, mData2, (int) (delta * thickRatio), (int) (30.0 * thickRatio), true);
        }

        // The first graphics passed in is kept; later calls do not replace it.
        if (cgraphics == null) {
            cgraphics = g;
        }

        prepareLabel();

        // Scaling uses the original pixel size, not the virtual 1000-unit space.
        adjustInitScale(orgW, orgH);
    }

    @Override
    public void draw(CGraphics g) {
        // Overrides StackChart3D.draw, so the flash frame loop there does not run for this chart
        // type.
        draw3D(g, 1);
    }
}
