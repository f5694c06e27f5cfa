/*
 * Lays out and draws a radar chart, in which each category becomes a spoke around a shared centre
 * and each value becomes a distance along its spoke. The constructors pick the category, series
 * and value columns and build the table. computeCoord then sizes the radius, builds either one
 * shared value scale or one scale per spoke, and stores point, label and axis positions. draw and
 * draw_INTERNAL paint areas, spokes, grids, lines, points and labels from those positions, and
 * insideSelect hit-tests the same geometry. Stored y coordinates grow upward, so most drawing and
 * picking code flips them with g.height.
 */
package sellerio.chart.chart2d.types2d.general2d;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Polygon;
import java.awt.Shape;

import sellerio.chart.Axis;
import sellerio.chart.CGraphics;
import sellerio.chart.CString;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.ControlLine;
import sellerio.chart.DataLine;
import sellerio.chart.HorzVertLine;
import sellerio.chart.Line;
import sellerio.chart.MultiDimData;
import sellerio.chart.PlotData;
import sellerio.chart.Point3D;
import sellerio.chart.StepSize;
import sellerio.chart.chart2d.Axis2D;
import sellerio.chart.chart2d.Chart2D;
import sellerio.common.util.internal.IFlashGraphics;
import sellerio.common.util.internal.QbUtil;
import sellerio.util.internal.Composite;
import sellerio.util.internal.Graphics2DTool;
import sellerio.util.internal.RenderingChart;

/**
 * Spokes are numbered by category index, and spoke i sits at angle 2π·i/n, measured clockwise from
 * straight up. Whether all spokes share a_y or each has its own axis depends on
 * isSynchronizeRadarAxis.
 */
public class RadarChart2D extends Chart2D {

  /**
   * Axis-position marker for the shared scale. It is also the findData argument that gathers the
   * overall minvalue/maxvalue instead of one spoke's range.
   */
  static final int PRIMARY_AXIS = -1;
  /**
   * Category labels are placed at this multiple of the radius, so they sit 10% beyond the spoke
   * tips.
   */
  private double fontDistance = 1.1;
  /**
   * Per-category user shift of the category label, added to the label's ticker point when it is
   * drawn. The array is reallocated when the category count changes.
   */
  private Dimension[] labelOffset;

  /**
   * Per-spoke value range used when spokes are not synchronized, indexed by category. The entries
   * start at ±Double.MAX_VALUE sentinels; a spoke with no data keeps the sentinels.
   */
  double [] minvalueA;
  double [] maxvalueA;

  /**
   * With no string columns, the first int column (or else the first real column) becomes the
   * single category dimension, and the value comes from a real column (or else an int column). For
   * example, with one int and one real column the int column holds the categories and the real
   * column the values. With string columns, one string gives one dimension; two strings make the
   * first the series and the second the categories.
   */
  public RadarChart2D(Component _dataSource, ColData[] _colData, boolean[] _colUse) {
    super(_dataSource, 16 , _colData, _colUse);
    if (nstring == 0) {
      if (nint + nreal == 0)
        throw nocategoryError;
      if (nint + nreal + ntime < 2)
        throw nonumericError;
      int rindex = 0;
      int iindex = 0;
      // The shared indices keep the category and value from taking the same column. With two int
      // columns and no real, the category is nintcol[0] and the value is nintcol[1].
      mDataMap[0] = nint > 0 ? nintcol[iindex++] : nrealcol[rindex++];
      dataDim = 1;
      valueCol = nreal > 0 ? nrealcol[rindex++] : nintcol[iindex++];
    } else {
      mDataMap[0] = nstringcol[0];
      if (nstring == 1)
        dataDim = 1;
      else {
        mDataMap[1] = nstringcol[1];
        dataDim = 2;
      }
      if (nint + nreal + ntime < 1)
        throw nonumericError;
      valueCol = nreal > 0 ? nrealcol[0] : nintcol[0];
    }
    bvalueCol = true;
    showLine = true;
    makeTable();
    doTypeMapping();
    allocateLabelOffset(mDataLen[dataDim - 1]);
  }

  /**
   * Converts another chart. For a stacked two-dimension chart the two dimensions are swapped, so
   * its inner dimension becomes the radar series and its outer one the spokes.
   */
  public RadarChart2D(Chart _chart) {
    super(16, _chart);
    if (!bvalueCol) {
      valueCol = _chart.coordCol[0];
      bvalueCol = true;
    }
    if (_chart.isStackType() && _chart.dataDim == 2) {
      mDataMap[0] = _chart.mDataMap[1];
      mDataMap[1] = _chart.mDataMap[0];
      dataDim = 2;
    } else {
      dataDim = _chart.dataDim < 2 && !bmDataMap[1] ? 1 : 2;
    }
    // The area fill is switched on when the source is a scatter or polar chart, or when lines are
    // off, so the converted chart still shows a visible shape.
    if (_chart.chartType == SCATTER || _chart.chartType == POLAR)
      showArea = true;
    if (!_chart.getLineState() || !showLine)
      showArea = true;
    checkSpecialColumn(1);
    copyTable(_chart);
    doTypeMapping();
    allocateLabelOffset(mDataLen[dataDim - 1]);
  }

