/*
 * A chart data point with integer x, y and z coordinates, a marker shape, a size, and fill and
 * border colors, plus the code that paints it through CGraphics as a symbol or a bubble. Every
 * drawPt overload passes into the private drawPoints, which takes its shape, size and color either
 * from this point or from another point, and turns the chart's flash ratio into alpha. drawBubble
 * and isInsideBubble get the radius the same way from a z value, so hit testing matches painting
 * except for the flash scaling. The static shapeCount is shared by all instances and hands out
 * automatic shapes in turn.
 */
package sellerio.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.util.logging.Logger;

import sellerio.util.IGradientSupport;
import sellerio.util.internal.Graphics2DTool;
import sellerio.util.internal.IOUtil;

public class Point3D {
    private final static Logger LOGGER = Logger.getLogger(Point3D.class.getName());

    public static final int MAX_SIZE = 20;
    /**
     * Base half-extent of every symbol. drawPoints adds size to it, so a point of size 0 spans 3
     * units on each side (4 for the shapes that raise size 0 to 1).
     */
    public static final int RADIUS = 3;

    /**
     * Shape codes that drawPoints switches on; their values index shapeNames in the same order.
     * TOTALSHAPE is the count and the modulus used by setShape().
     */
    public final static int CROSS = 0;
    public final static int CIRCLE = 1;
    public final static int SQUARE = 2;
    public final static int TRIANGLE = 3;
    public final static int PLUS = 4;
    public final static int STAR = 5;
    public final static int DASH = 6;
    public final static int NOSYMBOL = 7;
    public final static int INVERSE_TRIANGLE = 8;
    public final static int DIAMOND = 9;
    public final static int TOTALSHAPE = 10;

    /**
     * A shape code above this value asks for a horizontal line behind the symbol. drawPoints
     * subtracts it and draws the line, and shapefn keeps it when folding codes.
     */
    public static final int BACK_LINE = 100;

    /**
     * Next code handed out by setShape(). It is static, so successive automatic points on every
     * instance share one cycle.
     */
    public static int shapeCount = 0;

    public static final String[] shapeNames =
        {"Cross","Circle","Square","Triangle","Plus","Star",
        "Line", "No Symbol", "Inverse Triangle","Diamond"};

    public int x,y,z;
    public int shape;
    /**
     * Added to RADIUS to give the symbol extent. Values of -1 and -2 shrink the radius to 2 and 1;
     * anything below -2 draws only a tiny filled box.
     */
    public int size = 0;
    public Color color = Color.black;
    public boolean automatic = true;
    public boolean is2D = true;
    /**
     * drawPoints keeps a black border as black but swaps any other border color for a darker shade
     * of the fill color.
     */
    public Color borderColor = Color.black;

    public Point3D(int _x, int _y, int _z)
    {
        x = _x;
        y = _y;
        z = _z;
    }

    public Point3D(int _x, int _y)
    {
        x = _x;
        y = _y;
        z = 0;
    }

    public Point3D(int _x, int _y, Color _color, int _shape)
    {
        this(_x, _y);
        color = _color;
        shape = _shape;
    }

    public Point3D(int _x, int _y, Color _color, int _shape, int _size)
    {
        this(_x, _y, _color, _shape);
        size = _size;
    }

    public Point3D(int _x, int _y, Color _color, int _shape, int _size, Color _borderColor)
    {
        this(_x, _y, _color, _shape);
        size = _size;
        borderColor = _borderColor;
    }

    public Point3D()
    {
        x = y = z = 0;
    }

    public Point3D(Color _color)
    {
        this();
        color = _color;
    }

    public Point3D(Color _color, int _shape)
    {
        this(_color);
        shape = _shape;
    }

    public void setShape(int _shape)
    {
        shape = _shape;
    }

    public void setSize(int _size)
    {
        size = _size;
    }

    /**
     * Trace: counter 6 gives DASH and leaves 7. The next call sees NOSYMBOL, bumps to 8, gives
     * INVERSE_TRIANGLE and leaves 9. Then DIAMOND is given and the counter wraps to 0.
     */
    public void setShape()
    {
        // automatic shape assignment skips the "no symbol" shape
        if (shapeCount == NOSYMBOL)
            shapeCount = (shapeCount + 1)%TOTALSHAPE;
        shape = shapeCount;
        shapeCount = (shapeCount + 1)%TOTALSHAPE;
    }

