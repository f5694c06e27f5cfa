package sellerio.chart.chart3d;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;

import sellerio.chart.Area;
import sellerio.chart.Axis;
import sellerio.chart.CGraphics;
import sellerio.chart.CString;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.ControlLine;
import sellerio.chart.DataLine;
import sellerio.chart.DataLineSet;
import sellerio.chart.ExportChart;
import sellerio.chart.FaceData;
import sellerio.chart.HorzVertLine;
import sellerio.chart.Line;
import sellerio.chart.MultiDimData;
import sellerio.chart.chart3d.lib3d.Face;
import sellerio.chart.chart3d.lib3d.HiddenSurface;
import sellerio.chart.chart3d.lib3d.Space;
import sellerio.chart.chart3d.lib3d.Vertex;
import sellerio.common.util.internal.IFlashGraphics;
import sellerio.util.Point_2D;
import sellerio.util.Point_3D;
import sellerio.util.PolyLine;
import sellerio.util.internal.Composite;
import sellerio.util.internal.RenderingChart;

/**
 * Base class of the 3D charts.
 * It provides the common 3D chart type specific methods.
 *
 */
public abstract class Chart3D extends Chart
{
  final static float DELTA = 0.1F;
  public int drawType = 1;

  /** The object point is lookfrom */
  public float lookfrom_x = 1000F, lookfrom_y = 1000F, lookfrom_z = 2000F;
  /** The object point is lookto */
  public float lookto_x = 500F, lookto_y = 500F, lookto_z = 500F;
  /** The object proportion's scale */
  public float xscale = 1F, yscale = 1F, zscale = 1F;
  /** The zoomfactor */
  public float zoomfactor = 1000F;
  public float space_ratio;
  public float spaceTranslate_x = 0F, spaceTranslate_y = 0F, spaceTranslate_z = 0F;
  /** The light position */
  public float lightpos_x = 400F, lightpos_y = 1200F, lightpos_z = 800F;
  public float intensity_r = 1.5F, intensity_g = 1.5F, intensity_b = 1.5F;
  public float ambient_r = 0, ambient_g = 0, ambient_b = 0;

  /** The animation speed */
  public double animateSpeed = 0.05235987755982988D;
  public int wall_xlength, wall_ylength, wall_zlength;

  public HiddenSurface hiddenSurface;
  public Space space;

  public Chart3D(int _chartType, Chart _chart)
  {
    super(_chartType, false, _chart);
    setDataBorder(getDataBorder());
    newSurface();
  }

  public Chart3D(Component component, int _chartType, ColData _colData[])
  {
    super(component, _chartType, false, _colData);
    newSurface();
  }
  
  public Chart3D(Component component, int _chartType, ColData _colData[], boolean usedColumns[])
  {
    super(component, _chartType, false, _colData, usedColumns);
    newSurface();
  }

  public ExportChart createExportChart()
  {
    return new ExportChart3D(this);
  }

  public Image exportImageObject(int w, int h)
  {
    ExportChart3D exportchart = new ExportChart3D(this);
    return exportchart.createChartImage(w, h, component, false, false);
  }

  /**
   * Returns the x coordinate of where the eye is positioned.
   * <p>
   * @return x coordinate of the eye.
   */
  public float getlookfrom_x()
  {
    return lookfrom_x;
  }

  /**
   * Returns the x coordinate of where the program is looking.
   * <p>
   * @return x coordinate of program's view.
   */
  public float getlookto_x()
  {
    return lookto_x;
  }

  public float getlightpos_x()
  {
    return lightpos_x;
  }

  /**
   * Returns the y coordinate of where the eye is positioned.
   * <p>
   * @return y coordinate of the eye.
   */
  public float getlookfrom_y()
  {
    return lookfrom_y;
  }

  public float getlookto_y()
  {
    return lookto_y;
  }

  public float getlightpos_y()
  {
    return lightpos_y;
  }

  /**
   * Returns the z coordinate of where the eye is positioned.
   * <p>
   * @return z coordinate of the eye.
   */
  public float getlookfrom_z()
  {
    return lookfrom_z;
  }

  public float getlookto_z()
  {
    return lookto_z;
  }

  public float getlightpos_z()
  {
    return lightpos_z;
  }

  /** Sets the x coordinate of the point where the eye is positioned. */
  public void setlookfrom_x(float x)
  {
    lookfrom_x = x;
  }

  /** Sets the y coordinate of the point where the eye is positioned. */
  public void setlookfrom_y(float y)
  {
    lookfrom_y = y;
  }

  /** Sets the z coordinate of the point where the eye is positioned. */
  public void setlookfrom_z(float z)
  {
    lookfrom_z = z;
  }

  /**
   * Returns the Space object.
   * <p>
   * @see Space
   * @return Space
   */
  public Object getSpace() { return space; }

  /**
   * Returns the HiddenSurface object.
   * <p>
   * @see HiddenSurface
   * @return HiddenSurface
   */
  public Object gethiddenSurface() { return hiddenSurface; }

  /**
   * Creates a bar area.
   */
  public Area newArea() { Area newAr = new Area3D(); return newAr; }

  public Area newArea(Color c) { Area newAr = new Area3D(c); return newAr; }

  /**
   * Creates a copy of a bar area.
   * <p>
   * @see Area3D
   * @return Area3D
   */
  public Area copyArea(Area ar) { Area newAr = ar.copyArea(new Area3D()); return newAr; }

  /**
   * Creates a copy of a chart axis.
   * <p>
   * @see Axis3D
   * @see Grid3D
   */
  public Axis copyAxis(Axis ax)
  {
    Axis3D newAxis = new Axis3D(ax.orient, ax.title.copy(), ax.bshow);
    Grid3D newGrid = new Grid3D(ax.grid.orient, ax.grid.bshow);
    Ticker3D newTicker = new Ticker3D(newAxis);
    return ax.copy(newAxis, newGrid, newTicker);
  }

  /**
   * Returns 3D data line set
   * @return 3D data line set
   */
  protected DataLineSet newDataLineSet()
  {
    return new DataLineSet3D(this);
  }
  
  /**
   * Returns 3D data line set based on given data line set
   * @return 3D data line set
   */
  protected DataLineSet newDataLineSet(DataLineSet dataLineSet)
  {
    return new DataLineSet3D(this, dataLineSet);
  }
  
