/*
 * Draws trend lines on two-dimensional charts: least-squares polynomial, exponential, logarithmic
 * and power fits, moving averages, spline curves and, for histograms, a normal curve on the
 * secondary axis. compute() loads the series into the inherited x and y arrays and turns them into
 * fit coefficients in c, smoothed arrays or a BSpline. For normal curves it fills the density
 * samples in value and pixel. drawLine() then maps plot-area pixels to data values and back, and
 * joins the results into a GeneralPath. compute() must run before drawLine(), because drawing
 * reads error_data, c, bspline, x, y and the normal-curve fields that compute() leaves behind.
 */
package sellerio.chart.chart2d;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.geom.GeneralPath;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.chart.BSpline;
import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.DataLine;
import sellerio.chart.MultiDimData;
import sellerio.chart.Point3D;
import sellerio.chart.ReloadChart;
import sellerio.chart.StepSize;
import sellerio.chart.TrendLine;
import sellerio.common.util.internal.QbUtil;
import sellerio.util.Point_2D;

public class TrendLine2D extends TrendLine {
    private static final Logger LOGGER = Logger.getLogger(TrendLine2D.class.getName());
    /**
     * Mean of the histogram data, set by computeNormalCurve and used for the density and the
     * standard-deviation lines.
     */
    double mean = 0;
    /**
     * Smallest category value, used as the lower bin bound when the preprocessing info gives none.
     */
    double normalMin = 0;
    /**
     * Standard deviation, either the sample value or the frequency-weighted value, with n-1 in the
     * denominator.
     */
    double stDev = 0;
    /**
     * Normal density at each sample point. It has the same length as pixel and is filled only by
     * computeNormalCurve.
     */
    double value[] = null;
    /**
     * Position of each density sample along the category axis: x for vertical charts, y for bar
     * charts.
     */
    int pixel[] = null;
    /**
     * Largest density seen by getValue. It raises the secondary axis maximum so the peak fits on
     * the chart.
     */
    double max = 0;
    /**
     * Starts at the largest double so that the first data value replaces it.
     */
    double nMin = Double.MAX_VALUE;
    /**
     * Starts at the most negative double so that the first data value replaces it.
     */
    double nMax = -Double.MAX_VALUE;

    /**
    * Constructor of TrendLine2D
    */
    public TrendLine2D(Chart v_chart) {
        super(v_chart);
    }

    /**
    * Constructor of TrendLine2D
    */
    public TrendLine2D(Chart v_chart, TrendLine tline) {
        super(v_chart, tline);
    }

    /**
    * Constructor of TrendLine2D
    */
    public TrendLine2D(Chart v_chart, int linetype, int coeff, String title) {
        // Passes the line type, the order or averaging window (coeff) and the title to the
        // superclass.
        super(v_chart, linetype, coeff, title);
    }

    @Override
    public final void setColor(Color color) {
        this.color = color;
    }

    /*
    * Fit the points (x1,y1), (x2,y2), ..., (xn, yn) with a polynominal
    * function of order at most coeff.
    * Save the coefficients in 'c'.
    * Let coeff' = min{coeff, n-1}, this function compute the coefficients
    * a0, a1, ... ,a(coeff') so that:
    * F(x) = a0 + a1*x + a2*x^2 + ... + amx^m              I
    *       minimizes sum{ (F(x1)-y1)^2  + (F(x2)-y2)^2 + ... + (F(xn)-yn)^2}.
    * This is done by solving upto order m the system of equations
    * I. Sum[x]      = Sum[y]
    * II. Sum[x*x]   = Sum[y*x]
    * III. Sum[x*x*x] = Sum[y*x*x]
    * ......
    */
    private void fit_higherOrder(Double[] x, Double[] y) {
        // Starts as an error and is cleared only when two x values differ; an empty or one-element
        // array therefore stays in error, because no curve can be fitted.
        error_data = true;
        // check if all x values are the same
        for (double element : x) {
            if (x[0] != element) {
                error_data = false;
                break;
            }
        }
        if (error_data)
            return;
        // The order is capped at n-1 so the system is never underdetermined; for example, 3 points
        // with coeff 5 give a quadratic.
        int order = Math.min(coeff, x.length - 1);
        int nrow = x.length;
        int ncol = order + 1;
        // Builds the Vandermonde matrix with row i as 1, x, x^2, …, x^order; for x = {1,2,3} and
        // order 1 the rows are [1,1], [1,2], [1,3].
        GenMatrix matx = new GenMatrix(nrow, ncol);
        for (int i = 0; i < nrow; i++) {
            double s = 1.0;
            for (int j = 0; j < ncol; j++) {
                matx.set(i, j, s);
                s *= x[i];
            }
        }
        GenMatrix tran_matx = matx.transpose();
        // The normal equations need (X^T X)^-1; a singular product makes the inversion throw, and
        // the fit is then marked as an error.
        GenMatrix inv_mat = tran_matx.times(matx);
        try {
            inv_mat.destructiveInvert();
        }
        catch (ArithmeticException ex) {
            LOGGER.log(Level.FINE, "Failed to invert matrix", ex);
            error_data = true;
            return;
        }
        GenMatrix maty = new GenMatrix(nrow, 1);
        for (int i = 0; i < nrow; i++) {
            maty.set(i, 0, y[i]);
        }
        // Solves (X^T X)^-1 X^T y, which gives c[0] as the constant term up to c[order] for
        // x^order, in the order poly_fn expects.
        GenMatrix coeffs = inv_mat.times(tran_matx.times(maty));
        c = new double[ncol];
        for (int i = 0; i < ncol; i++) {
            c[i] = coeffs.get(i, 0);
        }
    }

