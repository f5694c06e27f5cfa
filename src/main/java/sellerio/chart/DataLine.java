/*
 * Abstract base for lines drawn over a chart's data, such as trend, average and reference lines.
 * It stores the settings that subclasses share: series, value column, axis choice, thickness,
 * colour and a fixed line value. It turns the chart's MultiDimData into parallel x/y Double
 * arrays, optionally log-scaled or summed per stack, which the static moving-average helpers then
 * smooth. Drawing runs through draw and the subclass drawLine, which can use the drawLimitPath
 * helpers to clip segments to a pixel band, fill them and chain them into GeneralPath runs. pick
 * reuses that drawing pass in select mode, so hit testing follows the same clipping.
 */
package sellerio.chart;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

import sellerio.chart.chart2d.TrendLine2D;
import sellerio.util.IAnnotation;
import sellerio.util.IDataLine;

/**
 * Subclasses supply the computation, drawing, segment fill, short name and binary persistence;
 * this class holds the state and data conversion they have in common.
 */
public abstract class DataLine implements IDataLine {

    /**
     * Stays null until the first addAnnotation call; readers must handle null, as setChart,
     * removeAnnotation and toString do.
     */
    protected Vector<IAnnotation> annoVector;

    protected Chart chart;

    protected String series = "";

    protected int linetype;

    /**
     * Compared in equals; getArray takes its own level argument to limit how many stack members
     * are summed.
     */
    protected int level = -1;

    /**
     * Exposed as-is by getInterpolateCoeffs; nothing in this class assigns it.
     */
    protected double c[];

    protected int coeff;

    protected String title = "";

    /**
     * Chooses which HiLowData field supplies the value: 0 high, 1 low, 2 close, 3 or any other
     * number open; the default of 2 takes the close.
     */
    protected int hlco_value = 2;

    protected Color color = Color.black;

    protected boolean positive_line = true;

    /**
     * x and y are parallel arrays filled by getArray or getSumArray; a null entry marks an empty
     * point, and both arrays become null when a log scale meets a value at or below zero.
     */
    protected Double x[] = null;

    protected Double y[] = null;

    /**
     * Write cursor shared across repeated getArray4ControlLine calls, so each stacked row is
     * appended after the previous one.
     */
    protected int j = 0;

    /**
     * Set by logTransform when it meets a value that is zero or negative.
     */
    protected boolean error_data;

    protected int thickness = 1;

    /**
     * selectmode, isObjSelect, xpick and ypick hold the state of one pick pass; ypick is stored
     * measured from the bottom edge, matching the segment coordinates used by the drawLimitPath
     * helpers.
     */
    protected boolean selectmode;

    protected boolean isObjSelect;

    protected int xpick;

    protected int ypick;

    protected boolean hideTitle;

    protected boolean useSubvalue = false;

    /**
     * In overlay charts the axis index is useAxis + 4, so the default -3 selects axis 1 and -2,
     * set by useSecondaryValue, selects axis 2.
     */
    protected int useAxis = -3;

    /**
     * Position of a fixed reference line in axis units, or the CURRENTDATE sentinel, which
     * getLineValue resolves to the current time.
     */
    protected double line_value;
    protected BSpline bspline;
    // Line value meaning "use the current time"
    public static final double CURRENTDATE = -1.7976931348623157E308D;

    public abstract Object clone();

    /**
     * Overloads rather than overrides Object.equals, so it is only chosen when the argument's
     * static type is DataLine. It compares configuration only; colour, title, line style and
     * annotations are ignored.
     */
    public boolean equals(DataLine target) {
        return target != null && target.linetype == linetype && target.coeff == coeff && target.series.equals(series)
                && target.hlco_value == hlco_value && target.positive_line == positive_line
                && target.line_value == line_value && target.useSubvalue == useSubvalue
                && target.thickness == thickness && target.useAxis == useAxis && target.level == level;
    }

