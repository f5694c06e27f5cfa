package sellerio.chart.chart2d.types2d.general2d;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

import sellerio.chart.Axis;
import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.Coordinate;
import sellerio.chart.Line;
import sellerio.chart.MultiDimData;
import sellerio.chart.Point3D;
import sellerio.chart.StepSize;
import sellerio.chart.chart2d.Chart2D;
import sellerio.common.util.internal.IFlashGraphics;
import sellerio.common.util.internal.QbUtil;
import sellerio.util.internal.Composite;
import sellerio.util.internal.RenderingChart;

/**
 * Polar chart component
 *  Implements polar chart type: Polar
 */
public class PolarChart2D extends Chart2D {
  /**
   * Labels sit 10% outside the outer radius: with axisWidth 100, a sector label lands 110 pixels
   * from the center.
   */
  private double fontDistance = 1.1;
  private Dimension[] labelOffset;

  /**
   * Creates a polar chart
   * @param c Component to which the chart is to be added.
   * @param col Columns data to be used for creating chart.
   */
  public PolarChart2D(Component c, ColData[] col) {
    // Chart type 19 identifies a polar chart; the copy constructor checks the same value to tell a
    // fresh polar chart from a converted one.
    super(c, 19,col);
    showPoint = true;
    showArea = false;
    mDataMap[0] = nCol;
    // A polar chart needs at least one numeric column, because both the angle and the radius must
    // be numbers.
    if ((nint + nreal) < 1)
      throw nonumericError;
    dataDim = 1;
    // With a single numeric column, that column serves as both angle and radius.
    if (nint + nreal == 1) {
      if (nint > 0) {
        mDataMap[0] = mDataMap[1] = nintcol[0];
        coordCol[0] = coordCol[1] = nintcol[0];
      }
      else if (nreal > 0) {
        mDataMap[0] = mDataMap[1] = nrealcol[0];
        coordCol[0] = coordCol[1] = nrealcol[0];
      }
    }
    else {
      // Angle and radius are filled from real columns first, then integer columns, so two real
      // columns beat any integer column.
      int nrealCt = 0;
      int nintCt = 0;
      int coordCt = 2;
      for (int i = 0; i < coordCt; i++) {
        if (nreal > nrealCt) coordCol[i] = nrealcol[nrealCt++];
        else if (nint > nintCt) coordCol[i] = nintcol[nintCt++];
      }
    }
    bcoordCol[1] = true;
    bcoordCol[0] = true;
    if (!is2DChart)
      bcoordCol[2] = false;
    makeTable();
    setDateTimeAxes();
    allocateLabelOffset();
  }


  /**
   * Creates a polar chart
   * @param _chart Chart instance having data from which chart to be created
   */
  public PolarChart2D(Chart _chart) {
    super(19, _chart);
    // Point and area defaults are reset only when converting from another type, so an existing
    // polar chart keeps its own settings.
    if (_chart.chartType!=POLAR){ //when converting from another chart type
      showPoint = true;
      showArea = false;
    }

    // Without coordinate columns in the source chart, the value column becomes the angle and a
    // different numeric column, when one exists, becomes the radius.
    if (!bcoordCol[0]) {
      coordCol[0] = valueCol;
      // With fewer than two numeric columns, angle and radius share the value column.
      if (nreal + nint < 2) {
        coordCol[1] = valueCol;
      }else{
        coordCol[1] = valueCol;
        this.addNewColumnFromDataMapping = true;
        if (nreal > 0) {
          if (nrealcol[0] != valueCol) {
            coordCol[1] = nrealcol[0];
          }
          else {
            // The first real column is the value column, so the radius comes from the second real
            // column, or the first integer column when only one real column exists.
            if (nreal > 1)
              coordCol[1] = nrealcol[1];
            else
              coordCol[1] = nintcol[0];
          }
        }
        else {
          if (nintcol[0] != valueCol) {
            coordCol[1] = nintcol[0];
          }
          else {
            // Integer columns only and the first is the value column: the second integer column is
            // used. With two or more numeric columns and no real ones, this column exists.
            coordCol[1] = nintcol[1];
          }
        }
      }
      bcoordCol[1] = true;
      bcoordCol[0] = true;
      bcoordCol[2] = false;
      dataDim=1;
      mDataMap[0] = nCol;

    }else{
      bcoordCol[2] = false;
      // Series data is kept only from another polar chart, or from type 2 with fewer than three
      // data dimensions. Any other source collapses to one series.
      if (_chart.chartType!=POLAR && (_chart.chartType!=SCATTER || _chart.dataDim>=3)){
        dataDim = 1;
        mDataMap[0] = nCol;
      }else{
        dataDim = _chart.dataDim;
        mDataMap[0] = _chart.mDataMap[0];
      }
    }
    copyTable(_chart);
    setDateTimeAxes();
    allocateLabelOffset();
  }

