package sellerio.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;

import sellerio.common.util.internal.IFlashGraphics;
import sellerio.util.HyperLink;
import sellerio.util.internal.Graphics2DTool;

/**
 * A basic class that draws line in a graph.
 */
public class Line
{
    /**
     * Defines solid lines.
     */
    public static final int SOLID = 0;

    /**
     * Defines dotted lines.
     */
    public static final int DOTTED = 1;

    /**
     * Defines long dotted lines.
     */
    public static final int LONGDOTTED = 2;

    /**
     * Defines dotted lines with 10 pixel dashes and 10 pixel gaps.
     */
    public static final int DOTLINE = 0x0A0A01;

    /**
     * Checks input point is near to input line or not.
     *
     * @param p0x x coordinate
     * @param p0y y coordinate
     * @param p1x x coordinate
     * @param p1y y coordinate
     * @param px x coordinate
     * @param py y coordinate
     * @return true if point is near to the line
     */
    public static boolean pickLine(int p0x, int p0y, int p1x, int p1y, int px, int py)
    {
        // Squared length of the segment; zero means both endpoints coincide and the projection
        // below would divide by zero.
        int lx = p0x - p1x;
        int ly = p0y - p1y;
        double s, x1, y1;
        int len = lx * lx + ly * ly;

        if (len == 0)
            return ((px - p0x) * (px - p0x) + (py - p0y) * (py - p0y) < 50); // squared distance below 50 considered near

        // Projection parameter of the point onto the segment, measured from p1 toward p0: 0 is p1,
        // 1 is p0. Points whose foot falls outside the segment are rejected, so near-misses past
        // either end never count as picks.
        s = -((p1x - px) * lx + (p1y - py) * ly) / (double)len;
        if (s < 0.0 || s > 1.0)
            return false;
        else
        {
            // Offset from the point to its foot on the segment; the near test uses its squared
            // length, so the threshold of 50 is roughly a 7 pixel radius.
            x1 = p1x + s * lx - px;
            y1 = p1y + s * ly - py;

            return (x1 * x1 + y1 * y1 < 50.0); // squared distance below 50 considered near
        }
    }

    /**
     * Checks point(x,y) is located to the right side of line created with the given coordinates (p0x,p0y), (p1x,p1y).
     */
    public static final boolean rightside(int p0x, int p0y, int p1x, int p1y, int x, int y)
    {
        // Sign test of the 2D cross product of (p1 - p0) and (point - p0); points exactly on the
        // line count as right side. Which side is "right" depends on the y direction of the
        // coordinates passed in.
        return ((p1x - p0x) * (y - p0y) >= (p1y - p0y) * (x - p0x));
    }

    /**
     * Draws a line in the graph from point (x1,y1) to (x2,y2).
     *
     * @param g CGraphics to use for drawing
     * @param x1 x coordinate of the starting point
     * @param y1 y coordinate of the starting point
     * @param x2 x coordinate of the ending point
     * @param y2 y coordinate of the ending point
     * @param thick thickness of the line
     * @param color color of the line
     */
    public static final void drawLine(CGraphics g, int x1, int y1, int x2, int y2, int thick, Color color)
    {
        drawLine(g, x1, y1, x2, y2, thick, color, null);
    }

    /**
     * Convenience overload that treats the style as an encoded dash pattern unless isSolid is set,
     * because it passes false for isSolid.
     */
    public static final void drawLine(CGraphics g, int x1, int y1, int x2, int y2, int thick, Color color,
                                      MultiDimData md, int style, Color bcolor)
    {
        drawLine(g, x1, y1, x2, y2, thick, color, md, style, bcolor, Boolean.valueOf(false));
    }

