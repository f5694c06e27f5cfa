/*
 * Base for chart grid lines: subclasses supply hit-testing and the drawing overloads, while this
 * class keeps the shared colour, the projected points, the min and max positions, the orient and
 * visibility values given at construction, and a 2D line length ratio. copy fills a grid supplied
 * by the caller with this grid's state and returns that same object.
 */
package sellerio.chart;

import java.awt.Color;

/**
  Base abstract class of chart grids.
  */


public abstract class Grid {
  public Color color;

  public Point3D[] coord;
  public int max,min; //min value position, max value position
  public int orient;
  public boolean bshow;
  /**
   * Ratio of grid line, ranged from 0 - 1. (1 means full)
   * Default value is 1.0.
   */
  protected double gridLine2DRatio = 1.0;

  public Grid(int o, boolean b){
    color = Color.black;
    orient = o;
    bshow = b;
  }

  /**
   * Keeps a reference to the caller's array rather than a copy.
   */
  public void set(Point3D[] p, int min, int max){
    coord = p;
    this.max = max;
    this.min = min;
  }

  public void setColor(Color c){
    color = c;
  }

  public abstract boolean select(CGraphics g, int x, int y);

  public abstract void set(Object parent, Point3D[] p, int min, int max);

  public abstract void draw(CGraphics g,boolean isdateaxis,boolean
                            islogaxis,int max);

  public abstract void draw(CGraphics g, int max,boolean isdateaxis,int division);

  public abstract void draw(CGraphics g, int max,boolean isdateaxis,
                int division, int position);

  public abstract void draw(CGraphics g, int max,boolean isdateaxis,
                int division, int position, boolean logscale);

  public abstract void draw(CGraphics g,int max,int min,int w,boolean
                    categorygrid,java.util.Date tList,int
                    division,Object cTick[]);

    public abstract void draw(CGraphics g,int max,int min,int w,int prec,
                    boolean categorygrid,java.util.Date tList,
                    int division,Object cTick[]);
//--------- copy support
    public Grid copy(Grid tempGrid) {
        // orient and bshow are not copied, so the target keeps the values from its own
        // constructor.
        tempGrid.color = color;
        if(coord!=null) {
            // The array is duplicated but the Point3D objects inside it are shared between both
            // grids.
            Point3D[] newPoint = new Point3D[coord.length];
            System.arraycopy(coord,0, newPoint,0,coord.length);
            tempGrid.coord = newPoint;
        }
        tempGrid.max = max;
        tempGrid.min = min;
        tempGrid.gridLine2DRatio = gridLine2DRatio;

        return tempGrid;
    }

  /**
   * Sets the ratio of grid line, clamped to 0 - 1. (1 means full)
   */
  public void setGridLine2DRatio(double d) {
      // Out-of-range values are clamped, so 1.5 becomes 1 and -0.2 becomes 0.
      if (d < 0) d = 0;
      if (d > 1) d = 1;
      gridLine2DRatio = d;
  }
  /**
   * @return the gridLine2DRatio.
   */
  public double getGridLine2DRatio() {
      return gridLine2DRatio;
  }

}