    @Override
    public void compute() {
        // Clears any error from an earlier run; later steps set it again if the data cannot be
        // fitted.
        error_data = false;
        if (chart.mData2 == null)
            useSubvalue = false;
        if (chart.chartType != Chart.PIE
            && chart.chartType != Chart.DIAL
            && chart.chartType != Chart.RADAR) {
            // Horizontal or vertical lines, non-2D charts and percent columns need only a title,
            // with no data arrays.
            if (!chart.is2DChart
                || horzVertType(linetype) || chart.chartType == Chart.PERCENTCOL) {
                makeTitle();
                return;
            }
            boolean xscale = chart.a_x.logScale;
            boolean yscale = chart.a_y.logScale;
            double xBase = chart.a_x.getBaseForLog();
            double yBase = chart.a_y.getBaseForLog();
            MultiDimData md = useSubvalue ? chart.mData2 : chart.mData;
            switch (chart.chartType) {
            // Scatter and bubble charts take their own x values and never look up an overlay axis.
            case Chart.SCATTER:
            case Chart.BUBBLE:
                if (chart.dataDim == 1)
                    getArray(xscale, xBase, yscale, yBase, md);
                else
                    getArray(xscale,
                             xBase,
                             yscale,
                             yBase,
                             md.multiData[findSeriesNo(series)]);
                break;
            case Chart.HILOW:
            case Chart.HLCO:
            case Chart.GANTT:
                // A request for the close (2) or open (3) value falls back to 0 when the chart has
                // no such column.
                if ((hlco_value == 2 && chart.hilowCol.close < 0)
                    || (hlco_value == 3 && chart.hilowCol.open < 0))
                    hlco_value = 0;
            // Cases HILOW, HLCO and GANTT fall through to this case, and this case falls through to
            // default, so every one of them also loads the data arrays.
            case Chart.OVERLAY:
                // take the axis of the series from the first column that defines axis positions
                for (ColData colData : chart.getColData()) {
                    if (colData.getAxisPosition() != null) {
                        // The axis position is remapped before use: -1 becomes -3 and -2 becomes
                        // -1. drawLine reads any result of -3 or more as axis index useAxis + 4.
                        useAxis = colData.getAxisPosition()[findSeriesNo(series)];
                        if (useAxis == -1) {
                            useAxis = -3;
                        }
                        else if (useAxis == -2) {
                            useAxis = -1;
                        }
                        break;
                    }
                }
            default:
                if (!chart.isStackType()) {
                    if (chart.dataDim == 1)
                        getArray(xscale, xBase, yscale, yBase, md);
                    else
                        getArray(xscale,
                                 xBase,
                                 yscale,
                                 yBase,
                                 md.multiData[findSeriesNo(series)]);
                }
                else {
                    // Stacked charts fit the sums of the stacked values instead of the raw series.
                    if (chart.dataDim == 2)
                        getSumArray(md);
                    else
                        getSumArray(md.multiData[findSeriesNo(series)]);
                }
                break;
            }
            makeTitle();
            // For the averaging types the window must be smaller than the point count; for
            // example, coeff 3 with only 3 points is an error.
            error_data = x == null || y == null || x.length == 1
                || (averageType(linetype) && x.length <= coeff);
            if (error_data)
                return;
            // Nulls are removed from each array on its own, so the two arrays end up the same
            // length only when their nulls fall at the same indices.
            x = getArrayWithoutNullValues(x);
            y = getArrayWithoutNullValues(y);
            switch (linetype) {
            case 0:
                // Bar charts run horizontally, so the roles are swapped: the value axis is x and
                // the category is y.
                if (!isBarChartType(chart)) { //horizontal
                    fit_higherOrder(x, y);
                }
                else {
                    fit_higherOrder(y, x);
                }
                break;
            case 1:
                if (!isBarChartType(chart)) { //horizontal
                    // Exponential fit: ln y is fitted against x, and fn later rebuilds y as exp(c0
                    // + c1·x).
                    if (!logTransform(y))
                        return;
                    fit_higherOrder(x, y);
                }
                else {
                    if (!logTransform(x))
                        return;
                    fit_higherOrder(y, x);
                }
                break;
            case 2:
                if (!isBarChartType(chart)) { //horizontal
                    // Logarithmic fit: y is fitted against ln x, and fn rebuilds c0 + c1·ln x.
                    if (!logTransform(x))
                        return;
                    fit_higherOrder(x, y);
                }
                else {
                    if (!logTransform(y))
                        return;
                    fit_higherOrder(y, x);
                }
                break;
            case 3:
                // Power fit: ln y = ln a + b·ln x is linear, so both arrays are log-transformed
                // first.
                if (!logTransform(x) || !logTransform(y))
                    return;
                fit_higherOrder(x,y);
                // The intercept of the log fit is ln a; exponentiating it gives the a that fn
                // multiplies by x^c1.
                c[0] = Math.exp(c[0]);
                break;
            case 4:
                if (!isBarChartType(chart))
                    y = compute_avg(y, coeff);
                else
                    x = compute_avg(x, coeff);
                // The averaging types return before x and y are cleared, because drawLine reads
                // the smoothed arrays directly.
                return;
            case 5:
                compute_exp_avg(isBarChartType(chart) ? x : y, coeff);
                return;
            case 6:
                if (!isBarChartType(chart))
                    y = compute_tri_avg(y, coeff);
                else
                    x = compute_tri_avg(x, coeff);
                return;
            case 17:
                // No break here: the normal-curve type also falls into default and builds a
                // BSpline from x and y.
                computeNormalCurve();
            default:
                bspline = new BSpline(x,y);
                // limit the curve to the plot area
                bspline.setChartBound(chart.chartxorigin + chart.chartwidth,
                                      chart.chartyorigin + chart.chartheight);
            }
            // Fitted types no longer need the raw arrays, since drawing uses c or bspline.
            y = null;
            x = null;
        }
    }