  /**
   * Copy over 3D attributes of the chart.
   *
   * @param _chart The chart references which is used to read the
   *               attributes which needs to be copied to this chart.
   */
  public void copyChartAttributes3D(Chart _chart)
  {
    if (_chart instanceof Chart3D) {
        drawType = ((Chart3D)_chart).drawType;
        lookfrom_x = ((Chart3D)_chart).lookfrom_x;
        lookfrom_y = ((Chart3D)_chart).lookfrom_y;
        lookfrom_z = ((Chart3D)_chart).lookfrom_z;
        lookto_x = ((Chart3D)_chart).lookto_x;
        lookto_y = ((Chart3D)_chart).lookto_y;
        lookto_z = ((Chart3D)_chart).lookto_z;
        xscale = ((Chart3D)_chart).xscale;
        yscale = ((Chart3D)_chart).yscale;
        zscale = ((Chart3D)_chart).zscale;
        spaceTranslate_x = ((Chart3D)_chart).spaceTranslate_x;
        spaceTranslate_y = ((Chart3D)_chart).spaceTranslate_y;
        spaceTranslate_z = ((Chart3D)_chart).spaceTranslate_z;
        lightpos_x = ((Chart3D)_chart).lightpos_x;
        lightpos_y = ((Chart3D)_chart).lightpos_y;
        lightpos_z = ((Chart3D)_chart).lightpos_z;
        intensity_r = ((Chart3D)_chart).intensity_r;
        intensity_g = ((Chart3D)_chart).intensity_g;
        intensity_b = ((Chart3D)_chart).intensity_b;
        ambient_r = ((Chart3D)_chart).ambient_r;
        ambient_g = ((Chart3D)_chart).ambient_g;
        ambient_b = ((Chart3D)_chart).ambient_b;
        zoomfactor = ((Chart3D)_chart).zoomfactor;
        animateSpeed = ((Chart3D)_chart).animateSpeed;
        colorSpectrum = ((Chart3D)_chart).colorSpectrum;
    }
  }

  /**
   * Creates a graphical representation for a data element.
   * <p>
   * @see MultiDimData3D
   * @return MultiDimData3D
   */
  public MultiDimData setMultiDimData(int lv, Chart _chart, MultiDimData parent) {
    return new MultiDimData3D(lv, _chart, parent);
  }

  /**
   * Creates a chart axis.
   * <p>
   * @see Axis3D
   * @return Axis3D
   */
  public Axis setAxis(int direction, CString name, boolean showgrid) {
    return new Axis3D(direction, name, showgrid);
  }

  /**
   * The table is rebuilt and the surface cleared, since its faces refer to the old data.
   */
  public void reCreateTable() {
      makeTable(mData, mData2, false);
      remakeTable = false;
      if(hiddenSurface != null) hiddenSurface.reset();
  }

  public void setFieldOrder(int dimension, int fieldOrder[], boolean reorderColData) {
  	if (reorderColData)
    	colData[mDataMap[dimension]].setFieldOrder(fieldOrder);
    // The secondary data is reordered only when it is shown, and legends are flagged for
    // re-initialisation.
    mData.reorder(fieldOrder, dimension);
    if(showLegend2()) mData2.reorder(fieldOrder, dimension);
    if(legend != null) legend.init = false;
    if(legend2 != null) legend2.init = false;
    if(hiddenSurface != null) hiddenSurface.reset();
  }

  public void setRandomColor3D(Color random) {
    // Only existing 3D, non-circular charts are recoloured.
    if(space == null || is2DChart || isCircularChart(chartType)) return;

    set3DSurfaceColor(random);
    mData.randomColor(mData.point);
    if(showLegend2())
      mData2.randomColor(mData2.point);
  }

  public void mddSetColor(MultiDimData dest, MultiDimData src) {
    dest.area.setColor(space, src.area.areaColor);
  }

  public void prepareLabel(boolean bcreate) {
    if(bcreate) topLabels.removeAllElements();
    else toplabel_count = 0;
    if(bcreate) topLabels2.removeAllElements();
    else toplabel2_count = 0;

    if(is2DChart) return;

    // Chart type 11 and non-stacked types use the plain label layout; other stacked types place
    // labels at the stack tops.
    if(chartType==PERCENTCOL || !isStackType())
      mData.prepare_label3D(bcreate);
    else
      mData.prepare_stacklabel3D(bcreate);

    CString s;

    // invisible faces anchor the labels in the hidden surface tree
    if (hiddenSurface.treeRoot == null)
    for(int i=0; i<topLabels.size(); i++) {
      s = topLabels.elementAt(i);
      // DELTA keeps the anchor face at 0.2 units square, so it hardly changes the sort.
      Vertex v1 = new Vertex(s.pos.x-DELTA, s.pos.y+DELTA, s.pos.z, space);
      Vertex v2 = new Vertex(s.pos.x+DELTA, s.pos.y+DELTA, s.pos.z, space);
      Vertex v3 = new Vertex(s.pos.x+DELTA, s.pos.y-DELTA, s.pos.z, space);
      Vertex v4 = new Vertex(s.pos.x-DELTA, s.pos.y-DELTA, s.pos.z, space);
      Face f;
      f = new Face(v1,v2,v3,v4,Color.black,space,s);
      f.bshow = false;
      f = new Face(v4,v3,v2,v1,Color.black,space,s);
      f.bshow = false;
    }

    if(showLegend2()) {
      mData2.prepare_secondary_label3D(bcreate);

      if (hiddenSurface.treeRoot == null)
      for(int i=0; i<topLabels2.size(); i++) {
        s = topLabels2.elementAt(i);
        Vertex v1 = new Vertex(s.pos.x-DELTA, s.pos.y+DELTA, s.pos.z, space);
        Vertex v2 = new Vertex(s.pos.x+DELTA, s.pos.y+DELTA, s.pos.z, space);
        Vertex v3 = new Vertex(s.pos.x+DELTA, s.pos.y-DELTA, s.pos.z, space);
        Vertex v4 = new Vertex(s.pos.x-DELTA, s.pos.y-DELTA, s.pos.z, space);
        Face f;
        f = new Face(v1,v2,v3,v4,Color.black,space,s);
        f.bshow = false;
        f = new Face(v4,v3,v2,v1,Color.black,space,s);
        f.bshow = false;
      }
    }

  }

