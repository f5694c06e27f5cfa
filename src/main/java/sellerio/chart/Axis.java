package sellerio.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Polygon;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import sellerio.chart.chart2d.Grid2D;
import sellerio.chart.chart2d.Ticker2D;
import sellerio.common.util.internal.DataType;
import sellerio.util.internal.DateTime;

/**
 * This class represents an axis in a 2D or 3D chart. It provides a base on which the other classes, such as the XAxis class and the YAxis class, are built. An instance of this class, and its subclasses, holds drawing information for an axis. It can also draw an axis with a title and ticker and an arrow.
 *
 * @see sellerio.chart.Ticker
 *
 */
public abstract class Axis {

    /**
     * The index for X- axis of XYZ chart
     */
    public static final int X = 0;
    /**
     * The index for Y- axis of XYZ chart
     */
    public static final int Y = 1;
    /**
     * The index for Z- axis of XYZ chart
     */
    public static final int Z = 2;
    /**
     * The index for S- axis of S chart
     */
    public static final int S = 3;
    public static final int SCALE_STEP_DATE_DYNAMIC = -99;
    /**
     * One day in milliseconds (86400000). This is compared with the scale step to detect a daily
     * step.
     */
    public static final long SCALE_STEP_DAY = 24 * 60 * 60 * 1000;

    /**
     * The value for forward arrow
     */
    public static final int FORWARD_ARROW = 0;

    /**
     * The value for reverse arrow
     */
    public static final int REVERSE_ARROW = 1;

    /**
     * The value for double-arrow
     */
    public static final int DOUBLE_ARROW = 2;

    // Variable to fine tune arrow size
    protected final static int DELTA = 5;
    protected final static float DELTA2 = 0.5f;

    /**
     * The starting point of the axis.
     */
    public Point startp;

    /**
     * The ending point of the axis.
     */
    public Point endp;

    /**
     * The width of the Axis.
     */
    public int thickness;

    /**
     * The grid thickness of the Axis.
     */
    public int gridThickness = 1;
    /**
     * The gridLine style of the Axis.
     */
    public int gridLineStyle = 0;

    /**
     * The skipGridOffset of the axis. if skipGridOffset is true then offset will be ignored in setAxisGridX() and setAxisGridY()
     */
    public boolean skipGridOffset = false;

    /**
     * The variable to determine the kind of the axis. <BR>( (1) orient = 0 when axis is X<BR> (2) orient = 1 when axis is Y); (3) orient = 2 when axis is Z)
     */
    public int orient;

    /**
     * The X position used to set the Axis.
     */
    public int xorigin;

    /**
     * The Y position used to set the Axis.
     */
    public int yorigin;

    /**
     * The axisShift amount used to shfit the Axis along its drawing direction.
     */
    public double axisShift;

    /**
     * The color of the Axis.
     */
    public Color color;

    /**
     * The grid of the Axis.
     */
    public Grid grid;

    /**
     * The ticker of the Axis.
     */
    public Ticker ticker;

    /**
     * The title of the Axis.
     */
    public CString title;

    /**
     * The flag to decide whether to show a Axis.
     */
    public boolean bshow = true;

    /**
     * The flag to decide whether to draw an Axis in 3D.
     */
    public boolean is3D = false;

    /**
     * The type of the arrow to be drawn on the starting point of an axis.
     */
    public int arrowType;

    /**
     * The flag to decide whether to show Ticker on the Axis.
     */
    public boolean showTicker = true;

    /**
     * The flag to Indicate that the chart is XYZ Chart.
     */
    public boolean xyzchart = false;

    /**
     * The flag to decide whether to rotate a ticker value.
     */

    public boolean reversexlabel = false;

    /**
     * The flag to denote whether X-axis would be at the top of the graph. Used only for Horizontal graph
     */
    public boolean xAtTop = false;

    /**
     * The font of the title and ticker for the axis
     */
    public Font font = CString.defaultfont;

    /**
     * The flag to decide whether to show title ticker for the axis
     */
    public boolean showTitleTicker = true;

    /**
     * The offset of the axis title ticker
     */
    public int titleoffset = 5;
    public int titlevoffset = 0;
    public boolean autoscale = true;
    public boolean autoOrigin = false;
    public static boolean DEFAULTADDAXISPADDING = true;
    public static boolean DEFAULTAUTOSCALEFORVALLESSTHAN1 = true;
    public static boolean DEFAULTUSEINTVALUEFORAUTOSCALE = false;

    public boolean addAxisPadding = DEFAULTADDAXISPADDING;
    public boolean autoScaleForValLessThan1 = DEFAULTAUTOSCALEFORVALLESSTHAN1;
    public boolean useIntValueForAutoScale = DEFAULTUSEINTVALUEFORAUTOSCALE; //specifing whether the value is integer when use it to do auto scale 