    @Override
    public void prepare3DLine() {
    }

    @Override
    protected final void drawLine(CGraphics g) {
        // Nothing is drawn for pie, dial or radar charts, or after compute() has flagged the data.
        if (chart.chartType != Chart.PIE
            && chart.chartType != Chart.DIAL
            && chart.chartType != Chart.RADAR && !error_data) {
            int local_chartxorigin = chart.chartxorigin;
            int local_chartyorigin = chart.chartyorigin;
            chartMaxX = local_chartxorigin + chart.chartwidth;
            chartMaxY = local_chartyorigin + chart.chartheight;

            // Percent column charts only draw horizontal or vertical lines, matching compute(),
            // which loads no data for them.
            if (chart.chartType == Chart.PERCENTCOL
                && !horzVertType(linetype))
                return;

            // pixel bounds of the plot area
            int yymin = local_chartyorigin;
            int yymax = local_chartyorigin + chart.chartheight;

            double t = 0, init_t = 0;
            Point3D[] tickPoints = null;

            StepSize sz_x = chart.a_x.stepsize;

            int xxmin = local_chartxorigin;
            int xxmax = local_chartxorigin + chart.chartwidth;

            StepSize sz = null;
            // init_t + t * (pixel offset) gives the value at that pixel
            int incsize;

            // Only the data-driven types (0–6) and the spline (9) need a mapping from pixel to
            // value and a value axis.
            if (linetype < 7
                || linetype == 9) {

                if (chart.chartType == Chart.SCATTER
                    || chart.chartType == Chart.BUBBLE) {
                    // In scatter charts the x axis holds numbers, so the pixel-to-value map is
                    // linear over the axis range. For example, min 0, max 100 and width 200 give t
                    // = -0.5, and 50 pixels past the origin maps to 0 + (-0.5)(-50) = 25.
                    init_t = sz_x.minvalue;
                    t = (init_t - sz_x.maxvalue) / chart.chartwidth;
                    // Inside the SCATTER/BUBBLE branch this OVERLAY test is never true, so sz
                    // always comes from a_s or a_y here.
                    if (chart.chartType == Chart.OVERLAY
                        && useAxis >= -3)
                        sz = chart.getAxis(useAxis + 4).stepsize;
                    else
                        sz = useSubvalue ? chart.a_s.stepsize : chart.a_y.stepsize;
                }
                else if (!isBarChartType(chart)) {
                    tickPoints = chart.a_x.ticker.point;
                    int first = tickPoints[0].x; // pixel of the first tick
                    int last = tickPoints[tickPoints.length - 1].x; // pixel of the last tick
                    // Category charts map pixels to 1-based category positions. The value at pixel
                    // p works out to 1 + (n-1)(p - first)/(last - first). For example, 5 ticks
                    // from 100 to 500 give t = -0.01, and pixel 300 maps to category 3.
                    t = -(tickPoints.length - 1) / (double) (last - first);
                    init_t = (first - local_chartxorigin) * t + 1.0;
                    // stepsize of y
                    if (chart.chartType == Chart.OVERLAY
                        && useAxis >= -3)
                        sz = chart.getAxis(useAxis + 4).stepsize;
                    else
                        sz = useSubvalue ? chart.a_s.stepsize : chart.a_y.stepsize;
                }
                else {
                    tickPoints = chart.a_y.ticker.point;
                    int first = tickPoints[0].y;
                    int last = tickPoints[tickPoints.length - 1].y;
                    t = -(tickPoints.length - 1) / (double) (last - first);
                    // In bar charts categories run along the y axis, so the same mapping uses tick
                    // y pixels, and values are read on the x axis.
                    init_t = (first - local_chartyorigin) * t + 1.0;

                    if (chart.chartType == Chart.OVERLAY
                        && useAxis >= -3)
                        sz = chart.getAxis(useAxis + 4).stepsize;
                    else
                        sz = useSubvalue ? chart.a_s.stepsize : chart.a_x.stepsize;
                }
            }

            // Calculate mode only measures positions, so no color is set.
            if (!calculatemode)
                g.g.setColor(color);
            if ((linetype == 9) && tickPoints != null) {
                if (!isBarChartType(chart)) {
                    // The category axis is passed as a StepSize built from the first tick pixel,
                    // the value 1.0 and -1/t. That last value equals (last - first)/(n - 1), the
                    // pixel spacing between ticks.
                    bspline.draw(this, g, new StepSize(tickPoints[0].x, 1.0, -1 / t), sz);
                }
                else {
                    bspline.draw(this, g, sz, new StepSize(tickPoints[0].y, 1.0, -1 / t));
                }
                // The spline's end point becomes the line's recorded position.
                setAbsPosition(bspline.endX, bspline.endY);
                return;
            }

            else if (linetype == 17){
            	drawNormalCurve(g);
            	return;
            }
            
            GeneralPath path = null;
            if (linetype == 0
                || linetype == 1
                || linetype == 2
                || linetype == 3) {

                // Type 0 with coeff below 2 is a straight line, so one segment across the whole
                // width is exact. Other curves are sampled every 6 pixels.
                if (coeff < 2 && linetype == 0) {
                    incsize = chart.chartwidth;
                }
                else {
                    incsize = 6;
                }
                int oldpixel;
                if (!DataLine.isBarChartType(chart)) {
                    int p1 = xxmin;

                    // At p1 = xxmin the offset is zero, so the first sample is the value init_t at
                    // the left edge.
                    oldpixel = fn(sz, init_t + t * (xxmin - p1));
                    while (p1 < xxmax) {
                        int p2 = p1 + incsize;
                        // The last step is clipped to the plot edge, so the curve ends exactly at
                        // xxmax.
                        if (p2 > xxmax)
                            p2 = xxmax;
                        int newpixel = fn(sz, init_t + t * (xxmin - p2));

                        // Each segment is added to one shared path, which is passed the plot's
                        // vertical bounds; the whole path is stroked once after the loop.
                        path = drawLimitPath(g, yymin, yymax, p1, oldpixel, p2, newpixel, path);
                        p1 = p2;
                        oldpixel = newpixel;
                        // The recorded position follows the last drawn point.
                        setAbsPosition(p1, oldpixel);
                    }
                }
                else {
                    int p1 = yymin;
                    // Bar charts step down the y axis the same way, with the fitted value giving
                    // the x pixel.
                    oldpixel = fn(sz, init_t + t * (yymin - p1));
                    while (p1 < yymax) {
                        int p2 = p1 + incsize;
                        if (p2 > yymax)
                            p2 = yymax;
                        int newpixel = fn(sz, init_t + t * (yymin - p2));

                        path = drawLimitPathForBar(g, xxmin, xxmax, oldpixel, p1, newpixel, p2, path);

                        p1 = p2;
                        oldpixel = newpixel;
                        setAbsPosition(oldpixel, p1);
                    }
                }
                if (path != null) {
                    g.drawLine(path, thickness);
                }
            }
            else if (linetype == 4
                     || linetype == 5
                     || linetype == 6) {
                if (sz != null) {
                    if (chart.chartType == Chart.SCATTER
                        || chart.chartType == Chart.BUBBLE) {
                        // Drawing starts from the nearest non-null value at or before index
                        // coeff-1. If the array has no non-null value, the search returns a null
                        // slot, so this case is tested and nothing is drawn.
                        int index = findPrevNotNull(coeff - 1, x);
                        if (x[index] == null)
                            return;
                        int oldpixel_x = sz_x.interpolatePixel2(x[index]);
                        index = findPrevNotNull(coeff - 1, y);
                        if (y[index] == null)
                            return;
                        int oldpixel = sz.interpolatePixel2(y[index]);

                        for (int i = coeff; i < x.length; i++) {
                            // A point is drawn when either coordinate is present.
                            if (y[i] != null || x[i] != null) {
                                final int newpixel = sz.interpolatePixel2(y[i]);
                                final int newpixel_x = sz_x.interpolatePixel2(x[i]);

                                path = drawLimitPath(g, yymin, yymax, oldpixel_x, oldpixel, newpixel_x, newpixel, path);

                                oldpixel = newpixel;
                                oldpixel_x = newpixel_x;
                                setAbsPosition(oldpixel_x, oldpixel);
                            }
                        }
                        if (path != null) {
                            g.drawLine(path, thickness);
                        }
                    }
                    else if (tickPoints != null) {
                        int oldpixel, newpixel;
                        if (!DataLine.isBarChartType(chart)) { //horizontal
                            int index = findPrevNotNull(coeff - 1, y);
                            if (y[index] == null)
                                return;
                            oldpixel = sz.interpolatePixel2(y[index]);

                            for (int i = coeff; i < x.length; i++) {
                                if (y[i] != null) {
                                    newpixel = sz.interpolatePixel2(y[i]);

                                    // Each segment starts at the tick of the previous non-null
                                    // value, so null categories are bridged rather than breaking
                                    // the line.
                                    path = drawLimitPath(g, yymin, yymax, tickPoints[findPrevNotNull(i - 1, y)].x, oldpixel, tickPoints[i].x, newpixel, path);

                                    oldpixel = newpixel;
                                    setAbsPosition(tickPoints[i].x, oldpixel);
                                }
                            }
                        }
                        else {
                            int index = findPrevNotNull(coeff - 1, x);
                            if (x[index] == null)
                                return;
                            oldpixel = sz.interpolatePixel2(x[index]);

                            for (int i = coeff; i < y.length; i++) {
                                if (x[i] != null) {
                                    newpixel = sz.interpolatePixel2(x[i]);

                                    // In bar charts the average sits on the x axis, and the
                                    // category ticks give the y pixels.
                                    path = drawLimitPathForBar(g, xxmin, xxmax, oldpixel, tickPoints[findPrevNotNull(i - 1, x)].y, newpixel, tickPoints[i].y, path);

                                    oldpixel = newpixel;
                                    setAbsPosition(oldpixel, tickPoints[i].y);
                                }
                            }
                        }

                        if (path != null) {
                            g.drawLine(path, thickness);
                        }
                    }
                }
                else {
                    if (linetype == 7) {
                        int newpixel;
                        if (!isBarChartType(chart)) {
                            newpixel = getHortLineYPixel();
                            path = drawLimitPath(g, Integer.MIN_VALUE, Integer.MAX_VALUE, xxmin, newpixel, xxmax, newpixel, path);
                        }
                        else {
                            newpixel = getHortLineYPixel2();
                            path = drawLimitPath(g, Integer.MIN_VALUE, Integer.MAX_VALUE, xxmin, newpixel, xxmax, newpixel, path);
                        }
                        setAbsPosition(xxmax, newpixel);
                    }
                    else {
                        int newpixel;
                        if (isBarChartType(chart)) {
                            newpixel = getVertLineXPixel();
                            path = drawLimitPath(g, Integer.MIN_VALUE, Integer.MAX_VALUE, newpixel, yymin, newpixel, yymax, path);
                        }
                        else {
                            newpixel = getVertLineXPixel2();
                            path = drawLimitPath(g, Integer.MIN_VALUE, Integer.MAX_VALUE, newpixel, yymin, newpixel, yymax, path);
                        }
                        setAbsPosition(newpixel, yymax);
                    }

                    if (path != null) {
                        g.drawLine(path, thickness);
                    }
                }
            }
        }
    }

    
    static public int findPrevNotNull(int coeff, Double[] array) {
        // Searches backward from the given index for a non-null entry, and searches forward only
        // when none is found. For example, {null, 5, null, null} from 3 gives 1, and {null, null,
        // 7} from 1 gives 2.
        int i = coeff;
        for (; i > -1 && array[i] == null; i--)
            ;
        // When both directions fail, the result points at a null slot, and callers must test it.
        if (i < 0)
            return findNextNotNull(coeff, array);
        else
            return i;
    }