    /**
     * Draws a dashed line by repeated solid segments. The named styles SOLID, DOTTED and
     * LONGDOTTED apply only when isSolid is true; any other value is read as a packed pattern
     * where bits 16 to 23 hold the dash length and bits 8 to 15 the gap length. Example: DOTLINE
     * 0x0A0A01 gives dash 10 and gap 10, and its low byte is discarded.
     */
    public static final void drawLine(CGraphics g, int x1, int y1, int x2, int y2, int thick, Color color,
                                      MultiDimData md, int style, Color bcolor, Boolean isSolid)
    {
        int d0 = 0, d1 = 0, dx, dy, lastpx, lastpy, cum;
        double dist, r;

        // isSolid is a Boolean and is unboxed here, so a null value throws NullPointerException.
        if (style == SOLID && isSolid)
        {
            d0 = 1;
            d1 = 0;
        }
        else if (style == DOTTED && isSolid)
        {
            d0 = 1;
            d1 = 5;
        }
        else if (style == LONGDOTTED && isSolid)
        {
            d0 = 20;
            d1 = 5;
        }
        else
        {
            // encoded style: dash length and gap length packed in the upper bytes
            style /= 0x100;
            // After the shift by one byte, the high part is the dash length and the low byte the
            // gap length.
            d0 = style / 0x100;
            d1 = style % 0x100;
        }
        // A zero dash or zero gap draws one continuous line; SOLID with isSolid gives gap 0 and
        // takes that path.
        if (d0 != 0 && d1 != 0)
        {
            // A pattern of 0xFF dash and 0xFF gap means the line is not drawn at all.
            if (d0 == 0xFF && d1 == 0xFF)
                return;
            dx = x2 - x1;
            dy = y2 - y1;
            // If both endpoints coincide dist is 0, r becomes infinite, is clamped to 1, and the
            // loop draws one zero-length piece and ends.
            dist = Math.sqrt(dx * dx + dy * dy);
            lastpx = x1;
            lastpy = y1;
            cum = 0;
            do
            {
                // cum walks along the line in pixels: each pass adds one dash, draws it, then adds
                // one gap. Example: dash 10, gap 10 on a 45 pixel line draws dashes ending at 10,
                // 30 and 45 (the last clamped) and stops once the gap start reaches 50.
                cum += d0;
                r = cum / dist;
                // The last dash is clamped so it never runs past the end point; the gap end is not
                // clamped, which is what ends the loop.
                if (r >= 1.0)
                    r = 1.0;
                // Each dash is drawn as a solid 3D-style segment with border color bcolor, no
                // border lines and a round-capped stroke.
                drawLine(g, lastpx, lastpy, (int)Math.round(x1 + r * dx), (int)Math.round(y1 + r * dy), thick, color, md, false, true, bcolor, true);
                cum += d1;
                r = cum / dist;
                lastpx = (int)Math.round(x1 + r * dx);
                lastpy = (int)Math.round(y1 + r * dy);
            }
            while (r < 1.0);
        }
        else
            drawLine(g, x1, y1, x2, y2, thick, color, md);
    }

    /**
     * Packs s2 into the upper byte and keeps only the low byte of s1. Example: stylefn(0x0A, 0x0A)
     * gives 0x0A0A.
     */
    static final int stylefn(int s1, int s2)
    {
        return (s2 * 0x100 + s1 % 0x100);
    }

    /**
     * Draws a line in the graph from point (x1,y1) to (x2,y2).
     *
     * @param g CGraphics to use for drawing
     * @param x1 x coordinate of the starting point
     * @param y1 y coordinate of the starting point
     * @param x2 x coordinate of the ending point
     * @param y2 y coordinate of the ending point
     * @param thick thickness of the line
     * @param color color of the line
     * @param md MultiDimData of the line
     */
    public static final void drawLine(CGraphics g, int x1, int y1, int x2, int y2, int thick, Color color,
                                      MultiDimData md)
    {
        drawLine(g, x1, y1, x2, y2, thick, color, md, false);
    }

    /**
     * Draws a line in the graph from point (x1,y1) to (x2,y2).
     *
     * @param g CGraphics to use for drawing
     * @param x1 x coordinate of the starting point
     * @param y1 y coordinate of the starting point
     * @param x2 x coordinate of the ending point
     * @param y2 y coordinate of the ending point
     * @param thick thickness of the line
     * @param color color of the line
     * @param md MultiDimData of the line
     * @param bDrawBorderLines Whether or not to draw border lines around the line.
     */
    public static final void drawLine(CGraphics g, int x1, int y1, int x2, int y2, int thick, Color color,
                                      MultiDimData md, boolean bDrawBorderLines)
    {
        drawLine(g, x1, y1, x2, y2, thick, color, md, bDrawBorderLines, true);
    }

    /**
     * Draws a line in the graph from point (x1,y1) to (x2,y2).
     *
     * @param g CGraphics to use for drawing
     * @param x1 x coordinate of the starting point
     * @param y1 y coordinate of the starting point
     * @param x2 x coordinate of the ending point
     * @param y2 y coordinate of the ending point
     * @param thick thickness of the line
     * @param color color of the line
     * @param md MultiDimData of the line
     * @param bDrawBorderLines Whether or not to draw border lines around the line.
     * @param b3d Whether or not is 3d
     */
    public static final void drawLine(CGraphics g, int x1, int y1, int x2, int y2, int thick, Color color,
                                      MultiDimData md, boolean bDrawBorderLines, boolean b3d)
    {
        drawLine(g, x1, y1, x2, y2, thick, color, md, bDrawBorderLines, b3d, Color.black);
    }

    /**
     * Draws a line in the graph from point (x1,y1) to (x2,y2).
     *
     * @param g CGraphics to use for drawing
     * @param x1 x coordinate of the starting point
     * @param y1 y coordinate of the starting point
     * @param x2 x coordinate of the ending point
     * @param y2 y coordinate of the ending point
     * @param thick thickness of the line
     * @param color color of the line
     * @param md MultiDimData of the line
     * @param bDrawBorderLines Whether or not to draw border lines around the line.
     * @param b3d Whether or not is 3d
     * @param borderColor color of the border lines
     */
    public static final void drawLine(CGraphics g, int x1, int y1, int x2, int y2, int thick, Color color,
                                      MultiDimData md, boolean bDrawBorderLines, boolean b3d, Color borderColor)
    {
        drawLine(g, x1, y1, x2, y2, thick, color, md, bDrawBorderLines, b3d, borderColor, true);
    }