    boolean isLabelOutsidePlotArea = false;
    /**
     * The current max scale of the axis
     */
    public double maxScale = 0;
    public double minScale = 0;
    public double stepScale = 1;
    public int stepScaleMonth = 0;
    public StepSize stepsize;

    public boolean logScale = false;
    private boolean isShowLogValue = false;
    private boolean isShowSubTickers = false;
    
    protected double logBase = 10; // Log set to base 10 by default
    
    public ColData columnField = null;
    private boolean dynamicAutoScale = false;
    public boolean displayLabelAsDate = false;
    private boolean isDateTimeColumn = false;
    private boolean timeChart = false;        

    public Axis(int direction, CString name) {
        addAxisPadding = DEFAULTADDAXISPADDING;
        autoScaleForValLessThan1 = DEFAULTAUTOSCALEFORVALLESSTHAN1;
        useIntValueForAutoScale = DEFAULTUSEINTVALUEFORAUTOSCALE;      
        startp = new Point(0, 0);
        endp = new Point(0, 0);
        color = new Color(108, 100, 100);
        orient = direction;
        title = name;
    }

    public Axis(Axis ax) {
        startp = ax.startp;
        endp = ax.endp;
        thickness = ax.thickness;
        gridThickness = ax.gridThickness;
        gridLineStyle = ax.gridLineStyle;
        skipGridOffset = ax.skipGridOffset;
        orient = ax.orient;
        xorigin = ax.xorigin;
        yorigin = ax.yorigin;
        axisShift = ax.axisShift;
        // The colour is copied, but the start and end points are shared with the source, so setY
        // on either axis moves both.
        color = new Color(ax.color.getRGB());
        if (ax.grid != null && ax.grid instanceof Grid2D) {
            // The grid and ticker are deep copied only for 2D instances. Other kinds are left null
            // here.
            grid = ax.grid.copy(new Grid2D(ax.grid.orient, ax.grid.bshow));
        }
        if (ax.ticker != null && ax.ticker instanceof Ticker2D) {
            ticker = ax.ticker.copy(new Ticker2D(this));
        }

        title = ax.title;
        bshow = ax.bshow;
        is3D = ax.is3D;
        arrowType = ax.arrowType;
        showTicker = ax.showTicker;
        xyzchart = ax.xyzchart;
        reversexlabel = ax.reversexlabel;
        xAtTop = ax.xAtTop;
        font = ax.font;
        showTitleTicker = ax.showTitleTicker;
        titleoffset = ax.titleoffset;
        titlevoffset = ax.titlevoffset;
        autoscale = ax.autoscale;
        autoOrigin = ax.autoOrigin;
        addAxisPadding = ax.addAxisPadding;
        autoScaleForValLessThan1 = ax.autoScaleForValLessThan1;
        useIntValueForAutoScale = ax.useIntValueForAutoScale;
        isLabelOutsidePlotArea = ax.isLabelOutsidePlotArea;
        maxScale = ax.maxScale;
        minScale = ax.minScale;
        stepScale = ax.stepScale;
        stepScaleMonth = ax.stepScaleMonth;

        stepsize = ax.stepsize;
        logScale = ax.logScale;
        isShowLogValue = ax.isShowLogValue;
        isShowSubTickers = ax.isShowSubTickers;
        logBase = ax.logBase;

        if (ax.columnField != null) {
            columnField = new ColData();
            columnField.copy(ax.columnField);
        }
        
        dynamicAutoScale = ax.dynamicAutoScale;
        displayLabelAsDate = ax.displayLabelAsDate;
        timeChart = ax.timeChart;
        isDateTimeColumn = ax.isDateTimeColumn;

    }

    /**
     * Get the Graphic face list for this axis.
     *
     * @return a graphic face list for this axis.
     */
    abstract public Object getFaceList();

    /**
     * Get the Graphic face list for this axis.
     *
     * @param depth the face depth of the axis
     * @return a graphic face list for this axis.
     */
    abstract public Object getFaceList(int depth);