    static public int findNextNotNull(int coeff, Double[] array) {
        // Returns the first non-null index at or after the start. If there is none it returns the
        // last index, which then holds null.
        int i = coeff;
        for (; i < array.length && array[i] == null; i++)
            ;
        if (i < array.length)
            return i;
        else
            return i - 1;
    }

    /**
     * Evaluates the polynomial by Horner's rule, starting from the highest coefficient. For
     * example, c = {1, 2, 3} at v = 2 gives 3, then 2 + 2·3 = 8, then 1 + 2·8 = 17.
     */
    private final double poly_fn(double v) {
        // v -> a0+a1v+a2v^2+a3v^3+...
        int len = c.length;
        double s = c[len - 1];
        for (int i = len - 2; i >= 0; i--)
            s = c[i] + v * s;
        return s;
    }

    /**
     * Turns a pixel-derived axis value into the fitted value for the current type and then into a
     * pixel on the value axis sz. For other types the value passes through unchanged.
     */
    private final int fn(StepSize sz, double v) {
        // v is the "virtual" value
        switch (linetype) {
        case 0:
            v = poly_fn(v);
            break;
        case 1:
            v=Math.exp(c[0]+c[1]*v);
            break;
        case 2:
            v=c[0]+c[1]*Math.log(v);
            break;
        case 3:
            v=c[0]*Math.pow(v,c[1]);
            break;
        }
        // convert "virtual" value to pixel
        return sz.interpolatePixel2(v);
    }