    public void setColor(Color _color)
    {
        color = _color;
    }

    public void setBorderColor(Color _color)
    {
        borderColor = _color;
    }

    public String toString()
    {
        return "(" + x + ", " + y + ", " + z + ")";
    }

    /**
     * Draws with this point's own color, shape, size and border, with no border outline, no data
     * and no gradient.
     */
    public void drawPt(CGraphics g)
    {
        drawPoints(g, this, color, shape, size,false, false, borderColor, null, null);
    }

    public void drawPt(CGraphics g, boolean drawBorder, boolean drawSymbolWithLine, IGradientSupport gradientSupport)
    {
        drawPoints(g, this, color, shape, size, drawBorder, drawSymbolWithLine, borderColor, null, gradientSupport);
    }

    /**
     * The position comes from this point, but color, shape and size come from p; the border color
     * is still this point's field.
     */
    public void drawPt(CGraphics g, Point3D p, IGradientSupport gradientSupport)
    {
        drawPoints(g, this, p.color, p.shape, p.size, false, false, borderColor, null, gradientSupport);
    }

    /**
     * Here the border color argument overrides this point's borderColor field, and p again
     * supplies color, shape and size.
     */
    public void drawPt(CGraphics g, Point3D p, boolean drawBorder, Color borderColor, MultiDimData data, IGradientSupport gradientSupport)
    {
        drawPoints(g, this, p.color, p.shape, p.size, drawBorder, false, borderColor, data, gradientSupport);
    }