    /**
     * Passes the chart on to annotations that are DataLines or CAnnotations; other IAnnotation
     * kinds are left as they are.
     */
    public void setChart(Chart chart) {
        this.chart = chart;
        if (annoVector != null) {
            int nAnno = annoVector.size();
            for (int i = 0; i < nAnno; i++) {
                if (annoVector.elementAt(i) instanceof DataLine)
                    ((DataLine) annoVector.elementAt(i)).setChart(chart);
                else if (annoVector.elementAt(i) instanceof CAnnotation)
                    ((CAnnotation) annoVector.elementAt(i)).setChart(chart);
            }

        }
    }

    public abstract void setCoeff(int coeff);

    public final int getCoeff() {
        return coeff;
    }

    public final void setTitle(String s) {
        title = s;
    }

    public final String getTitle() {
        return title;
    }

    /**
     * Turning the secondary value on forces useAxis to -2; turning it off leaves useAxis unchanged
     * rather than restoring -3.
     */
    public void useSecondaryValue(boolean b) {
        useSubvalue = b;
        if (b)
            useAxis = -2;
    }

    public final boolean isSecondaryValueUsed() {
        return useSubvalue;
    }

    public final void setValueColumn(int value) {
        hlco_value = value;
    }

    public final int getValueColumn() {
        return hlco_value;
    }

    public final void setSeries(String s) {
        series = s;
    }

    public final String getSeries() {
        return series;
    }

    protected boolean showValue = false;

    public final void setShowHintValue(boolean bshow) {
        showValue = bshow;
    }

    public final boolean getShowHintValue() {
        return showValue;
    }

    protected String valueHint = "";

    public final String getValueHint() {
        return valueHint;
    }

    public final void setValueHint(String hint) {
        valueHint = hint;
    }

    public abstract void setLineType(int type);

    public final int getLineType() {
        return linetype;
    }

    /** Sets the colour of the line and of what is drawn for it. */
    public abstract void setColor(Color color);

    public final Color getColor() {
        return color;
    }

    public final void setLineValue(double line_value) {
        this.line_value = line_value;
    }

    /**
     * A CURRENTDATE line resolves to System.currentTimeMillis on each call, so the line moves as
     * time passes; getActualLineValue returns the raw sentinel instead.
     */
    public final double getLineValue() {
        if (line_value == CURRENTDATE)
            return System.currentTimeMillis();
        else
            return line_value;
    }

    public final double getActualLineValue() {
        return line_value;
    }

    public final void setTitleVisibleInLegend(boolean b) {
        hideTitle = !b;
    }

    public final boolean isTitleVisibleInLegend() {
        return !hideTitle;
    }

    public final void setStackChartLine(boolean positive) {
        positive_line = positive;
    }

    public final boolean getStackChartLine() {
        return positive_line;
    }

    public final int getThickness() {
        return thickness;
    }

    /**
     * Dereferences chart, so setChart must come first; for charts that are not 2D the surface is
     * rebuilt so the new thickness takes effect.
     */
    public final void setThickness(int thickness) {
        this.thickness = thickness;
        if (!chart.is2DChart)
            chart.newSurface();
    }

    protected int lineStyle = 0;

    public int getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public Vector<IAnnotation> getAnnotations() {
        return annoVector;
    }

    /**
     * Duplicates are allowed; removeAnnotation drops only the first equal element and returns
     * false when no vector exists yet.
     */
    public void addAnnotation(IAnnotation annoObj) {
        if (annoVector == null)
            annoVector = new Vector<>();
        annoVector.addElement(annoObj);
    }

    public boolean removeAnnotation(IAnnotation annoObj) {
        if (annoVector == null)
            return false;
        return annoVector.removeElement(annoObj);
    }

    public double[] getInterpolateCoeffs()
    {
        return c;
    }

    /**
     * Convenience form that always sums stacked rows.
     */
    protected final void getArray(boolean xlogscale, double xbase, boolean ylogscale, double ybase, MultiDimData data,
            boolean isStackChart, int level) {
        getArray(xlogscale, xbase, ylogscale, ybase, data, isStackChart, level, true);
    }

