package sellerio.chart;

import java.awt.Color;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

import sellerio.util.IHorzVertLine;
import sellerio.util.Point_2D;
import sellerio.util.Position;
import sellerio.util.internal.IOUtil;

/**
 * The class HorzVertLine is the abstract base class for horizontal or vertical reference lines.
 *  */
public abstract class HorzVertLine extends DataLine implements IHorzVertLine {
    Color colorBelowLine = null;
    Color colorAboveLine = null;
    public static int[] linetypeMap = {14, 15};
    public static final String[] defaultNames = {"Horizontal line", "Vertical line"};
    protected final static String[] shortName = {"Horz", "Vert"};

    public static boolean isHorzVertLine(int linetype) {
        boolean result = false;
        for (int element : linetypeMap) {
            // Only the last two decimal digits of linetype select the kind, so 114 and 14 both
            // count as horizontal; other digits are ignored here.
            if (element == linetype % 100) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    protected String getShortName(int linetype) {
        String result = "";
        for (int i = 0; i < linetypeMap.length; i++) {
            // Index i in linetypeMap matches index i in shortName; the two arrays must stay the
            // same length and order. An unknown linetype yields the empty string.
            if (linetypeMap[i] == linetype % 100) {
                result = shortName[i];
                break;
            }
        }
        return result;

    }

    /**
     * Constructor which creates line
     * @param chart reference to parent chart
     */
    public HorzVertLine(Chart chart) {
        super();
        this.chart = chart;
        linetype = 14;
        coeff = 1;
    }

    /**
     * Copies the given line into the given chart
     */
    protected HorzVertLine(Chart newChart, HorzVertLine hvLine) {
        this.chart = newChart;
        this.linetype = hvLine.linetype;
        // The coefficient is fixed at 1 for these lines regardless of the source line's value;
        // setCoeff never changes it.
        coeff = 1;
        this.title = hvLine.title;
        this.thickness = hvLine.thickness;
        this.hlco_value = hvLine.hlco_value;
        this.color = hvLine.color;
        this.hideTitle = hvLine.hideTitle;
        this.useSubvalue = hvLine.useSubvalue;
        this.useAxis = hvLine.useAxis;
        this.line_value = hvLine.line_value;
        this.showValue = hvLine.showValue;
        this.valueHint = hvLine.valueHint;
        this.lineStyle = hvLine.lineStyle;
        this.colorBelowLine = hvLine.colorBelowLine;
        this.colorAboveLine = hvLine.colorAboveLine;
        int nAnno = (hvLine.annoVector == null ? 0 : hvLine.annoVector.size());
        if (nAnno > 0) {
            annoVector = new Vector<>();
            for (int i = 0; i < nAnno; i++) {
                CAnnotation tempAnno = ((CAnnotation) hvLine.annoVector.elementAt(i)).copy(newChart);
                // Each copied annotation must reference this new line, not the source line, or
                // moving one line would affect the other's annotations.
                tempAnno.setReferenceObject(this);
                annoVector.addElement(tempAnno);
            }
        }
    }

    /**
     * clone this line
     */

    public Object clone() {
        // The copy is made through the chart's line set; annotations are then re-pointed at the
        // new line so none keep referencing this one.
        HorzVertLine newLine = chart.dataLineSet.newHorzVertLine(this);
        if (newLine.annoVector != null) {
            int nAnno = newLine.annoVector.size();
            for (int i = 0; i < nAnno; i++) {
                ((CAnnotation) newLine.annoVector.elementAt(i)).setReferenceObject(newLine);
            }

        }
        return newLine;
    }

    /**
     * Constructor which creates line
     * @param chart reference to parent chart.
     * @param linetype type of line
     * @param title title of line
     */
    public HorzVertLine(Chart chart, int linetype, String title) {
        this.chart = chart;
        this.linetype = linetype;
        this.title = title;
        coeff = 1;

    }


    /** Ignored; the coefficient of this line is always 1
     * @param coeff value of line coefficient
     */
    public final void setCoeff(int coeff) {
    }

    /** Sets the linetype
     * @param linetype linetype of the line
     */
    public final void setLineType(int linetype) {
        this.linetype = linetype;
    }


    /** Sets the color on the positive side of the line
     * @param color color for positive side of the line
     */
    public final void setColorAboveLine(Color color) {
        this.colorAboveLine = color;
    }

    /**
     * Gets the color on the positive side of the line
     * @return color above the line
     */
    public final Color getColorAboveLine() {
        return colorAboveLine;
    }

    /**
     * Sets the color on the negative side of the line
     * @param color color for negative side of the line
     */
    public final void setColorBelowLine(Color color) {
        this.colorBelowLine = color;
    }

    /**
     * Gets the color below the line
     * @return color below the line
     */
    public final Color getColorBelowLine() {
        return colorBelowLine;
    }


    // whether the given chart type does not support this line
    public static boolean invalidchart(Chart chart) {
        // Circular charts and chart types 17 and 19 cannot show this line; compute skips building
        // the title for them.
        if (chart.isCircularChart() || chart.chartType == Chart.DIAL ||
                chart.chartType == Chart.POLAR) {
            return true;
        }
        return false;
    }

    public boolean invalidchart() {
        return chart.isCircularChart() || chart.chartType == Chart.DIAL ||
                chart.chartType == Chart.POLAR;

    }

    /**
     * builds the line title unless the chart does not support this line
     */
    public void compute() {
        if (invalidchart()) {
            return;
        }
        makeTitle();
    }

    // computes the chart coordinates when the axis tickers are not yet set
    private void setTickerPosition() {
        // Coordinates are computed only when either axis ticker is still missing; a graphics
        // object is created on demand for that.
        if (chart.a_y.ticker == null || chart.a_x.ticker == null) {
            if (chart.cgraphics == null) {
                chart.cgraphics = new CGraphics(null, chart.component, chart.winHeight,
                        chart.winWidth, chart);
            }
            chart.computeCoord(chart.cgraphics, chart.chartxorigin,
                    chart.chartxorigin + chart.chartwidth,
                    chart.chartyorigin, chart.chartheight + chart.chartyorigin);

        }
    }

    public int getPixelValue() {
        // Without secondary data the subvalue cannot be used, except for chart type 14, so the
        // flag is cleared before computing the pixel.
        if (chart.mData2 == null && chart.chartType != Chart.OVERLAY) {
            useSubvalue = false;
        }
        int pixelValue = 0;
        if (showHorzLine()) {
            // Horizontal and vertical cases each pick the ticker-based computation only for one
            // orientation family of chart types; chart types 2, 19, 12 and 13 always use the plain
            // computation.
            if ((isBarChartType(chart)) && chart.chartType != Chart.SCATTER
                    && chart.chartType != Chart.POLAR &&
                    chart.chartType != Chart.SURFACE &&
                    chart.chartType != Chart.BUBBLE) {
                setTickerPosition();
                pixelValue = getHortLineYPixel2();
            } else {
                pixelValue = getHortLineYPixel();
            }
        } else if (showVertLine()) {
            if ((!isBarChartType(chart)) && chart.chartType != Chart.SCATTER
                    && chart.chartType != Chart.POLAR &&
                    chart.chartType != Chart.SURFACE &&
                    chart.chartType != Chart.BUBBLE) {
                setTickerPosition();
                pixelValue = getVertLineXPixel2();
            } else {
                pixelValue = getVertLineXPixel();
            }
        }
        return pixelValue;
    }

    void fillLine(CGraphics g, int x1, int y1, int x2, int y2, int thickness) {
        g.fillLine(x1, y1, x2, y2, thickness, lineStyle);
        // Only horizontal segments record their endpoints on the chart; vertical or sloped
        // segments leave hLineX1, hLineX2 and hLineY as they were.
        if (y1 == y2) {
            chart.hLineX1 = x1;
            chart.hLineX2 = x2;
            chart.hLineY = y1;
        }
    }



    public boolean showHorzLine() {
        // Chart type 16 shows the line as horizontal whatever its linetype, and showVertLine is
        // false for it, so the two never both hold.
        return (chart.chartType == Chart.RADAR ||
                (linetype % 100 == 14));
    }

    public boolean showVertLine() {
        return (linetype % 100 == 15 &&
                !(chart.chartType == Chart.RADAR));

    }

    protected abstract Point_2D getAbsPosition();

    public Position getReferencePosition() {
        {
            int x = 0;
            int y = 0;
            Point_2D absPos = getAbsPosition();
            x = (int) absPos.getX();
            y = (int) absPos.getY();
            // The absolute position is turned into a fraction of the window and clamped to 0..1;
            // for example x = 300 in a 600-wide window gives 0.5, and x = -20 gives 0.
            float refPosX = (float) x / chart.winWidth;
            float refPosY = (float) y / chart.winHeight;
            if (refPosX < 0) {
                refPosX = 0;
            } else if (refPosX > 1) {
                refPosX = 1;
            }
            if (refPosY < 0) {
                refPosY = 0;
            } else if (refPosY > 1) {
                refPosY = 1;
            }
            return new Position(refPosX, refPosY);

        }

    }
    @Override
    protected void write(DataOutput dout) throws IOException
    {
        // Each color is written as a boolean presence flag followed by the color only when
        // non-null, so a null color costs one byte and reads back as null.
        boolean isColorBelowDefined = colorBelowLine != null;
        dout.writeBoolean(isColorBelowDefined);
        if(isColorBelowDefined) {
            IOUtil.writeColor(dout, colorBelowLine);
        }
        boolean isColorAboveDefined = colorAboveLine != null;
        dout.writeBoolean(isColorAboveDefined);
        if(isColorAboveDefined) {
            IOUtil.writeColor(dout, colorAboveLine);
        }
    }
    @Override
    protected void read(DataInput din, int version) throws IOException
    {
        // Color fields are only present in streams of version 91 or later; older streams leave
        // both colors unchanged (null unless set before). Read order must mirror write: a presence
        // flag, then the color, below before above.
        if(version >= 91) {
            boolean isColorBelowDefined = din.readBoolean();
            if(isColorBelowDefined) {
                colorBelowLine = IOUtil.readColor(din);
            }
            boolean isColorAboveDefined = din.readBoolean();
            if(isColorAboveDefined) {
                colorAboveLine = IOUtil.readColor(din);
            }
        }
    }




}
