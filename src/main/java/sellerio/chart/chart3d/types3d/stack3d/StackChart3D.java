/*
 * Provides shared setup and drawing for 3D stacked charts. Both constructors fill mDataMap[0],
 * mDataMap[1] and the value column, either from the counts of string, integer and real columns or
 * from an existing chart's mapping, then build the data table and a new hidden surface. Subclasses
 * lay out coordinates in computeCoord, and prepare3DLine joins the subvalue points of one series
 * into line faces across consecutive categories. draw renders once, or on flash graphics
 * recomputes and draws one frame per step with a growing flashRatio.
 */
package sellerio.chart.chart3d.types3d.stack3d;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;
import java.util.logging.Logger;

import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.MultiDimData;
import sellerio.chart.Point3D;
import sellerio.chart.chart3d.Chart3D;
import sellerio.chart.chart3d.MultiDimData3D;
import sellerio.chart.chart3d.lib3d.Space;
import sellerio.chart.chart3d.lib3d.Vertex;
import sellerio.common.util.internal.IFlashGraphics;
import sellerio.util.internal.RenderingChart;

public abstract class StackChart3D extends Chart3D {
    private static final Logger LOGGER = Logger.getLogger(StackChart3D.class.getName());

    /**
     * Delegates with no column selection.
     */
    public StackChart3D(Component component, int chartType, ColData[] colData) {
        this(component, chartType, colData, null);
    }

    /**
     * This constructor most likely is identical in terms of column selection. The main
     * different is that we have to check whether Category is the first or 2nd column
     */
    public StackChart3D(Component component, int chartType, ColData[] colData, boolean[] usedColumns) {
        super(component, chartType, colData, usedColumns);
        // Bar chart always uses dimension two at least. The 2nd dimension
        // cannot be real number but integer

        if (nstring == 0) { // all numeric
            // Without string columns at least one integer and three numeric columns are needed;
            // time columns count toward the three but are never chosen. With 2 integers and 1
            // real, mDataMap[0] is the first integer, mDataMap[1] the second and the value the
            // real; with 1 integer and 2 reals, mDataMap[0] is the first real, mDataMap[1] the
            // integer and the value the second real.
            if (nint < 1) {
                throw notenoughError;
            }
            if (nint + nreal + ntime < 3) {
                throw nonumericError;
            }

            int rindex = 0;
            int iindex = 0;

            // first 2 are integer, 3rd is either (first) real, or integer
            mDataMap[0] = (nint > 1 ? nintcol[iindex++] : nrealcol[rindex++]);
            mDataMap[1] = (nintcol[iindex++]);
            valueCol = (nreal > 0 ? nrealcol[rindex++] : nintcol[iindex++]);
        } else {
            // Category is the first string
            mDataMap[1] = nstringcol[0];

            // One string: mDataMap[0] takes the first integer, or the first real if there is none,
            // and the value takes the next real, or the next integer.
            if (nstring == 1) {
                if (nint + nreal + ntime < 2) {
                    throw nonumericError;
                }
                int rindex = 0;
                int iindex = 0;

                mDataMap[0] = (nint > 0 ? nintcol[iindex++] : nrealcol[rindex++]);
                valueCol = (nreal > 0 ? nrealcol[rindex++] : nintcol[iindex++]);
            } else {
                // we have two strings, and the second is the secondary category
                mDataMap[0] = nstringcol[1];
                // Two or more strings: the second string is mDataMap[0], further strings go
                // unused, and the value is the first real column or else the first integer.
                if (nint + nreal + ntime < 1) {
                    throw nonumericError;
                }
                //just use first value available
                valueCol = (nreal > 0 ? nrealcol[0] : nintcol[0]);
            }
        }

        // This constructor always yields two dimensions, and makeTable runs only after mDataMap
        // and valueCol are set.
        dataDim = 2;

        bvalueCol = true;

        makeTable();
        newSurface();
    }