  public void setAxisColor(Color color) {
    if(is2DChart) return;
    wallbackground.setColor(color);
    // Only the three spatial axes carry walls.
    for(int i=0; i<3; i++)
      axis[i].setWallColor(space, color);
  }

  public void setAxisState(int _axis, boolean state) {
    axis[_axis].bshow = state;

    // Only the flag is set when no wall faces exist; otherwise all six faces of the axis wall
    // follow the state.
    if(is2DChart || axis[_axis].getFaceList()==null || axis[_axis].getFaceList(0)==null) return;

    for(int i=0; i<6; i++) {
      Face tempFace = (Face)(axis[_axis].getFaceList(i));
      tempFace.bshow = state;
    }
  }

  public boolean inside(int x, int y) {
    if (!isChartVisible()) return false;
    computeBoundingBox();
    return (x>=xboundmin && x<=xboundmax && y>=yboundmin && y<=yboundmax);
  }
  
  /**
   * The pick data is refilled with the face data and a fixed description is returned as the target
   * name.
   */
  private String getInformation(FaceData property) {
    pickdata.clear();
    pickdata.faceData = property;
    return "chart surface";
  }
  
  public Object insideSelect(CGraphics g, int x, int y, Object target, int i, String stable[]) {
    if(is2DChart) return null;
    Object oldtarget = null;

    if(!isCircularChart(chartType)) {
      for(i=0; i<3; i++)
        if (axis[i].grid.select(g, x, y) ){
          targetName = stable[i] + " grid";
          oldtarget = axis[i].grid;
          break;
        }

      for(i=0; i<4; i++) {
        if(axis[i].ticker!=null && axis[i].ticker.showText
        && axis[i].ticker.select(g, x, y)) {
          targetName = stable[i] + " ticker";
          oldtarget = axis[i].ticker;
          break;
        }
      }
    }

    // test the hidden surface after grid and ticker, so that the ticker can be selected
    if(drawType!=0
    && (target=hiddenSurface.select(this, x, y))!=null) {
      if(target instanceof Axis) {
        if(oldtarget == null) {
          switch(((Axis)target).orient) {
            case 0:
              targetName = "XY wall"; // bottom x-y
              break;
           case 1:
              targetName = "YZ wall"; // side face, y-z
              break;
            default:
              targetName = "XZ wall"; // front face, x-z
              break;
          }
          return target;

        } else return oldtarget;

      } else if(target instanceof MultiDimData) {
        targetName = getInformation((MultiDimData)target);
        return target;
      }
      else if(target instanceof DataLine) {
        targetName = ((DataLine)target).getTitle();
        if (target instanceof ControlLine)
        	targetName += " " + ((ControlLine)target).getCalculatedValue();
  	    else if (target instanceof HorzVertLine)
  	        targetName += " " + ((HorzVertLine)target).getLineValue();
      	return target;
      }
      else if(target instanceof FaceData && chartType == SURFACE) {
	    	targetName = getInformation((FaceData)target);
	    	return target;
      }
    }

    if(oldtarget != null) return oldtarget; // can be ticker or grid

    return null;
  }

  public CString selectTopLabel(CGraphics g, int x, int y) {
    if(!showTopValue || is2DChart) return null;
    Vertex v = new Vertex();
    int oldx, oldy, oldz;
    CString s;
    for(int i=0; i<topLabels.size(); i++) {
      s = topLabels.elementAt(i);
      // The label position is swapped for screen coordinates, with y flipped to count from the
      // top, for the test, then restored so the stored position stays 3D.
      v.x = oldx = s.pos.x;
      v.y = oldy = s.pos.y;
      v.z = oldz = s.pos.z;
      space.transform(v);
      s.pos.x = v.screen_x;
      s.pos.y = g.height - v.screen_y;
      boolean b = s.select(g, x,y);
      s.pos.x = oldx;
      s.pos.y = oldy;
      s.pos.z = oldz;
      if(b) return s;
    }
    return null;
  }

  public CString selectTopLabel2(CGraphics g, int x, int y) {
    if(!getTopValueState2() || !showLegend2() || is2DChart) return null;
    Vertex v = new Vertex();
    int oldx, oldy, oldz;
    CString s;
    for(int i=0; i<topLabels2.size(); i++) {
      s = topLabels2.elementAt(i);
      v.x = oldx = s.pos.x;
      v.y = oldy = s.pos.y;
      v.z = oldz = s.pos.z;
      space.transform(v);
      s.pos.x = v.screen_x;
      s.pos.y = g.height - v.screen_y;
      boolean b = s.select(g, x,y);
      s.pos.x = oldx;
      s.pos.y = oldy;
      s.pos.z = oldz;
      if(b) return s;
    }
    return null;
  }
  
  public void calcForDraw(int height) {
    // The plot area is made square with the smaller side.
    chartwidth=chartheight=Math.min(chartheight, chartwidth);
  }
  
  public void doNewSurface() {
    if(hiddenSurface!=null && hiddenSurface.treeRoot == null)
      newSurface();
  }
  
  public void doComputeDataLines() {
    // Data lines are built as faces only for 3D charts whose tree is still empty.
    dataLineSet.computeDataLines(!is2DChart && hiddenSurface.treeRoot == null);
  }