    /**
     * For stacked data every row is assumed to hold as many members as row 0 (stackLen). Each row
     * is appended through getArray4ControlLine at offset i*stackLen. With useSum the arrays are
     * then replaced by one value per row: the sum of the first numStack members on the value axis,
     * and 1.0 on the other. Example: stackLen 3, level 2, row values 4, 5, 6 gives a sum of 4+5 =
     * 9.
     */
    protected final void getArray(boolean xlogscale, double xbase, boolean ylogscale, double ybase, MultiDimData data,
            boolean isStackChart, int level, boolean useSum) {
        if (isStackChart) {
            int rows = data.multiData.length;
            int stackLen = data.multiData[0].multiData.length;
            x = new Double[rows * stackLen];
            y = new Double[x.length];
            j = 0;
            Double xSum[] = new Double[rows];
            Double ySum[] = new Double[xSum.length];
            int numStack = stackLen;
            // A level outside 1 to stackLen-1 leaves numStack at stackLen, so every member is
            // summed.
            if (level > 0 && level < stackLen)
                numStack = level;
            for (int i = 0; i < rows; i++) {
                getArray4ControlLine(xlogscale, xbase, ylogscale, ybase, data.multiData[i]);
                if (!useSum)
                    continue;
                // In bar-type charts the value lies on x, so the x entries are summed; otherwise
                // the y entries are.
                if (!isBarChartType(chart)) {
                    xSum[i] = 1.0D;
                    ySum[i] = 0.0D;
                    for (int n = 0; n < numStack; n++)
                        if (y[i * stackLen + n] != null)
                            ySum[i] += y[i * stackLen + n];

                    continue;
                }
                ySum[i] = 1.0D;
                xSum[i] = 0.0D;
                for (int n = 0; n < numStack; n++)
                    if (x[i * stackLen + n] != null)
                        xSum[i] += x[i * stackLen + n];

            }

            if (useSum) {
                x = xSum;
                y = ySum;
            }
        } else {
            // Unstacked data gets fresh arrays with one slot per top-level entry and the cursor
            // reset to zero.
            x = new Double[data.multiData.length];
            y = new Double[x.length];
            j = 0;
            getArray4ControlLine(xlogscale, xbase, ylogscale, ybase, data);
        }
    }

    /**
     * Visits entries in data.order and writes one x/y slot per entry at the shared cursor j. Empty
     * entries leave a null slot but still advance the category count. Coordinates keep their own x
     * and y. Other values use the 1-based category number as x and the value (or the chosen
     * HiLowData field) as y, and bar-type charts swap the two roles. With a log scale the value
     * becomes log(v)/log(base), e.g. 100 in base 10 gives 2.
     */
    private final void getArray4ControlLine(boolean xlogscale, double xbase, boolean ylogscale, double ybase,
            MultiDimData data) {
        double xvalue;
        // Lets the method run without a prior allocation by sizing the arrays from this data and
        // restarting the cursor.
        if (x == null) {
            x = new Double[data.multiData.length];
            y = new Double[x.length];
            j = 0;
        }
        int i = 0;
        int cat = 0;
        while (i < data.order.length) {
            PlotData pd = data.multiData[data.order[i++]].plotData;
            // Advancing j without writing leaves a null, which the averaging helpers skip.
            if (pd.isEmpty()) {
                cat++;
                j++;
                continue;
            }
            if (pd.element instanceof Coordinate) {
                double yvalue = ((Coordinate) pd.element).y;
                xvalue = ((Coordinate) pd.element).x;
                if (xlogscale) {
                    // A non-positive value cannot be logged, so both arrays are discarded and
                    // callers see null x and y.
                    if (xvalue <= 0.0D) {
                        y = x = null;
                        return;
                    }
                    x[j] = Math.log(xvalue) / Math.log(xbase);
                } else {
                    x[j] = xvalue;
                }
                if (ylogscale) {
                    if (yvalue <= 0.0D) {
                        y = x = null;
                        return;
                    }
                    y[j++] = Math.log(yvalue) / Math.log(ybase);
                } else {
                    y[j++] = yvalue;
                }
            } else
            if (!isBarChartType(chart)) {
                // Coordinates do not advance cat, so category numbers count only empty and
                // plain-value entries.
                x[j] = (double) ++cat;
                double yvalue;
                if (pd.element instanceof HiLowData) {
                    HiLowData hldata = (HiLowData) pd.element;
                    switch (hlco_value) {
                    case 0:
                        yvalue = hldata.vhi;
                        break;
                    case 1:
                        yvalue = hldata.vlow;
                        break;
                    case 2:
                        yvalue = hldata.vclose;
                        break;
                    case 3:
                        yvalue = hldata.vopen;
                        break;
                    default:
                        yvalue = hldata.vopen;
                        break;
                    }
                } else {
                    yvalue = pd.getValue();
                }
                if (ylogscale) {
                    if (yvalue <= 0.0D) {
                        y = x = null;
                        return;
                    }
                    y[j++] = Math.log(yvalue) / Math.log(ybase);
                } else {
                    y[j++] = yvalue;
                }
            } else {
                y[j] = (double) ++cat;
                xvalue = pd.getValue();
                if (xlogscale) {
                    if (xvalue <= 0.0D) {
                        y = x = null;
                        return;
                    }
                    x[j++] = Math.log(xvalue) / Math.log(xbase);
                } else {
                    x[j++] = xvalue;
                }
            }
        }

        // Runs only when j has reached the array length, so copyArray(j) yields new arrays of that
        // same length.
        if (i != j && j == y.length)
            copyArray(j);
    }