  /**
   * Assigns each spoke its axis position: every spoke gets PRIMARY_AXIS when synchronized,
   * otherwise its own index. findData relies on these positions. The axisData and colDataAxis
   * arrays are recreated whenever their length differs from the category count.
   */
  public void doTypeMapping() {
    int ct = mDataLen[dataDim - 1];
    int [] axisType = new int[ct];
    for (int i = 0; i < ct; i++) {
      if(isSynchronizeRadarAxis())
         axisType[i] = PRIMARY_AXIS;
      else
        axisType[i] = i;
    }

    setAxisPosition(axisType);

    if (axisData == null || axisData.length != ct || colDataAxis.length !=ct) {
        axisData = new ColData[ct];
        colDataAxis = new Axis2D[ct];
    }

    Font f = new Font("Courier", Font.BOLD, 12);
    // Only empty slots get a fresh axis, so axes that already exist keep their settings across
    // repeated calls from computeCoord.
    for (int i = 0; i < ct; i++) {
        if (colDataAxis[i] == null) {
            colDataAxis[i] = setAxis(1, new CString("", f, 4),false);
        }
    }

  }

  /**
   * Fills every slot with a zero offset, so callers never meet a null Dimension inside the array.
   */
  private void allocateLabelOffset(int len) {
    labelOffset = new Dimension[len];
    for (int i = 0; i < len; i++) {
      labelOffset[i] = new Dimension(0, 0);
    }
  }

  /**
   * Allocates the offsets lazily from the current category count if none exist yet.
   */
  public Dimension getLabelOffset(int categoryIndex) {
    if (labelOffset == null)
      allocateLabelOffset(mDataLen[dataDim - 1]);
    return labelOffset[categoryIndex];
  }

  public void setLabelOffset(int categoryIndex, Dimension newOffset) {
    if (labelOffset == null)
      allocateLabelOffset(mDataLen[dataDim - 1]);
   // Indexes past the end are ignored rather than growing the array.
   if(categoryIndex >= labelOffset.length)
    return;
    labelOffset[categoryIndex] = newOffset;
  }

  /**
   * Stores the given array itself, not a copy; a null argument keeps the current offsets.
   */
  public void setLabelOffset(Dimension [] newOffset) {
   if(newOffset == null)
    return;
   labelOffset = newOffset;
 }

  public int countLabelOffset() {
    if (labelOffset == null)
      allocateLabelOffset(mDataLen[dataDim - 1]);
    return labelOffset.length;
  }