    /**
     * Every caller passes this as p. Order matters: colors are resolved first, then the size and
     * shape are normalised, then the optional back line is drawn, and the symbol is painted last
     * so it sits on top of the line.
     */
    private void drawPoints(CGraphics g, Point3D p, Color color, int shape, int size, boolean drawBorder, boolean drawSymbolWithLine, Color borderColor, MultiDimData data, IGradientSupport gradientSupport)
    {
        // A negative shape draws nothing, not even the back line.
        if (shape < 0)
       	    return;

        // A non-black border color is replaced by a darker shade of the point color
        if (borderColor.getRGB() != Color.black.getRGB())
            borderColor = color.darker();

        //If the flash ratio is not 1.0, we use the transparancy color instead of actual color. This will be restored after the drawing.
        Color orgColor = null; 
        Color orgBorderColor = null;
        // Flash ratio 0.5, for example, gives alpha Math.rint(127.5) = 128 for both the fill and
        // the border.
        if (g.chart.flashRatio != 1.0)
        {
            orgColor = color;
            orgBorderColor = borderColor;
            color = new Color(orgColor.getRed(), orgColor.getGreen(),orgColor.getBlue(), (int)Math.rint(255.0*g.chart.flashRatio));
            borderColor = new Color(orgBorderColor.getRed(), orgBorderColor.getGreen(),orgBorderColor.getBlue(), (int)Math.rint(255.0*g.chart.flashRatio));
        }
        g.setColor(color);

        // Very small sizes skip the shape entirely: only the box from (x-1, y-1) to (x+1, y+1) is
        // filled in the point color.
        if (size < -2)
        {
            g.fillArea(p.x - 1, p.y - 1, p.x + 1, p.y + 1, 1, 1, data, false, 0, gradientSupport);
            return;
        }

        int ptRadius = RADIUS;
        // Negative sizes are moved into the radius: size -1 gives ptRadius 2 and size 0, so every
        // later sum ptRadius + size uses only the shrunk radius.
        if (size < 0)
        {
            ptRadius += size;
            size = 0;
        }

        // Keeps only the low byte, dropping the upper bits that shapefn carries. For example,
        // 2*256 + 103 = 615 becomes 103, and the next step turns that into TRIANGLE with a back
        // line.
        shape %= 256;
        if (shape > BACK_LINE)
        {
         	shape -= BACK_LINE;
            drawSymbolWithLine = true;
        }

        // The back line runs 1.5*(extent+1) on each side. At size 0 that is (3+0+1)*1.5 = 6, so
        // the line goes from x-6 to x+6 with width argument 3/2 = 1. DASH already is a line and
        // NOSYMBOL gets none.
        if (shape != DASH && shape != NOSYMBOL && drawSymbolWithLine)
            if (!drawBorder)
                g.fillLine(p.x - (int)((ptRadius + size + 1)*1.5), p.y, p.x + (int)((ptRadius + size + 1)*1.5), p.y, (ptRadius + size)/2, data);
            else
                g.fillLine(p.x - (int)((ptRadius + size + 1)*1.5), p.y, p.x + (int)((ptRadius + size + 1)*1.5), p.y, (ptRadius + size)/2, data, 0, true, true, borderColor);

        switch (shape)
        {
            // Size 0 is raised to 1, so a default circle has radius 4. After the fill, rings of
            // radius 1 up to extent-1 are stroked as well. The border ring is drawn one unit
            // inside the fill because size is decremented first.
            case CIRCLE:
                if (size == 0)
                    size = 1;

                g.fillOval(p.x - ptRadius - size, p.y - ptRadius - size, p.x + ptRadius + size, p.y + ptRadius + size, data, false);
                for (int i = 1; i < ptRadius + size; i++)
                     g.drawOval(p.x - i, p.y - i, p.x + i, p.y + i);

                if (drawBorder)
                {
                    g.setColor(borderColor);
                    size--;
                    g.drawOval(p.x - ptRadius - size, p.y - ptRadius - size, p.x + ptRadius + size, p.y + ptRadius + size);
                    g.setColor(color);
                }
                break;
            // Without a border, the square is filled with fourth and fifth arguments 1, 1; with a
            // border it uses 0, 1. The outline is then drawn as a rectangle whose y is g.height -
            // p.y minus the extent, and whose sides are twice the extent.
            case SQUARE:
                if (!drawBorder)
                    g.fillArea(p.x - ptRadius - size, p.y - ptRadius - size, p.x + ptRadius + size, p.y + ptRadius + size, 1, 1, data, false, 0, gradientSupport);
                else
                {
                    g.fillArea(p.x - ptRadius - size, p.y - ptRadius - size, p.x + ptRadius + size, p.y + ptRadius + size, 0, 1, data, false, 0, gradientSupport);
                    
                    g.setColor(borderColor);
                    g.drawRect(p.x - ptRadius - size, g.height - p.y - ptRadius - size, (ptRadius + size)*2, (ptRadius + size)*2);
                    g.setColor(color);
                }
                break;
           // This mirrors TRIANGLE: the two base corners sit at y + extent and the apex at y -
           // extent. The border strokes the three edges.
           case INVERSE_TRIANGLE:
                if (size == 0)
                    size = 1;

                int[] px = {p.x + ptRadius + size, p.x - ptRadius - size, p.x};
                int[] py = {p.y + ptRadius + size, p.y + ptRadius + size, p.y - ptRadius - size};

                g.fillPolygon(new Polygon(px, py, 3), data);

                if (drawBorder)
                {
                    g.setColor(borderColor);
                    g.drawLine(px[0], py[0], px[2], py[2]);
                    g.drawLine(px[1], py[1], px[2], py[2]);
                    g.drawLine(px[0], py[0], px[1], py[1]);
                    g.setColor(color);
                }
                break;
           // The vertices are top, right, bottom and left at one extent from the point. The border
           // strokes the four edges in turn.
           case DIAMOND:
                if (size == 0)
                    size = 1;

                int[] pxVal = {p.x, p.x + ptRadius + size, p.x, p.x - ptRadius - size};
                int[] pyVal = {p.y + ptRadius + size, p.y, p.y - ptRadius - size, p.y};

                g.fillPolygon(new Polygon(pxVal, pyVal, 4), data);

                if (drawBorder)
                {
                    g.setColor(borderColor);
                    g.drawLine(pxVal[3], pyVal[3], pxVal[0], pyVal[0]);
                    g.drawLine(pxVal[2], pyVal[2], pxVal[3], pyVal[3]);
                    g.drawLine(pxVal[1], pyVal[1], pxVal[2], pyVal[2]);
                    g.drawLine(pxVal[0], pyVal[0], pxVal[1], pyVal[1]);
                    g.setColor(color);
                }
                break;
            // The base corners sit at y - extent and the apex at y + extent. Size 0 is raised to 1
            // as in the other polygons.
            case TRIANGLE:
                if (size == 0)
                    size = 1;

                int[] px2 = {p.x + ptRadius + size, p.x - ptRadius - size, p.x};
                int[] py2 = {p.y - ptRadius - size, p.y - ptRadius - size, p.y + ptRadius + size};

                g.fillPolygon(new Polygon(px2, py2, 3), data);

                if (drawBorder)
                {
                    g.setColor(borderColor);
                    g.drawLine(px2[0], py2[0], px2[2], py2[2]);
                    g.drawLine(px2[1], py2[1], px2[2], py2[2]);
                    g.drawLine(px2[0], py2[0], px2[1], py2[1]);
                    g.setColor(color);
                }
                break;
            // Two diagonals through the point, each with width argument equal to the extent. The
            // border variant hands borderColor to fillLine instead of stroking separately.
            case CROSS:
                if (!drawBorder)
                {
                    g.fillLine(p.x - ptRadius - size, p.y - ptRadius - size, p.x + ptRadius + size, p.y + ptRadius + size, ptRadius + size, data);
                    g.fillLine(p.x + ptRadius + size, p.y - ptRadius - size, p.x - ptRadius - size, p.y + ptRadius + size, ptRadius + size, data);
                }
                else
                {
                    g.fillLine(p.x - ptRadius - size, p.y - ptRadius - size, p.x + ptRadius + size, p.y + ptRadius + size, ptRadius + size, data, 0, true, true, borderColor);
                    g.fillLine(p.x + ptRadius + size, p.y - ptRadius - size, p.x - ptRadius - size, p.y + ptRadius + size, ptRadius + size, data, 0, true, true, borderColor);
                }
                break;
            // The horizontal arm reaches one unit further on each side than the vertical arm.
            case PLUS:
                if (!drawBorder)
                {
                    g.fillLine(p.x - ptRadius - size - 1, p.y,  p.x + ptRadius + size + 1, p.y, ptRadius + size, data);
                    g.fillLine(p.x, p.y - ptRadius - size,  p.x, p.y + ptRadius + size, ptRadius + size, data);
                }
                else
                {
                    g.fillLine(p.x - ptRadius - size - 1, p.y,  p.x + ptRadius + size + 1, p.y, ptRadius + size, data, 0, true, true, borderColor);
                    g.fillLine(p.x, p.y - ptRadius - size, p.x, p.y + ptRadius + size, ptRadius + size, data, 0, true, true, borderColor);
                }
                break;
            // Combines the PLUS arms and the CROSS diagonals, so four lines cross at the point.
            case STAR:
                if (!drawBorder)
                {
                    g.fillLine(p.x, p.y - ptRadius - size,  p.x, p.y + ptRadius + size, ptRadius + size, data);
                    g.fillLine(p.x - ptRadius - size - 1, p.y,  p.x + ptRadius + size + 1, p.y, ptRadius + size, data);
                    g.fillLine(p.x - ptRadius - size, p.y - ptRadius - size, p.x + ptRadius + size, p.y + ptRadius + size, ptRadius + size, data);
                    g.fillLine(p.x + ptRadius + size, p.y - ptRadius - size, p.x - ptRadius - size, p.y + ptRadius + size, ptRadius + size, data);
                }
                else
                {
                    g.fillLine(p.x, p.y - ptRadius - size, p.x, p.y + ptRadius + size, ptRadius + size, data, 0, true, true, borderColor);
                    g.fillLine(p.x - ptRadius - size - 1, p.y, p.x + ptRadius + size + 1, p.y, ptRadius + size, data, 0, true, true, borderColor);
                    g.fillLine(p.x - ptRadius - size, p.y - ptRadius - size, p.x + ptRadius + size, p.y + ptRadius + size, ptRadius + size, data, 0, true, true, borderColor);
                    g.fillLine(p.x + ptRadius + size, p.y - ptRadius - size, p.x - ptRadius - size, p.y + ptRadius + size, ptRadius + size, data, 0, true, true, borderColor);
                }
                break;
            // Only the horizontal arm of PLUS, so this shape never gets a separate back line.
            case DASH:
                if (!drawBorder)
                    g.fillLine(p.x - ptRadius - size - 1, p.y, p.x + ptRadius + size + 1, p.y, ptRadius + size, data);
                else
                    g.fillLine(p.x - ptRadius - size - 1, p.y, p.x + ptRadius + size + 1, p.y, ptRadius + size, data, 0, true, true, borderColor);
                break;
            case NOSYMBOL:
                break;

            // Any other code left after the BACK_LINE step is only logged, and no symbol is
            // painted.
            default:
                LOGGER.warning("Unknown shape " + shape);
        }

        //If the flash ratio is not 1.0, we use the actual color (instead of the transparancy color).
        if (g.chart.flashRatio != 1.0)
        {
            color = orgColor;
            borderColor = orgBorderColor;
        }
    }