    /**
     * Draws a line in the graph from point (x1,y1) to (x2,y2).
     *
     * @param g CGraphics to use for drawing
     * @param x1 x coordinate of the starting point
     * @param y1 y coordinate of the starting point
     * @param x2 x coordinate of the ending point
     * @param y2 y coordinate of the ending point
     * @param thick thickness of the line
     * @param color color of the line
     * @param md MultiDimData of the line
     * @param bDrawBorderLines Whether or not to draw border lines around the line.
     * @param b3d Whether or not is 3d
     * @param borderColor color of the border lines
     * @param isSolid whether to use a round-capped stroke instead of a butt-capped one
     */
    public static final void drawLine(CGraphics g, int x1, int y1, int x2, int y2, int thick, Color color,
                                      MultiDimData md, boolean bDrawBorderLines, boolean b3d, Color borderColor, boolean isSolid)
    {
        // Main line renderer. It records an image-map area when links are on, and draws one of
        // three ways: a 1 pixel plain line; a filled rectangle or quadrilateral for non-Graphics2D
        // or pattern colors; or a stroked Graphics2D line, with optional shadow, border and
        // gradient.
        double slope;
        double s, s1;
        int[] xcoord, ycoord, r_ycoord;
        int half_thick = thick / 2;
        HyperLink lnk = null;
        Polygon poly;

        // Zero or negative thickness draws nothing and records no link area.
        if (thick <= 0) /* turn off when oddly passing minus or zero */
            return;

        // The link is only looked up when the graphics is building an image map, so lnk stays null
        // otherwise.
        if (md != null && g.imagemap)
            lnk = g.getLink(md);

        g.setColor(color);

        // 1px thick
        if (thick == 1)
        {
            boolean setToolTipsForFlash = false;

            // For Flash output the tooltip and link are attached to this single draw call and
            // reset right after, so they do not leak onto later shapes.
            if (g.g instanceof IFlashGraphics && md!=null)
            {
                setToolTipsForFlash = true;
                ((IFlashGraphics)g.g).setToolTipsAndLink(md);
            }
            g.g.drawLine(x1, y1, x2, y2);
            if (lnk != null)
            {
                // A thin line gets a degenerate four-point polygon with the two endpoints doubled,
                // so the image map still has an area entry for it.
                int[] xcoord2 = new int[4];
                int[] ycoord2 = new int[4];

                xcoord2[0] = x1;
                xcoord2[1] = x1;
                xcoord2[2] = x2;
                xcoord2[3] = x2;

                ycoord2[0] = y1;
                ycoord2[1] = y1;
                ycoord2[2] = y2;
                ycoord2[3] = y2;

                g.maplist.addElement(new ImageMapNode(new Polygon(xcoord2, ycoord2, 4), lnk.link, lnk.target, lnk.hint));
            }

            if (setToolTipsForFlash)
                ((IFlashGraphics)g.g).resetToolTipsAndLink();

            return;
        }

        // slope first holds the x difference only; zero marks a vertical line before any division.
        slope = x1 - x2;
        xcoord = new int[4];
        ycoord = new int[4];

        // A QbPattern with a pattern type or image cannot be stroked with Graphics2D, so it is
        // forced onto the polygon fill path.
        boolean isPatternDrawing = (color instanceof QbPattern) && (((QbPattern)color).getPatternTypeID() != 0 || ((QbPattern)color).getPatternImage() != null);
        final boolean useOldDraw = !(g.g instanceof Graphics2D) || isPatternDrawing;  // if it's a pattern, use old drawing even if Graphics2D
        if (slope == 0) // vertical draw
        {
            int temp;

            // Swaps the ends so that y1 is the larger y, making y1 - y2 a non-negative rectangle
            // height.
            if (y2 > y1)
            {
                temp = y1;
                y1 = y2;
                y2 = temp;
            }

            if(useOldDraw) // 2D only
            {
                if (!bDrawBorderLines)
                {
                    // The last fillRect argument chooses the shaded 3D fill (1) or a flat fill
                    // (0).
                    if(g.chart.isShowShadowOnLine()&&b3d)
                         g.fillRect(x2 - half_thick, y2, half_thick * 2, y1 - y2,1);
                    else g.fillRect(x2 - half_thick, y2, half_thick * 2, y1 - y2, 0);
                }
                else
                {
                    g.fillRect(x2 - half_thick, y2, half_thick * 2, y1 - y2, 0);
                    // The border is drawn in borderColor, then the line color is set back for the
                    // calls that follow.
                    g.g.setColor(borderColor);
                    g.g.drawRect(x2 - half_thick, y2, half_thick * 2, y1 - y2);
                    g.g.setColor(color);
                }
            }
            // The image-map rectangle uses the same bounds as the fill, whichever drawing path is
            // taken.
            if (lnk != null)
                g.maplist.addElement(new ImageMapNode(new Rectangle(x2 - half_thick, y2, half_thick * 2, y1 - y2), lnk.link, lnk.target, lnk.hint));
            // Vertical lines on the old path end here. For pattern colors execution falls through
            // to the polygon fill with xcoord and ycoord still all zero.
            if(!isPatternDrawing&&useOldDraw)
                return;
        }
        else
        {
            // Now a real slope; being non-zero here also makes the perpendicular slope below
            // finite.
            slope = (y1 - y2) / slope;

            if (slope == 0) // horizontal line draw; left-to-right
            {
                int temp;

                // Orders the ends left to right so that x2 - x1 is a non-negative width.
                if (x1 > x2)
                {
                    temp = x1;
                    x1 = x2;
                    x2 = temp;
                }

                if(useOldDraw) // 2D only
                {
                    if (!bDrawBorderLines)
                    {
                        if(g.chart.isShowShadowOnLine()&&b3d)
                             g.fillRect(x1, y1 - half_thick, x2 - x1, 2 * half_thick,1);
                        else g.fillRect(x1, y1 - half_thick, x2 - x1, 2 * half_thick, 0);
                    }
                    else
                    {
                        g.fillRect(x1, y1 - half_thick, x2 - x1, 2 * half_thick, 0);
                        g.g.setColor(borderColor);
                        g.g.drawRect(x1, y1 - half_thick, x2 - x1, 2 * half_thick);
                        g.g.setColor(color);
                    }
                }

                if (lnk != null)
                    g.maplist.addElement(new ImageMapNode(new Rectangle(x1, y1 - half_thick, x2 - x1, 2 * half_thick), lnk.link, lnk.target, lnk.hint));
                // On the Graphics2D path, horizontal and vertical lines fall through so the stroke
                // code below draws them.
                if(useOldDraw)
                    return;
            }
            else
            {
                // The perpendicular slope gives the direction of the line's half-width offsets.
                slope = -1.0 / slope;
                // s and s1 are the x and y parts of a perpendicular offset of length half_thick.
                // Example: half_thick 2 and perpendicular slope 1 give s = s1 ≈ 1.41.
                s = half_thick / Math.sqrt(1 + slope * slope);
                s1 = slope * s;

                // The corner order is swapped by the sign of the perpendicular slope so that both
                // cases list the quadrilateral corners in the same winding, and border index pairs
                // always name the same edges.
                if (slope > 0)
                {
                    xcoord[0] = (int)Math.round(x1 - s);
                    ycoord[0] = (int)Math.round(y1 - s1);
                    xcoord[1] = (int)Math.round(x1 + s);
                    ycoord[1] = (int)Math.round(y1 + s1);
                    xcoord[3] = (int)Math.round(x2 - s);
                    ycoord[3] = (int)Math.round(y2 - s1);
                    xcoord[2] = (int)Math.round(x2 + s);
                    ycoord[2] = (int)Math.round(y2 + s1);
                }
                else
                {
                    xcoord[1] = (int)Math.round(x1 - s);
                    ycoord[1] = (int)Math.round(y1 - s1);
                    xcoord[0] = (int)Math.round(x1 + s);
                    ycoord[0] = (int)Math.round(y1 + s1);
                    xcoord[2] = (int)Math.round(x2 - s);
                    ycoord[2] = (int)Math.round(y2 - s1);
                    xcoord[3] = (int)Math.round(x2 + s);
                    ycoord[3] = (int)Math.round(y2 + s1);
                }
                if (lnk != null)
                    g.maplist.addElement(new ImageMapNode(new Polygon(xcoord, ycoord, 4), lnk.link, lnk.target, lnk.hint));
            }
        }
        g.setColor(color);
        // The fill uses a flipped y axis (height minus y), while the image map and the old-path
        // border lines use the unflipped coordinates.
        r_ycoord = new int[ycoord.length];
        for (int i = 0; i < ycoord.length; i++)
            r_ycoord[i] = g.height - ycoord[i];
        poly = new Polygon(xcoord, r_ycoord, 4);
        Paint originalPaint = null;
        if (g.g instanceof Graphics2D && !isPatternDrawing)
        {
            Graphics2D g2D = (Graphics2D)g.g;

            Stroke origStroke = g2D.getStroke();

            // The stroke width is the full thickness; round caps close the gaps between
            // consecutive dash pieces, butt caps end exactly at the endpoints.
            if(isSolid) g2D.setStroke(new BasicStroke(thick, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
            else g2D.setStroke(new BasicStroke(thick, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));

            // draws 3D shadow
            if((g.chart.isShowShadowOnLine()&&b3d) || bDrawBorderLines) // pick shadow color
            {
                final Color origColor = g2D.getColor();

                g2D.setColor(bDrawBorderLines?borderColor:color.brighter());
                g2D.drawLine(x1 - 1, y1 - 1, x2 - 1, y2 - 1);
                if(!bDrawBorderLines)
                   g2D.setColor(color.darker());
                g2D.drawLine(x1 + 1, y1 + 1, x2 + 1, y2 + 1);
                g2D.setColor(origColor);
            }

            // draws linear line gradient
            GradientSupport gradientSupport = null;
            // Gradient settings come from the primary or secondary data set of the series; without
            // md there is no gradient.
            if (md != null)
            {
                if (md.isPrimary())
                    gradientSupport = g.chart.getPrimaryDataGradientSupport();
                else
                    gradientSupport = g.chart.getSecondaryDataGradientSupport();
            }

            if (gradientSupport != null && gradientSupport.isGradientEnabled())
            {
                int gradientShade = gradientSupport.getGradientShade();

                // the original paint will be restored to Graphics2D after drawing
                originalPaint = g2D.getPaint();

                Color endColor = gradientSupport.getGradientDesColor();
                // With no explicit end color, a positive shade darkens and a negative one
                // brightens the current color by its absolute value.
                if (endColor == null)
                {
                    if (gradientShade > 0)
                        endColor = Graphics2DTool.getDarker(g2D.getColor(), gradientShade);
                    else
                        endColor = Graphics2DTool.getBrighter(g2D.getColor(), Math.abs(gradientShade));
                }

                GradientPaint gp;
                // The start point is offset from x1,y1, but the end point is not offset from
                // anything; both are scaled from the x2,y2 coordinates.
                gp = new GradientPaint(
                        x1 + (int)(x2 * gradientSupport.getGradientStartX()),
                        y1 + (int)(y2 * gradientSupport.getGradientStartY()),
                        g2D.getColor(),
                        (int)(x2 * gradientSupport.getGradientEndX()),
                        (int)(y2 * gradientSupport.getGradientEndY()),
                        endColor,
                        gradientSupport.isGradientCyclic());

                g2D.setPaint(gp);
            }
            g2D.drawLine(x1, y1, x2, y2);
            // Only the stroke is restored here; the paint is restored at the end, after the
            // old-path borders.
            g2D.setStroke(origStroke);
        }
        else
            g.fillPolygon(poly, md);

        //2D only
        if(useOldDraw)
        {
            // Border edges 0-3 and 1-2 run along the line, 0-1 and 2-3 across its ends.
            if (bDrawBorderLines)
            {
                g.g.setColor(borderColor);
                g.g.drawLine(xcoord[0], ycoord[0], xcoord[3], ycoord[3]); // draw border for upper and lower
                g.g.drawLine(xcoord[1], ycoord[1], xcoord[2], ycoord[2]); // draw border for upper and lower
                g.g.drawLine(xcoord[2], ycoord[2], xcoord[3], ycoord[3]); // draw border for left and right
                g.g.drawLine(xcoord[0], ycoord[0], xcoord[1], ycoord[1]); // draw border for left and right
                g.g.setColor(color);
            }
            else if(g.chart.isShowShadowOnLine()&&b3d) // normal 3D
            {
                // Pseudo-3D bevel: the 0-side edges are bright and the 1-side edges dark.
                g.g.setColor(color.brighter());
                g.g.drawLine(xcoord[0], ycoord[0], xcoord[3], ycoord[3]);
                g.g.drawLine(xcoord[0], ycoord[0], xcoord[1], ycoord[1]);
                g.g.setColor(color.darker());
                g.g.drawLine(xcoord[1], ycoord[1], xcoord[2], ycoord[2]);
                g.g.drawLine(xcoord[2], ycoord[2], xcoord[3], ycoord[3]);
                g.g.setColor(color);
            }
        }

        if (g.g instanceof Graphics2D)
        {
            if (originalPaint != null)
            {
                Graphics2D g2D = ((Graphics2D)g.g);
                g2D.setPaint(originalPaint); // restore the original paint
            }
        }
    }

    /**
     * Draws a five-point blade: full thickness on each side at the start, three quarters of
     * thickness at 95% of the length, then a point at x2,y2. A thickness of 1 draws a plain line.
     * Unlike drawLine, the offsets use the whole thickness, not half.
     */
    public static final void drawPointedBlade(CGraphics g, int x1, int y1, int x2, int y2, int thick, Color color, MultiDimData md, boolean bDrawBorderLines, boolean b3d)
    {
        double slope;
        double s, s1, h, h1;
        int[] xcoord, ycoord;
        // The shoulder point sits at 95% of the way to the tip, truncated toward the start.
        int x3 = x1 + (int)((x2 - x1) * 0.95);
        int y3 = y1 + (int)((y2 - y1) * 0.95);
        HyperLink lnk = null;
        int[] r_ycoord;
        Polygon poly;

        if (md != null && g.imagemap)
            lnk = g.getLink(md);
        g.g.setColor(color);
        if (thick == 1)
        {
            g.g.drawLine(x1, y1, x2, y2);
            if (lnk != null)
            {
                int[] xcoord2 = new int[4];
                int[] ycoord2 = new int[4];

                xcoord2[0] = x1;
                xcoord2[1] = x1;
                xcoord2[2] = x2;
                xcoord2[3] = x2;

                ycoord2[0] = y1;
                ycoord2[1] = y1;
                ycoord2[2] = y2;
                ycoord2[3] = y2;

                g.maplist.addElement(new ImageMapNode(new Polygon(xcoord2, ycoord2, 4), lnk.link, lnk.target, lnk.hint));
            }
            return;
        }
        slope = x1 - x2;
        // The shoulder half-width is three quarters of the thickness in integer math; for example
        // thick 5 gives 3.
        int hthick = thick * 3 / 4;
        xcoord = new int[5];
        ycoord = new int[5];
        if (slope == 0)
        {
            xcoord[0] = Math.round(x1 - thick);
            ycoord[0] = Math.round(y1);
            xcoord[1] = Math.round(x1 + thick);
            ycoord[1] = Math.round(y1);
            xcoord[4] = Math.round(x3 - hthick);
            ycoord[4] = Math.round(y3);
            xcoord[2] = Math.round(x3 + hthick);
            ycoord[2] = Math.round(y3);
            xcoord[3] = Math.round(x2);
            ycoord[3] = Math.round(y2);
        }
        else
        {
            slope = (y1 - y2) / slope;
            if (slope == 0)
            {
                xcoord[0] = Math.round(x1);
                ycoord[0] = Math.round(y1 - thick);
                xcoord[1] = Math.round(x1);
                ycoord[1] = Math.round(y1 + thick);
                xcoord[4] = Math.round(x3);
                ycoord[4] = Math.round(y3 - hthick);
                xcoord[2] = Math.round(x3);
                ycoord[2] = Math.round(y3 + hthick);
                xcoord[3] = Math.round(x2);
                ycoord[3] = Math.round(y2);
            }
            else
            {
                slope = -1.0 / slope;
                s = thick / Math.sqrt(1 + slope * slope);
                s1 = slope * s;
                h = hthick / Math.sqrt(1 + slope * slope);
                h1 = slope * h;
                // The corner order follows the perpendicular sign, as in drawLine, so the outline
                // keeps the same winding; index 3 is always the tip.
                if (slope > 0)
                {
                    xcoord[0] = (int)Math.round(x1 - s);
                    ycoord[0] = (int)Math.round(y1 - s1);
                    xcoord[1] = (int)Math.round(x1 + s);
                    ycoord[1] = (int)Math.round(y1 + s1);
                    xcoord[4] = (int)Math.round(x3 - h);
                    ycoord[4] = (int)Math.round(y3 - h1);
                    xcoord[2] = (int)Math.round(x3 + h);
                    ycoord[2] = (int)Math.round(y3 + h1);
                    xcoord[3] = Math.round(x2);
                    ycoord[3] = Math.round(y2);
                }
                else
                {
                    xcoord[1] = (int)Math.round(x1 - s);
                    ycoord[1] = (int)Math.round(y1 - s1);
                    xcoord[0] = (int)Math.round(x1 + s);
                    ycoord[0] = (int)Math.round(y1 + s1);
                    xcoord[2] = (int)Math.round(x3 - h);
                    ycoord[2] = (int)Math.round(y3 - h1);
                    xcoord[4] = (int)Math.round(x3 + h);
                    ycoord[4] = (int)Math.round(y3 + h1);
                    xcoord[3] = Math.round(x2);
                    ycoord[3] = Math.round(y2);
                }
            }
        }
        g.setColor(color);
        r_ycoord = new int[ycoord.length];

        for (int i = 0; i < ycoord.length; i++)
            r_ycoord[i] = g.height - ycoord[i];
        poly = new Polygon(xcoord, r_ycoord, 5);
        // The fill uses flipped y; the image map and the outline below use the unflipped
        // coordinates.
        g.fillPolygon(poly, md);
        if (lnk != null)
            g.maplist.addElement(new ImageMapNode(new Polygon(xcoord, ycoord, 5), lnk.link, lnk.target, lnk.hint));
        if (bDrawBorderLines)
        {
            // Outline around all five edges. It is always black here, not a border color
            // parameter.
            g.g.setColor(Color.black);
            g.g.drawLine(xcoord[0], ycoord[0], xcoord[4], ycoord[4]);
            g.g.drawLine(xcoord[1], ycoord[1], xcoord[2], ycoord[2]);
            g.g.drawLine(xcoord[2], ycoord[2], xcoord[3], ycoord[3]);
            g.g.drawLine(xcoord[0], ycoord[0], xcoord[1], ycoord[1]);
            g.g.drawLine(xcoord[3], ycoord[3], xcoord[4], ycoord[4]);
            g.g.setColor(color);
        }
        else if(g.chart.isShowShadowOnLine()&&b3d) // normal 3D
        {
            g.g.setColor(color.brighter());
            g.g.drawLine(xcoord[0], ycoord[0], xcoord[4], ycoord[4]);
            g.g.drawLine(xcoord[3], ycoord[3], xcoord[4], ycoord[4]);
            g.g.setColor(color.darker());
            g.g.drawLine(xcoord[1], ycoord[1], xcoord[2], ycoord[2]);
            g.g.drawLine(xcoord[2], ycoord[2], xcoord[3], ycoord[3]);
            g.g.setColor(color);
        }

    }
    /**
     * Draws a triangle from a base of width twice the thickness at x1,y1 to a point at x2,y2. A
     * thickness of 1 draws a plain line. hthick and h are computed but never used in the triangle.
     */
    public static final void drawTriangularPointer(CGraphics g, int x1, int y1, int x2, int y2, int thick, Color color, MultiDimData md, boolean bDrawBorderLines, boolean b3d)
    {
        double slope ;
        double s, s1, h;
        int[] xcoord, ycoord;
        HyperLink lnk = null;
        int[] r_ycoord;
        Polygon poly;

        if (md != null && g.imagemap)
            lnk = g.getLink(md);
        g.g.setColor(color);
        if (thick == 1)
        {
            g.g.drawLine(x1, y1, x2, y2);
            if (lnk != null)
            {
                int[] xcoord2 = new int[4];
                int[] ycoord2 = new int[4];

                xcoord2[0] = x1;
                xcoord2[1] = x1;
                xcoord2[2] = x2;
                xcoord2[3] = x2;

                ycoord2[0] = y1;
                ycoord2[1] = y1;
                ycoord2[2] = y2;
                ycoord2[3] = y2;

                g.maplist.addElement(new ImageMapNode(new Polygon(xcoord2, ycoord2, 4), lnk.link, lnk.target, lnk.hint));
            }
            return;
        }
        slope = x1 - x2;
        int hthick = thick * 3 / 4;
        xcoord = new int[3];
        ycoord = new int[3];
        if (slope == 0)
        {
            xcoord[0] = Math.round(x1 - thick);
            ycoord[0] = Math.round(y1);
            xcoord[1] = Math.round(x1 + thick);
            ycoord[1] = Math.round(y1);
            xcoord[2] = Math.round(x2);
            ycoord[2] = Math.round(y2);
        }
        else
        {
            slope = (y1 - y2) / slope;
            if (slope == 0)
            {
                xcoord[0] = Math.round(x1);
                ycoord[0] = Math.round(y1 - thick);
                xcoord[1] = Math.round(x1);
                ycoord[1] = Math.round(y1 + thick);
                xcoord[2] = Math.round(x2);
                ycoord[2] = Math.round(y2);
            }
            else
            {
                slope = -1.0 / slope;
                s = thick / Math.sqrt(1 + slope * slope);
                s1 = slope * s;
                h = hthick / Math.sqrt(1 + slope * slope);
                if (slope > 0)
                {
                    xcoord[0] = (int)Math.round(x1 - s);
                    ycoord[0] = (int)Math.round(y1 - s1);
                    xcoord[1] = (int)Math.round(x1 + s);
                    ycoord[1] = (int)Math.round(y1 + s1);
                    xcoord[2] = Math.round(x2);
                    ycoord[2] = Math.round(y2);
                }
                else
                {
                    xcoord[1] = (int)Math.round(x1 - s);
                    ycoord[1] = (int)Math.round(y1 - s1);
                    xcoord[0] = (int)Math.round(x1 + s);
                    ycoord[0] = (int)Math.round(y1 + s1);
                    xcoord[2] = Math.round(x2);
                    ycoord[2] = Math.round(y2);
                }
            }
        }
        g.setColor(color);
        r_ycoord = new int[ycoord.length];

        for (int i = 0; i < ycoord.length; i++)
            r_ycoord[i] = g.height - ycoord[i];
        poly = new Polygon(xcoord, r_ycoord, 3);
        g.fillPolygon(poly, md);
        if (lnk != null)
            g.maplist.addElement(new ImageMapNode(new Polygon(xcoord, ycoord, 3), lnk.link, lnk.target, lnk.hint));
        if (bDrawBorderLines)
        {
            g.g.setColor(Color.black);
            // Edges 0-2 and 1-2 are the long sides, and 0-1 is the base.
            g.g.drawLine(xcoord[0], ycoord[0], xcoord[2], ycoord[2]);
            g.g.drawLine(xcoord[1], ycoord[1], xcoord[2], ycoord[2]);
            g.g.drawLine(xcoord[0], ycoord[0], xcoord[1], ycoord[1]);
            g.g.setColor(color);
        }
        else if(g.chart.isShowShadowOnLine()&&b3d) // normal 3D
        {
            g.g.setColor(color.brighter());
            g.g.drawLine(xcoord[0], ycoord[0], xcoord[2], ycoord[2]);
            g.g.setColor(color.darker());
            g.g.drawLine(xcoord[1], ycoord[1], xcoord[2], ycoord[2]);
            g.g.setColor(color);
        }

    }
    /**
     * Draws a tapered blade whose end at 98% of the length is finished by a filled circle of
     * diameter hthick*2. A thickness of 1 draws a plain line.
     */
    public static final void drawRoundBlade(CGraphics g, int x1, int y1, int x2, int y2, int thick, Color color, MultiDimData md, boolean b3d)
    {
        double slope;
        double s, s1, h, h1;
        int[] xcoord, ycoord;
        // The taper ends at 98% of the way to x2,y2, truncated toward the start.
        int x3 = x1 + (int)((x2 - x1) * 0.98);
        int y3 = y1 + (int)((y2 - y1) * 0.98);
        HyperLink lnk = null;
        int[] r_ycoord;
        Polygon poly;

        if (md != null && g.imagemap)
            lnk = g.getLink(md);
        g.g.setColor(color);
        if (thick == 1)
        {
            g.g.drawLine(x1, y1, x2, y2);
            if (lnk != null)
            {
                int[] xcoord2 = new int[4];
                int[] ycoord2 = new int[4];

                xcoord2[0] = x1;
                xcoord2[1] = x1;
                xcoord2[2] = x2;
                xcoord2[3] = x2;

                ycoord2[0] = y1;
                ycoord2[1] = y1;
                ycoord2[2] = y2;
                ycoord2[3] = y2;

                g.maplist.addElement(new ImageMapNode(new Polygon(xcoord2, ycoord2, 4), lnk.link, lnk.target, lnk.hint));
            }
            return;
        }
        slope = x1 - x2;
        int hthick = thick * 3 / 4;
        xcoord = new int[4];
        ycoord = new int[4];
        if (slope == 0)
        {
            xcoord[0] = Math.round(x1 - thick);
            ycoord[0] = Math.round(y1);
            xcoord[1] = Math.round(x1 + thick);
            ycoord[1] = Math.round(y1);
            xcoord[3] = Math.round(x3 - hthick);
            ycoord[3] = Math.round(y3);
            xcoord[2] = Math.round(x3 + hthick);
            ycoord[2] = Math.round(y3);
        }
        else
        {
            slope = (y1 - y2) / slope;
            if (slope == 0)
            {
                xcoord[0] = Math.round(x1);
                ycoord[0] = Math.round(y1 - thick);
                xcoord[1] = Math.round(x1);
                ycoord[1] = Math.round(y1 + thick);
                xcoord[3] = Math.round(x3);
                ycoord[3] = Math.round(y3 - hthick);
                xcoord[2] = Math.round(x3);
                ycoord[2] = Math.round(y3 + hthick);
            }
            else
            {
                slope = -1.0 / slope;
                s = thick / Math.sqrt(1 + slope * slope);
                s1 = slope * s;
                h = hthick / Math.sqrt(1 + slope * slope);
                h1 = slope * h;
                if (slope > 0)
                {
                    xcoord[0] = (int)Math.round(x1 - s);
                    ycoord[0] = (int)Math.round(y1 - s1);
                    xcoord[1] = (int)Math.round(x1 + s);
                    ycoord[1] = (int)Math.round(y1 + s1);
                    xcoord[3] = (int)Math.round(x3 - h);
                    ycoord[3] = (int)Math.round(y3 - h1);
                    xcoord[2] = (int)Math.round(x3 + h);
                    ycoord[2] = (int)Math.round(y3 + h1);
                }
                else
                {
                    xcoord[1] = (int)Math.round(x1 - s);
                    ycoord[1] = (int)Math.round(y1 - s1);
                    xcoord[0] = (int)Math.round(x1 + s);
                    ycoord[0] = (int)Math.round(y1 + s1);
                    xcoord[2] = (int)Math.round(x3 - h);
                    ycoord[2] = (int)Math.round(y3 - h1);
                    xcoord[3] = (int)Math.round(x3 + h);
                    ycoord[3] = (int)Math.round(y3 + h1);
                }
            }
        }

        // round tip of the blade
        g.setColor(color);
        // The circle's bounding box starts at the taper end in flipped y, so it is placed at its
        // top-left corner and not centered on that point. It is filled before the blade body so
        // the body is painted over it.
        g.fillArc(x3, g.height - y3, hthick * 2, hthick * 2, 0, 360, md, b3d && g.chart.isShowShadowOnLine(),true, color);

        r_ycoord = new int[ycoord.length];
        for (int i = 0; i < ycoord.length; i++)
        {
            r_ycoord[i] = g.height - ycoord[i];
        }
        poly = new Polygon(xcoord, r_ycoord, 4);

        g.setColor(color);
        g.fillPolygon(poly, md);

        if (lnk != null)
            g.maplist.addElement(new ImageMapNode(new Polygon(xcoord, ycoord, 4), lnk.link, lnk.target, lnk.hint));

        // normal 3D
        if(g.chart.isShowShadowOnLine()&&b3d)
        {
            g.g.setColor(color.brighter());
            // Only the two long sides get the bevel: edge 0-3 brighter and edge 1-2 darker.
            g.g.drawLine(xcoord[0], ycoord[0], xcoord[3], ycoord[3]);
            g.g.setColor(color.darker());
            g.g.drawLine(xcoord[1], ycoord[1], xcoord[2], ycoord[2]);

            g.g.setColor(color);
        }
    }
}