    /**
     * Initialize the new axis from the passed argument using the passing parameter
     *
     * @return a new axis.
     */
    public Axis copy(Axis ax, Grid gr, Ticker ti) {
        // Unlike the copy constructor, this shares the colour, points, column field and step size
        // with the source axis. Grid and ticker must not be null.
        ax.thickness = this.thickness;
        ax.orient = this.orient;
        ax.xorigin = this.xorigin;
        ax.yorigin = this.yorigin;
        ax.color = this.color;
        ax.grid = this.grid.copy(gr);
        ax.ticker = this.ticker.copy(ti);
        ax.is3D = this.is3D;
        ax.font = this.font;
        ax.showTicker = this.showTicker;
        ax.xyzchart = this.xyzchart;
        ax.titleoffset = this.titleoffset;
        ax.titlevoffset = this.titlevoffset;
        ax.maxScale = this.maxScale;
        ax.minScale = this.minScale;
        ax.stepScale = this.stepScale;
        ax.stepScaleMonth = this.stepScaleMonth;
        ax.dynamicAutoScale = this.dynamicAutoScale;
        ax.logScale = this.logScale;
        ax.isShowLogValue = this.isShowLogValue;
        ax.isShowSubTickers = this.isShowSubTickers;
        ax.logBase = this.logBase;
        ax.autoscale = this.autoscale;
        ax.autoOrigin = this.autoOrigin;
        ax.addAxisPadding = this.addAxisPadding;
        ax.autoScaleForValLessThan1 = this.autoScaleForValLessThan1;
        ax.isLabelOutsidePlotArea = this.isLabelOutsidePlotArea;
        ax.useIntValueForAutoScale = this.useIntValueForAutoScale;
        ax.columnField = this.columnField;
        ax.gridThickness = this.gridThickness;
        ax.gridLineStyle = this.gridLineStyle;
        ax.skipGridOffset = this.skipGridOffset;
        ax.axisShift = this.axisShift;
        ax.displayLabelAsDate = this.displayLabelAsDate;
        ax.timeChart = this.timeChart;
        ax.xAtTop = this.xAtTop;
        return ax;
    }

    /**
     * Sub tickers are only available for a base 10 log scale.
     */
    public final boolean isSubTickersOptionEnabled() {
        /*
         * Sub tickers are applicable for base_10 logarithmic scale only.
         */
        return logScale && logBase == 10;
    }

    public final boolean isShowLogValue() {
        return this.isShowLogValue;
    }
    
    public final void setShowLogValue(boolean state){
        this.isShowLogValue = state;
    }

    public final boolean isShowSubTickers() {
        return this.isShowSubTickers;
    }
    
    public final void setShowSubTickers(boolean state){
        this.isShowSubTickers = state;
    }

    public final double getBaseForLog() {
        return this.logBase;
    }
    
    public final void setBaseForLog(double value) {
        this.logBase = value;
    }

    /**
     * Get the min Scale of this axis.
     *
     * @return the min scale of the axis
     */
    public final double getMinScale() {
        return minScale;
    }

    /**
     * Get the max Scale of the axis.
     *
     * @return the max scale of the axis
     */
    public final double getMaxScale() {
        return maxScale;
    }

    /**
     * Get the scale step of the axis
     *
     * @return the scale step
     */
    public final double getScaleStep() {
        return stepScale;
    }


    /**
     * Get the scale step month of the axis
     *
     * @return the scale step month
     */
    public final int getScaleStepMonth() {
        return stepScaleMonth;
    }


    /**
     * Set the min Scale of this axis.
     *
     * @param v the min scale of the axis
     */
    public final void setMinScale(double v) {
        minScale = v;
    }

    /**
     * Set the max Scale of the axis.
     *
     * @param v the max scale of the axis
     */
    public final void setMaxScale(double v) {
        maxScale = v;
    }

    /**
     * Set the scale step of the axis
     *
     * @param v the scale step
     */
    public final void setScaleStep(double v) {
        stepScale = v;
    }

    /**
     * Set the scale step month of the axis
     *
     * @param v the scale step month
     */
    public final void setScaleStepMonth(int v) {
        stepScaleMonth = v;
    }

    /**
     * Get LabelOutsidePlotArea flag of the axis
     *
     * @return true if LabelOutsidePlotArea flag is set
     */
    public final boolean isLabelOutsidePlotArea() {
        return this.isLabelOutsidePlotArea;
    }

    /**
     * Set LabelOutsidePlotArea flag of the axis
     *
     * @param b true if LabelOutsidePlotArea flag should be set
     */
    public final void setLabelOutsidePlotArea(boolean b) {
        this.isLabelOutsidePlotArea = b;
    }

    /**
     * Get the axisShift amount of the axis. If the axisShift amount lies outside
     * the max and the min of the axis step size, that range is extended to include it.
     * @return the axisShift
     */
    public double getAxisShift() {
        // Getting the shift also widens the step size range to include it, so the shift always
        // lies within minvalue and maxvalue.
        if (stepsize != null) {
            if (axisShift > stepsize.maxvalue) {
                stepsize.maxvalue = axisShift;
            } else if (axisShift < stepsize.minvalue) {
                stepsize.minvalue = axisShift;
            }
        }
        return axisShift;
    }

    /**
     * Set the axisShift amount of the axis. If the new axisShift amount lies outside
     * the max and the min of the axis step size, that range is extended to include it.
     *
     * @param shift the new axisShift amount
     */
    public void setAxisShift(double shift) {
        if (stepsize != null) {
            if (shift > stepsize.maxvalue) {
                stepsize.maxvalue = shift;
            } else if (shift < stepsize.minvalue) {
                stepsize.minvalue = shift;
            }
        }

        axisShift = shift;
    }

    /**
     * Get the starting point of the axis.
     *
     * @return the starting point of the axis.
     */
    public Point getStart() {
        return startp;
    }