  /**
   * Computes every pixel position used by draw and insideSelect, and must run before them. The
   * radius is half the smaller side of the plot box. With a single category the centre stays at
   * ymin and the full smaller side is used as one upward spoke.
   */
  public void computeCoord(CGraphics g, int xmin, int xmax, int ymin, int ymax) {
    if (notEnoughData())
      return;
    doTypeMapping();

    int centerX = (xmin + xmax) / 2;
    int centerY = ymin;

    int noCategory = mDataLen[dataDim - 1];
    StepSize [] stepAxis = new StepSize[noCategory];

    int axisWidth = xmax - xmin;

    // When the category count has changed, a new zero-filled array is made and the old offsets are
    // copied by index. For example, going from 5 to 3 categories keeps offsets 0 to 2.
    Dimension [] backupLabelOffset = labelOffset;
    if(labelOffset != null && labelOffset.length != noCategory) {
      allocateLabelOffset(noCategory);
      if(labelOffset != null) {
        for (int i = 0; i < backupLabelOffset.length && i < labelOffset.length; i++) {
          labelOffset[i] = backupLabelOffset[i];
        }
      }
    }

    if (xmax - xmin > ymax - ymin)
      axisWidth = ymax - ymin;

    if (noCategory > 1) {
      axisWidth /= 2;
      centerY = (ymin + ymax) / 2;
    }

    FontMetrics fm = g.getFontMetrics(QbUtil.resizeViewerFont(a_y.font,
                      mData.chart.isAdjustFont()));
    // Tick count for the value scale: half of the number of text lines that fit in the plot
    // height. For example, 300 pixels with 15-pixel lines gives 10.
    int fstep = (int) ((ymax - ymin) / (2.0 * (fm.getMaxAscent() + fm.getMaxDescent())));

    findMinMaxVal();

    // The shared scale runs from the centre (minvalue) to the centre plus the radius (maxvalue).
    // It is built even when spokes are independent, because the area, cut-off and selection code
    // use a_y's start point as the centre.
    StepSize step = new StepSize(a_y, centerY + axisWidth, centerY,
        maxvalue, minvalue, fstep, getVdec());
    a_y.setAxisGridY(step, centerX, xmin, xmax, colData[valueCol], axisThickness);


    // Independent spokes: each one gets its own scale from minvalueA and maxvalueA. A spoke whose
    // range was never set by data has its axis and axis data cleared, and it is drawn without a
    // spoke line.
    if(!isSynchronizeRadarAxis()) {

    if (axisData == null || axisData.length !=stepAxis.length || colDataAxis.length !=stepAxis.length) {
        axisData = new ColData[stepAxis.length];
        colDataAxis = new Axis2D[stepAxis.length];
    }
    Font f = new Font("Courier", Font.BOLD, 12);
    for (int i = 0; i < stepAxis.length; i++) {

      if(!drawAxis(i)) {
         colDataAxis[i] = null;
         axisData[i] = null;
        }
      else {
        if (colDataAxis[i] == null) {
          colDataAxis[i] = setAxis(1, new CString("", f, 4),false);
        }

        // Same pixel span as the shared scale, so every spoke has the same length whatever its
        // value range.
        stepAxis[i] = new StepSize(colDataAxis[i], centerY + axisWidth, centerY,
                                   maxvalueA[i], minvalueA[i], fstep, getVdec());
        colDataAxis[i].setAxisGridY(stepAxis[i], centerX, xmin, xmax, colData[valueCol], axisThickness);

        // A fresh ColData copy of the value column is made only when the cached one no longer
        // matches it by name or type, so per-spoke axis data persists between layouts.
        if (axisData[i] == null
            || axisData[i].getName() != colData[valueCol].getName()
            || axisData[i].getOriginalDataType() !=
               colData[valueCol].getOriginalDataType()) {
          axisData[i] = new ColData(colData[valueCol].getName(), "",
                                    colData[valueCol].getOriginalDataType(), -1,
                                    colData[valueCol].getStringDisplaySize(),
                                    colData.length);

          axisData[i].copyAttributes(colData[valueCol]);
        }
        // The axis is shifted by the spoke's own minimum and laid out again, this time against the
        // spoke's copied axis data.
        colDataAxis[i].setAxisShift(stepAxis[i].minvalue);
        stepAxis[i].zeroAxis = ymin;
        colDataAxis[i].setAxisGridY(stepAxis[i], centerX, xmin, xmax, axisData[i], axisThickness);

       }
     }

   }
   else {
     // In synchronized mode per-spoke axes are dropped; every spoke then draws from a_y.
     axisData = null;
     colDataAxis = null;
   }
    int[] loc = new int[dataDim];
    Point3D[] coord = new Point3D[noCategory];
    // Angle between neighbouring spokes. For example, 4 categories give π/2: spoke 1 points right,
    // spoke 2 down and spoke 3 left.
    double sector = 2 * Math.PI / noCategory;
    if (dataDim == 1) {
      for (int i = 0; i < noCategory; i++) {
        double angle = sector * i;
        loc[0] = i;
        if(isSynchronizeRadarAxis()) {
                  setPointCoord(step, centerX, centerY, loc,i);
        }
        else {
          setPointCoord(stepAxis[i], centerX, centerY, loc,i);

         }
        mData.multiData[i].point.automatic = true;
        // Label position on the spoke: x = centerX + 1.1·r·sin(angle), y = centerY +
        // 1.1·r·cos(angle). With r = 100 at angle π/2, the label sits 110 pixels right of centre.
        int x = (int) (centerX + fontDistance * axisWidth * Math.sin(angle));
        int y = (int) (centerY + fontDistance * axisWidth * Math.cos(angle));
        coord[i] = new Point3D(x, y, 0);
      }
    }
    else {
      // With two dimensions, every series places its points on the same spokes. coord is
      // overwritten for each series with identical label positions, since those depend only on the
      // angle.
      int noSeries = mDataLen[0];
      for (int i = 0; i < noSeries; i++) {
        loc[0] = i;
        mData.multiData[i].point.automatic = false;
        for (int j = 0; j < noCategory; j++) {
          double angle = sector * j;
          loc[1] = j;
          if(isSynchronizeRadarAxis()) {
          setPointCoord(step, centerX, centerY, loc,j);
          }
          else {
             setPointCoord(stepAxis[j], centerX, centerY, loc,j);
          }
          mData.multiData[i].multiData[j].point.automatic = true;
          int x = (int) (centerX + fontDistance * axisWidth * Math.sin(angle));
          int y = (int) (centerY + fontDistance * axisWidth * Math.cos(angle));
          coord[j] = new Point3D(x, y, 0);
        }
      }
    }

    prepareLabel();
    setAutomatic(false);
    // The category column's field names, together with the label positions in coord, make up the
    // category ticker of a_x.
    int colField = mDataMap[dataDim - 1];
    a_x.set(xmin, xmax, xmin, xmax, axisThickness,
            colData[colField].getFieldName(), coord, false,
            colData[colField]);

    super.computeCoord(g, xmin, xmax, ymin, ymax);
  }

  /**
   * Converts a value into a point on spoke axisNo. The scale maps value·flashRatio to a pixel
   * height, and its distance above centerY becomes the radius, which is rotated by the spoke
   * angle. flashRatio below 1 pulls points toward the centre for the animation frames in draw.
   */
  private void setPointCoord(StepSize step, int centerX, int centerY, int[] loc,int axisNo) {
    int nAxis = mDataLen[dataDim - 1];
    double angle = 2 * Math.PI / nAxis * axisNo;
    int width = step.interpolatePixel(mData.getValue(loc)*flashRatio) - centerY;
    int ptX = centerX + (int) (Math.sin(angle) * width);
    int ptY = centerY + (int) (Math.cos(angle) * width);
    mData.setPointCoord(ptX, ptY, loc);
  }