    public StackChart3D(int chartType, Chart _chart) {
        super(chartType, _chart);

        // Keeps a value column already chosen; otherwise takes the source chart's first coordinate
        // column.
        if (!bvalueCol) {
            valueCol = _chart.coordCol[0];
            bvalueCol = true;
        }

        if (_chart.dataDim < 3) {
            if (_chart.dataDim == 2) {
                if (_chart.isStackType() && _chart.dataDim == 2) {
                    // Same chart type as the stacked source keeps its mapping; a different type
                    // swaps the two dimensions. Mappings from index 2 on are switched off.
                    if (chartType == _chart.chartType) // as is
                    {
                        mDataMap[0] = _chart.mDataMap[0];
                        mDataMap[1] = _chart.mDataMap[1];
                    } else {
                        // assign regardless string
                        mDataMap[0] = _chart.mDataMap[1];
                        mDataMap[1] = _chart.mDataMap[0];
                    }

                    for (int i = 2; i < nCol; i++) {
                        bmDataMap[i] = false;
                    }

                    dataDim = 2;
                } else {
                    // rotate the mapping of the three dimensions
                    if (!is2DChart && chartType == STACKAREA
                            && _chart.is2DChart && _chart.chartType == STACKAREA
                            && bmDataMap[2]) {
                        // A 2D stacked area source becoming a 3D stacked area with a third mapping
                        // rotates it: old 0 moves to 1, old 1 to 2 and old 2 to 0.
                        int tmp = mDataMap[2];
                        mDataMap[2] = mDataMap[1];
                        mDataMap[1] = mDataMap[0];
                        mDataMap[0] = tmp;
                    }

                    // Three dimensions only when a third mapping is active.
                    dataDim = bmDataMap[2] ? 3 : 2;
                }
            }// dim 2
            else {
                // current_dim = 1 we have to find a category key
                dataDim = 2;
                // One-dimensional source: the third dimension is dropped and, when no second
                // mapping exists, one is chosen below, mostly flagged with
                // addNewColumnFromDataMapping.
                bmDataMap[2] = false;
                if (!bmDataMap[1]) {
                    if (nstring == 0) {
                        if (nint + nreal < 2) {
                            throw notenoughError;
                        }
                        // Takes the second integer column when the first is already mDataMap[0],
                        // otherwise the first; integer columns 3 and 5 with mDataMap[0] at 3 give
                        // 5.
                        mDataMap[1] = nintcol[0] == mDataMap[0] && nint > 1 ? nintcol[1] : nintcol[0];

                        addNewColumnFromDataMapping = true;
                        bmDataMap[1] = true;
                    } else if (nstring == 1) {
                        // The single string becomes the second dimension unless it is already the
                        // first; then an integer column, or else a real one, is used.
                        if (mDataMap[0] != nstringcol[0]) {
                            mDataMap[1] = nstringcol[0];
                            bmDataMap[1] = true;
                        } else {
                            if (nint + nreal == 0) {
                                throw notenoughError;
                            }
                            mDataMap[1] = (nint > 0 ? nintcol[0] : (nrealcol[0]));
                            addNewColumnFromDataMapping = true;
                            bmDataMap[1] = true;
                        }
                    } else {
                        // With several strings, takes whichever of the first two is not
                        // mDataMap[0].
                        mDataMap[1] = mDataMap[0] == nstringcol[0] ? nstringcol[1] : (nstringcol[0]);
                        addNewColumnFromDataMapping = true;
                        bmDataMap[1] = true;
                    }
                } else if (_chart.isCircularChart()) {	// translated from a circular chart: swap the mapping
                    // From a circular chart whose second mapping already exists, the two
                    // dimensions swap.
                    mDataMap[0] = _chart.mDataMap[1];
                    mDataMap[1] = _chart.mDataMap[0];
                }
            } // dim 1
        }// dim >= 3
        else {
            // Sources with three or more dimensions keep their mapping as three dimensions.
            dataDim = 3;
        }

        // take care of joinaxis etc
        checkSpecialColumn(2);

        // copyTable reads the source chart's data only after the mapping and special columns are
        // settled; newSurface follows.
        copyTable(_chart);
        newSurface();

    }