    /**
     * Get the ending point of the axis.
     *
     * @return the ending point of the axis.
     */
    public Point getEnd() {
        return endp;
    }

    /**
     * Set the new y position to the starting point and ending point of the axis.
     *
     * @param y the new y position to the starting point and ending point of the axis.
     */
    public void setY(int y) {
        startp.y = y;
        endp.y = y;
    }

    /**
     * Set the new width of Grid Line to this axis
     *
     * @param thick the thickness of the Grid Line width
     */
    public void setGridThickness(int thick) {
        this.gridThickness = thick;
    }

    public int getGridThickness() {
        return this.gridThickness;
    }

    /**
     * Set the new Line Style of Grid Line to this axis
     *
     * @param gridLineStyle the line style of the grid line
     */
    public void setGridLineStyle(int gridLineStyle) {
        this.gridLineStyle = gridLineStyle;
    }

    public int getGridLineStyle() {
        return this.gridLineStyle;
    }

    /**
     * set skipGridOffset
     *
     * @param b if true then offset will be ignored in setAxisGridX() and setAxisGridY()
     */
    public void setSkipGridOffset(boolean b) {
        skipGridOffset = b;
    }

    /**
     * return skipGridOffset
     *
     * @return boolean
     */
    public boolean isSkipGridOffset() {
        return skipGridOffset;
    }

    /**
     * Check if the selected point is inside this axis area.
     *
     * @param g the current graphics context.
     * @param x the mouse x coordinate.
     * @param y the mouse y coordinate.
     * @return true if the points is inside al axis area.
     */
    public boolean select(CGraphics g, int x, int y) {
        if (!bshow) {
            return false;
        }

        // Mouse y runs downward while axis points run upward, so y is flipped first. The hit area
        // reaches 7 pixels to each side of the line and 4 pixels past each end.
        y = g.height - y;
        if (orient == X) { // X axis

            return ((y <= startp.y + 7) && (y >= startp.y - 7)
                    && (x <= Math.max(startp.x, endp.x) + 4) && (x >= Math.min(startp.x, endp.x) - 4));
        } else { // Y axis

            return ((x <= startp.x + 7) && (x >= startp.x - 7)
                    && (y <= Math.max(startp.y, endp.y) + 4) && (y >= Math.min(startp.y, endp.y) - 4));
        }
    }

    /**
     * Set the color of this axis.
     *
     * @param color the new color of this axis.
     */
    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * Set the wall color of this axis.
     *
     * @param color the new wall color of this axis.
     */
    abstract public void setWallColor(Object target, Color color);

    /**
     * Set the x origin or y origin for this axis.
     *
     * @param xorigin the new x origin of this axis.
     * @param yorigin the new y origin of this axis.
     */
    public void setorigin(int xorigin, int yorigin) {
        this.xorigin = xorigin;
        this.yorigin = yorigin;
    }

    /**
     * Set the new value for the axis.
     *
     * @param x1 the x coordinate of the starting point for axis line.
     * @param y1 the y coordinate of the starting point for axis line.
     * @param x2 the x coordinate of the ending point for axis line.
     * @param y2 the y coordinate of the ending point for axis line.
     * @param width the width of the new ALine; side is form the viewer's perspective
     * @param name the string value of the axis ticker between the starting and ending point;
     * @param p the axis ticker point
     * @param reverseSide whether the ticker side is reversed
     * @param colField column field information for time chart
     */
    public void set(int x1, int y1, int x2, int y2, int width, Object[] name, Point3D[] p, boolean reverseSide, ColData colField) {
        startp.x = x1;
        startp.y = y1;
        endp.x = x2;
        endp.y = y2;
        this.thickness = width;
        this.is3D = false;
        Color color, l_color;
        // modify may reset the ticker's colours, font and angle, so they are saved first and
        // restored afterwards.
        color = ticker.color;
        l_color = ticker.label_color;

        Font tickerFont = ticker.font;
        int tickerAngle = ticker.angle;
        columnField = colField;
        ticker.modify(name, p, reverseSide);
        ticker.setTickerColor(color);
        ticker.setLabelColor(l_color);

        ticker.setFont(tickerFont, tickerAngle);
    }

    public abstract void setTicker(Object target, Object[] name, Point3D[] p, boolean reverseSide, ColData colField);

    abstract public void setTicker(Object target, int startIndex, int length);

    abstract public void setVertex(Object target, Object vertex);