    /**
     * Radius = z * axisUnitToRadiusRatio * flashRatio * x step width. For example, z 4 with area
     * mode gives 2; with ratio 0.5, flash 1 and width 10 the radius is 10 and the diameter 20. The
     * y coordinate is flipped against cg.height for the java.awt Graphics calls.
     */
    public void drawBubble(CGraphics cg, Color color, double zValue)
    {
        Graphics g = cg.g;
        g.setColor(color);

        Color colorBorder = color;

        Chart chart = cg.chart;

        StepSize xstep = chart.a_x.stepsize;

        if (chart.bubbleAreaRelativeToValue)
            zValue = Math.sqrt(zValue);
        int radius = (int)(zValue * chart.axisUnitToRadiusRatio * chart.flashRatio * xstep.width_dvalue);
        int diameter = 2 * radius;

        // Mode 0 strokes an outline only, mode 1 fills, and any other mode draws nothing.
        if (chart.bubbleDrawMode == 0)
        {
            g.drawOval(x - radius, cg.height - y - radius, diameter, diameter);
        }

        else if (chart.bubbleDrawMode == 1)             {
            if (!chart.bubble3D)
            {
                // Fill choice in priority order: a non-zero pattern, then the chart's gradient,
                // then a plain fill in the current color.
                if (color instanceof QbPattern && ((QbPattern)color).getPatternTypeID() != 0)
                {
                    Graphics2DTool.fillPatternOval(g, ((QbPattern)color), x - radius, cg.height - y - radius, diameter, diameter);
                }else if (chart.getPrimaryDataGradientSupport().isGradientEnabled())
                {
                    Graphics2DTool.fillGradientOval(g, chart, color, x - radius, cg.height - y - radius, diameter, diameter,
                    chart.getPrimaryDataGradientSupport());
                }
                else
                {
                    g.fillOval(x - radius, cg.height - y - radius, diameter, diameter);
                }
            }
            else
            {
                int red = color.getRed();
                int green = color.getGreen();
                int blue = color.getBlue();

                int lastX = x - radius;
                int lastY = cg.height - y - radius;

                int j = 95;
                // With bubble3DLight 40, shadowInt is 0.6. The border at j = 95 keeps 100 -
                // (int)57 = 43 percent of each channel, which makes it the darkest shade.
                double shadowInt = (100.0 - chart.bubble3DLight)/100.0;

                colorBorder = new Color(red*(100 - (int)(j*shadowInt))/100 , green*(100 - (int)(j*shadowInt))/100 , blue*(100 - (int)(j*shadowInt))/100);

                int patternID = 0;
                if (color instanceof QbPattern)
                {
                    patternID = ((QbPattern)color).getPatternTypeID();
                }

                // Paints 95 ovals from full diameter (i = 95) down to 6 percent (i = 1). Each oval
                // is offset by 30 percent of its shrink, so the centres drift toward smaller x and
                // screen y. Each step is lighter than the last, ending at the full color for i =
                // 1, which gives a shaded sphere.
                for (int i = 95; i >= 1; i--)
                {
                    double thisDiameter = diameter * (i + 5) / 100.0;
                    int thisX = lastX + (int)((diameter - thisDiameter) * 3.0 / 10.0);
                    int thisY = lastY + (int)((diameter - thisDiameter) * 3.0 / 10.0);

                    if (patternID > 0){
                        Color tempColor = new Color(red*(100 - (int)(i*shadowInt))/100 , green*(100 - (int)(i*shadowInt))/100 , blue*(100 - (int)(i*shadowInt))/100);
                        QbPattern pattern = new QbPattern(tempColor, patternID);
                        Graphics2DTool.fillPatternOval(g, pattern, thisX, thisY, (int)thisDiameter, (int)thisDiameter);
                    }else if (cg.chart.getPrimaryDataGradientSupport().isGradientEnabled())
                    {
                        Color tempColor = new Color(red*(100 - (int)(i*shadowInt))/100 , green*(100 - (int)(i*shadowInt))/100 , blue*(100 - (int)(i*shadowInt))/100);
                        Graphics2DTool.fillGradientOval(g, chart, tempColor, thisX, thisY, (int)thisDiameter, (int)thisDiameter,
                                                 chart.getPrimaryDataGradientSupport());
                    }
                    else
                    {
                        g.setColor(new Color(red*(100 - (int)(i*shadowInt))/100 , green*(100 - (int)(i*shadowInt))/100 , blue*(100 - (int)(i*shadowInt))/100));
                        g.fillOval(thisX, thisY, (int)thisDiameter, (int)thisDiameter);
                    }
                }

                // When Java2D is present, antialiasing is turned on and the outline is drawn in
                // the darkest shade over the stacked ovals.
                if (IOUtil.isJava2D() && chart.bubble3D)
                {
                    chart.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    g.setColor(colorBorder);
                    g.drawOval(x - radius, cg.height - y - radius, diameter, diameter);
                }
            }

            // A black outline is drawn over any mode 1 bubble, flat or 3D.
            if (chart.drawDataBorder)
            {
                g.setColor(Color.black);
                g.drawOval(x - radius, cg.height - y - radius, diameter, diameter);
            }
        }
    }