  /**
   * Draws the text of the top points if they are on.
   */
  public void drawLabel3D(CGraphics g)
  {
    if(showTopValue) {
      Vertex v = new Vertex();
      int oldx, oldy, oldz;
      for(int i=0; i<topLabels.size(); i++) {
        // The same temporary swap to screen position as in selectTopLabel() is used for drawing.
        CString s = topLabels.elementAt(i);
        v.x = oldx = s.pos.x;
        v.y = oldy = s.pos.y;
        v.z = oldz = s.pos.z;
        space.transform(v);
        s.pos.x = v.screen_x;
        s.pos.y = g.height - v.screen_y;
        if(g.g instanceof IFlashGraphics) {
          ((IFlashGraphics)g.g).setTopLabels();
          s.draw(g);
          ((IFlashGraphics)g.g).resetTopLabels();
        } else
          s.draw(g);
        s.pos.x = oldx;
        s.pos.y = oldy;
        s.pos.z = oldz;
      }
    }

    if(getTopValueState2() && showLegend2()) {
      Vertex v = new Vertex();
      int oldx, oldy, oldz;
      for(int i=0; i<topLabels2.size(); i++) {
        CString s = topLabels2.elementAt(i);
        v.x = oldx = s.pos.x;
        v.y = oldy = s.pos.y;
        v.z = oldz = s.pos.z;
        space.transform(v);
        s.pos.x = v.screen_x;
        s.pos.y = g.height - v.screen_y;
        if(g.g instanceof IFlashGraphics) {
          ((IFlashGraphics)g.g).setTopLabels();
          s.draw(g);
          ((IFlashGraphics)g.g).resetTopLabels();
        } else
          s.draw(g);
        s.pos.x = oldx;
        s.pos.y = oldy;
        s.pos.z = oldz;
      }
    }
  }

  /**
   * Draws a single label at its projected 3D position.
   */
  public void drawLabel3D(CGraphics g, CString s)
  {
      Vertex v = new Vertex();
      int oldx, oldy, oldz;
      v.x = oldx = s.pos.x;
      v.y = oldy = s.pos.y;
      v.z = oldz = s.pos.z;
      space.transform(v);
      s.pos.x = v.screen_x;
      s.pos.y = g.height - v.screen_y;
      if(g.g instanceof IFlashGraphics) {
        ((IFlashGraphics)g.g).setTopLabels();
        s.draw(g);
        ((IFlashGraphics)g.g).resetTopLabels();
      } else
        s.draw(g);
      s.pos.x = oldx;
      s.pos.y = oldy;
      s.pos.z = oldz;
  }
  
  public void drawLineList(CGraphics cgraphics)
  {
    Graphics g = cgraphics.g;
    for (int i=0; i<lineList.size(); i++) {
      PolyLine line = lineList.elementAt(i);
      int len;
      // Lines with fewer than two points are skipped, as neither a segment nor a polygon can be
      // formed.
      if ((len=line.getPoints().size()) >= 2) {
        g.setColor(line.getColor());
        // The type of the first point decides for the whole line whether points are 2D chart
        // coordinates or 3D points to project.
        if (line.getPoints().elementAt(0) instanceof Point_2D) {
          if (line.isFillArea()) {
            Polygon polygon = new Polygon();
            for (int j=0; j<len; j++) {
              Point currp = transformCoord((Point_2D)line.getPoints().elementAt(j));
              polygon.addPoint(currp.x, currp.y);
            }
            cgraphics.fillPolygon(polygon, null);
          }
          else {
            Point lastp = transformCoord((Point_2D)line.getPoints().firstElement());
            for (int j=1; j<len; j++) {
              Point currp = transformCoord((Point_2D)line.getPoints().elementAt(j));
              cgraphics.fillLine(lastp.x, lastp.y, currp.x, currp.y,
                            line.getThickness(), line.getLineStyle());
              // The start arrow is drawn on the first segment pointing back to the first point,
              // and the end arrow on the last.
              if (line.isArrowAtStartPointVisible() && j==1)
                cgraphics.drawArrow(currp.x, currp.y, lastp.x, lastp.y, line.getThickness());
              if (line.isArrowAtEndPointVisible() && j==len-1)
                cgraphics.drawArrow(lastp.x, lastp.y, currp.x, currp.y, line.getThickness());
              lastp = currp;
            }
          }
        }
        else { 
          if (line.isFillArea()) {
            Polygon polygon = new Polygon();
            for (int j=0; j<len; j++) {
              Vertex currv = new Vertex((Point_3D)line.getPoints().elementAt(j));
              space.transform(currv);
              polygon.addPoint(currv.screen_x, winHeight-currv.screen_y);
            }
            cgraphics.fillPolygon(polygon, null);
          }
          else {
            Vertex lastv = new Vertex((Point_3D)line.getPoints().firstElement());
            space.transform(lastv);
            for (int j=1; j<len; j++) {
              Vertex currv = new Vertex((Point_3D)line.getPoints().elementAt(j));
              space.transform(currv);
              cgraphics.fillLine(lastv.screen_x, winHeight-lastv.screen_y, 
                                 currv.screen_x, winHeight-currv.screen_y,
                          line.getThickness(), line.getLineStyle());
              if (line.isArrowAtStartPointVisible() && j==1)
                cgraphics.drawArrow(currv.screen_x, winHeight-currv.screen_y, lastv.screen_x, winHeight-lastv.screen_y, line.getThickness());
              if (line.isArrowAtEndPointVisible() && j==len-1)
                cgraphics.drawArrow(lastv.screen_x, winHeight-lastv.screen_y, currv.screen_x, winHeight-currv.screen_y, line.getThickness());
              lastv = currv;
            }
          }
        }
      }
    }
  }
  
  protected PolyLine selectLineList(int x, int y)
  {
    for (int i=0; i<lineList.size(); i++) {
      PolyLine line = lineList.elementAt(i);
      if (line.getPoints().size() >= 2) {
        if (line.getPoints().elementAt(0) instanceof Point_2D) {
          if (line.isFillArea()) {
            Polygon polygon = new Polygon();
            for (int j=0; j<line.getPoints().size(); j++) {
              Point currp = transformCoord((Point_2D)line.getPoints().elementAt(j));
              // Picking uses a y axis flipped from that used for drawing, so the points are
              // mirrored with winHeight before the hit test.
              polygon.addPoint(currp.x, winHeight-currp.y);
            }
            if (polygon.contains(x, y))
              return line;
          }
          else {
            Point lastp = transformCoord((Point_2D)line.getPoints().firstElement());
            lastp.y = winHeight-lastp.y;
            for (int j=1; j<line.getPoints().size(); j++) {
              Point currp = transformCoord((Point_2D)line.getPoints().elementAt(j));
              currp.y = winHeight-currp.y;
              if (Line.pickLine(currp.x, currp.y, lastp.x, lastp.y, x, y))
                return line;
              lastp = currp;
            }
          }
        }
        else {
          if (line.isFillArea()) {
            Polygon polygon = new Polygon();
            for (int j=0; j<line.getPoints().size(); j++) {
              Vertex currv = new Vertex((Point_3D)line.getPoints().elementAt(j));
              space.transform(currv);
              polygon.addPoint(currv.screen_x, currv.screen_y);
            }
            if (polygon.contains(x, y))
              return line;
          }
          else {
            Vertex lastv = new Vertex((Point_3D)line.getPoints().firstElement());
            space.transform(lastv);
            for (int j=1; j<line.getPoints().size(); j++) {
              Vertex currv = new Vertex((Point_3D)line.getPoints().elementAt(j));
              space.transform(currv);
              if (Line.pickLine(currv.screen_x, currv.screen_y, lastv.screen_x, lastv.screen_y, x, y))
                return line;
              lastv = currv;
            }
          }
        }
      }
    }
    return null;
  }
  