    /**
     * Set the new value for the Histogram/Column Axis.
     *
     * @param sz the information for constructing the value for axis line.
     * @param xorigin the x origin position for the veritcal axis.
     * @param xmin the starting point for the horizontal y axis.
     * @param xmax the end point for horizontal y axis.
     */
    public void setAxisGridY(StepSize sz, int xorigin, int xmin, int xmax, ColData colField, int width) {
        Point3D coord[] = new Point3D[sz.totalstep + 1];
        Object svalue[] = new Object[sz.totalstep + 1];
        stepsize = sz;

        columnField = colField;
        for (int i = 0; i <= sz.totalstep; i++) {
            // Step i sits at the fraction i/totalstep along the axis width, measured from
            // newMinPixel. The multiplication comes before the integer division, so the rounding
            // error stays small. A totalstep of 0 makes this divide by zero.
            coord[i] = new Point3D(xorigin, i * sz.width / sz.totalstep + sz.newMinPixel);
            setNumericLabel(svalue, sz, i);
        }
        
        // Sub tickers are only added on a base 10 log scale. Each decade gets logBase - 2 = 8
        // marks, at 2x, 3x, ... 9x the value of the decade's lower step.
        if ((isShowSubTickers && logBase == 10) && logScale) {
            Point3D[] subTickers = new Point3D[sz.totalstep * (int)(logBase - 2)];
            int ct = 0;
            for (int i = 1; i <= sz.totalstep; ++i) {
                // getNumericValue already returns the value as exp(...) on a log scale, so the
                // lower bound of a decade such as 100 gives marks at 200 through 900.
                double curVal = getNumericValue(sz, i - 1);
                double step = curVal;
                curVal += step;
                for (int j = 0; j < logBase - 2; ++j) {
                    subTickers[ct++] = new Point3D(xorigin, sz.interpolatePixel(curVal));
                    curVal += step;
                }
            }

            ticker.setSubTickers(subTickers);
        }

        set(xorigin, sz.newMinPixel, xorigin, sz.newMaxPixel, width, svalue, coord, xorigin == xmax, colField);
        // The arrow follows where zero lies. Zero at the far end reverses the arrow, zero at
        // neither end gives a double arrow, and zero at the start gives a forward arrow.
        if (sz.zeroAxis == sz.newMaxPixel) {
            arrowType = REVERSE_ARROW;
        } else if (sz.zeroAxis != sz.newMinPixel) {
            arrowType = DOUBLE_ARROW;
        } else {
            arrowType = FORWARD_ARROW;
        }
        grid.set(coord, xmin, xmax);
    }

    abstract public void setAxisGridY(Object target, StepSize sz, int xorigin, int xmin, int xmax, ColData colField);

    abstract public void setAxisGridY(Object target, StepSize sz, int xorigin, int xmin, int xmax, ColData colField, int startisstep, int distwidth);

    abstract public void setAxisGridX(Object target, StepSize sz, int yorigin, int ymin, int ymax, ColData colField);

    abstract public void setAxisGridX(Object target, StepSize sz, int yorigin, int ymin, int ymax, ColData colField, int startisstep, int distwidth);

    public void setAxisGridX(StepSize sz, int yorigin, int ymin, int ymax, ColData colField, int width) {
        stepsize = sz;
        columnField = colField;
        Point3D coord[] = new Point3D[sz.totalstep + 1];
        Object svalue[] = new Object[sz.totalstep + 1];

        for (int i = 0; i <= sz.totalstep; i++) {
            coord[i] = new Point3D(i * sz.width / sz.totalstep + sz.newMinPixel, yorigin);
            setNumericLabel(svalue, sz, i);
        }

        // The same sub ticker layout as in setAxisGridY, with the marks placed along x instead of
        // y.
        if ((isShowSubTickers && logBase == 10) && logScale) {
            Point3D[] subTickers = new Point3D[sz.totalstep * (int)(logBase - 2)];
            int ct = 0;
            for (int i = 1; i <= sz.totalstep; ++i) {
                double curVal = getNumericValue(sz, i - 1);
                double step = curVal;
                curVal += step;
                for (int j = 0; j < logBase - 2; ++j) {
                    subTickers[ct++] = new Point3D(sz.interpolatePixel(curVal), yorigin);
                    curVal += step;
                }
            }

            ticker.setSubTickers(subTickers);
        }

        set(sz.newMinPixel, yorigin, sz.newMaxPixel, yorigin, width, svalue, coord, yorigin == ymax, colField);
        if (sz.zeroAxis == sz.newMaxPixel) {
            arrowType = REVERSE_ARROW;
        } else if (sz.zeroAxis != sz.newMinPixel) {
            arrowType = DOUBLE_ARROW;
        } else {
            arrowType = FORWARD_ARROW;
        }
        grid.set(coord, ymin, ymax);
    }

    abstract public void setAxisGridZ(Object target, StepSize sz, int yValue, int zValue, int xValue, ColData colField);

    abstract public void setXWall(Object target, int zValue, int yValue, int minWallZ, Color wallColor);

    abstract public void setYWall(Object target, int xValue, int yValue, int minWallZ, Color wallColor);

    abstract public void setSWall(Object target, int sValue, int minZ, int maxZ, Color wallColor);

    abstract public void setZWall(Object target, int zValue, int yValue, int minWallZ, Color wallColor);

