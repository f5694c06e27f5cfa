/*
 * Reads a stream of short-coded commands from a DataInputStream and applies them to a Chart.
 * extract reads class codes; each class handler then reads one method code and that method's
 * arguments straight from the same stream, so the stream layout must match the order of reads
 * here. The chart field is shared by all handlers and can be replaced by changeChartType, which is
 * why extract returns it rather than the chart passed to the constructor. Export commands resolve
 * file names through the Server before handing them to the chart.
 */
package sellerio.common.server;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.DataInputStream;

import sellerio.chart.Chart;
import sellerio.chart.GraphicsTable;
import sellerio.chart.ValueTable;
import sellerio.chart.chart3d.lib3d.Space;
import sellerio.util.internal.IOUtil;

/** Extract chart related objects and data from method list
*/
public class ExtractMethodList
{
  Chart chart;
  DataInputStream in;
  Server server;

  public ExtractMethodList(Server server, Chart chart, DataInputStream in) {
    this.server = server;
    this.chart = chart;
    this.in = in;
  }
  
  /**
   * Loops until a class code of zero; each nonzero code runs one handler call, and that handler
   * reads exactly one method code. The returned chart may be a different object from the
   * constructor's if a chart-type or dimension change ran.
   */
  Chart extract() throws Exception{
    int cls = in.readShort();
    while(cls!=0){
      switch(cls){
        case 1: // CHART3D
          extractChart3DProperties();
          break;
        case 2: // CHART
          extractChartProperties();
          break;
        case 3: // Q_CHART
          extractQbChart();
          break;
        case 4: // TABLE
          extractTable();
          break;
        default:
          Server.println("Extract:  unknown class: " + cls);
      }
      cls = in.readShort(); // for next class
    }
    return chart;
  }

  void extractChart3DProperties() throws Exception{
    int method = in.readShort();
    switch(method){
      case 1: // navigate
        // Java evaluates arguments left to right, so the stream must hold the rotate flag, then
        // the step, then the direction.
        navigate(in.readBoolean(), in.readShort(),  in.readShort());
        break;
      case 2: // set3DDrawType;
        chart.set3DDrawType(in.readShort());
        break;
      case 3: // setDrawSeriesOnCategoryAxis
        chart.setDrawSeriesOnCategoryAxis(in.readBoolean());
        break;      
      default:
        Server.println("ExtractChart3DProperties:  unknown method: "+method);
    }
  }

  void extractChartProperties() throws Exception{
    int method = in.readShort();
    switch(method){
      case 1: // setChartType
        // Both cases rebuild the chart, one keeping the current dimension flag and the other the
        // current type; the field is reassigned so every later command acts on the rebuilt chart.
        chart = changeChartType(in.readShort(), chart.is2DimChart());
        break;
      case 2: // setIs2DimChart
        chart = changeChartType(chart.getChartType(), in.readBoolean());
        break;      
      case 3: // setComboType
        chart.setComboType(in.readShort());
        break;
      case 4: // setAxisScale
        // The three floats are always consumed before the axis is chosen; for example, chart type
        // 1 gives isVert false, so axis 0 is scaled and set to auto origin.
        double tmpA = in.readFloat();
        double tmpB = in.readFloat();
        double tmpC = in.readFloat();
        // chart types 1, 15, 18 and 5 scale the horizontal axis
        boolean isVert = (chart.chartType != 1) &&
            (chart.chartType != 15) &&
            (chart.chartType != 18) &&
            (chart.chartType != 5);
        chart.setAxisScale(isVert?1 : 0, tmpA, tmpB, tmpC);
        chart.setAxisAutoOrigin(isVert?1 : 0, true);
        break;      
      default:
        Server.println("ExtractChartProperties:  unknown method: "+method);
    }
  }

  void extractTable() throws Exception{
    int method = in.readShort();
    switch(method){
      case 1: // showAxisData
        int tab = in.readShort();
        // A tab of 0 loads mData and any positive tab loads mData2; a negative tab, a missing
        // table or a false showLegend2 leaves the table unchanged, but the tab short is still
        // consumed.
        if (chart.gt != null && chart.showLegend2() && tab >= 0){
          if (tab == 0)
            chart.gt.setData(chart, chart.mData);
          else
            chart.gt.setData(chart, chart.mData2);
        
          chart.gt.select_axis = tab;
          chart.gt.cBorder = null;
          chart.gt.firstShown = true;
        }
        break;
      case 2: // highlight
        tab = in.readShort();
        if (chart.gt != null && tab >= 0) {
          chart.gt.select_tab = tab;
        }
        break;
      default:
        Server.println("ExtractTable:  unknown method: "+method);
    }
  }