  public void draw3D(CGraphics g, int ctype) {
    if(g.g instanceof IFlashGraphics) {
      if(chartType == PIE) {
        draw_3D(g, ctype);
        
      } else {
        // Each animation frame redraws from a reset surface with flashRatio rising to 1; e.g. with
        // 4 frames the ratios are 0.25, 0.5, 0.75 and 1.
        for(int i=0; i<flashFrameCount; i++) {
          ((IFlashGraphics)g.g).setFrame(i);
          flashRatio = ((double)i + 1) / flashFrameCount;
          hiddenSurface.reset();
          computeCoord(g, chartxorigin, chartxorigin + chartwidth, 
              chartyorigin, chartheight + chartyorigin);
          updateBackground();
          doComputeDataLines();
          draw_3D(g, ctype);
        }
        // after the last frame, the frame is set to -1 for normal graphics
        ((IFlashGraphics)g.g).setFrame(-1);
      }
    } else
      draw_3D(g, ctype);
  }


  public void draw_3D(CGraphics g, int ctype) {
    g.chart = this;

    // Draw type 0 with an empty tree paints directly in a fixed order: surface, secondary series,
    // primary series, then axes.
    if(drawType==0 && hiddenSurface.treeRoot == null) {
      space.transform();

      if(drawType==0) hiddenSurface.draw(g, space);
      if(!isStackType() && showLegend2()) {
        if (comboType == COMBO_LINE)
          mData2.drawLine(g);
        else
          mData2.drawArea(g);
      }

      switch(ctype) {
        case 1: mData.drawArea(g);
        if(isStackType() && showLegend2()) mData2.drawFace(g);
        drawAllAxis(g);
        break;
        case 2: mData.drawFace(g);
        drawAllAxis(g);
        break;
        case 3: mData.drawFace(g); break;
        case 4: mData.drawLine(g);
        drawAllAxis(g); break;
      }

    } else {

    // The space is created here on demand so that the hidden surface has a projection to draw
    // with.
    if(space==null)
        calculatePosition(g.g, g.component, winWidth, winHeight);

      boolean isTransparent = isTranslucentSupport();

      hiddenSurface.draw(g, space);

      if (isTransparent) {
        Composite.setOriginalComposite(g.g);
      }
    }
    
    dataLineSet.drawDataLineList();

    // When anti-aliasing is meant for the chart only, it is turned off for labels and title and
    // restored afterwards.
    boolean restoreRendering = false;
    if (setAntiAliasForChartOnly && isAntiAliasEnabled()) {
      restoreRendering = true;
      setAntiAliasEnabled(false);
      RenderingChart.setRenderingHint(g.g, renderingKey, renderingValue);
    }

    if(ctype == 3 || ctype == 1
    || chartType == STACKAREA)
    drawLabel(g);

    // The title is drawn as outside the plot area, and the previous flag is restored so other text
    // is unaffected.
    boolean isOutsidePlotAreaText = CString.isOutsidePlotAreaText();
    CString.setOutsidePlotAreaText(true);
    mainTitle.draw(g);
    CString.setOutsidePlotAreaText(isOutsidePlotAreaText);

    if (restoreRendering) {
      setAntiAliasEnabled(true);
      RenderingChart.setRenderingHint(g.g, renderingKey, renderingValue);
    }
  }

  public void drawAllAxis(CGraphics g)
  {
    if(g.g instanceof IFlashGraphics)
      ((IFlashGraphics)g.g).setAxes();

    boolean restoreRendering = false;
    if (setAntiAliasForChartOnly && isAntiAliasEnabled()) {
      restoreRendering = true;
      setAntiAliasEnabled(false);
      RenderingChart.setRenderingHint(g.g, renderingKey, renderingValue);
    }

    for(int i=0; i<3; i++) {
        if(showWallFrame)
          axis[i].drawFrameWall(g);

        axis[i].draw(g, true);
        axis[i].grid.draw(g, false, axis[i].skipGridOffset,
          axis[i].columnField != null ? axis[i].columnField.tickerSepSize : 1);
    }

    if(showLegend2()) {
        a_s.draw(g, true);
    }

    if (restoreRendering) {
      setAntiAliasEnabled(true);
      RenderingChart.setRenderingHint(g.g, renderingKey, renderingValue);
    }

    if(g.g instanceof IFlashGraphics)
      ((IFlashGraphics)g.g).resetAxes();
  }