  /**
   * Prepares Axes according time axes
   */
  private void setDateTimeAxes() {
    labelDateTime[0] = false;
    labelDateTime[1] = false;
    // The radial axis always shows numbers, never dates, since labelDateTime[1] was just cleared.
    a_y.displayLabelAsDate = labelDateTime[1];
    a_y.setTimeChart(true);
  }

  /**
   * Allocates memory for labels
   */
  private void allocateLabelOffset() {
    labelOffset = new Dimension[noSectionForPolar];
    for (int i = 0; i < noSectionForPolar; i++)
      labelOffset[i] = new Dimension(0, 0);
  }

  /**
   * Prepares markers for various sectors
   * @return Markers for sectors
   */
  private String[] getSectorLabel() {
    String[] sectorLabel = new String[noSectionForPolar];
    // This is integer division, so the step is truncated: 7 sections give a step of 51, not 51.43,
    // and labels read 0, 51, 102 and so on.
    double sep = 360 / noSectionForPolar;
    double val = 0;
    for (int i = 0; i < noSectionForPolar; i++) {
      sectorLabel[i] = a_x.formating(val);
      val += sep;
    }
    return sectorLabel;
  }

  /**
   * Returns offset provided for drawing labels
   * @param secIndex Section index
   * @return Offset for the label
   */
  @Override
  public Dimension getLabelOffset(int secIndex) {
    // Lazily allocated because a base constructor may call this before the field is set.
    if (labelOffset == null)
      allocateLabelOffset();
    return labelOffset[secIndex];
  }

  /**
   * Sets offset for labels
   * @param secIndex Section index
   * @param newOffset Offset to be set for the label
   */
  @Override
  public void setLabelOffset(int secIndex, Dimension newOffset) {
    if (labelOffset == null)
      allocateLabelOffset();
    // Out-of-range indices are ignored. The fields are copied so that the caller's Dimension is
    // never shared.
    if (secIndex >= labelOffset.length)
      return;
    labelOffset[secIndex].width = newOffset.width;
    labelOffset[secIndex].height = newOffset.height;
  }

  /**
   * Returns number of labels positioned independent
   * @return  Number of labels
   */
  @Override
  public int countLabelOffset() {
    if (labelOffset == null)
      allocateLabelOffset();
    return noSectionForPolar;
  }