  /**
   * Hit-test order: data points first, then area wedges (only when showArea), then each spoke's
   * ticker, spoke line and grid, then data lines, border and background. The first hit sets
   * targetName and is returned; with no hit the result is null.
   */
  public Object insideSelect(CGraphics g, int x, int y, Object target, int hit,String [] stable) {
    if( (target = mData.select( g, x, y)) == null
       && (!showArea|| (target = selectArea( mData, g, x, y)) == null)) {
      int nAxis = mDataLen[dataDim - 1];
      Object[] fieldName = null;
      // Field names label the per-spoke targets, since each independent spoke belongs to one
      // category.
      if (!isSynchronizeRadarAxis())
        fieldName = colData[mDataMap[dataDim - 1]].getFieldName();
      for (int j = 0; j < nAxis; j++) {
        if (isSynchronizeRadarAxis()) {
          if (axis[1].ticker != null
              && selectTicker(axis[1], g, x, y, j)) {
            targetName = stable[1] +" ticker";
            return axis[1].ticker;
          }
          if (selectAxis(axis[1], g, x, y, j)) {
            targetName = stable[1] +" axis";
            return axis[1];
          }
          if (selectGrid(axis[1], g, x, y)) {
            targetName = stable[1] +" grid";
            return axis[1].grid;
          }

        } else if (colDataAxis[j] != null) {
          if (colDataAxis[j].ticker != null
              && selectTicker(colDataAxis[j], g, x, y, j)) {
                targetName = fieldName[j].toString() +" ticker";
                return colDataAxis[j].ticker;
          }
          if (selectAxis(colDataAxis[j], g, x, y, j)) {
            targetName = fieldName[j].toString() +" axis";
                return colDataAxis[j];
          }
          if (selectGrid(colDataAxis[j], g, x, y)) {
            targetName = fieldName[j].toString() +" grid";
                return colDataAxis[j].grid;
          }
        }
      }
      if ( (target = selectDataLine( g, x, y)) != null) {
        targetName = ((DataLine)target).getTitle();
        if (target instanceof ControlLine) {
          targetName += " " + ((ControlLine)target).getCalculatedValue();
        }
        else
            if (target instanceof HorzVertLine) {
              targetName += " "  + ( (HorzVertLine)target).getLineValue();
        }
        return target;
      }
      if (border.drawBorder && border.borderSelect(g, x, y)) {
        targetName = "chart border";
        return border;
      }

      if (background.drawArea && background.select(g, x, y)) {
        targetName = "chart background";
            return background;
      }

      return null;
         }
    // A hit on a data node reports that node's information. If the node has plot data, its parent
    // node is returned instead.
    targetName = getInformation((MultiDimData)target);
    if (( (MultiDimData)target).plotData != null)
      target = ( (MultiDimData)target).parent;
    return target;
  }


   /**
    * Walks down to the innermost level and tests the wedges there. At upper levels children are
    * tried from last to first, matching drawArea, which paints later series on top.
    */
   private MultiDimData selectArea(MultiDimData mdata,
                           CGraphics g, int x, int y) {
    MultiDimData data1 = null;
    if (mdata.level < dataDim - 1) {
      for (int i = mdata.multiData.length - 1; i >= 0; i--) {
        if ( (data1 = selectArea
              (mdata.multiData[i], g, x, y)) != null)
          return data1;
      }
    }
    else {
      // Each wedge is the triangle from one point to the next in the node's order and back to the
      // centre; the last point wraps to the first. Wedges touching an empty value are skipped.
      for (int i = 0; i < mdata.multiData.length; i++) {
        Polygon polygon = new Polygon();
        data1 = mdata.multiData[mdata.order[i]];
        MultiDimData data2;
        if (i == mdata.multiData.length - 1) {
          data2 = mdata.multiData[mdata.order[0]];
        }
        else {
          data2 = mdata.multiData[mdata.order[i + 1]];
        }

        if (data1.plotData.isEmpty() || data2.plotData.isEmpty()) {
          continue;
        }

        // Point y is flipped into screen space so it can be compared with the mouse position.
        polygon.addPoint(data1.point.x, g.height -data1.point.y);
        polygon.addPoint(data2.point.x, g.height -data2.point.y);
        polygon.addPoint(a_y.startp.x, g.height -  a_y.startp.y );
        if (polygon.contains(x, y)) {
          return data1;
        }
      }
    }
    return null;
  }

  /**
   * Rebuilds the spoke line exactly as drawAxis does, then tests whether the mouse lies on it.
   */
  private boolean selectAxis(Axis axis, CGraphics g, int x, int y, int i) {

    if (!axis.bshow) {
      return false;
    }
    int nAxis = mDataLen[dataDim - 1];
    double sector = 2 * Math.PI / nAxis;
    int centerX = axis.startp.x;
    int centerY = g.height - axis.startp.y;
    int width = axis.endp.y - axis.startp.y;
    double angle = sector * i;
    int maxX = centerX + (int) (Math.sin(angle) * width);
    int maxY = centerY - (int) (Math.cos(angle) * width);
    if (Line.pickLine(centerX, centerY, maxX, maxY, x, y)) {
      return true;
    }
    return false;
  }