    abstract public void setFaceState();

    /**
     * Get the text of the title of the axis.
     *
     * @return the text of the title of the axis.
     */
    public String getTitle() {
        return title.getString();
    }

    /**
     * Set the text of the title for this axis
     *
     * @param string the text string for the title.
     */
    public void setTitle(String string) {
        title.setString(string);
    }

    /**
     * Draw this axis to the Canvas.
     *
     * @param g the current graphics context.
     */
    public void draw(CGraphics g) {
        draw(g, true);
    }

    /**
     * Draw this axis grid to the current graphic context.
     *
     * @param g the current graphics context.
     */
    public void drawGrid(CGraphics g) {
        if (grid != null) {
            if (this.columnField != null && this.columnField.sepUnit != -1) {
                // The field is loaded on demand before the dates are read.
                if (this.columnField.fieldName == null) {
                    this.columnField.retrieveField();
                }
                Date startPt = null;
                int sepUnit = this.columnField.sepUnit;
                int inc = this.columnField.sepSize;
                // A separator unit of 7 picks the unit automatically from the date range. A
                // dataType of 8 raises a unit below a day to unit 3, as the ticker does.
                if (sepUnit == 7) {
                    sepUnit = DateTime.getAutoScaleUnit(this.columnField.calcStartingDate(),
                            this.columnField.calcEndingDate());
                } else if (this.columnField.dataType == 8 && sepUnit <= 2) {
                    sepUnit = 3;
                }
                // The grid starts from the first date in the column's sort order.
                if (this.columnField.isAscending) {
                    startPt = new Date(this.columnField.getStartingDate().getTime());
                } else {
                    startPt = new Date(this.columnField.getEndingDate().getTime());
                }
                grid.draw(g, gridThickness, gridLineStyle, inc, sepUnit,
                        this.columnField.isAscending, startPt, this.columnField.dataType, ticker.name);

            } else {

                int length = ticker.length;
                int inc = (this.columnField != null) ? this.columnField.tickerSepSize : 1;
                int maxLabelCt = (this.columnField != null) ? this.columnField.maxNumOfTickerAndLabel : -1;
                inc = calcMaxInc(maxLabelCt, length, inc);
                grid.draw(g, gridThickness, skipGridOffset, inc, gridLineStyle, true);

            }
        }
    }

    /**
     * Returns the label spacing for the grid. A maxLabelCt of zero or less, or a length already
     * within the limit, keeps the original spacing unchanged.
     */
    static int calcMaxInc(int maxLabelCt, int length, int orgINC) {
        int inc = 0;
        if (maxLabelCt > 0) {
            int numOfLabelCt = length;
            if (numOfLabelCt > maxLabelCt) {
                // Initial guess at the label spacing so that about maxLabelCt labels fit, e.g. 100
                // labels with a maximum of 10 gives (99 / 9) = 11. The division is integer
                // division, so floor has no further effect.
                inc = (int) Math.floor((length - 1) / Math.max(1, maxLabelCt - 1));
                numOfLabelCt = 0;
                for (int i = 0; i < length; i += inc) {
                    numOfLabelCt++;
                }
                // The guess can still give one label too many, so the spacing is widened one step
                // at a time until the count fits. For length 100 and spacing 11 the count is 10,
                // which already fits.
                while (numOfLabelCt > maxLabelCt) {
                    inc += 1;
                    numOfLabelCt = 0;
                    for (int i = 0; i < length; i += inc) {
                        numOfLabelCt++;
                    }
                }
                // A column's own spacing multiplies the reduced spacing, e.g. a spacing of 11 with
                // a column spacing of 2 gives 22.
                if (orgINC > 1 && inc > 0) {
                    return inc * orgINC;
                } else {
                    return inc;
                }
            } else {
                return orgINC;
            }
        } else {
            return orgINC;
        }
    }

    /**
     * Draw this axis tickers to the current graphic context.
     *
     * @param g the current graphics context.
     */
    abstract public void drawTicker(CGraphics g);