    private void computeNormalCurve() {
        // Only qualifying histograms get a normal curve, and in that case the earlier statistics
        // and samples are left as they are.
        if (!supportNormalCurve())
            return;
        // Statistics are reset so that a second compute() starts fresh.
        mean = 0;
        stDev = 0;
        max = 0;
        nMin = Double.MAX_VALUE;
        nMax = -Double.MAX_VALUE;
        // Case 1: processed chart
        if (chart.processedChart) {
            // The bins start at the smallest binned category, the first row of the processed data.
            normalMin = chart.colData[chart.getCategoryIndex()].getValue(0);
            ColData colData = null;
            try {
                // Statistics come from the raw column before binning, found through originalMap.
                // When the index falls outside the reloaded columns, a histogram uses the first
                // one.
                int index = chart.originalMap[chart.getCategoryIndex()];
                ColData[] colDat = ReloadChart.getOriginalColData(chart, true);
                if (index < colDat.length)
                    colData = colDat[index];
                else if (chart.isHistogram())
                    colData = colDat[0];
            }
            catch (IllegalArgumentException ex) {
                LOGGER.log(Level.WARNING, "Failed to reload original col data.", ex);
                return;
            }
            if (colData != null) {
                int nCol = colData.getSize();
                for (int i = 0; i < nCol; i++) {
                    mean += colData.getValue(i);
                }
                // Plain mean and sample deviation over the raw values, dividing by n-1.
                mean = mean / nCol;
                for (int i = 0; i < nCol; i++) {
                    double x = colData.getValue(i);
                    stDev = Math.pow((x - mean), 2) + stDev;
                    if (x > nMax)
                        nMax = x;
                    if (x < nMin)
                        nMin = x;
                }
                stDev = Math.sqrt(stDev / (nCol - 1));
            }
        }
        // Case 2: non-processed chart
        else {
            ColData colDataCat = chart.colData[chart.getCategoryIndex()];
            ColData colDataVal = chart.colData[chart.getPrimaryIndex()];
            int nColCat = colDataCat.getSize();
            double ttlOccur = 0;
            normalMin = colDataCat.getValue(0);
            // The value column holds the count for each category, so mean and deviation are
            // weighted by occurrence.
            for (int i = 0; i < nColCat; i++) {
                // Compute average
                double catValue = colDataCat.getValue(i);
                mean += catValue * colDataVal.getValue(i);
                // count total number of occurrences.
                ttlOccur += colDataVal.getValue(i);
                // Min
                if (catValue < normalMin)
                    normalMin = catValue;
                // Max
                if (catValue > nMax)
                    nMax = catValue;
                if (catValue < nMin)
                    nMin = catValue;
            }
            // Weighted mean: the sum of category × count, divided by the total count.
            mean = mean / ttlOccur;
            // Compute standard Deviation
            for (int i = 0; i < nColCat; i++)
                stDev += Math.pow((colDataCat.getValue(i) - mean), 2) * colDataVal.getValue(i);
            // The weighted sample deviation uses total count minus one in the denominator.
            stDev = Math.sqrt(stDev / (ttlOccur - 1));
        }
        ColData cData = chart.colData[chart.mDataMap[0]];
        int step = 1;
        int nCol = chart.mData.multiData.length;
        // With fewer than 20 categories, each interval is split into enough sub-steps that the
        // curve has about 20 points.
        if (nCol < 20) {
            step = (int) Math.ceil(20.0 / nCol);
        }
        // Holds (nCol - 1)·step interpolated points plus the final category. For example, 6
        // categories give step = ceil(20/6) = 4 and 5·4 + 1 = 21 samples.
        pixel = new int[nCol * step - (step - 1)];
        value = new double[nCol * step - (step - 1)];
        int ct = 0;
        double tmpP = 0;
        for (int i = 0; i < nCol - 1; i++) {
            MultiDimData data = chart.mData.multiData[i];
            // Pixel and category value are both interpolated linearly between neighbouring
            // categories.
            if (isBarChartType(chart))
                tmpP = (chart.mData.multiData[i + 1].point.y - data.point.y) / (double) step;
            else
                tmpP = (chart.mData.multiData[i + 1].point.x - data.point.x) / (double) step;
            double cur = ((Number) cData.fieldName[i]).doubleValue();
            double tmpV = ((Number) cData.fieldName[i + 1]).doubleValue();
            tmpV = (tmpV - cur) / (double) step;
            for (int j = 0; j < step; j++) {
                double in = cur + j * tmpV;
                value[ct] = getValue(in);
                if (isBarChartType(chart))
                    pixel[ct] = data.point.y + (int) (j * tmpP);
                else
                    pixel[ct] = data.point.x + (int) (j * tmpP);
                ct++;
            }
        }
        // The last category is added on its own, because the loop covers only the intervals before
        // it.
        MultiDimData data = chart.mData.multiData[nCol - 1];
        double in = ((Number) cData.fieldName[nCol - 1]).doubleValue();
        value[ct] = getValue(in);
        if (isBarChartType(chart))
            pixel[ct] = data.point.y;
        else
            pixel[ct] = data.point.x;

        // The secondary axis is rebuilt after all samples exist, so that max holds the highest
        // density.
        computeAxis();
    }