  /**
   * Calculates coordinates for various poitns, labels , ticks, axis components
   * @param g Graphics
   * @param xmin Minimum value of X
   * @param xmax Maximum value of X
   * @param ymin Minimum value of Y
   * @param ymax Maximum value of Y
   */
  @Override
  public void computeCoord(CGraphics g, int xmin, int xmax, int ymin, int ymax) {
    // With too little data nothing is laid out, and coordinates from the previous pass are kept.
    if (notEnoughData())
      return;
    findMinMaxRadial();
    int centerX = (xmin + xmax) / 2;
    int centerY = (ymin + ymax) / 2;
    // The radius is half the smaller side, so the circle fits the plot box: in a 400x300 box it is
    // 150.
    int axisWidth = (xmax - xmin) / 2;
    if (axisWidth > (ymax - ymin) / 2)
      axisWidth = (ymax - ymin) / 2;

    // The section count may have changed since allocation, so label offsets are rebuilt to match
    // its length.
    if ( (labelOffset == null) || (labelOffset.length != noSectionForPolar))
      allocateLabelOffset();

    FontMetrics fm = g.getFontMetrics(QbUtil.resizeViewerFont(a_y.font,mData.chart.isAdjustFont()));
    // This is the number of font lines that fit in half the height, and it limits how many radial
    // ticks StepSize may choose.
    int fstep = (int) ( (ymax - ymin) / (2.0 * (fm.getMaxAscent() + fm.getMaxDescent())));
      
    StepSize xstep = new StepSize(a_x, centerX, centerX + axisWidth,
                                  maxCoord.x, minCoord.x, fstep,
                                  getCoorddec(coordCol[0]), false);
    a_x.setAxisGridX(xstep, centerX, ymin, ymax, colData[coordCol[0]],
                     axisThickness);
    // Pixel bounds are given as (centerY + axisWidth, centerY), so the radius maps to a distance
    // from centerY. setPointCoord subtracts centerY to get the radial length.
    StepSize ystep = new StepSize(a_y, centerY + axisWidth, centerY,
                                  maxCoord.y, minCoord.y, fstep,
                                  getCoorddec(coordCol[1]), false);
    a_y.setAxisGridY(ystep, centerX, xmin, xmax, colData[coordCol[1]],
                     axisThickness);
    // The last dimension is the category count. In the two-dimensional case the first dimension
    // counts series.
    int noCategory = mDataLen[dataDim - 1];
    int[] loc = new int[dataDim];
    if (dataDim == 1) { //means only one series plot
      for (int i = 0; i < noCategory; i++) {
        loc[0] = i;
        setPointCoord(ystep, loc, centerX, centerY);
        // Points are marked automatic only after their coordinates are set, so the layout pass
        // that follows treats them as computed.
        mData.multiData[i].point.automatic = true;
      }
    }
    else {
      int noSeries = mDataLen[0];
      for (int i = 0; i < noSeries; i++) {
        loc[0] = i;
        // A series node keeps its own style, not an automatic one. drawArea then takes the series
        // color from this node.
        mData.multiData[i].point.automatic = false;
        for (int j = 0; j < noCategory; j++) {
          loc[1] = j;
          setPointCoord(ystep, loc, centerX, centerY);
          mData.multiData[i].multiData[j].point.automatic = true;
        }
      }
    }
    Point3D[] coord = new Point3D[noSectionForPolar];
    double sector = 2 * Math.PI / noSectionForPolar;
    int direction = clockWiseForPolar ? 1 : -1;
    for (int i = 0; i < noSectionForPolar; i++) {
      double angle = sector * i + startAngleForPolar;
      // Sections rotate by startAngleForPolar. The x term is mirrored when the chart is
      // counter-clockwise, and 0 radians points along +y.
      int x = (int) (centerX + fontDistance * axisWidth * Math.sin(angle) *
                     direction);
      int y = (int) (centerY + fontDistance * axisWidth * Math.cos(angle));
      coord[i] = new Point3D(x, y, 0);
    }
    setAutomatic(false);
    // Points must be sorted before labels and the base layout run, which rely on that order.
    mData.sortPoint();
    prepareLabel();
    a_x.set(xmin, xmax, xmin, xmax, axisThickness, getSectorLabel(),
            coord, false, colData[coordCol[0]]);
    super.computeCoord(g, xmin, xmax, ymin, ymax);
  }

