package sellerio.chart;

import java.awt.Color;

import sellerio.common.util.internal.IFlashGraphics;
import sellerio.util.IGradientPropertySet;
import sellerio.util.IGradientSupport;
import sellerio.util.internal.IOUtil;
import sellerio.util.internal.IWMFGraphics;

/**
 * Base class of all area objects.
 * Attribute drawArea indicates if the area is drawn.
 * Appearance: 0-4<br>
 *   0: normal<br>
 *   1: raise<br>
 *   2: lower<br>
 *   3: drop shadow<br>
 *   4: cut corner<br>
 */
public abstract class Area implements IGradientPropertySet 
{
    /**
     * areaColor is never null after either constructor unless passed null to Area(Color); draw and
     * toString read it without a check.
     */
    public Color areaColor, borderColor=Color.black;
    public boolean drawBorder=false, drawBlackBorder=false, drawArea=true,
                   automatic=true, is2D=true;
    public Point3D p1, p2;

    public static final int NONE    = 0,
                            RAISE   = 1,
                            LOWER   = 2,
                            SHADOW  = 3,
                            CUT_CORNER = 4;

    /**
     * depth starts at RAISE (1), the same constant as appearance, though it is passed to fillArea
     * and drawBorder as a separate argument.
     */
    public int appearance=RAISE, depth=RAISE, cornerArea=12;

    public static int DCXAXIS = 0, DCYAXIS = 1;

    public Area() {
        areaColor = Color.orange;
        p1 = new Point3D();
        p2 = new Point3D();
    }

    public Area(Color c) {
        areaColor = c;
        p1 = new Point3D();
        p2 = new Point3D();
    }

    /**
     * Get polygon list (path) of borders.
     */
    public abstract Object getFaceList();
    /**
     * Get polygon list (path) of border faces.
     * @param face plane of the border, e.g. TOP (0), BOTTOM (1) etc. 
     */
    public abstract Object getFaceList(int face);

    /**
     * Out-of-range values are clamped, not rejected: -3 becomes NONE (0) and 9 becomes CUT_CORNER
     * (4).
     */
    public void setAppearance(int appear) {
        if (appear < 0)
            appear = 0;
        else if (appear > CUT_CORNER)
            appear = CUT_CORNER;

        appearance = appear;
    }
    
    public void setCutCornerWidth(int cutCorner) {
    	this.cornerArea = cutCorner;
    }
    
    public int getCutCornerWidth() {
    	return this.cornerArea;
    }

    public int getAppearance() {
        return appearance;
    }

    /**
     * The points are copied, not shared, so later setpos calls on either area do not move the
     * other.
     */
    public void copy(Area area) {
        areaColor = area.areaColor;
        borderColor = area.borderColor;

        automatic = area.automatic;
        is2D = area.is2D;
        drawBorder = area.drawBorder;
        drawBlackBorder = area.drawBlackBorder;
        drawArea = area.drawArea;

        appearance = area.appearance;
        depth = area.depth;
        cornerArea = area.cornerArea;

        p1 = area.p1.copy();
        p2 = area.p2.copy();

        isGradientOn = area.isGradientOn;
        is3DShadingOn = area.is3DShadingOn;
        gradientStartX = area.gradientStartX;
        gradientStartY = area.gradientStartY;
        gradientEndX = area.gradientEndX;
        gradientEndY = area.gradientEndY;
        gradientDesColor = area.gradientDesColor;
        gradientShade = area.gradientShade;
        gradientCyclic = area.gradientCyclic;
    }

    /**
     * Copy attributes and location to the new area object.
     */
    public Area copyArea(Area newArea) {
        newArea.areaColor = areaColor;

        newArea.automatic = automatic;
        newArea.is2D = is2D;

        newArea.p1 = p1.copy();
        newArea.p2 = p2.copy();

        newArea.drawBorder = drawBorder;
        newArea.drawBlackBorder = drawBlackBorder;
        newArea.drawArea = drawArea;
        newArea.depth = depth;
        newArea.cornerArea = cornerArea;

        newArea.appearance = appearance;
        
        newArea.isGradientOn = isGradientOn;
        newArea.is3DShadingOn = is3DShadingOn;
        newArea.gradientStartX = gradientStartX;
        newArea.gradientStartY = gradientStartY;
        newArea.gradientEndX = gradientEndX;
        newArea.gradientEndY = gradientEndY;
        newArea.gradientDesColor = gradientDesColor;
        newArea.gradientShade = gradientShade;
        newArea.gradientCyclic = gradientCyclic;

        return newArea;
    }