  public void draw2D(CGraphics g, int ctype) {}
  /**
   * Get the speed of automatic rotation.
   * @return The speed of automatic rotation.
   */
  public double getAnimateSpeed() { return animateSpeed; }
  /**
   * Sets the speed of automatic rotation.
   * @param speed the speed of automatic rotation.
   */
  public void setAnimateSpeed(double speed) { animateSpeed = speed; }
  /**
   * Sets the value of whether 3D data should be enclosed within a "rectangular
   * box" and switches the 3D drawing type to match.
   */
  public void setDataBorder(boolean needBorder)
  {
    super.setDataBorder(needBorder);
    // The draw type is paired with a bordered form: 1 goes to 2 and 3 to 4 when a border is
    // wanted, and back otherwise.
    if(needBorder) {
      if(drawType==1) drawType=2;
      if(drawType==3) drawType=4;
    } else {
      if(drawType==2) drawType=1;
      if(drawType==4) drawType=3;
    }
  }
  /**
   * Returns the drawing type of the 3D graphics.
   * <p>
   * @return Returns the drawing type of 3D Graphics.
   */
  public int get3DDrawType() { return drawType; }
  /**
   * Sets the drawing type of the 3D graphics.
   * <p>
   * @param drawType The drawing type of 3D Graphics.
   */
  public void set3DDrawType(int drawType) {
    // For chart type 12, switching to draw type 0 clears the surface so faces are rebuilt for
    // direct drawing.
    if(chartType == SURFACE && drawType == 0 && hiddenSurface != null)
      hiddenSurface.reset();

    this.drawType = drawType;
  }
  /**
   * Returns the viewpoint and the look to point in a float array.
   * <p>
   * float[0~2] Viewpoint.
   * float[3~5] Look-to point.
   * @return the viewpoint and the look to point
   */
  public float[] getViewPoint() {
    float view[] = new float[6];
    view[0] = lookfrom_x;
    view[1] = lookfrom_y;
    view[2] = lookfrom_z;
    view[3] = lookto_x;
    view[4] = lookto_y;
    view[5] = lookto_z;
    return view;
  }
  /**
   * Sets the viewpoint and the look to point using a float array.
   * <p>
   * @param view viewpoint
   */
  public void setViewPoint(float view[]) {
    lookfrom_x = view[0];
    lookfrom_y = view[1];
    lookfrom_z = view[2];
    lookto_x = view[3];
    lookto_y = view[4];
    lookto_z = view[5];
  }
  /**
   * Returns the viewpoint and the look to point in an array of Point_3D's,
   * divided by 1000.
   * <p>
   * view[0] Viewpoint.
   * view[1] Look-to point.
   * <p>
   * @return The viewpoint and the look to point.
   */
  public Point_3D[] getViewDirection() {
    Point_3D view[] = new Point_3D[2];
    view[0] = new Point_3D(lookfrom_x/1000F, lookfrom_y/1000F,
                      lookfrom_z/1000F);
    view[1] = new Point_3D(lookto_x/1000F, lookto_y/1000F, lookto_z/1000F);
    return view;
  }
  /**
   * Sets the viewpoint and the look to point using an array of Point_3D's.
   * <p>
   * @param view viewpoint.
   */
  public void setViewDirection(Point_3D view[]) {
    // Exactly two points are required: the viewpoint and then the look-to point.
    if(view.length!=2)
      throw new IllegalArgumentException("Invalid view direction array size");
    // Points are in units of 1000; e.g. 1.0 becomes 1000.
    lookfrom_x = view[0].getX()*1000F;
    lookfrom_y = view[0].getY()*1000F;
    lookfrom_z = view[0].getZ()*1000F;
    lookto_x = view[1].getX()*1000F;
    lookto_y = view[1].getY()*1000F;
    lookto_z = view[1].getZ()*1000F;
    // The view is applied at once only if a space exists; otherwise createSpace() picks up the
    // fields.
    if(space==null) return;
    space.lookat(lookfrom_x, lookfrom_y, lookfrom_z,
          getlookto_x(), getlookto_y(), getlookto_z());
  }
  public float[] getViewTranslate() {
    float farray[] = new float[3];
    farray[0] = spaceTranslate_x;
    farray[1] = spaceTranslate_y;
    farray[2] = spaceTranslate_z;
    return farray;
  }
  public void setViewTranslate(float trans[])
  {
    spaceTranslate_x = trans[0];
    spaceTranslate_y = trans[1];
    spaceTranslate_z = trans[2];
  }
  /**
   * Returns the view translation, divided by 1000.
   * <p>
   * @return The view translation.
   */
  public Point_3D getViewTranslation()
  {
    return new Point_3D(spaceTranslate_x/1000F, spaceTranslate_y/1000F,
                      spaceTranslate_z/1000F);
  }
  /**
   * Sets the view translation, multiplied by 1000.
   * <p>
   * @param p the view translation.
   */
  public void setViewTranslation(Point_3D p)
  {
    spaceTranslate_x = p.getX()*1000F;
    spaceTranslate_y = p.getY()*1000F;
    spaceTranslate_z = p.getZ()*1000F;
  }
  /**
   * Returns the light position in a float array.
   * @return The light position array.
   */
  public float[] getLightPos() {
    float light[] = new float[3];
    light[0] = lightpos_x;
    light[1] = lightpos_y;
    light[2] = lightpos_z;
    return light;
  }
  /**
   * Sets the light position.
   * <p>
   * @param light light position array.
   */
  public void setLightPos(float light[]) {
    lightpos_x = light[0];
    lightpos_y = light[1];
    lightpos_z = light[2];
    setLighting();
  }
  /**
   * Returns the light position as a Point_3D, divided by 1000.
   * <p>
   * @return the light position.
   */
  public Point_3D getLightPosition() {
    return new Point_3D(lightpos_x/1000F, lightpos_y/1000F,
                      lightpos_z/1000F);
  }
  /**
   * Sets the position of the diffuse light.
   * <p>
   * @param p light position.
   */
  public void setLightPosition(Point_3D p) {
    lightpos_x = p.getX()*1000F;
    lightpos_y = p.getY()*1000F;
    lightpos_z = p.getZ()*1000F;
    setLighting();
  }
  /**
   * Returns the ambient light.
   * <p>
   * @return the ambient light.
   */
  public Color getAmbientLight() {
    // Ambient values are cast straight to color components, so they must lie in 0..255.
    return new Color((int) ambient_r, (int) ambient_g, (int) ambient_b);
  }
  /**
   * Sets the ambient light.
   * <p>
   * @param c the ambient light.
   */
  public void setAmbientLight(Color c) {
    ambient_r = c.getRed();
    ambient_g = c.getGreen();
    ambient_b = c.getBlue();
    setLighting();
  }
  /**
   * Returns the ambient light.
   * <p>
   * @return the ambient light.
   */
  public float[] getAmbient() {
    float ambient[] = new float[3];
    ambient[0] = ambient_r;
    ambient[1] = ambient_g;
    ambient[2] = ambient_b;
    return ambient;
  }
  /**
   * Sets the ambient light.
   * <p>
   * @param ambient light.
   */
  public void setAmbient(float ambient[]) {
    ambient_r = ambient[0];
    ambient_g = ambient[1];
    ambient_b = ambient[2];
    setLighting();
  }
  /**
   * Returns the diffuse light.
   * <p>
   * @return the diffuse light.
   */
  public float[] getIntensity() {
    float intensity[] = new float[3];
    intensity[0] = intensity_r;
    intensity[1] = intensity_g;
    intensity[2] = intensity_b;
    return intensity;
  }
  /**
   * Sets the diffuse light.
   * <p>
   * @param intensity the diffuse light.
   */
  public void setIntensity(float intensity[]) {
    intensity_r = intensity[0];
    intensity_g = intensity[1];
    intensity_b = intensity[2];
    setLighting();
  }
  /**
   * Returns the diffuse light.
   * <p>
   * @return the diffuse light.
   */
  public Color getLightIntensity() {
    // Intensity is passed through a Color in hundredths; e.g. 1.5 maps to 150, and Color accepts
    // only values up to 255.
    return new Color((int) (intensity_r*100), (int) (intensity_g*100), 
      (int) (intensity_b*100));
  }
  /**
   * Sets the diffuse light.
   * <p>
   * @param c diffuse light.
   */
  public void setLightIntensity(Color c) {
    intensity_r = (float)(c.getRed()/100.0);
    intensity_g = (float)(c.getGreen()/100.0);
    intensity_b = (float)(c.getBlue()/100.0);
    setLighting();
  }
  /**
   * Returns the viewpoint zoom factor for perspective projection.
   * <p>
   * @return The viewpoint zoom factor for perspective projection.
   */
  public float getZoomfactor() { return zoomfactor; }
  /**
   * Sets the viewpoint zoom factor for the perspective projection.
   * <p>
   * @param zoomfactor The viewpoint zoom factor for the perspective projection.
   */
  public void setZoomfactor(float zoomfactor)
  {
    zoomSpace(zoomfactor);
  }
  /**
   * Returns the x proportion scale.
   * <p>
   * @return x proportion scale.
   */
  public float getX_scale() { return xscale; }
  /**
   * Returns the y proportion scale.
   * <p>
   * @return y proportion scale.
   */
  public float getY_scale() { return yscale; }
  /**
   * Returns the z proportion scale.
   * <p>
   * @return z proportion scale.
   */
  public float getZ_scale() { return zscale; }