  /**
   * Draws the entire chart including flash frames
   * @param g Graphics
   */
  @Override
  public void draw(CGraphics g) {
    // In Flash output, each frame is laid out again with a growing flashRatio (1/n to 1), and
    // frame -1 then ends the sequence.
    if (g.g instanceof IFlashGraphics) {
      for (int i = 0; i < flashFrameCount; i++) {
        ( (IFlashGraphics) g.g).setFrame(i);
        flashRatio = ( (double) i + 1) / flashFrameCount;
        computeCoord(g, chartxorigin, chartxorigin + chartwidth, chartyorigin,
                     chartheight + chartyorigin);
        draw_INTERNAL(g);
      }
      ( (IFlashGraphics) g.g).setFrame( -1);
    }
    else {
      draw_INTERNAL(g);
    }
  }

  /**
   * Renders the chart onto graphics context
   * @param g Graphics context on which chart to be rendered
   */
  public void draw_INTERNAL(CGraphics g) {
    background.draw(g, background, null, true, background);
    border.draw(g);
    if (showArea) {
      boolean isTranslucent = isTranslucentSupport() && dataDim>1;
      if (isTranslucent) {
        Composite.setCompositeSrcOver(g.g, getTranslucentValue());
      }
      drawArea(mData, g, mData.point);
      if (isTranslucent) {
        Composite.setOriginalComposite(g.g);
      }
    }
    boolean restoreRendering = false;

  //turn off anti-aliasing while drawing axes, grid and tickers
    if(setAntiAliasForChartOnly && isAntiAliasEnabled()){
      restoreRendering=true;
      setAntiAliasEnabled(false);
      RenderingChart.setRenderingHint(g.g, renderingKey, renderingValue);
    }

    for (int i = 0; i < noSectionForPolar; i++) {
      drawAxis(g, a_y, i);
      drawGrid(g, a_y);
    }
    for (int i = 0; i < noSectionForPolar; i++) {
      drawTicker(g, a_y, i);
    }
    //restore the antialias of orginial chart if had been enabled
    if(restoreRendering){
      setAntiAliasEnabled(true);
      RenderingChart.setRenderingHint(g.g, renderingKey, renderingValue);
    }

    if (showLine)
      mData.drawLine(g);
    if (showPoint)
      mData.drawPoint(g);


    if(setAntiAliasForChartOnly && isAntiAliasEnabled()){
      restoreRendering=true;
      setAntiAliasEnabled(false);
      RenderingChart.setRenderingHint(g.g, renderingKey, renderingValue);
    }
    drawLabel(g);
    mainTitle.draw(g);
     //restore the antialias of orginial chart if had been enabled
    if(restoreRendering){
      setAntiAliasEnabled(true);
      RenderingChart.setRenderingHint(g.g, renderingKey, renderingValue);
    }
  }

  /**
   * Renders given axis
   * @param g Graphics
   * @param axis Axis component to be drawn
   */
  @Override
  public void drawAxis(CGraphics g, Axis axis) {
    for (int i = 0; i < noSectionForPolar; i++)
      drawAxis(g, axis, i);
  }

  /**
   * Renders given axis at specified section
   * @param g Graphics
   * @param axis Axis component to be drawn
   * @param i Section index
   */
  public void drawAxis(CGraphics g, Axis axis, int i) {
    if (axis.bshow) {
      double sector = 2 * Math.PI / noSectionForPolar;
      int centerX = axis.startp.x;
      // The axis stores y measured upward, so it is flipped against g.height into screen space.
      // The radius is the axis length from startp to endp.
      int centerY = g.height - axis.startp.y;
      int width = axis.endp.y - axis.startp.y;
      double angle = sector * i;
      int maxX = centerX + (int) (Math.sin(angle) * width);
      int maxY = centerY - (int) (Math.cos(angle) * width);
      Line.drawLine(g, centerX, centerY, maxX, maxY,
                    Math.abs(axis.thickness), axis.color);
    }
    // Sector labels are drawn only for every sepSize-th section. Offsets set by the user shift the
    // computed position, and positive height moves the label up.
    if (a_x.showTicker && (i % a_x.columnField.sepSize == 0)) {
      Dimension dim = getLabelOffset(i);
      Point3D pt = new Point3D(a_x.ticker.point[i].x + dim.width,
                               a_x.ticker.point[i].y - dim.height, 0);
      a_x.ticker.label[i].setpos(pt);
      a_x.ticker.drawLabel(g, i, a_x.ticker.maxp, a_x.ticker.minp);
    }
    if (axis.bshow && showArrow) {
      drawArrow(g, axis, i);
    }
  }

