package sellerio.ChartAPI;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.io.Externalizable;

import sellerio.chart.Chart;
import sellerio.chart.IPieChart;
import sellerio.chartviewer.IChartHolder;
import sellerio.util.IDoughnutPropertySet;
import sellerio.util.IFormat;
import sellerio.util.ILabel;
import sellerio.util.ILinePropertySet;
import sellerio.util.IMapConstants;
import sellerio.util.IOverlayPropertySet;
import sellerio.util.IPiePropertySet;
import sellerio.util.IRadarPropertySet;
import sellerio.util.ISurfacePropertySet;

/**
 * Base chart component. It holds the Chart being configured and exposes groups of
 * chart-type-specific settings through inner property-set classes, each of which delegates to that
 * chart.
 */
public abstract class QbChartBasic extends QbChartPanel implements ActionListener, IMiscConstants, IMapConstants, Externalizable, IChartHolder {

    protected Chart chart;
    /**
     * Default component size in pixels: 500 by 375.
     */
    int width = 500;
    int height = 375;
    
    /**
     * Pie settings. Most members throw IllegalArgumentException unless the current chart is a pie
     * chart.
     */
    class CPiePropertySet implements IPiePropertySet {
        /**
         * The pie-chart check runs once, when the label is created. The returned ILabel casts
         * chart on every call, so it throws ClassCastException if chart is later replaced by a
         * chart that is not a pie chart.
         */
        public final ILabel gethCategoryLabel(final int  pieId) {
            if (!(chart instanceof IPieChart))
                throw new IllegalArgumentException("Not a pie chart!");
            return new ILabel() {
                public Color getColor() {
                    return ((IPieChart)chart).getPieChart().getCatLabelColor();
                }

                public void setColor(Color c) {
                    ((IPieChart)chart).getPieChart().setCatLabelColor(c);
                }

                public Font getFont() {
                    return((IPieChart)chart).getPieChart().getCatLabelFont();
                }

                public void setFont(Font f) {
                    ((IPieChart)chart).getPieChart().setCatLabelFont(f);
                }

                public int getAngle() {
                    return ((IPieChart)chart).getPieChart().getCatLabelAngle();
                }

                public void setAngle(int angle) {
                    ((IPieChart)chart).getPieChart().setCatLabelAngle(angle);
                }

                // Visibility is a chart-wide category-label flag, not a per-pie flag, so pieId has
                // no effect on it.
                public final boolean isVisible() {
                    return chart.getCatLabelState();
                }

                public final void setVisible(boolean b) {
                    chart.setCatLabelState(b);
                }

                public final Dimension getOffset() {
                    // Offsets are read for label kind 3 (category labels) of the pie at index
                    // pieId, horizontal then vertical, and truncated to whole pixels.
                    return new Dimension((int)((IPieChart)chart).getPieChart().getOffset(3, true, pieId, 0),
                                         (int)((IPieChart)chart).getPieChart().getOffset(3, false, pieId, 0));
                }

                // The pixel offset is stored as a fraction of the pie's size, so the same
                // Dimension moves the label by half as much on a 3D chart. For example, a 2D pie
                // 200 wide with offset.width 50 stores 0.25, while a 3D pie stores 50/400 = 0.125.
                public final void setOffset(Dimension offset) {
                    int pw, ph;
                    // A pie whose width or height is 0 makes the float division give Infinity or
                    // NaN rather than throw. A pieId outside the piewidth array throws
                    // ArrayIndexOutOfBoundsException.
                    if (chart.is2DChart) {
                        pw = ((IPieChart)chart).getPieChart().piewidth[pieId];
                        ph = ((IPieChart)chart).getPieChart().pieheight[pieId];
                    } else {
                        pw = 2 * ((IPieChart)chart).getPieChart().piewidth[pieId];
                        ph = 2 * ((IPieChart)chart).getPieChart().pieheight[pieId];
                    }
                    ((IPieChart)chart).getPieChart().setOffset(3, true, 
                                        (float)offset.width / pw, pieId, 0);
                    ((IPieChart)chart).getPieChart().setOffset(3, false, 
                                        (float)offset.height / ph, pieId, 0);
                }

                // Pie category labels have no number format. Both format accessors always throw
                // instead of returning null.
                public final IFormat getFormat() {
                    throw new IllegalArgumentException("Format not supported for pie values.");
                }

                public final void setFormat(IFormat f) {
                    throw new IllegalArgumentException("Format not supported for pie values.");
                }
            };
        }
        public final int getSectorCount() {
            if (chart instanceof IPieChart)
                return chart.getPieSectors();
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        /**
         * A 3D chart asks for a repaint after the sector count changes. A 2D chart leaves
         * redrawing to its caller.
         */
        public final void setSectorCount(int numSectors) {
            if (chart instanceof IPieChart) {
                chart.setPieSectors(numSectors);
                if (!chart.is2DimChart())
                    setrepaint(true);
            }
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public final void setValueVisibleInLegend(boolean b) {
            if (chart instanceof IPieChart)
                chart.setValueInLegend(b);
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public final boolean isValueVisibleInLegend() {
            if (chart instanceof IPieChart)
                return chart.isValueInLegend();
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public final void setPercentVisibleInLegend(boolean b) {
            if (chart instanceof IPieChart)
                chart.setSmartState(b);
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public final boolean isPercentVisibleInLegend() {
            if (chart instanceof IPieChart)
                return chart.getSmartState();
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public final void setRadialBorderDrawnForZero(boolean b) {
            if (chart instanceof IPieChart)
                chart.setRadialBorderState(b);
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public final boolean isRadialBorderDrawnForZero() {
            if (chart instanceof IPieChart)
                return chart.getRadialBorderState();
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public final void setZeroLabelsVisible(boolean b) {
            if (chart instanceof IPieChart)
                chart.setZeroLabelsVisibleState(b);
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public final boolean isZeroLabelsVisible() {
            if (chart instanceof IPieChart)
                return chart.getZeroLabelsVisibleState();
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public final char getSepSymbol() {
            if (chart instanceof IPieChart)
                return chart.legend.getPieSepSymbol();
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public final void setSepSymbol(char c) {
            if (chart instanceof IPieChart)
                chart.legend.setPieSepSymbol(c);
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public final void setBorderColor(Color newColor) {
            if (chart instanceof IPieChart)
                chart.setPieBorderColor(newColor);
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public final Color getBorderColor() {
            if (chart instanceof IPieChart)
                return chart.getPieBorderColor();
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public final void setExtendLineDrawn(boolean drawn) {
            if (chart instanceof IPieChart)
                chart.setPieExtendLineDrawn(drawn);
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public final boolean isExtendLineDrawn() {
            if (chart instanceof IPieChart)
                return chart.isPieExtendLineDrawn();
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public final void setPieLabelAtTheSide(boolean drawn) {
            if (chart instanceof IPieChart)
                chart.setPieLabelAtTheSide(drawn);
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public final boolean isPieLabelAtTheSide() {
            if (chart instanceof IPieChart)
                return chart.isPieLabelAtTheSide();
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public void setPiePerRow(int nPie) {
            if (chart instanceof IPieChart)
                chart.setPiePerRow(nPie);
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public int getPiePerRow() {
            if (chart instanceof IPieChart)
                return chart.getPiePerRow();
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public void setDrawLinearly(boolean b) {
            if (chart instanceof IPieChart)
                chart.setDrawLinearlyForPies(b);
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public boolean isDrawLinearly() {
            if (chart instanceof IPieChart)
                return chart.isDrawLinearlyForPies();
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public void setBestFit(boolean b) {
            if (chart instanceof IPieChart)
                chart.setBestFitForPies(b);
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        /**
         * The argument is ignored. The value always comes from the chart's best-fit setting.
         */
        public boolean isBestFit(boolean b) {
            if (chart instanceof IPieChart)
                return chart.isBestFitForPies();
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public void setGapRatioBetweenPies(double ratio) {
            if (chart instanceof IPieChart)
                chart.setGapRatioBetweenPies(ratio);
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        public double getGapRatioBetweenPies() {
            if (chart instanceof IPieChart)
                return chart.getGapRatioBetweenPies();
            else
                throw new IllegalArgumentException("Not a pie chart!");
        }

        /**
         * Unlike the other pie accessors, the "others" grouping and colour-threshold members below
         * skip the pie-chart check. They act on whatever chart is held.
         */
        public void setOthersThresholdPercentage(double threshold) {
            chart.setPieGroupOthersLimit(threshold);
        }

        public double getOthersThresholdPercentage() {
            return chart.getPieGroupOthersLimit();
        }

        public void setDisplayNameForOthers(String name) {
            chart.setPieGroupOthersName(name);
        }

        public String getDisplayNameForOthers() {
            return chart.getPieGroupOthersName();
        }

        public double getColorThresholdForPie() {
            return chart.getColorThresholdForPie();
        }

        public void setColorThresholdForPie(double i) {
            chart.setColorThresholdForPie(i);
        }

        public Color[] getColorArrayForPieThreshold() {
            return chart.getColorArrayForPieThreshold();
        }

        public void setColorArrayForPieThreshold(Color[] colors) {
            chart.setColorArrayForPieThreshold(colors);
        }
    }

    /**
     * Adds the doughnut arc-length ratio on top of every pie property. The inherited pie-chart
     * checks still apply to those inherited properties.
     */
    class CDoughnutPropertySet extends CPiePropertySet implements IDoughnutPropertySet {
        public final int getArcLengthRatio() {
            return chart.getDoughnutArcLength();
        }

        public final void setArcLengthRatio(int ratio) {
            chart.setDoughnutArcLength(ratio);
        }
    }

    class CSurfacePropertySet implements ISurfacePropertySet {
        public final Color getSurfaceColor() {
            return chart.get3DSurfaceColor();
        }

        public final void setSurfaceColor(Color color) {
            chart.set3DSurfaceColor(color);
        }
    }

    class COverlayPropertySet implements IOverlayPropertySet {
        public int getLayerCount() {
            // No series-type array means no layers, so the count is 0.
            return chart.getSeriesType() != null? chart.getSeriesType().length : 0;
        }

        /**
         * An index past the end of the array, or a missing array, returns -1 rather than throwing.
         * A negative index still throws ArrayIndexOutOfBoundsException.
         */
        public final int getLayerType(int i) {
            if (chart.getSeriesType() == null || i >= chart.getSeriesType().length)
                return -1;
            else
                return chart.getSeriesType()[i];
        }

        /**
         * Requests with another type, or with an index outside the array, are ignored silently.
         */
        public final void setLayerType(int i, int chartType) {
            // only the four layer types accepted for overlays are applied
            if (chartType != -1 && chartType != 7 && chartType != 3 && chartType != 0)
                return;
            // The array returned by the chart is modified in place and then passed back so the
            // chart applies the change.
            int[] seriesType = chart.getSeriesType();
            if (seriesType == null || i >= seriesType.length)
                return;
            seriesType[i] = chartType;
            chart.setSeriesType(seriesType, true);
        }

        /**
         * An axis position of -2 marks a layer drawn against the secondary axis. Any other value,
         * or an index out of range, reads as false.
         */
        public final boolean getAxisPosition(int i) {
            if (chart.getAxisPosition() == null || i >= chart.getAxisPosition().length)
                return false;
            return chart.getAxisPosition()[i] == -2;
        }

        public final void setAxisPosition(int i, boolean useSecondaryAxis) {
            int[] axisPos = chart.getAxisPosition();
            if (axisPos == null || i >= axisPos.length)
                return; 
            // Choosing "not secondary" writes -1, which replaces any specific axis assigned
            // through setAxis.
            axisPos[i] = (useSecondaryAxis? -2 : -1);
            chart.setAxisPosition(axisPos, true);
        }

        /**
         * A layer whose stored axis equals its own index is reported as -3. For example, if layer
         * 2 stores 2, getAxis(2) returns -3. Indexes out of range return -1.
         */
        public final int getAxis(int i) {
            if (chart.getAxisPosition() == null || i >= chart.getAxisPosition().length)
                return -1;
            return chart.getAxisPosition()[i] == i? -3 : chart.getAxisPosition()[i];
        }

        public final void setAxis(int i, int assignedAxis) {
            int[] axisPos = chart.getAxisPosition();
            if (axisPos == null || i >= axisPos.length)
                return; 
            // This is the inverse of getAxis: -3 is stored as the layer's own index, and every
            // other value is stored as given.
            axisPos[i] = (assignedAxis == -3? i : assignedAxis);
            chart.setAxisPosition(axisPos, true);
        }
        
        /**
         * The members below pass straight through to the chart with no type check.
         */
        public final boolean isAutoAxisPosition() {
            return chart.isAutoAxisPosition();
        }
        
        public final void setAutoAxisPosition(boolean b) {
            chart.setAutoAxisPosition(b);
        }
        
        public final int getAxisGapOffset() {
            return chart.getAxisGapOffset();
        }
        
        public final void setAxisGapOffset(int offset) {
            chart.setAxisGapOffset(offset);
        }       
        
        public final boolean isOverlayTransparent() {
            return chart.isTranslucent();
        }
        
        public final void setOverlayTransparent(boolean b) {
            chart.setTranslucent(b);
        }
        
        /**
         * The translucent value is kept separately from the transparency flag. Setting it does not
         * turn transparency on.
         */
        public final float getTranslucentValue() {
            return chart.getTranslucentValue();
        }

        public final void setTranslucentValue(float f) {
            chart.setTranslucentValue(f);            
        }
    }

    /**
     * These radar settings pass straight through to the chart. Nothing here checks that it is a
     * radar chart.
     */
    class CRadarPropertySet implements IRadarPropertySet {
        public final Dimension getLabelOffset(int index) {
            return chart.getLabelOffset(index);
        }
        
        public final void setLabelOffset(int index, Dimension dim) {
            chart.setLabelOffset(index, dim);
        }
        
        public final void setLabelOffset(Dimension[] dim) {
            chart.setLabelOffset(dim);
        }
        
        public final int countLabelOffset() {
            return chart.countLabelOffset();
        }
        
        public final void setSynchronizeRadarAxes(boolean b) {
            chart.setSynchronizeRadarAxis(b);
        }
        
        public final boolean isSynchronizeRadarAxes() {
            return chart.isSynchronizeRadarAxis();
        }  
        
        public final void setDrawCircularGrid(boolean b) {
           chart.setDrawCircularGrid(b);
        }
        
        public final boolean isDrawCircularGrid() {
            return chart.isDrawCircularGrid();
        }
        
        /**
         * The cut-off point is a boxed Double, so null can be stored and returned as is.
         */
        public final void setAreaCutOffPoint(Double d) {
            chart.setAreaCutOffPoint(d);
        }
        
        public final Double getAreaCutOffPoint() {
            return chart.getAreaCutOffPoint();
        }
    }


    /**
     * These line settings pass straight through to the chart, with no check of the chart type.
     */
    class CLinePropertySet implements ILinePropertySet {
        /*--------------------------------------------
        /* Stair-step lines - definitions
        /*----------------------------------------*/
        public final boolean isStepLineDrawn() {
            return chart.getStepLineState();
        }

        public final double getStepLineRatio() {
            return chart.getStepLineRatio();
        }

        public final void setStepLineRatio(double ratio) {
            chart.setStepLineRatio(ratio);
        }

        /**
         * Switching step lines on or off this way also resets the step ratio to 1.0.
         */
        public final void setStepLineDrawn(boolean b) {
            setStepLineDrawn(b, 1.0);
        }

        /**
         * The per-series flags are stored separately from the single on/off state.
         * isSelectiveStepLineUsed reports which of the two the chart applies.
         */
        public final void setSelectiveStepLineDrawn(boolean[] b) {
            chart.setSelectiveStepLineState(b);
        }

        public final boolean[] getSelectiveStepLineDrawn() {
            return chart.getSelectiveStepLineState();
        }

        public final boolean isSelectiveStepLineUsed() {
            return chart.isSelectiveStepLineUsed();
        }

        /**
         * The state is set before the ratio. Both are always written, even when step lines are
         * being turned off.
         */
        public final void setStepLineDrawn(boolean b, double ratio) {
            chart.setStepLineState(b);
            chart.setStepLineRatio(ratio);
        }

        public final void setLayout(int x) {
            chart.setLayout(x);
        }

        public final int getLayout() {
            return chart.getLayout();
        }

        public final void setAreaVisible(boolean state) {
            chart.setDrawAreaUnderLine(state);
        }

        public final boolean isAreaVisible() {
            return chart.isDrawAreaUnderLine();
        }

        /**
         * The colours above and below the line are set together. They are read back separately.
         */
        public final void setAreaColors(Color colorAbove, Color colorBelow) {
            chart.setAreaUnderLineColors(colorAbove, colorBelow);
        }

         public final Color getAreaColorAbove() {
            return chart.getAreaUnderLineColorAbove();
        }

        public final Color getAreaColorBelow() {
            return chart.getAreaUnderLineColorBelow();
        }

        public final void setDataDrawnOnTop(boolean state) {
            chart.setDataDrawnOnTop(state);
        }

        public final boolean isDataDrawnOnTop() {
            return chart.isDataDrawnOnTop();
        }
    }


}