    /**
     * sp is cast to Space; the vertices currv and lastv are reused for every segment, with point
     * coordinates copied into them at each step.
     */
    public void prepare3DLine(Object sp, MultiDimData data, int thick, int height, boolean bvertical) {
        Space space = (Space) sp;
        Point3D lastpoint = null;
        Vertex currv = new Vertex();
        Vertex lastv = new Vertex();

        // Two dimensions: one line per index of dimension 1, walking dimension 0 in order; each
        // line takes the area color of its entry at index 0.
        if (dataDim == 2) {
            for (int i = 0; i < mDataLen[1]; i++) {
                Color c = data.multiData[0].multiData[i].area.areaColor;
                lastpoint = null;

                for (int j = 0; j < mDataLen[0]; j++) {
                    MultiDimData item = data.multiData[j].multiData[i];

                    // An empty entry breaks the line, so the next non-empty point starts a new
                    // line instead of joining across the gap.
                    if (item.plotData.isEmpty()) {
                        lastpoint = null;
                        continue;
                    }

                    Point3D currpoint = item.point;

                    currv.x = currpoint.x;
                    currv.y = currpoint.y;
                    currv.z = currpoint.z;

                    // A segment is added only from the second point on and is stored on the later
                    // point's entry, replacing any earlier line face list; bvertical selects
                    // addLine2 over addLine.
                    if (lastpoint != null) {
                        ((MultiDimData3D) item).lineFaceList = new Vector<>();
                        if (!bvertical) {
                            space.addLine(((MultiDimData3D) item).lineFaceList, lastv, currv, thick, height, c, item);
                        } else {
                            space.addLine2(((MultiDimData3D) item).lineFaceList, lastv, currv, thick, height, c, item);
                        }
                    }

                    // This point becomes the start of the next segment.
                    lastpoint = currpoint;
                    lastv.x = lastpoint.x;
                    lastv.y = lastpoint.y;
                    lastv.z = lastpoint.z;
                }
            }
        } // dim = 2, 
        else {
            // Three dimensions: one line for each pair of indexes in dimensions 0 and 2, walking
            // dimension 1.
            for (int i = 0; i < mDataLen[0]; i++) {
                for (int j = 0; j < mDataLen[2]; j++) {
                    Color c = data.multiData[i].multiData[0].multiData[j].area.areaColor;
                    lastpoint = null;

                    for (int k = 0; k < mDataLen[1]; k++) {
                        MultiDimData item = data.multiData[i].multiData[k].multiData[j];

                        if (item.plotData.isEmpty()) {
                            lastpoint = null;
                            continue;
                        }

                        Point3D currpoint = item.point;

                        currv.x = currpoint.x;
                        currv.y = currpoint.y;
                        currv.z = currpoint.z;

                        if (lastpoint != null) {
                            ((MultiDimData3D) item).lineFaceList = new Vector<>();
                            if (!bvertical) {
                                space.addLine(((MultiDimData3D) item).lineFaceList, lastv, currv, thick, height, c, item);
                            } else {
                                space.addLine2(((MultiDimData3D) item).lineFaceList, lastv, currv, thick, height, c, item);
                            }
                        }

                        lastpoint = currpoint;
                        lastv.x = lastpoint.x;
                        lastv.y = lastpoint.y;
                        lastv.z = lastpoint.z;
                    }
                }
            }
        }

    }

    @Override
    public void draw(CGraphics g) {

        // Flash graphics get one frame per step, each with its own coordinates; with 4 frames
        // flashRatio runs 0.25, 0.5, 0.75 and 1.0, so the last frame shows full values.
        if (g.g instanceof IFlashGraphics) {
            for (int i = 0; i < this.flashFrameCount; i++) {
                ((IFlashGraphics) g.g).setFrame(i);

                this.flashRatio = (i + 1.0) / flashFrameCount;

                // The hidden surface is reset before each frame's computeCoord;
                // StackBarChart3D.computeCoord redoes layout only while hiddenSurface.treeRoot is
                // null.
                this.hiddenSurface.reset();

                // compute the coord
                this.computeCoord(g, this.chartxorigin, this.chartxorigin + this.chartwidth, this.chartyorigin, this.chartheight + this.chartyorigin);

                // draw the chart
                this.draw_INTERNAL(g);
            }

            // complete the flash frame
            ((IFlashGraphics) g.g).setFrame(-1);
        } else {
            // Other graphics draw once with the coordinates already computed.
            this.draw_INTERNAL(g);
        }

    }

    private void draw_INTERNAL(CGraphics g) {
        // Paints back to front: background, grids, data areas and data lines, then border, axes,
        // labels and title on top.
        background.draw(g, background, null, true, background);

        axis[0].drawGrid(g);
        axis[1].drawGrid(g);

        mData.drawArea(g); // draw all the area

        if (this.showLine || this.showLine2
                || this.showPoint || this.showPoint2) {
            // Only logs at fine level; the flags do not change what is drawn here.
            LOGGER.fine("StackChart3D:  draw");
        }

        dataLineSet.drawDataLineList();

        border.draw(g);

        boolean restoreRendering = false;
        // When anti-alias applies to the chart only, it is switched off and the rendering hint set
        // while axes, labels and title draw, then switched back on with the hint set again.
        if (setAntiAliasForChartOnly && this.isAntiAliasEnabled()) {
            restoreRendering = true;
            this.setAntiAliasEnabled(false);
            RenderingChart.setRenderingHint(g.g, renderingKey, renderingValue);
        }
        axis[0].draw(g);
        axis[1].draw(g);

        // axis[3] is drawn only when a subvalue column exists.
        if (subvalueCol >= 0) {
            axis[3].draw(g);
        }

        // draw all the labels
        this.drawLabel(g);

        mainTitle.draw(g);

        if (restoreRendering) {
            this.setAntiAliasEnabled(true);
            RenderingChart.setRenderingHint(g.g, renderingKey, renderingValue);
        }
    }
}