  /**
   * Renders arrow pointing axis to mark sections
   * @param g Graphics
   * @param axis Axis component to be drawn
   * @param j SEction index at which axis to be drawn
   */
  private void drawArrow(CGraphics g, Axis axis, int j) {
    int thick = Math.abs(axis.thickness);
    // The arrow size scales with axis thickness. At thickness 3 the head is 8 pixels half-wide, 15
    // long and 10 to the notch.
    int arrh = (int) (thick * 8 / 3.0);
    int arrw = thick * 5;
    int arrd = (int) (thick * 10 / 3.0);
    int y = g.height - (axis.endp.y + thick / 2);
    int[] yp = new int[] {
        y, y + arrw, y + arrd, y + arrw};
    int[] xp = new int[] {
        axis.endp.x, axis.endp.x + arrh, axis.endp.x, axis.endp.x - arrh};
    double sector = 2 * Math.PI / noSectionForPolar;
    int centerX = axis.startp.x;
    int centerY = g.height - axis.startp.y;
    g.setColor(axis.color);
    Polygon polygon = new Polygon();
    for (int i = 0; i < 4; i++) {
      double width = xp[i] - centerX;
      double height = yp[i] - centerY;
      double len = Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
      // Each arrow vertex is built on the vertical axis, then rotated to section j around the
      // center, keeping its distance and adding the sector angle.
      double angle = sector * j + Math.atan(width / height);
      int ptX = centerX + (int) (Math.sin(angle) * len);
      int ptY = centerY - (int) (Math.cos(angle) * len);
      polygon.addPoint(ptX, ptY);
    }
    g.g.fillPolygon(polygon);
  }

  /**
   * Renders ticker
   * @param g Graphics
   * @param axis Axis component for which ticker to be drawn
   * @param idx Section index for which ticker to be drawn
   */
  private void drawTicker(CGraphics g, Axis axis, int idx) {
    // The base axis draws only its line here. Text, tick lines and automatic angle are switched
    // off for that call and restored right after.
    boolean showText = axis.ticker.showText;
    axis.ticker.showText = false;
    boolean showLine = axis.ticker.showline;
    axis.ticker.showline = false;
    boolean automaticAngle = axis.ticker.automatic;
    axis.ticker.automatic = false;
    axis.drawTicker(g);
    axis.ticker.showText = showText;
    axis.ticker.showline = showLine;
    axis.ticker.automatic = automaticAngle;
    //Draw ticker lines
    double sector = 2 * Math.PI / noSectionForPolar;
    int centerX = axis.startp.x;
    int centerY = axis.startp.y;
    double twidth = 4 + axis.thickness / 2;
    // Tick marks are drawn only when the grid is hidden, since grid circles already mark each tick
    // radius.
    if (!(axis.grid != null && axis.grid.bshow)) {
      for (int i = axis.columnField.tickerSepSize;
           i < axis.ticker.point.length;
           i += axis.columnField.tickerSepSize) {
        double height = axis.ticker.point[i].y - centerY;
        double len = Math.sqrt(Math.pow(twidth, 2) + Math.pow(height, 2));
        double angle = sector * idx - Math.atan(twidth / height);
        int ptX = centerX + (int) (Math.rint(Math.sin(angle) * len));
        int ptY = centerY + (int) (Math.rint(Math.cos(angle) * len));
        angle = sector * idx;
        int ptX2 = centerX + (int) (Math.rint(Math.sin(angle) * height));
        int ptY2 = centerY + (int) (Math.rint(Math.cos(angle) * height));
        axis.ticker.drawLine(g, ptX, ptY, ptX2, ptY2);
      }
    }
    // Tick labels are drawn only along the first section's axis, so they appear once.
    if (idx != 0)
      return;
    //draw label for first axis
    axis.ticker.drawLabel(g, 0, 0.0, centerX, centerY);
    for (int i = axis.columnField.sepSize; i < axis.ticker.point.length;
         i += axis.columnField.sepSize) {
      double angle = sector * idx;
      axis.ticker.drawLabel(g, i, angle, centerX, centerY);
    }
  }