    /**
     * Compares the mouse against x and y without the cg.height flip, so the mouse coordinates must
     * use the same y direction as the point. Example: radius 10, point (50, 50), mouse (56, 58)
     * gives 36 + 64 = 100 <= 100, which is a hit.
     */
    public boolean isInsideBubble(CGraphics cg, double zValue, int xMouse, int yMouse)
    {
        Chart chart = cg.chart;

        StepSize xstep = chart.a_x.stepsize;

        if (chart.bubbleAreaRelativeToValue)
            zValue = Math.sqrt(zValue);
        // Unlike drawBubble, this leaves out the flash ratio, which only scales the bubbles while
        // they are flashed in.
        int radius = (int)(zValue * chart.axisUnitToRadiusRatio * xstep.width_dvalue);
        return ((x - xMouse) * (x - xMouse) + (y - yMouse) * (y - yMouse) <= radius * radius);
    }

    /**
     * Copies the coordinates, color, shape, automatic and is2D. size and borderColor keep their
     * defaults of 0 and black.
     */
    public Point3D copy()
    {
        Point3D newp = new Point3D(x, y, z);
        newp.color = color;
        newp.shape = shape;
        newp.automatic = automatic;
        newp.is2D = is2D;
        return newp;
    }

    /**
     * Keeps s1 from bit 8 up and takes s2's low byte as the new low byte. Example: s1 = 615, s2 =
     * 5 gives 2*256 + 5 = 517. If s1's second byte is above BACK_LINE, s2 is ignored and that
     * byte's shape is folded instead: s1 = 103*256 gives 26368 + 3 + 100.
     */
    public static final int shapefn(int s1, int s2)
    {
        s1 = s1 / 256;
        int val = s1*256 + s2%256;
        int shapeID = s1%256;

        if (shapeID > BACK_LINE)
        {
            return  s1*256 + ((shapeID - BACK_LINE) % TOTALSHAPE) + BACK_LINE;
        }
        else
        {
            return val;
        }
    }
}