    /**
     * Same conversion as getArray4ControlLine, but with a local j that shadows the field, so the
     * shared cursor is left untouched. It always allocates fresh arrays and walks one entry per
     * top-level element.
     */
    protected final void getArray(boolean xlogscale, double xbase, boolean ylogscale, double ybase, MultiDimData data) {
        double xvalue;
        x = new Double[data.multiData.length];
        y = new Double[x.length];
        int j = 0;
        int i = 0;
        int cat = 0;
        while (i < x.length) {
            PlotData pd = data.multiData[data.order[i++]].plotData;
            if (pd.isEmpty()) {
                cat++;
                j++;
                continue;
            }
            if (pd.element instanceof Coordinate) {
                double yvalue = ((Coordinate) pd.element).y;
                xvalue = ((Coordinate) pd.element).x;
                if (xlogscale) {
                    if (xvalue <= 0.0D) {
                        y = x = null;
                        return;
                    }
                    x[j] = Math.log(xvalue) / Math.log(xbase);
                } else {
                    x[j] = xvalue;
                }
                if (ylogscale) {
                    if (yvalue <= 0.0D) {
                        y = x = null;
                        return;
                    }
                    y[j++] = Math.log(yvalue) / Math.log(ybase);
                } else {
                    y[j++] = yvalue;
                }
            } else
            if (!isBarChartType(chart)) {
                x[j] = (double) ++cat;
                double yvalue;
                if (pd.element instanceof HiLowData) {
                    HiLowData hldata = (HiLowData) pd.element;
                    switch (hlco_value) {
                    case 0:
                        yvalue = hldata.vhi;
                        break;
                    case 1:
                        yvalue = hldata.vlow;
                        break;
                    case 2:
                        yvalue = hldata.vclose;
                        break;
                    case 3:
                        yvalue = hldata.vopen;
                        break;
                    default:
                        yvalue = hldata.vopen;
                        break;
                    }
                } else {
                    yvalue = pd.getValue();
                }
                if (ylogscale) {
                    if (yvalue <= 0.0D) {
                        y = x = null;
                        return;
                    }
                    y[j++] = Math.log(yvalue) / Math.log(ybase);
                } else {
                    y[j++] = yvalue;
                }
            } else {
                y[j] = (double) ++cat;
                xvalue = pd.getValue();
                if (xlogscale) {
                    if (xvalue <= 0.0D) {
                        y = x = null;
                        return;
                    }
                    x[j++] = Math.log(xvalue) / Math.log(xbase);
                } else {
                    x[j++] = xvalue;
                }
            }
        }

        if (i != j)
            copyArray(j);
    }

    /**
     * Truncates x and y to their first j entries; j must not exceed either length.
     */
    private void copyArray(int j) {
        Double newX[] = new Double[j];
        System.arraycopy(x, 0, newX, 0, j);
        x = newX;
        newX = new Double[j];
        System.arraycopy(y, 0, newX, 0, j);
        y = newX;
    }