  /**
   * Renders the entire the area of polar chart.
   * @param mdata  Multi dimensional data.
   * @param g Grpahics.
   * @param p Current 3D point.
   */
  private void drawArea(MultiDimData mdata, CGraphics g, Point3D p) {
    // Walk down to the last level. A series without its own color passes on the inherited point.
    if (mdata.level < (dataDim - 1)) {
      for (MultiDimData element : mdata.multiData) {
        drawArea(element,g,(mdata.point.automatic) ? p : mdata.point);
      }
    }else{
      MultiDimData data1 = null;
      MultiDimData firstData = null;
      Color areaColor = (mdata.point.automatic) ? p.color : mdata.point.color;
      Polygon polygon = new Polygon();
      for (MultiDimData element : mdata.multiData) {
        data1 = element;
        // Empty categories are skipped, so the polygon joins only the points that have data.
        if (data1.plotData.isEmpty()) {
          continue;
        }
        if (firstData == null){
          firstData = data1;
        }
        polygon.addPoint(data1.point.x, data1.point.y);
      }
      // The first point is added again to close the outline, but only when there are at least
      // three vertices.
      if(firstData != null && (polygon.npoints>2)){
        polygon.addPoint(firstData.point.x, firstData.point.y);
      }
      Color orgColor = areaColor;
      Color newColor = areaColor;
      // During Flash frames the fill alpha follows flashRatio: at 0.5 alpha is 128.
      if (g.chart.flashRatio!=1.0){
        newColor = new Color(orgColor.getRed(), orgColor.getGreen(),
                              orgColor.getBlue(), (int)
                              Math.rint(255*g.chart.flashRatio));
      }
      g.setColor(newColor);
      g.fillPolygon(polygon,mdata);
      if(drawDataBorder)
        g.drawLineForArea(polygon, false, false, newColor.darker());
      areaColor = orgColor;
    }
  }

  /**
   * Renders grid for given axis
   * @param g Graphics
   * @param axis Axis component for which the grid is to be rendered
   */
  private void drawGrid(CGraphics g, Axis axis) {
    if (axis.grid != null && axis.grid.bshow) {
      int step = axis.columnField != null ? axis.columnField.tickerSepSize : 1;
      g.setColor(axis.grid.color);
      int centerX = axis.startp.x;
      int centerY = axis.startp.y;
      for (int i = 0; i < axis.grid.coord.length; i += step) {
        // The grid radius is the tick's offset from the center, and drawArc gets the diameter.
        int width = (axis.grid.coord[i].y - centerY) * 2;
        if (axis.gridThickness <= 1)
          g.drawArc(centerX, centerY, width, width, 0, 360);
        else {
          int thick = axis.gridThickness / 2;
          // A thick grid is drawn as nested circles, with diameters stepping from width+thick down
          // to width-2*thick+1.
          for (int j = -thick; j < thick * 2; j++) {
            g.drawArc(centerX, centerY, width - j, width - j, 0, 360);
          }
        }
      }
    }
  }