    /**
   * Has no effect on a 3D chart.
   * @param state whether swap axis.
   */
  public void setSwapAxis(boolean state) {}

  /**
   * query whether x, y axis is swapped in a 2D chart
   * @return boolean always false for a 3D chart
   */
  public boolean isSwapAxis() { return false; }

  /**
   * Computes the screen bounding box of the 3D cube.
   */
  public void computeBoundingBox() {
    // validatePosition() may create the space; if it still is null there is nothing to project,
    // and the old bounds are kept.
    if(space==null)
      validatePosition();

    if(space==null) return;

    chartxorigin = (int) (winWidth * chart_XProp);
    chartyorigin = (int) (winHeight * chart_YProp);
    chartwidth = (int) (winWidth * chart_widthProp);
    chartheight = (int) (winHeight * chart_heightProp);

    // The plot area is forced square, the smaller of width and height winning, so that x and y are
    // scaled alike; e.g. 600x400 becomes 400x400.
    chartwidth = chartheight=Math.min(chartheight, chartwidth);

    space.resize(chartxorigin, chartxorigin + chartwidth,
        chartyorigin, chartheight + chartyorigin );

    // The eight corners of the wall box (0..wall_?length on each axis) are projected; their screen
    // extremes form the bounding box used by inside() and adjustInitScale().
    Vertex v[] = new Vertex[8];
    v[0] = new Vertex(0,0,0.0F);
    v[1] = new Vertex(wall_xlength,0,0.0F);
    v[2] = new Vertex(0,wall_ylength,0.0F);
    v[3] = new Vertex(wall_xlength,wall_ylength,0.0F);
    v[4] = new Vertex(0,0,wall_zlength);
    v[5] = new Vertex(wall_xlength,0,wall_zlength);
    v[6] = new Vertex(0,wall_ylength,wall_zlength);
    v[7] = new Vertex(wall_xlength,wall_ylength,wall_zlength);
    space.transform(v[0]);
    xboundmin=xboundmax=v[0].screen_x;
    yboundmin=yboundmax=v[0].screen_y;
    int t;
    // Starting from corner 0, only a value beyond the current extreme can replace it, so the
    // if/else-if pair cannot miss a bound.
    for(int i=1; i<8; i++) {
      space.transform(v[i]);
      t = v[i].screen_x;
      if(t>xboundmax) xboundmax=t;
      else if(t<xboundmin) xboundmin=t;
      t = v[i].screen_y;
      if(t>yboundmax) yboundmax=t;
      else if(t<yboundmin) yboundmin=t;
    }
  }

  /** Create 3D space with the given screen bounds and ratio. */
  public void createSpace(int xmin, int xmax, int ymin, int ymax, float ratio) {
    // Space settings are applied in the order perspective, translate, lookat, scale and light, all
    // taken from the stored fields so that a recreated space keeps the current view.
    space = new Space(xmin, xmax, ymin, ymax);
    space.hiddenSurface = hiddenSurface;
    space.perspective(0f, ratio, zoomfactor);
    space.setTranslate(spaceTranslate_x, spaceTranslate_y, spaceTranslate_z);
    space.lookat(lookfrom_x, lookfrom_y, lookfrom_z, lookto_x, lookto_y, lookto_z);
    space.scale(xscale, yscale, zscale);
    space.setLight( new Vertex(lightpos_x, lightpos_y, lightpos_z),
                    intensity_r, intensity_g, intensity_b, ambient_r, ambient_g, ambient_b);
    space_ratio = ratio;

    // Faces built for a previous space are dropped; the new space shares this hidden surface.
    hiddenSurface.reset();

    int dataCount = mData.count();
    if(mData2!=null) dataCount += mData2.count();

    // Approximation is used only when enabled, for the qualifying chart types or with a subvalue
    // column, and when the point count of both data sets exceeds the threshold.
    space.is3DApproximationUsed =
      this.is3DApproximationUsed
    && (chartType == SURFACE ||
        chartType == SCATTER || subvalueCol >= 0)
    && dataCount  > this.approximationThreshold;
  }