    /**
     * Produces one point per row from the signed sum of its members: only positive values when
     * positive_line is set, only negative ones otherwise. For members 3, -2, 5 that is 8 or -2.
     * Rows whose members are all empty are dropped, and kept rows are numbered 1, 2, ... by
     * position among kept rows, so later rows shift down. Bar-type charts swap x and y.
     */
    protected final void getSumArray(MultiDimData data) {
        y = new Double[data.multiData.length];
        x = new Double[y.length];
        int i = 0;
        int j = 0;
        while (i < x.length) {
            boolean empty = true;
            double sum = 0.0D;
            MultiDimData md = data.multiData[i++];
            for (MultiDimData element : md.multiData) {
                PlotData pd = element.plotData;
                if (!pd.isEmpty()) {
                    empty = false;
                    double value = pd.getValue();
                    if (positive_line) {
                        if (value > 0.0D)
                            sum += value;
                    } else if (value < 0.0D)
                        sum += value;
                }
            }
            if (!empty) {
                x[j] = (double) (j + 1);
                y[j++] = sum;
            }
        }
        if (isBarChartType(chart)) {
            Double temp[] = x;
            x = y;
            y = temp;
        }
        // Trims to length j when some rows were dropped.
        if (i != j)
            copyArray(j);
    }

    /**
     * Matches s against the field names of the column at chart.mDataMap[0] by toString. Null or no
     * match returns 0, the same as a match on the first field.
     */
    protected final int findSeriesNo(String s) {
        if (s != null) {
            Object obj[] = chart.colData[chart.mDataMap[0]].getFieldName();
            for (int i = 0; i < obj.length; i++)
                if (obj[i].toString().equals(s))
                    return i;

        }
        return 0;
    }

    public abstract void compute();

    public abstract void prepare3DLine();

    /**
     * Triangular average as a simple moving average applied twice with period round((1+coeff)/2);
     * coeff 5 gives period 3, and coeff 4 also gives 3 because 2.5 rounds up.
     */
    protected static final Double[] compute_tri_avg(Double[] a, int coeff) {
        int period = (int) Math.round((double) (1 + coeff) / 2D);
        return compute_avg(compute_avg(a, period), period);
    }

    /**
     * Exponential smoothing in place with factor 2/(coeff+1). Each non-null entry is blended with
     * an earlier non-null entry, found through TrendLine2D.findPrevNotNull and already smoothed,
     * so the effect carries forward. Example: coeff 3 gives factor 0.5, and 10 followed by 20
     * yields 15.
     */
    protected static final void compute_exp_avg(Double[] a, int coeff) {
        double percent = 2D / (double) (coeff + 1);
        double percent_minus = 1.0D - percent;
        for (int i = 1; i < a.length; i++)
            if (a[i] != null) {
                int index = TrendLine2D.findPrevNotNull(i - 1, a);
                if (a[index] != null)
                    a[i] = a[i] * percent + a[index] * percent_minus;
            }

    }

    /**
     * Simple moving average over coeff non-null values, skipping nulls. The first result sits at
     * the position of the coeff-th non-null value, and earlier slots stay null. After that the sum
     * gains each new value and loses the oldest one at movPos, which then moves on to the next
     * non-null. Example: [1,2,null,3,4] with coeff 2 gives [null,1.5,null,2.5,3.5].
     */
    protected static final Double[] compute_avg(Double[] a, int coeff) {
        double sum = 0.0D;
        int notNullIndex = 0;
        int actualPos;
        int movPos;
        for (actualPos = 0; notNullIndex != coeff && actualPos < a.length; actualPos++)
            if (a[actualPos] != null) {
                notNullIndex++;
                sum += a[actualPos];
            }

        Double b[] = new Double[a.length];
        // Fewer than coeff non-null values produces an array that is all null.
        if (notNullIndex != coeff)
            return b;
        b[actualPos - 1] = sum / (double) coeff;
        for (movPos = 0; a[movPos] == null; movPos++)
            ;
        for (; actualPos < a.length; actualPos++)
            if (a[actualPos] != null) {
                sum += a[actualPos] - a[movPos];
                b[actualPos] = sum / (double) coeff;
                movPos++;
                while (a[movPos] == null)
                    movPos++;
            }

        return b;
    }