    @Override
    public final double getMean() {
        return mean;
    }

    @Override
    public final double getMin() {
        return nMin;
    }

    @Override
    public final double getMax() {
        return nMax;
    }

    @Override
    public final double getStandardDev() {
        return stDev;
    }

    @Override
    public final void drawStandardDevLine(Color color, double multipleDev,
                                          String label) {
        // Lines are drawn only for histograms with linear preprocessing, where a value converts
        // directly to a bin position.
        if (chart.isHistogram() && chart.getPreprocInfo().isLinear) {
            HorzVertLine2D hv1 = new HorzVertLine2D(chart, 15, label);
            drawHorzVertLine(hv1, true, color, multipleDev);
            // At zero deviations both lines would fall on the mean, so the lower one is skipped.
            if (multipleDev != 0) {
                HorzVertLine2D hv2 = new HorzVertLine2D(chart, 15, label);
                drawHorzVertLine(hv2, false, color, multipleDev);
            }
        }
    }

    private void drawHorzVertLine(HorzVertLine2D hv, boolean upper,
                                  Color color, double mDev) {
        hv.setColor(color);
        double value = 0;
        // The line value is mean ± mDev·stDev.
        if (upper)
            value = mean + (mDev * stDev);
        else
            value = mean - (mDev * stDev);

        // Find line value
        double lineValue = 0;
        double interval = 1;
        if (chart.getPreprocInfo().intervalNum != null)
            interval = chart.getPreprocInfo().intervalNum.doubleValue();
        // Converts a data value to a 0.5-centred bin position. For example, mean 50, stDev 10 and
        // mDev 1 give 60; with lBound 20 and interval 10, 60 maps to 0.5 + 4 = 4.5.
        if (chart.getPreprocInfo().lBound == null)
            lineValue = 0.5 + (value - normalMin) / interval;
        else
            lineValue =
 0.5 + (value - ((Number) chart.getPreprocInfo().lBound).doubleValue()) /
 interval;
        // A negative position lies before the first bin, and such lines are not added.
        if (lineValue >= 0) {
            hv.setLineValue(lineValue);
            chart.dataLineSet.updateDataLine(hv);
        }
    }