    /**
     * Return true if the point (x,y) is within the area. The graphic coordinate use Y-coord axis
     * pointing downwards, the internal chart coordinate uses Y-coord axis pointing upwards, use
     * this function to map between them.
     */
    public final boolean select(CGraphics g, int x, int y) {
        // Only the stored y values are flipped by the graphics height; the caller's x,y are used
        // as given. With height 400, p1.y 50 maps to 350.
        return drawArea && inside(p1.x, g.height - p1.y, p2.x, g.height - p2.y, x, y);
    }

    /**
     * Check if the coordinate p(x,y) is inside the rectangle defined by p1(rx,ry) and p2(rx,ry).
     */
    public final static boolean inside(int x1, int y1, int x2, int y2, int x, int y) {
        int xmin, xmax, ymin, ymax;

        if (x1 >= x2) {
            xmin = x2;
            xmax = x1;
        }
        else {
            xmin = x1;
            xmax = x2;
        }

        if (y1 >= y2) {
            ymin = y2;
            ymax = y1;
        }
        else {
            ymin = y1;
            ymax = y2;
        }

        return (xmin <= x && x <= xmax && ymin <= y && y <= ymax);
    }

    /**
     * Check only if border is selected.
     */
    public final boolean borderSelect(CGraphics g, int x, int y) {
        // Here the caller's y is flipped instead of the stored points, the opposite direction from
        // select, so both tests compare in the same space.
        y = g.height - y;

        return drawBorder
               && (Line.pickLine(p1.x, p1.y, p2.x, p1.y, x, y) ||
                   Line.pickLine(p2.x, p1.y, p2.x, p2.y, x, y) ||
                   Line.pickLine(p2.x, p2.y, p1.x, p2.y, x, y) ||
                   Line.pickLine(p1.x, p2.y, p1.x, p1.y, x, y));
    }

    /**
     * Set area position in 2D display mode.
     * @param x1 x coord of first point.
     * @param y1 y coord of first point.
     * @param x2 x coord of second point.
     * @param y2 y coord of second point.
     */
    public void setpos(int x1, int y1, int x2, int y2) {
        p1.x = x1;
        p1.y = y1;
        p2.x = x2;
        p2.y = y2;

        is2D = true;
    }

    /**
     * Set area position in 3D display mode.
     * @param x1 x coord of first point.
     * @param y1 y coord of first point.
     * @param z1 z coord of first point.
     * @param x2 x coord of second point.
     * @param y2 y coord of second point.
     * @param z2 z coord of second point.
     */
    public void setpos(int x1, int y1, int z1, int x2, int y2, int z2) {
        p1.x = x1;
        p1.y = y1;
        p1.z = z1;
        p2.x = x2;
        p2.y = y2;
        p2.z = z2;

        // The 3D form also sets is2D to true, so draw still fills the area through the 2D path.
        is2D = true;
    }

    public abstract void prepare3D(Object sp, Area area, Object node);

    public void setColor(Color color) {
        areaColor = color;
    }

    /**
     * Set the graphic context for drawing the area with given color.
     */
    public abstract void setColor(Object g, Color c);

    private boolean isGradientOn = false;
    private boolean is3DShadingOn = false;
    private double gradientStartX = 0;
    private double gradientStartY = 0;
    private double gradientEndX = 1;
    private double gradientEndY = 1;
    private Color gradientDesColor = null;
    private int gradientShade = -2;
    private boolean gradientCyclic = true;

    public boolean isGradientEnabled() {
        // Both gradient and 3D shading report off when Java2D is unavailable, whatever was set.
        return isGradientOn && IOUtil.isJava2D();
    }

    public void setGradientEnabled(boolean b) {
        isGradientOn = b;
    }

    public boolean is3DShadingEnabled() {
        return is3DShadingOn && IOUtil.isJava2D();
    }

    public void set3DShadingEnabled(boolean b) {
        is3DShadingOn = b;
    }

    public double getGradientStartX() {
        return gradientStartX;
    }

    public double getGradientStartY() {
        return gradientStartY;
    }

    public double getGradientEndX() {
        return gradientEndX;
    }

    public double getGradientEndY() {
        return gradientEndY;
    }

    public Color getGradientDesColor() {
        return gradientDesColor;
    }

    public int getGradientShade() {
        return gradientShade;
    }

    public boolean isGradientCyclic() {
        return gradientCyclic;
    }

    public void setGradientStartX(double x) {
        gradientStartX = x;
    }

    public void setGradientStartY(double y) {
        gradientStartY = y;
    }