    protected void drawAxisPart(CGraphics g, Point start, Point end, boolean isDouble) {
        int thick = Math.abs(thickness);

        // The arrowhead scales with the line thickness. For a thickness of 3 it is 8 high on each
        // side, 15 long at its shoulders and 10 to its point.
        int arrh = (int) (thick * 8 / 3.0);
        int arrw = thick * Axis.DELTA;
        int arrd = (int) (thick * 10 / 3.0);
        int thick2 = thick / 2;

        int arrowX[], arrowY[];
        boolean isVertical = true;
        boolean skipLine = false;

        if (start.y == end.y) { // x-axis is
            isVertical = false;
        }

        if (!isVertical) { // x-axis is
            int f1;
            int f2;
            if (start.x < end.x) {
                f1 = 1;
                if (isDouble) {
                    f2 = -1;
                } else {
                    f2 = 1;
                }
            } else {
                // A reversed double arrow draws only its head here, because the line is drawn by
                // the other half.
                f1 = -1;
                f2 = 1;
                if (isDouble) {
                    skipLine = true;
                }
            }

            if (!skipLine) {
                g.fillArea(start.x - f2 * thick2, start.y - thick2,
                        end.x - f1 * thick2, start.y + thick2, 1);

            }

            // At least one pixel of offset is kept, so a thin line does not let the arrow overlap
            // its end.
            if (thick2 <= 0) {
                thick2 = 1;
            }
            int x = end.x + f1 * thick2;

            arrowX = new int[]{x, x - f1 * arrw, x - f1 * arrd, x - f1 * arrw};
            arrowY = new int[]{end.y, end.y + arrh, end.y, end.y - arrh};
        } else { // y-axis is
            int f1;
            int f2;
            if (start.y < end.y) {
                f1 = 1;
                if (isDouble) {
                    f2 = -1;
                } else {
                    f2 = 1;
                }
            } else {
                f1 = -1;
                f2 = 1;
                if (isDouble) {
                    skipLine = true;
                }
            }

            if (!skipLine) {
                g.fillArea(end.x - thick2, end.y - f1 * thick2, end.x + thick2,
                        start.y - f2 * thick2, 1);
            }

            if (thick2 <= 0) {
                thick2 = 1;
            }
            int y = end.y + f1 * thick2;

            arrowX = new int[]{end.x, end.x + arrh, end.x, end.x - arrh};
            arrowY = new int[]{y, y - f1 * arrw, y - f1 * arrd, y - f1 * arrw};
        }
        g.fillPolygon(new Polygon(arrowX, arrowY, 4));
    }

    /**
     * draw Nothing when the flag show is false
     *
     * @param g the current graphics context.
     */
    abstract public void drawAxis(CGraphics g);

    public void draw(CGraphics g, boolean odd) {
        // The 3D grid is drawn on every pass, but the axis itself only on the odd pass.
        if (is3D && grid != null) {
            grid.draw(g, odd, skipGridOffset, (this.columnField != null) ? this.columnField.tickerSepSize : 1);
        }

        if (!odd) {
            return;
        }

        drawAxis(g);
    }

    /**
     * Besides writing label i, this copies the scale bounds and steps of sz into this axis, so
     * getMinScale and the related getters reflect the last StepSize used.
     */
    public void setNumericLabel(Object[] svalue, StepSize sz, int i) {
        maxScale = sz.maxvalue;
        minScale = sz.minvalue;
        stepScale = sz.stepsize;
        stepScaleMonth = sz.stepmonth;
        // A month step builds each label by adding whole calendar months through formating2, not
        // by adding stepsize alone.
        if (stepScaleMonth > 0) {
            if (!autoscale || isSpecificScaleEnabled()) {
                // Specified min value for the scale
                svalue[i] = formating2((i) * sz.stepsize + sz.minvalue, i * sz.stepmonth);
            } else { // Auto scale with actual min value

                // Auto scaling counts the months from the first date of the scale.
                svalue[i] = formating2((i - sz.stepBelow) * sz.stepsize + sz.minvalue, i * sz.stepmonth);
            }
        } else if (sz.maxvalue > 0) {
            if (sz.minvalue < 0) { // x, y

                if (!autoscale) { // No Auto Scaling

                    svalue[i] = formating2(i * sz.stepsize + sz.minvalue, i * sz.stepmonth);
                } else { // Auto Scaling

                    svalue[i] = formating2((i - sz.stepBelow) * sz.stepsize, i * sz.stepmonth);
                }
            } else { // 0, y

                svalue[i] = formating2(i * sz.stepsize + sz.minvalue, i * sz.stepmonth);
            }
        } else { // x,0

            if (!autoscale) { // No Auto Scaling

                svalue[i] = formating2(i * sz.stepsize + sz.minvalue, i * sz.stepmonth);
            } else { // Auto Scaling

                // When every value is zero or below, auto scale labels are anchored at maxvalue,
                // so step stepBelow lands on maxvalue.
                svalue[i] = formating2((i - sz.stepBelow) * sz.stepsize + sz.maxvalue, i * sz.stepmonth);
            }
        }

    }

    public double getNumericValue(StepSize sz, int i) {
        maxScale = sz.maxvalue;
        minScale = sz.minvalue;
        stepScale = sz.stepsize;
        double value = 0;

        if (sz.maxvalue > 0) {
            if (sz.minvalue < 0) { // x, y
                if (!autoscale) { // No Auto Scaling
                    value = i * sz.stepsize + sz.minvalue;
                } else { // Auto Scaling
                    value = (i - sz.stepBelow) * sz.stepsize;
                }
            } else { // 0, y
                value = i * sz.stepsize + sz.minvalue;
            }
        } else { // x,0
            // Unlike setNumericLabel, this branch anchors on maxvalue even when autoscale is off.
            value = (i - sz.stepBelow) * sz.stepsize + sz.maxvalue;
        }

        if (logScale) {
            value = exp(value);
        }

        return value;

    }
    