    private void computeAxis() {
        int xmin = chart.chartxorigin;
        int xmax = chart.chartxorigin + chart.chartwidth;
        int ymin = chart.chartyorigin;
        int ymax = chart.chartheight + chart.chartyorigin;
        // maxvalue2 is raised to the highest density so that the normal curve fits on the
        // secondary axis.
        chart.findMinMaxVal2();
        if (chart.maxvalue2 < max)
            chart.maxvalue2 = max;
        if (!isBarChartType(chart)) {
            // horizontal
            int fstep = (ymax - ymin) / 15;
            if (chart.cgraphics != null) {
                FontMetrics fm =
                    chart.cgraphics.getFontMetrics(QbUtil.resizeViewerFont(chart.a_y.font,
                                                                                chart.isAdjustFont()));
                // The label count comes from how many double-height font lines fit in the axis
                // length; without graphics a fixed count of 10 is used.
                fstep =
(int) ((ymax - ymin) /
       (2.0 * (fm.getMaxAscent() + fm.getMaxDescent())));
            }
            else
                fstep = 10;

            // Decimal point
            int decimalPoint = 0;
            if (linetype == 17)
                decimalPoint = 4;
            else
                decimalPoint =
                        chart.getVdec();

            StepSize step =
                new StepSize(chart.a_s, ymax, ymin, chart.maxvalue2,
                             chart.minvalue2, fstep, decimalPoint);
            // The secondary axis column is rebuilt only when it is missing or no longer matches
            // the value column's name or type.
            if (chart.secData == null || !chart.secData.getName().equals(chart.colData[chart.valueCol].getName()) || chart.secData.getOriginalDataType() != chart.colData[chart.valueCol].getOriginalDataType()) {
                chart.secData =
new ColData(chart.colData[chart.valueCol].getName(),
            chart.colData[chart.valueCol].getOriginalDataType(),
            chart.colData.length);
                chart.secData.copyAttributes(chart.colData[chart.valueCol]);
            }
            chart.a_s.setAxisGridY(step, xmax, xmin, xmax, chart.secData,
                                chart.axisThickness);
        }
        else {
            // In bar charts the secondary axis runs horizontally. Without graphics, the width
            // divided by 15 is kept as the label count.
            int fstep = (xmax - xmin) / 15;
            if (chart.cgraphics != null) {
                FontMetrics fm =
                    chart.cgraphics.getFontMetrics(QbUtil.resizeViewerFont(chart.a_y.font,
                                                                                chart.isAdjustFont()));
                fstep =
(int) ((xmax - xmin) /
       (2.0 * (fm.getMaxAscent() + fm.getMaxDescent())));
            }
            // Decimal point
            int decimalPoint = 0;
            if (linetype == 17)
                decimalPoint = 4;
            else
                decimalPoint =
                        chart.getVdec();

            StepSize step =
                new StepSize(chart.a_s, xmax, xmin, chart.maxvalue2,
                             chart.minvalue2, fstep, decimalPoint);
            if (chart.secData == null || !chart.secData.getName().equals(chart.colData[chart.valueCol].getName()) || chart.secData.getOriginalDataType() != chart.colData[chart.valueCol].getOriginalDataType()) {
                chart.secData =
new ColData(chart.colData[chart.valueCol].getName(),
            chart.colData[chart.valueCol].getOriginalDataType(),
            chart.colData.length);
                chart.secData.copyAttributes(chart.colData[chart.valueCol]);
            }
            chart.a_s.setAxisGridX(step, ymax, ymin, ymax, chart.secData,
                                chart.axisThickness);
        }
    }