  void extractQbChart() throws Exception{
    int method = in.readShort();
    
    // The frame gets a native peer through addNotify and is passed to every export call;
    // removeNotify at the end releases it.
    Frame frame = new Frame();
    frame.addNotify();

    String fileName = "";
    switch(method){
      case 1: // get_directExport
	// Width and height come before the file name, and the same resolved path is passed as both
	// path arguments.
	Dimension size = getExportSize(in.readShort(), in.readShort());
	fileName = IOUtil.readString(in, true);
        this.chart.get_directExport(server.getPathInside(fileName, ""), server.getPathInside(fileName, ""), in.readShort(), size.width, size.height, frame,  false, 99);
	break;
      case 2: // setBackgroundTransparent, then export
        this.chart.setBackgroundTransparent(in.readBoolean());
        size = getExportSize(in.readShort(), in.readShort());
        // The order in the stream is the transparency flag, width, height, two path strings, then
        // a boolean; the format argument is fixed at 1 here.
        this.chart.get_directExport(server.getPathInside(IOUtil.readString(in, true), ""), server.getPathInside(IOUtil.readString(in, true), ""), 1, size.width, size.height, frame,  in.readBoolean(), 99);
        break;
      case 3: // get_directExport_PNGOrTIF 
        size = getExportSize(in.readShort(), in.readShort());
        // The trailing short takes the place of the constant 99 that the other export cases pass.
        this.chart.get_directExport(server.getPathInside(IOUtil.readString(in, true), ""), server.getPathInside(IOUtil.readString(in, true), ""), 7, size.width, size.height, frame,  in.readBoolean(), in.readShort());
        break;
      case 4: // get_directExport_SVG
        size = getExportSize(in.readShort(), in.readShort());
        this.chart.get_directExport(server.getPathInside(IOUtil.readString(in, true), ""), server.getPathInside(IOUtil.readString(in, true), ""), 10, size.width, size.height, frame,  in.readBoolean(), in.readShort());
        break;
      case 5: // get_directExport_WMF
        // For this case the border flag precedes the size, and one resolved name serves as both
        // paths.
        this.chart.setDrawBorderForWMF(in.readBoolean());   // read this flag
        size = getExportSize(in.readShort(), in.readShort());
        fileName = server.getPathInside(IOUtil.readString(in, true), "");
        this.chart.get_directExport(fileName, fileName, 8, size.width, size.height, frame,  false, 99);
        break;
      case 6: // exportDataFile
       // The stream order is the path, then two shorts.
       this.chart.exportDataFile(server.getPathInside(IOUtil.readString(in, true), ""), in.readShort(), in.readShort());
       break;
      case 7: // loadTemplate
        // Template names are resolved with getPath, not getPathInside as the exports are.
        this.chart.loadTemplate(server.getPath(IOUtil.readString(in, true)));
        break;
      case 8: // get_directExport_PS
        size = getExportSize(in.readShort(), in.readShort());
        this.chart.get_directExport(server.getPathInside(IOUtil.readString(in, true), ""), server.getPathInside(IOUtil.readString(in, true), ""), in.readShort(), size.width, size.height, frame,  in.readBoolean(), 99);
        break;
      case 9: // setBufferedImageUsed
        this.chart.setBufferedImageUsed(in.readBoolean());
        break;
      case 10: // setBufferedImageType
        this.chart.setBufferedImageType(in.readShort());
        break;
      case 11: // get_directExport_PCL
        size = getExportSize(in.readShort(), in.readShort());
        fileName = server.getPathInside(IOUtil.readString(in, true), "");
        this.chart.get_directExport(fileName, fileName, 13, size.width, size.height, frame,  false, 99);        
        break;
      default:
        Server.println("ExtractQbChart:  unknown method: "+method);
    }
    frame.removeNotify();
  }