    /**
     * Replaces each entry with its natural log. At the first value at or below zero it sets
     * error_data and returns false, leaving the earlier entries already transformed.
     */
    protected final boolean logTransform(Double a[]) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] <= 0.0D) {
                error_data = true;
                return false;
            }
            a[i] = Math.log(a[i]);
        }

        return true;
    }

    /**
     * Hit test that re-runs draw with selectmode on, so the drawing helpers can set isObjSelect
     * through Line.pickLine against xpick/ypick. If the chart draws its data on top, no pass is
     * made and the result is false.
     */
    final boolean pick(CGraphics g, int x, int y) {
        selectmode = true;
        xpick = x;
        ypick = g.height - y;
        isObjSelect = false;
        if (!chart.dataDrawnOnTop)
            draw(g);
        selectmode = false;
        return isObjSelect;
    }

    void draw(CGraphics g) {
        if (isVisible())
            drawLine(g);
    }

    protected abstract void drawLine(CGraphics g);

    /**
     * Maps line_value to a pixel. Overlay charts use axis useAxis+4 when that axis has a stepsize;
     * otherwise the secondary axis is used when useSubvalue is set, and the y axis when it is not.
     * This reads the raw line_value, so CURRENTDATE is not resolved here.
     */
    protected int getHortLineYPixel() {
        if (chart.chartType == Chart.OVERLAY && useAxis >= -3 && chart.getAxis(useAxis + 4).stepsize != null)
            return chart.getAxis(useAxis + 4).stepsize.interpolatePixel2(line_value);
        if (useSubvalue)
            return chart.a_s.stepsize.interpolatePixel2(line_value);
        else
            return chart.a_y.stepsize.interpolatePixel2(line_value);
    }

    /**
     * Same axis choice as getHortLineYPixel, but it uses getLineValue, so a CURRENTDATE line lands
     * at the current time.
     */
    protected int getVertLineXPixel() {
        if (chart.chartType == Chart.OVERLAY && useAxis >= -3)
            return chart.getAxis(useAxis + 4).stepsize.interpolatePixel2(getLineValue());
        if (useSubvalue)
            return chart.a_s.stepsize.interpolatePixel2(getLineValue());
        else
            return chart.a_x.stepsize.interpolatePixel2(getLineValue());
    }

    /**
     * Category-axis placement: value 0.5 maps to the first tick point, and each further unit adds
     * one tick spacing. Example: 4 ticks from y 100 to 400 give spacing 100, so 1.5 maps to 200.
     */
    protected int getHortLineYPixel2() {
        Point3D p[] = chart.a_y.ticker.point;
        int len = p.length;
        return (int) Math.round(p[0].y + (line_value - 0.5D) * (p[len - 1].y - p[0].y) / (len - 1));
    }

    /**
     * Same interpolation as getHortLineYPixel2 along the x ticks, using the resolved line value.
     */
    protected int getVertLineXPixel2() {
        Point3D p[] = chart.a_x.ticker.point;
        int len = p.length;
        return (int) Math.round(p[0].x + (getLineValue() - 0.5D) * (p[len - 1].x - p[0].x) / (len - 1));
    }

    /**
     * x where the segment crosses the horizontal line cuty, with integer division truncating. For
     * (0,0)-(10,20) at cuty 5 that is 5*10/20 = 2. Callers only call it when y2 > y1.
     */
    private int cut(int x1, int y1, int x2, int y2, int cuty) {
        return x1 + ((cuty - y1) * (x2 - x1)) / (y2 - y1);
    }

    /**
     * y where the segment crosses the vertical line cutx; callers only call it when x2 > x1.
     */
    private int cutX(int x1, int y1, int x2, int y2, int cutx) {
        return y1 + ((cutx - x1) * (y2 - y1)) / (x2 - x1);
    }

    abstract void fillLine(CGraphics g, int x1, int y1, int x2, int y2, int thickness);

    /**
     * Clips and extends the path without filling segments or flushing finished runs.
     */
    protected GeneralPath createLimitPath(CGraphics g, int miny, int maxy, int x1, int y1, int x2, int y2,
            GeneralPath path) {
        return drawLimitPath(g, miny, maxy, x1, y1, x2, y2, path, false);
    }

    /**
     * Clips, fills the segment and draws any run that this segment cannot continue.
     */
    protected GeneralPath drawLimitPath(CGraphics g, int miny, int maxy, int x1, int y1, int x2, int y2,
            GeneralPath path) {
        return drawLimitPath(g, miny, maxy, x1, y1, x2, y2, path, true);
    }

    /**
     * Orders the endpoints so y1 <= y2, then clips to [miny, maxy]. A segment wholly below miny,
     * or starting at or above maxy, returns the path unchanged. Example: band 0 to 100,
     * (10,-20)-(30,80) is clipped to start at (14,0). The original direction is restored before
     * drawing so paths keep the caller's point order.
     */
    private GeneralPath drawLimitPath(CGraphics g, int miny, int maxy, int x1, int y1, int x2, int y2,
            GeneralPath path, boolean drawPath) {
        boolean swap = false;
        if (y1 > y2) {
            int t = y1;
            y1 = y2;
            y2 = t;
            t = x1;
            x1 = x2;
            x2 = t;
            swap = true;
        }
        if (y1 <= miny) {
            if (y2 <= miny)
                return path;
            if (y2 > maxy) {
                x2 = cut(x1, y1, x2, y2, maxy);
                y2 = maxy;
            }
            x1 = cut(x1, y1, x2, y2, miny);
            y1 = miny;
        } else
        if (y1 >= maxy)
            return path;
        else
        if (y2 > maxy) {
            x2 = cut(x1, y1, x2, y2, maxy);
            y2 = maxy;
        }
        if (swap) {
            int t = y1;
            y1 = y2;
            y2 = t;
            t = x1;
            x1 = x2;
            x2 = t;
            swap = true;
        }
        // Paths use device coordinates, which count y down from the top, hence g.height - y.
        if (drawPath)
            fillLine(g, x1, y1, x2, y2, thickness);
        boolean startNewPath = path == null;
        // A new run starts when this segment does not begin at the path's current point. Line type
        // 9 always continues an existing path, even when the points are disjoint.
        if (path != null && linetype != 9) {
            Point2D point = path.getCurrentPoint();
            if (point.getX() != (double) x1)
                startNewPath = true;
            if (point.getY() != (double) (g.height - y1))
                startNewPath = true;
        }
        if (startNewPath) {
            if (path != null && drawPath)
                g.drawLine(path, thickness);
            path = new GeneralPath();
            path.moveTo(x1, g.height - y1);
        }
        // Only these line types extend the path with the segment; other types only start runs at
        // segment beginnings.
        if (linetype == 14 || linetype == 15 || linetype == 16)
            path.lineTo(x2, g.height - y2);
        if (!isObjSelect && Line.pickLine(x1, y1, x2, y2, xpick, ypick))
            isObjSelect = true;
        return path;
    }

    /**
     * Horizontal counterpart of drawLimitPath for bar-type charts: it clips against [minx, maxx]
     * using cutX. It always fills, always extends the path and applies no line-type checks.
     */
    protected GeneralPath drawLimitPathForBar(CGraphics g, int minx, int maxx, int x1, int y1, int x2, int y2,
            GeneralPath path) {
        boolean swap = false;
        if (x1 > x2) {
            int t = x1;
            x1 = x2;
            x2 = t;
            t = y1;
            y1 = y2;
            y2 = t;
            swap = true;
        }
        if (x1 <= minx) {
            if (x2 <= minx)
                return path;
            if (x2 > maxx) {
                y2 = cutX(x1, y1, x2, y2, maxx);
                x2 = maxx;
            }
            y1 = cutX(x1, y1, x2, y2, minx);
            x1 = minx;
        } else
        if (x1 >= maxx)
            return path;
        else
        if (x2 > maxx) {
            y2 = cutX(x1, y1, x2, y2, maxx);
            x2 = maxx;
        }
        if (swap) {
            int t = x1;
            x1 = x2;
            x2 = t;
            t = y1;
            y1 = y2;
            y2 = t;
        }
        fillLine(g, x1, y1, x2, y2, thickness);
        boolean startNewPath = path == null;
        if (path != null) {
            Point2D point = path.getCurrentPoint();
            if (point.getX() != (double) x1)
                startNewPath = true;
            if (point.getY() != (double) (g.height - y1))
                startNewPath = true;
        }
        if (startNewPath) {
            if (path != null)
                g.drawLine(path, thickness);
            path = new GeneralPath();
            path.moveTo(x1, g.height - y1);
        }
        path.lineTo(x2, g.height - y2);
        if (!isObjSelect && Line.pickLine(x1, y1, x2, y2, xpick, ypick))
            isObjSelect = true;
        return path;
    }

    /**
     * For Gantt charts (GANTT), a line tied to the current time is hidden once that time falls outside
     * the first axis's scale.
     */
    public boolean isVisible() {
        // Outside the Gantt current-time case, visibility is simply the inverse of the subclass's
        // invalidchart.
        if (chart.chartType == Chart.GANTT && getActualLineValue() == CURRENTDATE
                && (getLineValue() > chart.getAxis(0).maxScale || getLineValue() < chart.getAxis(0).minScale))
            return false;
        else
            return !invalidchart();
    }

    public abstract boolean invalidchart();

    /**
     * Charts whose categories run along y: bar, stacked bar, box with layout 0, 2D line with
     * layout 1, and Gantt. Here && binds tighter than ||, so each layout check applies only to its
     * own chart type.
     */
    public static final boolean isBarChartType(Chart c) {
        return c.chartType == Chart.BAR || c.chartType == Chart.STACKBAR || c.chartType == Chart.BOX && c.getLayout() == 0
                || c.is2DChart && c.chartType == Chart.LINE && c.getLayout() == 1 || c.chartType == Chart.GANTT;
    }

    protected abstract String getShortName(int lineType);

    /**
     * Fills in a title only when none is set. It uses the series name, or the name of the value
     * column (the first coordinate column for scatter charts), then the short name in parentheses,
     * e.g. "Sales (AVG)".
     */
    protected final void makeTitle() {
        if (title == null || title.equals(""))
            title = (series.equals("") ? chart.colData[chart.chartType != Chart.SCATTER ? chart.valueCol : chart.coordCol[0]]
                    .getName() : series) + " (" + getShortName(linetype) + ")";
    }

    abstract void write(DataOutput out)
            throws IOException;

    abstract void read(DataInput in, int version)
            throws IOException;

    /**
     * Reports the resolved line value, so a CURRENTDATE line prints the current time. Only
     * CAnnotation annotations are appended.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("<< DataLine >>\n");
        sb.append("linetype\t= " + linetype + "\n");
        sb.append("coeff\t\t= " + coeff + "\n");
        sb.append("title\t\t= " + title + "\n");
        sb.append("thickness\t= " + thickness + "\n");
        sb.append("hlco_value\t= " + hlco_value + "\n");
        sb.append("positive_line\t= " + positive_line + "\n");
        sb.append("series\t\t= " + series + "\n");
        sb.append("color\t\t= " + color + "\n");
        sb.append("hideTitle\t= " + hideTitle + "\n");
        sb.append("useSubvalue\t= " + useSubvalue + "\n");
        sb.append("useAxis\t= " + useAxis + "\n");
        sb.append("line_value\t= " + getLineValue() + "\n");
        sb.append("showValue\t= " + showValue + "\n");
        sb.append("valueHint\t= " + valueHint + "\n");
        int nAnno = annoVector == null ? 0 : annoVector.size();
        for (int i = 0; i < nAnno; i++) {
            Object target = annoVector.elementAt(i);
            if (target instanceof CAnnotation) {
                sb.append(target);
            }
        }
        return sb.toString();
    }

}