    private boolean supportNormalCurve() {
        // Requires one-dimensional data with no subvalue column. For histograms the category types
        // listed next are also rejected.
        if (chart.dataDim == 1 && chart.subvalueCol < 0) {
            int categoryType = chart.getCategoryType();
            // only histograms whose category type is not one of the excluded types
            if (!chart.isHistogram() || categoryType == 12 ||
                categoryType == -1 || categoryType == 1 ||
                categoryType == 91 || categoryType == 92 ||
                categoryType == 93 || categoryType == 16 || categoryType == -7)
                return false;
            return true;
        }
        return false;
    }

    private double getValue(double in) {
        // Normal probability density at the input. For example, mean 10, stDev 2 and in 12 give
        // exp(-0.5)/(√(2π)·2) ≈ 0.121.
        double v = -0.5 * Math.pow(((in - mean) / stDev), 2);
        v = Math.exp(v);
        v = v / (Math.sqrt(2 * Math.PI) * stDev);
        if (v > max)
            max = v;
        return v;
    }

    protected void drawNormalCurve(CGraphics g) {
        if (!supportNormalCurve())
            return;
        try {
            if (g != null) {
                // The secondary axis that carries the density scale is drawn first.
                chart.a_s.draw(g);
                if (!calculatemode)
                    g.g.setColor(color);
            }

            // -1 marks that no previous point exists yet, so the first sample starts the path
            // without a segment.
            int lastX = -1;
            int lastY = -1;
            int curX = 0;
            int curY = 0;
            final int minY = chart.chartyorigin;
            final int maxY = minY + chart.chartheight;

        	GeneralPath path = null;
            for (int i = 0; i < value.length; i++) {
                // In bar charts the density lies on the horizontal secondary axis, and the
                // category position gives y.
                if(isBarChartType(chart)){
                    curX = chart.a_s.stepsize.interpolatePixel2(value[i]);
                    curY = pixel[i];
                }
                else {
                    curX = pixel[i];
                    curY = chart.a_s.stepsize.interpolatePixel2(value[i]);
                }
                if(lastX != -1)
                    path = drawLimitPath(g, minY, maxY, lastX, lastY, curX, curY, path);
                lastX = curX;
                lastY = curY;
                setAbsPosition(curX, curY);
            }
            if (path != null)
                g.drawLine(path, thickness);
        }
        catch (Exception ex) {
            // Drawing errors are logged at fine level and skip the rest of the curve without
            // failing the chart.
            LOGGER.log(Level.FINE, "Failed to draw normal curve", ex);
        }
    }
    
    static public Double[] getArrayWithoutNullValues(Double[] array) {
        // Copies the non-null entries into a new array in the same order; input that is empty or
        // all null gives an empty array.
        Vector<Double> result = new Vector<Double>();
        for (Double element : array)
            if (element != null)
                result.add(element);

        array = new Double[result.size()];
        return result.toArray(array);    
    }
    
    @Override
    protected Point_2D getAbsPosition() {
        // Returns the last point recorded through setAbsPosition while drawing, as a new object.
        return new Point_2D(absPosX, absPosY);
    }
}