  /**
   * Rebuilds each tick mark drawn by drawTicker and tests the mouse against it. Mouse y is flipped
   * instead of the geometry, because these coordinates grow upward.
   */
  private boolean selectTicker(Axis axis, CGraphics g, int x, int y, int j) {

    if (axis.ticker.label == null || axis.ticker.point == null
        || !axis.showTitleTicker

        || (!axis.showTicker && !axis.ticker.showline)) {
      return false;
    }
    int nAxis = mDataLen[dataDim - 1];
    double sector = 2 * Math.PI / nAxis;
    int centerX = axis.startp.x;
    int centerY = axis.startp.y;
    // Tick length off the spoke: 4 pixels plus half the axis thickness. For example, thickness 3
    // gives 4 + 1 = 5.
    double twidth = 4 + axis.thickness / 2;
    for (int i = axis.columnField.tickerSepSize; i < axis.ticker.point.length; i += axis.columnField.tickerSepSize) {
      double height = axis.ticker.point[i].y - centerY;
      double len = Math.sqrt(Math.pow(twidth, 2) + Math.pow(height, 2));
      // A point at sideways offset twidth and distance height from the centre lies
      // atan(twidth/height) off the spoke angle, at distance len. For twidth 4 and height 3, len
      // is 5.
      double angle1 = sector * j - Math.atan(twidth / height);
      int pt1X = centerX + (int) (Math.sin(angle1) * len);
      int pt1Y = centerY + (int) (Math.cos(angle1) * len);
      double angle2 = sector * j;
      int pt2X = centerX + (int) (Math.sin(angle2) * height);
      int pt2Y = centerY + (int) (Math.cos(angle2) * height);
      if (Line.pickLine(pt1X, pt1Y, pt2X, pt2Y, x, g.height - y)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Grid rings are hit either by distance from the centre (circular grid) or by testing each edge
   * of the polygon ring joining the spokes at that grid radius.
   */
  private boolean selectGrid(Axis axis, CGraphics g, int x, int y) {

    if (axis.grid == null || !axis.grid.bshow) {
      return false;
    }
    int step = 1;
    if (axis.columnField != null)
      step = axis.columnField.tickerSepSize;
    int nAxis = mDataLen[dataDim - 1];
    double sector = 2 * Math.PI / nAxis;
    int centerX = axis.startp.x;
    int centerY = axis.startp.y;
    y = g.height - y;
    int dist = (int) Math.rint(Math.sqrt(Math.pow(centerY - y, 2) + Math.pow(centerX - x, 2)));
    for (int i = 0; i < axis.grid.coord.length; i += step) {
      int width = axis.grid.coord[i].y - centerY;
      // A circular ring counts as hit when the mouse distance is within gridThickness/2 + 1 of its
      // radius, rounded up. For radius 40 and thickness 3, any distance from 37 to 43 counts.
      if (isSynchronizeRadarAxis() && isDrawCircularGrid()) {
        int thick = 1 + (int)Math.ceil(axis.gridThickness / 2.0);
        if (dist >= width - thick &&
            dist <= width + thick)
          return true;
        continue;
      }

      int curX = -1, curY = -1, lastX = -1, lastY = -1;
      // j runs to nAxis inclusive, so the last edge returns to spoke 0 and closes the ring. lastX
      // = -1 marks that no previous vertex exists yet.
      for (int j = 0; j <= nAxis; j++) {
        double angle = sector * j;
        curX = centerX + (int) (Math.sin(angle) * width);
        curY = centerY + (int) (Math.cos(angle) * width);
        if (lastX != -1) {
          if (Line.pickLine(lastX, lastY, curX, curY, x, y)) {
            return true;
          }
        }
        lastX = curX;
        lastY = curY;
      }
    }
    return false;
  }

  /**
   * Draw chart with the given <code>CGraphics</code> instance
   *
   * @param g - <code>CGraphics</code> object
   */
  public void draw(CGraphics g) {
    // For flash output, the whole chart is laid out and drawn once per frame, with flashRatio
    // growing as (i+1)/flashFrameCount. For example, 4 frames give 0.25, 0.5, 0.75 and 1.0 of each
    // value.
    if(g.g instanceof IFlashGraphics) {
      for(int i = 0; i < flashFrameCount;i++) {
        ((IFlashGraphics)g.g).setFrame(i);
        flashRatio = (i+1.0)/flashFrameCount;
        computeCoord(g, chartxorigin, chartxorigin+chartwidth, chartyorigin ,chartheight+chartyorigin);
        draw_INTERNAL(g);
      }
      ((IFlashGraphics)g.g).setFrame(-1);
      // After setFrame(-1), spokes, tickers and grids are drawn once more from the last frame's
      // layout.
      int nAxis = mDataLen[dataDim - 1];
      for( int i = 0;i < nAxis;i++) {
        if (isSynchronizeRadarAxis()) {
          drawAxis(g, a_y, i);
          drawTicker(g, a_y, i);
          drawGrid(g, a_y);
        } else {
          drawAxis(g, colDataAxis[i], i);
          if (colDataAxis[i] != null) {
            drawTicker(g, colDataAxis[i], i);
            drawGrid(g, colDataAxis[i]);
          }
        }
      }
    }
    else
      draw_INTERNAL(g);

  }

  /**
   * Paints in layers: background and border, then areas, then spokes with tickers and grids on top
   * of the areas, then series lines, points, data lines, labels and title.
   */
  private void draw_INTERNAL(CGraphics g) {
    background.draw(g, background,null,true,background);
    border.draw(g);



    // Translucency is applied only when there are several series, so overlapping areas stay
    // visible. The original composite is restored right afterwards.
    if (showArea) {
        boolean isTranslucent = isTranslucentSupport() && dataDim > 1;
        if(isTranslucent)
          Composite.setCompositeSrcOver(g.g,getTranslucentValue());
        drawArea(mData, g, mData.point);
        if(isTranslucent)
         Composite.setOriginalComposite(g.g);
    }

    int nAxis = mDataLen[dataDim - 1];

    // When spokes are independent, a spoke with a null axis still gets its category label from
    // drawAxis but no ticker or grid.
    for (int i = 0; i < nAxis; i++) {
      if (isSynchronizeRadarAxis()) {
        drawAxis(g, a_y, i);
        drawTicker(g, a_y, i);
        drawGrid(g, a_y);
      } else {
        drawAxis(g, colDataAxis[i], i);
        if (colDataAxis[i] != null) {
          drawTicker(g, colDataAxis[i], i);
          drawGrid(g, colDataAxis[i]);
        }
      }
    }

    if (showLine) {
        if(isAreaCutOffSupport()) {
           drawCutOffLine(mData, g, mData.point);
        }
        else
          mData.drawLine(g);
     }

    // Points are forced on when there are at most two categories. mDataLen[1] or mDataLen[0] is
    // the category count for the two- or one-dimension case.
    boolean forceShowPoint = false;
    if(dataDim > 1) {
      forceShowPoint = mDataLen[1] <= 2;
    }
    else
      forceShowPoint = mDataLen[0] <= 2;

    if (showPoint || forceShowPoint) {
          mData.drawPoint(g);
    }

    dataLineSet.drawDataLineList();

    // When anti-aliasing is set for the chart body only, it is switched off while labels and title
    // are drawn and switched back on afterwards.
    boolean restoreRendering = false;
    if (setAntiAliasForChartOnly && isAntiAliasEnabled()) {
      restoreRendering = true;
      setAntiAliasEnabled(false);
      RenderingChart.setRenderingHint(g.g, renderingKey, renderingValue);
    }

    drawLabel(g);
    mainTitle.draw(g);

    if (restoreRendering) {
      setAntiAliasEnabled(true);
      RenderingChart.setRenderingHint(g.g, renderingKey, renderingValue);

    }

  }

  /**
   * The axis argument is not used. Every spoke is drawn from a_y or from its own axis, depending
   * on the sync mode.
   */
  public void drawAxis(CGraphics g, Axis axis) {
    int nAxis = mDataLen[dataDim - 1];
    for (int i = 0; i < nAxis; i++) {
       if(isSynchronizeRadarAxis())
        drawAxis(g, a_y, i);
       else
         drawAxis(g,colDataAxis[i],i);
    }
  }

  /**
   * Finds the spoke index by identity in colDataAxis and draws that spoke's ticker; an axis not in
   * the array draws nothing.
   */
  public void drawTickerForRadar(CGraphics g, Axis axis) {
    for(int i=0;i < colDataAxis.length;i++) {
      if(colDataAxis[i] == axis) {
        drawTicker(g,axis,i);
          return;
      }
    }
  }

  /**
   * Draws the spoke line from the centre (flipped to screen y) to the axis length along the spoke
   * angle. It also draws this category's label, even when the spoke has no axis.
   */
  private void drawAxis(CGraphics g, Axis axis, int i) {

    if (axis != null && axis.bshow) {
      int nAxis = mDataLen[dataDim - 1];
      double sector = 2 * Math.PI / nAxis;
      int centerX = axis.startp.x;
      int centerY = g.height - axis.startp.y;

      int width = axis.endp.y - axis.startp.y;
      double angle = sector * i;
      int maxX = centerX + (int) (Math.sin(angle) * width);
      int maxY = centerY - (int) (Math.cos(angle) * width);

      Line.drawLine(g, centerX, centerY, maxX, maxY,
      Math.abs(axis.thickness), axis.color);

    }

    // Only every sepSize-th category label is drawn. The stored label offset moves it right by
    // width and up by height.
    if(a_x.showTicker ) {
      if((i % a_x.columnField.sepSize) == 0) {
        Dimension dim = getLabelOffset(i);
        Point3D pt = new Point3D(a_x.ticker.point[i].x + dim.width,a_x.ticker.point[i].y - dim.height, 0);
        a_x.ticker.label[i].setpos(pt);
        a_x.ticker.drawLabel(g, i, a_x.ticker.maxp, a_x.ticker.minp);
      }
    }

    if (axis != null && axis.bshow && showArrow) {
      drawArrow(g, axis, i);
    }

  }

  /**
   * Builds an upward arrowhead at the top of a vertical axis, then rotates each vertex about the
   * centre to spoke j. For thickness 3: half-width 8, wing depth 15, notch depth 10.
   */
  private void drawArrow(CGraphics g, Axis axis, int j) {
    int thick = Math.abs(axis.thickness);

    int arrh = (int) (thick * 8 / 3.0);
    int arrw = thick * 5;
    int arrd = (int) (thick * 10 / 3.0);

    int y = g.height - (axis.endp.y + ( thick / 2));
    int yp[] = {
        y, y + arrw, y + arrd, y + arrw};
    int xp[] = {
        axis.endp.x, axis.endp.x + arrh, axis.endp.x, axis.endp.x - arrh};

    int nAxis = mDataLen[dataDim - 1];
    double sector = 2 * Math.PI / nAxis;
    int centerX = axis.startp.x;
    int centerY = g.height - axis.startp.y;

    g.setColor(axis.color);
    Polygon polygon = new Polygon();
    // Each vertex keeps its distance from the centre and its angular offset atan(width/height)
    // from the vertical, which is then added to the spoke angle.
    for (int i = 0; i < 4; i++) {
      double width = xp[i] - centerX;
      double height = yp[i] - centerY;
      double len = Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
      double angle = sector * j + Math.atan(width / height);
      int ptX = centerX + (int) (Math.sin(angle) * len);
      int ptY = centerY - (int) (Math.cos(angle) * len);
      polygon.addPoint(ptX, ptY);
    }
    g.g.fillPolygon(polygon);
  }

  /**
   * Lets the axis draw its ticker with text and lines suppressed, then restores both flags. The
   * radial tick marks and labels are drawn here instead.
   */
  private void drawTicker(CGraphics g, Axis axis, int idx) {
    boolean showText = axis.ticker.showText;
    axis.ticker.showText = false;
    boolean showLine = axis.ticker.showline;
    axis.ticker.showline = false;
    axis.drawTicker(g);
    axis.ticker.showText = showText;
    axis.ticker.showline = showLine;

  int nAxis = mDataLen[dataDim - 1];
    double sector = 2 * Math.PI / nAxis;
    int centerX = axis.startp.x;
    int centerY = axis.startp.y;
    double twidth = 4 + axis.thickness / 2;
    // Tick marks start at tickerSepSize rather than 0, because index 0 is at the centre where no
    // mark is needed.
    for (int i = axis.columnField.tickerSepSize; i < axis.ticker.point.length; i += axis.columnField.tickerSepSize) {
      double height = axis.ticker.point[i].y - centerY;
      double len = Math.sqrt(Math.pow(twidth, 2) + Math.pow(height, 2));
      double angle1 = sector * idx - Math.atan(twidth / height);
      int pt1X = centerX + (int) (Math.sin(angle1) * len);
      int pt1Y = centerY + (int) (Math.cos(angle1) * len);
      double angle2 = sector * idx;
      int pt2X = centerX + (int) (Math.sin(angle2) * height);
      int pt2Y = centerY + (int) (Math.cos(angle2) * height);
      axis.ticker.drawLine(g, pt1X, pt1Y, pt2X, pt2Y);
    }
    // With a shared axis the value labels are drawn only along spoke 0, so they are not repeated
    // on every spoke.
    if (isSynchronizeRadarAxis() && idx != 0) {
      return;
    }

    if (idx == 0) {
      axis.ticker.drawLabel(g, 0, 0.0, centerX, centerY);
    }
    for (int i = axis.columnField.sepSize; i < axis.ticker.point.length; i += axis.columnField.sepSize) {
      double angle = sector * idx;
      axis.ticker.drawLabel(g, i, angle, centerX, centerY);
    }
  }

  /**
   * Fills each series as wedges between neighbouring spokes and the centre. Nodes whose point is
   * automatic take their colour from the parent point passed down as p.
   */
  private void drawArea(MultiDimData mdata, CGraphics g, Point3D p)
  {
    if (isAreaCutOffSupport()) {
      drawCutOffArea(mdata, g, p);
      return;
    }

    if(mdata.level < dataDim-1) {
      for(MultiDimData element :mdata.multiData)
         drawArea(element,g,mdata.point.automatic ? p : mdata.point);
    }
    else {
      Color areaColor = mdata.point.automatic ?  p.color : mdata.point.color;
      for (int i = 0; i < mdata.multiData.length; i++) {
        Polygon polygon = new Polygon();
        MultiDimData cur = mdata.multiData[ mdata.order[i] ];
        MultiDimData next;
        if(i==mdata.multiData.length-1) {
          next = mdata.multiData[mdata.order[0]];
        }
        else
           next = mdata.multiData[mdata.order[i+1]];

        if (cur.plotData.isEmpty() || next.plotData.isEmpty()) {
            continue;
        }

        // The centre is added twice, giving a four-vertex polygon whose last two vertices
        // coincide.
        polygon.addPoint(cur.point.x, cur.point.y);
        polygon.addPoint(next.point.x, next.point.y);
        polygon.addPoint(a_y.startp.x, a_y.startp.y);
        polygon.addPoint(a_y.startp.x, a_y.startp.y);
        g.setColor(areaColor);
        g.fillPolygon(polygon, cur);
         if(drawDataBorder)
          g.drawLineForArea(polygon, false,false, areaColor.darker());
      }
    }
  }

  /**
   * Same wedges as drawArea, but clipped to a circle at the cut-off value, so fill beyond that
   * value is not painted. Vertices are flipped with g.height because they go to the raw g.g.
   */
  private void drawCutOffArea(MultiDimData mdata, CGraphics g, Point3D p) {
    if (mdata.level < dataDim - 1) {
      for (MultiDimData element :mdata.multiData) {
        drawCutOffArea(element, g, mdata.point.automatic ? p : mdata.point);
      }
    }
    else {
      Color areaColor = mdata.point.automatic ?  p.color : mdata.point.color;
      int centerX = a_y.startp.x;
      int centerY = g.height - a_y.startp.y;

      // pixelPt − startp.y is the circle's radius in pixels. It is doubled because drawCircle
      // receives a diameter-sized value.
      int pixelPt = a_y.stepsize.interpolatePixel2(getAreaCutOffPoint());
      double w = (pixelPt - a_y.startp.y) * 2;
      Shape circle = Graphics2DTool.drawCircle(centerX, centerY, w);

      for (int i = 0; i < mdata.multiData.length; i++) {
        Polygon polygon = new Polygon();
        MultiDimData cur = mdata.multiData[ mdata.order[i] ];
        MultiDimData next;
        if (i == mdata.multiData.length - 1) {
          next = mdata.multiData[mdata.order[0]];
        } else {
          next = mdata.multiData[mdata.order[i + 1]];
        }

        if (cur.plotData.isEmpty() || next.plotData.isEmpty()) {
          continue;
        }

        polygon.addPoint(cur.point.x, g.height  - cur.point.y);
        polygon.addPoint(next.point.x, g.height - next.point.y);
        polygon.addPoint(a_y.startp.x, g.height - a_y.startp.y);
        polygon.addPoint(a_y.startp.x, g.height - a_y.startp.y);
        g.g.setColor(areaColor);
        // The link set for the wedge is reset after the fill whenever setPolygonLink reports it
        // was set.
        boolean setToolTipsForFlash = g.setPolygonLink(polygon,cur);
        Graphics2DTool.fillIntersect(g.g, polygon, circle);
        if (setToolTipsForFlash)
          g.resetPolygonLink();
      }
    }
  }

  /**
   * Draws each series outline clipped to the cut-off circle, using the series line thickness.
   */
  private void drawCutOffLine(MultiDimData mdata, CGraphics g, Point3D p)
  {
    if(mdata.level < dataDim-1) {
      for(MultiDimData element :mdata.multiData)
         drawCutOffLine(element,g,mdata.point.automatic ? p : mdata.point);
    }
    else {
         Color areaColor = mdata.point.automatic ?  p.color : mdata.point.color;
         int centerX = a_y.startp.x;
         int centerY = g.height - a_y.startp.y;

        int pixelPt = a_y.stepsize.interpolatePixel2(getAreaCutOffPoint());
        double w = (pixelPt - a_y.startp.y) * 2 ;
        Shape circle = Graphics2DTool.drawCircle(centerX, centerY, w);
        Polygon polygon = new Polygon();
         // Empty values are placed at the centre so the outline keeps one vertex per category in
         // display order.
         for (int i = 0; i < mdata.multiData.length; i++) {
            MultiDimData cur = mdata.multiData[ mdata.order[i] ];
            if(cur.plotData.isEmpty())
               polygon.addPoint(a_y.startp.x, g.height -  a_y.startp.y );
            else
              polygon.addPoint(cur.point.x, g.height -  cur.point.y);
        }

      g.g.setColor(areaColor);
      Graphics2DTool.drawIntersect(g.g, polygon,circle,mdata.getLineThickness());

    }
  }

  /**
   * Draws each grid level, stepping by tickerSepSize, either as concentric circles (shared axis
   * with circular grid) or as a polygon ring through all spokes.
   */
  private void drawGrid(CGraphics g, Axis axis) {
    if (axis.grid == null || !axis.grid.bshow) {
      return;
    }
    int step = 1;
    if(axis.columnField != null)
      step = axis.columnField.tickerSepSize;
    g.setColor(axis.grid.color);
    int nAxis = mDataLen[dataDim - 1];
    double sector = 2 * Math.PI / nAxis;
    int centerX = axis.startp.x;
    int centerY = axis.startp.y;
    for (int i = 0; i < axis.grid.coord.length; i += step) {
      int width = axis.grid.coord[i].y - centerY;

      // The radius is doubled and reduced by half the thickness, and gridThickness arcs one pixel
      // apart are drawn. For radius 40 and thickness 3: 78, 79 and 80.
      if(isSynchronizeRadarAxis() && isDrawCircularGrid()) {
        width = width*2 - (int)Math.ceil(axis.gridThickness / 2.0);
        for (int j = 0; j < axis.gridThickness; j++) {
         g.drawArc(centerX,centerY,width+j,width+j,0,360);
        }
        continue;
      }

      int curX = -1, curY = -1, lastX = -1, lastY = -1;
      for (int j = 0; j <= nAxis; j++) {
        double angle = sector * j ;
        curX = centerX + (int) (Math.sin(angle) * width);
        curY = centerY + (int) (Math.cos(angle) * width);
        if (lastX != -1) {
           g.fillLine(lastX, lastY, curX, curY, axis.gridThickness);
        }
        lastX = curX;
        lastY = curY;
      }
    }
  }

  /**
   * Gathers the overall range for the shared scale first, then each spoke's own range.
   */
  public void findMinMaxVal() {
    setDefaultMinMaxValue(true);

    findData(mData, PRIMARY_AXIS);
    checkMinMaxValue(true);

    findMinMaxValColAxis();
  }

  /**
   * Each spoke's range is found by a full pass over the data that keeps only the categories mapped
   * to that spoke. In synchronized mode no category maps to an index, so all entries keep their
   * sentinels.
   */
  private void findMinMaxValColAxis()
  {
     minvalueA = new double[mDataLen[dataDim-1]];
     maxvalueA = new double[mDataLen[dataDim-1]];
     for(int i=0;i < minvalueA.length;i++) {
      maxvalueA[i] = -Double.MAX_VALUE;
      minvalueA[i] = Double.MAX_VALUE;
      findData(mData, i);
     }
  }

   /**
    * A spoke is drawn only if at least one non-empty value moved its maximum off the sentinel.
    */
   private boolean drawAxis(int axisIdx)
   {
      return maxvalueA[axisIdx] != -Double.MAX_VALUE;
   }

  /**
   * Walks every series (one when dataDim is 1) and every category, skipping empty cells.
   */
  private void findData(MultiDimData  data,int findAxis) {
    double val;
    int noSeries = mDataLen[0];
    if (dataDim == 1) {
      noSeries = 1;
    }
    int noCategory = mDataLen[dataDim - 1];
    int[] loc = new int[dataDim];
    int[] axisPos = getAxisPosition();
    for (int i = 0; i < noSeries; i++) {
      if (dataDim == 2) {
        loc[0] = i;
      }

      for (int j = 0; j < noCategory; j++) {

        loc[dataDim - 1] = j;
        PlotData plotData = data.getPlotData(loc);

        if (plotData.isEmpty()) {
          continue;
        }

        // PRIMARY_AXIS widens minvalue/maxvalue with every cell. Any other index widens only that
        // spoke's entry, and only for categories whose axis position equals it.
        if (findAxis == PRIMARY_AXIS) {
            if ( (val = plotData.getValue()) > maxvalue)
            maxvalue = val;
            if (val < minvalue)
            minvalue = val;
        }
        else if (findAxis == axisPos[j]) {
          if ( (val = plotData.getValue()) > maxvalueA[findAxis])
            maxvalueA[findAxis] = val;
            if (val < minvalueA[findAxis])
            minvalueA[findAxis] = val;
        }
      }
    }
  }

  public Dimension[] getLabelOffset() {
    return labelOffset;
  }

  /**
   * Label offsets from another radar chart are taken over as the same array, not copied.
   */
  protected void copyChartAttributes(Chart _chart) {
    super.copyChartAttributes(_chart);
    if (_chart instanceof RadarChart2D) {
      Dimension [] oldLabelOffset = ((RadarChart2D)_chart).getLabelOffset();
      if(oldLabelOffset != null)
      setLabelOffset(oldLabelOffset);
    }
  }

}