    public boolean isDateTimeColumn() {
        return this.isDateTimeColumn;
    }
    

    public final String formating(double value) {
        return formating2(value, 0).toString();
    }

    /**
     * Returns a String for numeric labels and a java.sql Date, Time or Timestamp for date or time
     * axes, so drawing code can format them by type. As a side effect it sets isDateTimeColumn.
     */
    private Object formating2(double value, int month) {
        if (month > 0) {
            Date date = null;
            // Month steps are applied on the calendar, so each added month has its true length.
            if (columnField.axisType == 8) {
                date = new java.sql.Date(Double.valueOf(value).longValue());
            } else if (columnField.axisType == 10) {
                date = new java.sql.Timestamp(Double.valueOf(value).longValue());
            }
            if (date != null) {
                java.util.GregorianCalendar cal = new java.util.GregorianCalendar();
                cal.setTime(date);
                cal.add(Calendar.MONTH, month);
                value = cal.getTime().getTime();
            }
        }

        // Scale values are stored as logarithms. They are turned back into real values unless the
        // axis is set to show the log values themselves.
        if (logScale && !isShowLogValue()) {
            value = exp(value);
        }

        // On a log scale, log(0) is negative infinity. It is returned as text before any date
        // conversion or formatting is tried.
        if (value == Double.NEGATIVE_INFINITY) {
            return (value + "");
        }

        if (columnField != null && (columnField.axisType == 99 || DataType.isDateTime(columnField.axisType))) {
            // Date columns that are not shown as dates, and time columns on a time chart, are
            // formatted as plain numbers with the column's format.
            if (!displayLabelAsDate && (timeChart || !DataType.isTime(columnField.axisType))) {
                this.isDateTimeColumn = false;
		boolean histogram=false;
                if(columnField.getName().startsWith("count_") || columnField.getName().startsWith("probability_")) {
			 histogram=true;
                }
		// Small fractional values on columns named with a "count_" or "probability_" prefix are
		// rounded to two significant digits rather than passed to the column's data format.
		if(value<1.0 && value>0.0 && histogram) {
		    return Double.valueOf(new BigDecimal(value).setScale(getScaleValue(value),RoundingMode.HALF_UP).doubleValue()).toString();
		}
                return columnField.dataFormat.format(value);
            }
            this.isDateTimeColumn = true;
            if (columnField.axisType == 9) {
                // Time values are shifted by the default zone's offset at the epoch, so the Time
                // shows the stored time of day in the local zone.
                int offset = TimeZone.getDefault().getOffset(0L);
                return new java.sql.Time((long) value - offset);
            } else if (columnField.axisType == 8) {
                return new java.sql.Date((long) value);
            } else {
                return new java.sql.Timestamp((long) value);
            }
        } else {
            this.isDateTimeColumn = false;
            return value + "";
        }

    }

    /**
     * Returns the number of decimal places that keep two significant digits of a value below 1,
     * e.g. 0.0042 needs 3 multiplications to reach 4.2, giving 5 places (0.00420). The value must
     * be greater than zero, or the loop never ends.
     */
    private int getScaleValue(double num) {
 
       int zeros = 0;
       while (num < 1.0) {
          num *= 10;
           zeros++;
       }
       return zeros + 2;
  
    }

    abstract public void drawAxisTitle(CGraphics g);

    abstract public void drawFrameWall(CGraphics g);

    /**
     * Logarithm in the axis base. Natural log is computed directly when the base is e.
     */
    public double log(double value) {
        // Natural log option is selected 

        if (this.logBase == Math.E) {
            return Math.log(value);
        }

        return Math.log(value) / Math.log(this.logBase);
    }

    /**
     * The inverse of log, raising the axis base to the given power.
     */
    public double exp(double value) {
        // Natural log option is selected 

        if (this.logBase == Math.E) {
            return Math.exp(value);
        }
        return Math.pow(this.logBase, value);

    }

    public boolean isDynamicAutoScale() {
        return this.dynamicAutoScale;
    }

    public void setDynamicAutoScale(boolean dynamicAutoScale) {
        this.dynamicAutoScale = dynamicAutoScale;
    }

    /**
     * Month steps of 1 or 12, a step of one day, and dynamic auto scale all count as a specific
     * scale. With a month step, setNumericLabel then labels from minvalue instead of from zero.
     */
    public boolean isSpecificScaleEnabled() {
        if (this.getScaleStepMonth() == 1 || this.getScaleStepMonth() == 12
                || this.getScaleStep() == SCALE_STEP_DAY || isDynamicAutoScale()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isTimeChart() {
        return this.timeChart;
    }

    public void setTimeChart(boolean timeChart) {
        this.timeChart = timeChart;
    }
    

}