    public void setGradientEndX(double x) {
        gradientEndX = x;
    }

    public void setGradientEndY(double y) {
        gradientEndY = y;
    }

    public void setGradientDesColor(Color c) {
        gradientDesColor = c;
    }

    public void setGradientShade(int s) {
        gradientShade = s;
    }

    public void setGradientCyclic(boolean c) {
        gradientCyclic = c;
    }

    /**
     * Draw the area and border.
     * @param g graphic context.
     */
    public void draw(CGraphics g) {
        draw(g, this, null);
    }

    /**
     * Draw an area with the color of the given area and border.
     * @param g graphic context.
     * @param area area whose color is used for filling and the border.
     * @param data data the area belongs to, may be null.
     */
    public void draw(CGraphics g, Area area, MultiDimData data) {
        draw(g, area, data, true);
    }
    
    /**
     * Secondary data takes its gradient support from the graphics' chart, primary data from the
     * data's own chart.
     */
    public void draw(CGraphics g, Area area, MultiDimData data, boolean drawShadow) {
    	
    	IGradientSupport gradSupport = null;
    	if (data != null) {
    		gradSupport = data.chart.getPrimaryDataGradientSupport();
    		if( data.isSecondary() )
    			gradSupport = g.chart.getSecondaryDataGradientSupport();
    	}
    	
        draw(g, area, data, drawShadow, gradSupport);
    }
    
    public void draw(CGraphics g, Area area, MultiDimData data, boolean drawShadow, IGradientSupport gradSupport) {        

        boolean setToolTipsForFlash=false;
        
        // A black border suppresses the shadow so the border is not offset from a shadowed fill.
        if( drawBlackBorder )
        	drawShadow = false;
        
        
        // Without chart-level gradient support the drawn area's own gradient settings are used.
        if( gradSupport == null && area != null )
        	gradSupport = area;
        
        if (drawArea) {
            g.setColor(area.areaColor);

            if (is2D) {
            	// The WMF border flag is set only around the fill and cleared right after, so
            	// later rectangles are unaffected.
            	if( g.chart.isDrawBorderForWMF() && g.g instanceof IWMFGraphics )
            	{
            		((IWMFGraphics)g.g).setDrawBorderFor3DRect(true);
            		g.fillArea(p1.x, p1.y, p2.x, p2.y, drawShadow ? appearance : 0,
                        depth, data, appearance == CUT_CORNER, cornerArea, gradSupport);
            		((IWMFGraphics)g.g).setDrawBorderFor3DRect(false);
            	}
            	else
            	{
            		g.fillArea(p1.x, p1.y, p2.x, p2.y, drawShadow ? appearance : 0,
                        depth, data, appearance == CUT_CORNER, cornerArea, gradSupport);
            	}
            }
        }
        
        // Flash tooltips and links are bound before the borders are drawn and reset at the end, so
        // they cover the border strokes too.
        if (g.g instanceof IFlashGraphics) {
            IFlashGraphics flashGraphics = (IFlashGraphics) g.g;
            
            flashGraphics.setToolTipsAndLink(data);

            setToolTipsForFlash = true;
        }

        if (drawBorder)
            doDrawBorder(g, area.areaColor);

        if (drawBlackBorder)
            doDrawBorder(g, this.borderColor);

        // White areas get a border when the chart asks for it, even if drawBorder is off; a white
        // area with drawBlackBorder set is outlined twice.
        if (g.chart.isDrawBorderForWhiteArea() && area.areaColor.getRGB() == Color.white.getRGB())
        	doDrawBorder(g, this.borderColor);

        if (setToolTipsForFlash) {
            IFlashGraphics flashGraphics = (IFlashGraphics) g.g;

            flashGraphics.resetToolTipsAndLink();
        }

    }

    private void doDrawBorder(CGraphics g, Color c) {
        g.setColor(c);

        g.drawBorder(p1.x, p1.y, p2.x, p2.y, depth, appearance == CUT_CORNER, cornerArea);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("<< Area >>\n");
        sb.append("color\t\t= " + areaColor + "\n");
        sb.append("drawBorder\t= " + drawBorder + "\n");
        sb.append("drawArea\t= " + drawArea + "\n");
        sb.append("automatic\t= " +  automatic + "\n");
        sb.append("is2D\t\t= " +  is2D + "\n");
        sb.append("p1\t\t= " + p1 + "\n");
        sb.append("p2\t\t= " +  p2 + "\n");
        sb.append("appearance\t= " + appearance + "\n");
        sb.append("depth\t\t= " + depth + "\n");

        return sb.toString();
    }
}