  /**
   * Computes coordinates for each point.
   * @param ystep Step instance which is used to find pixel value for y value
   * @param loc Indices array for the point
   * @param centerX: x value for the center of the polar chart
   * @param centerY: y value for the center of the polar chart
   */
  private void setPointCoord(StepSize ystep, int[] loc, int centerX,
                             int centerY) {
    Coordinate coord = (Coordinate) mData.getElement(loc);
    if (coord == null)
      return;
    // The radius uses |y|. A negative value is then drawn in the opposite direction by adding π.
    int radial = ystep.interpolatePixel(Math.abs(coord.y)) - centerY;
    double radian = coord.x;
    // Angles are in degrees unless the chart is set to radians.
    if (!isRadianForPolar)
      radian = radian * Math.PI / 180;
    //rotate the value if offset in minus
    if (coord.y < 0)
      radian += Math.PI;
    radian += startAngleForPolar;
    int direction = clockWiseForPolar ? 1 : -1;
    int ptX = centerX + (int) (Math.sin(radian) * radial * direction);
    int ptY = centerY + (int) (Math.cos(radian) * radial);

    mData.setPointCoord(ptX, ptY, loc);
  }


  /**
   * Selects an item on the chart based on the input position on chart
   * @param g
   * @param x X position of the input
   * @param y Y position of the input
   * @param target
   * @param i
   * @param stable
   * @return Object on the chart where input position is located
   */
  @Override
  public Object insideSelect(CGraphics g, int x, int y, Object target, int i,
                             String[] stable) {
    // Selection order is data points, then area (only when shown), then radial ticks, axes, grid,
    // border and background.
    if ((target = mData.select(g, x, y)) == null &&
        (!showArea || (target = selectArea(mData, g, x, y)) == null)) {
      for (int j = 0; j < noSectionForPolar; j++) {
        if (axis[1].ticker != null && selectTicker(axis[1], g, x, y, j)) {
          targetName = stable[1] + " ticker";
          return axis[1].ticker;
        }
        if (selectAxis(axis[1], g, x, y, j)) {
          targetName = stable[1] + " axis";
          return axis[1];
        }
        if (selectGrid(axis[1], g, x, y)) {
          targetName = stable[1] + " grid";
          return axis[1].grid;
        }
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
    else {
      targetName = getInformation( (MultiDimData) target);
      if ( ( (MultiDimData) target).plotData != null)
        target = ( (MultiDimData) target).parent;
      return target;
    }
  }

  /**
   * Returns area of the chart which is in the region specified by user.
   * @param mdata Point to start search in.
   * @param g Graphics object.
   * @param x X co-ordinate.
   * @param y Y co-ordinate.
   * @return MultiDimData
   */
  private MultiDimData selectArea(MultiDimData mdata,CGraphics g,int x, int y) {
    MultiDimData data1 =null;
    MultiDimData firstData = null;
    if (mdata.level < (dataDim - 1)) {
      // Search runs in reverse so the last-drawn area, the one on top, is hit first.
      for (int i=mdata.multiData.length-1; i>=0; i--) {
        if((data1 = selectArea(mdata.multiData[i],g,x,y))!=null)
         return data1;
      }
    }else{
      Polygon polygon = new Polygon();
      for (MultiDimData element : mdata.multiData) {
        data1 = element;
        if (data1.plotData.isEmpty()) {
          continue;
        }
        if (firstData == null){
          firstData = data1;
        }
        polygon.addPoint(data1.point.x, g.height-data1.point.y);
      }
      if(firstData != null && (polygon.npoints>2)){
        polygon.addPoint(firstData.point.x, g.height - firstData.point.y);
      }
      if(polygon.contains(x,y)) {
        // A hit returns the first non-empty leaf, which the caller maps to its parent.
        return firstData;
      }
    }
   return null;
  }

  /**
   * Selects the given axis on the chart for specified section
   * @param axis Axis instance to be selected
   * @param g Graphics
   * @param x X position on the chart where the axis belongs to
   * @param y Y position on the chart where the axis belongs to
   * @param i Section index
   * @return True if the axis is successfully selected on the chart
   */
  private boolean selectAxis(Axis axis, CGraphics g, int x, int y, int i) {
    if (!axis.bshow)
      return false;
    double sector = 2 * Math.PI / noSectionForPolar;
    int centerX = axis.startp.x;
    int centerY = g.height - axis.startp.y;
    int width = axis.endp.y - axis.startp.y;
    double angle = sector * i;
    int maxX = centerX + (int) (Math.sin(angle) * width);
    int maxY = centerY - (int) (Math.cos(angle) * width);

    if (Line.pickLine(centerX, centerY, maxX, maxY, x, y))
      return true;
    else
      return  false;
  }

  /**
   * Selects ticker for the specified axis at given section
   * @param axis Axis instance for which ticker to be selected
   * @param g Graphics
   * @param x X position on the chart where the ticker belongs to
   * @param y Y position on the chart where the ticker belongs to
   * @param j Section index for which ticker to be selected
   * @return True if the ticker is successfully selected on the chart
   */
  private boolean selectTicker(Axis axis, CGraphics g, int x, int y, int j) {
    if (axis.ticker.label == null || axis.ticker.point == null ||
        !axis.showTitleTicker || !axis.showTicker && !axis.ticker.showline)
      return false;
    double sector = 2 * Math.PI / noSectionForPolar;
    int centerX = axis.startp.x;
    int centerY = axis.startp.y;
    double twidth = 4 + axis.thickness / 2;
    for (int i = axis.columnField.tickerSepSize; i < axis.ticker.point.length;
         i += axis.columnField.tickerSepSize) {
      double height = axis.ticker.point[i].y - centerY;
      double len = Math.sqrt(Math.pow(twidth, 2) + Math.pow(height, 2));
      double angle = sector * j - Math.atan(twidth / height);
      int ptX = centerX + (int) (Math.sin(angle) * len);
      int ptY = centerY + (int) (Math.cos(angle) * len);
      angle = sector * j;
      int ptX2 = centerX + (int) (Math.sin(angle) * height);
      int ptY2 = centerY + (int) (Math.cos(angle) * height);
      if (Line.pickLine(ptX, ptY, ptX2, ptY2, x, g.height - y))
        return true;
    }
    return false;

  }

  /**
   * Selects grid for the given axis at given location on the chart
   * @param axis Axis instance for which ticker to be selected
   * @param g Graphics
   * @param x X position of the grid where input is located on the chart
   * @param y Y position of the grid where input is located on the chart
   * @return True if the grid is successfully selected on the chart
   */
  private boolean selectGrid(Axis axis, CGraphics g, int x, int y) {
    boolean b = false;
    if (axis.grid != null && axis.grid.bshow) {
      int step = axis.columnField != null ? axis.columnField.tickerSepSize : 1;
      int centerX = axis.startp.x;
      int centerY = g.height - axis.startp.y;
      // The hit band is 2 pixels each side of the grid circle's radius.
      int y2 = 2;
      for (int i = 0; i < axis.grid.coord.length; i += step) {
        int width = axis.grid.coord[i].y - axis.startp.y;
        Shape big_Circle = new Ellipse2D.Double(centerX -
                                                (width + y2), centerY -
                                                (width + y2),
                                                (width + y2) * 2, (width + y2) * 2);
        Shape small_Circle = new Ellipse2D.Double(centerX -
                                                  (width - y2),
                                                  centerY - (width - y2),
                                                  (width - y2) * 2, (width - y2) * 2);

        if (big_Circle.contains(x,y) && (small_Circle.contains(x,y) == false)) {
          b = true;
          break;
        }

      }
      return b;
    }
    else
      return false;
  }

}