  /** This method is to adjust the 3D view including the viewpoint and scale. */
  public void adjustSpaceView() {

    if(!adjust3DView) return;

    // Local defaults shadow the fields, so the view is rebuilt from the standard viewpoint rather
    // than the current one; only zscale is written back to the field.
    float lookfrom_x = 1000F, lookfrom_y = 1000F, lookfrom_z = 2000F;
    float lookto_x = 500F, lookto_y = 500F, lookto_z = 500F;
    float xscale = 1F, yscale = 1F, zscale = 1F;

    if(space==null) return;

    // With fewer than two dimensions only the depth is thinned for short data; any other case ends
    // the adjustment without touching the view.
    if(dataDim<2) {
      if((chartType==COL || chartType==BAR) && mDataLen[0]<3) zscale=0.5F;
      else if(chartType==LINE && mDataLen[0]==0) { /* keeps the default scale */ }
      else if(chartType==LINE && mDataLen[0]<4) zscale=0.25F;
      else { adjust3DView = false; return; }

    } else if(chartType==COL) {
      if(adjustScaleOnly) { adjust3DView = false; return; }
      // When one dimension is more than three times the other, that axis is stretched by 2 and,
      // for the first dimension, the eye moves; e.g. 30 by 5 items stretches x.
      if(mDataLen[0]>mDataLen[1]*3) {
        lookfrom_x = 1300F; lookfrom_y = 800F; lookfrom_z = 900F;
        xscale=2;
      } else if(mDataLen[1]>mDataLen[0]*3) {
        zscale=2;
      }
    } else if(chartType==BAR) {
      if(adjustScaleOnly) { adjust3DView = false; return; }
      if(mDataLen[0]>mDataLen[1]*3) {
        lookfrom_x = 1100F; lookfrom_y = 900F; lookfrom_z = 1200F;
        yscale=2;
      }
    }

    if(!adjustScaleOnly) space.lookat(lookfrom_x, lookfrom_y, lookfrom_z, lookto_x, lookto_y, lookto_z);
    this.zscale = zscale;
    space.scale(xscale, yscale, zscale);

    // The flag is cleared so the adjustment runs once; the surface is rebuilt because face
    // positions depend on the new view.
    adjust3DView = false;
    newSurface();
  }

  public void adjustInitScale(float orgW, float orgH)
  {
    if (!isChanging3DChartType()) {
      space.recomputeColor();
      return;
    }

    // A zero original size would divide by zero in the proportions below, so the rescale is
    // skipped.
    if(orgW==0 || orgH==0) return;

    boolean showTable = showTable();
    // The table is hidden during measurement and shown again at the end, so it does not take part
    // in the off-screen draw.
    if (showTable) gt.setVisible(this, false);

    // The box is computed once while the chart type is still flagged as changing and again after
    // the flag is cleared, since the flag can change what computeBoundingBox() sees.
    computeBoundingBox();

    setChanging3DChartType(false);

    computeBoundingBox();

    float chartWidth = winWidth * chart_widthProp;
    float chartHeight = winHeight * chart_heightProp;

    if(!isCircularChart()) {
      // Scale is stretched so that the projected box fills the plot area; e.g. a 200-pixel-wide
      // box in a 400-pixel area doubles space.xscale.
      xscale = chartWidth/(xboundmax-xboundmin) * space.xscale;

      yscale = chartHeight/(yboundmax-yboundmin) * space.yscale;

      space.scale(xscale, yscale, space.zscale);

    } else
      space.scale(1F, 1F, 1F);

    computeBoundingBox();

    // gapH is half the vertical slack; the origin proportion moves so the box sits centred,
    // likewise gapW horizontally.
    float gapH = (winHeight - (yboundmax-yboundmin))/2F;

    chart_YProp -= (gapH-(winHeight-yboundmax))/winHeight;

    float gapW = (winWidth - (xboundmax-xboundmin))/2F;
    chart_XProp += (gapW-xboundmin)/winWidth;

    // draw off-screen to collect how far the text shifts the chart
    CString.resetShiftValue();
    Image bImage = Composite.getBufferedImage(cgraphics.g, winWidth, winHeight);
    draw(Composite.createGraphics(cgraphics.g, bImage));

    computeBoundingBox();

    chart_XProp-=(float)CString.shiftLEFT/winWidth;

    // The width is widened by the text overflow on the left; e.g. a 300-pixel box with shiftLEFT
    // 30 gives a factor of 330/300.
    xscale = ((float)(xboundmax-xboundmin)+CString.shiftLEFT)/(xboundmax-xboundmin)*space.xscale;

    chart_YProp+=(float)CString.shiftUP/winHeight;

    space.scale(xscale, yscale, space.zscale);

    computeBoundingBox();

    if (showTable) gt.setVisible(this, true);
  }

  /**
   * The same surface object is reset rather than replaced, so references held by the space stay
   * valid.
   */
  public void newSurface() {
    if(hiddenSurface == null) hiddenSurface = new HiddenSurface();
    else hiddenSurface.reset();
  }

  public void zoomSpace(float factor) {
    zoomfactor = factor;
    // The space ratio stored at creation is reused, so zooming leaves the aspect unchanged; with
    // no space yet the factor is only stored.
    if(space!=null) space.perspective(0f, space_ratio, zoomfactor);
  }

  public void translateSpace(float x, float y, float z)
  {
    // Both the space and the stored offsets are moved, so createSpace() restores the same
    // translation; this requires an existing space.
    space.addTranslate(x, y, z);
    spaceTranslate_x += x;
    spaceTranslate_y += y;
    spaceTranslate_z += z;
  }

  public void scaleSpace(float x, float y, float z) {
    xscale = x; yscale = y; zscale = z;
    if(space!=null) space.scale(x, y, z);
  }
  /**
   * Without a space the light settings are only stored, to be used by createSpace().
   */
  public void setLighting() {
    if(space != null) space.setLight( new Vertex(lightpos_x, lightpos_y, lightpos_z),
                                      intensity_r, intensity_g, intensity_b,
                                      ambient_r, ambient_g, ambient_b );
  }

}