  /**
   * newChart still refers to chart until createChart returns, so the two size assignments write
   * the recovered table size back onto the same table that createChart reads from the old chart.
   * The old value table is rebound to the new chart by copy-constructing it. A 3D result gets
   * validatePosition so that its space exists before navigate uses it.
   */
  Chart changeChartType(int chartType, boolean is2DimChart) throws Exception{
    Chart newChart = chart;
    Frame f = new Frame();
    f.addNotify();

    ValueTable valueTable = chart.valueTable;

    GraphicsTable.recoverTableSize(chart);
    newChart.gt.tableWidth = chart.gt.tableWidth;
    newChart.gt.tableHeight = chart.gt.tableHeight;
    newChart = Chart.createChart(f, chartType, is2DimChart,
                                 chart, null, chart.usedColumns);
    if (valueTable != null) {
      newChart.valueTable = new ValueTable(newChart, valueTable);
    }
    if (!newChart.is2DimChart()) {
      newChart.validatePosition();
    }
    f.removeNotify();
    return newChart;
  }

  /**
   * Step is mapped linearly onto a rotation or movement amount. For example, step 500 gives an
   * increment of about 0.002+500*(0.3142-0.002)/1000 ≈ 0.158 radians, or a movement of
   * 5+497500/1000 = 502 with integer division. Does nothing for 2D charts.
   */
  void navigate(boolean rotateMode, int step, int direction) {
    if(chart.is2DimChart())
            return;
    Space space = (Space) chart.getSpace();
    if(space == null){
      chart.validatePosition();
      space = (Space) chart.getSpace();
    }
    float scale = space.spaceScale;

    double increment = 0.0;
    int movement = 0;
    if(rotateMode){

      increment = 0.002+step*(Math.PI/10-0.002)/1000.0;
    }else{
      movement = 5+step*(995)/1000;
    }

    // The negated view vector gives the azimuth alpha in the x-z plane and the elevation theta.
    double alpha = Math.atan2(-space.viewVec.k, -space.viewVec.i);
    double theta = Math.asin(-space.viewVec.j);

    switch(direction){
      case 0: // up
        if(rotateMode){
          theta -= increment;
          // When theta passes -π/2 it is held at the fixed limit given here; the down case applies
          // the mirrored limit above π/2.
          if(theta < -Math.PI/2)
              theta = -1.5702963267948966;
        }else
          chart.translateSpace(0, movement, 0);
        break;
      case 1: // down
        if(rotateMode){
          theta += increment;
          if(theta > Math.PI/2)
              theta = 1.5702963267948966;
        }else
          chart.translateSpace(0, -movement, 0);
        break; 
      case 2: // left
        if(rotateMode){
          alpha -= increment;
        }else
          chart.translateSpace(-movement, 0, 0);
        break;
      case 3: // right
        if(rotateMode){
          alpha +=increment;
        }else
          chart.translateSpace(movement, 0, 0);
        break;
    }

    // The eye is placed on a sphere of radius spaceScale around the look-to point: x =
    // r·cosθ·cosα, y = r·sinθ, z = r·cosθ·sinα. Translation leaves the angles unchanged, so the
    // eye keeps its offset from the possibly moved target.
    double t = scale* Math.cos(theta);
    double t2 = scale* Math.sin(theta);

    chart.setlookfrom_x((float)(t*Math.cos(alpha) + chart.getlookto_x()));
    chart.setlookfrom_y((float)(t2 + chart.getlookto_y()));
    chart.setlookfrom_z((float)(t*Math.sin(alpha) + chart.getlookto_z()));

    space.lookat(chart.getlookfrom_x(), chart.getlookfrom_y(), chart.getlookfrom_z(), 
                 chart.getlookto_x(), chart.getlookto_y(), chart.getlookto_z());
  }

  // non-positive sizes fall back to the chart size, then to 400x500
  private Dimension getExportSize(int w, int h) {
    // For example, w=0 and h=300 on a chart whose size is 0x0 gives 400x300.
    if (w <= 0) {
      w = chart.getSize().width;
    }
    if (h <= 0) {
      h = chart.getSize().height;
    }
    if (w <= 0) {
      w = 400;
    }
    if (h <= 0) {
      h = 500;
    }
    return new Dimension(w, h);
  }
}
