/*
 * Overlays extra charts onto a base chart so that they share its frame. Before each overlay is
 * drawn, it receives the base chart's layout proportions and axis scales, and its 3D view and
 * lighting when both charts are 3D. Its position is then recomputed against the base chart's
 * component and window size. When both charts are 2D, the overlay draws as a normal chart with
 * labels; any other pairing draws the overlay's hidden surface into the shared graphics.
 */
package sellerio.chart;

import sellerio.chart.chart3d.Chart3D;
import sellerio.chart.chart3d.lib3d.HiddenSurface;

public class AddOnChart
{
  Chart baseChart;
  Chart[] charts=null;
  
  public AddOnChart(Chart baseChart,Chart[] charts)
  {
    this.charts = charts;
    this.baseChart = baseChart;
  }
  
  public int size()
  {
    if (charts==null)return(0);
    return(charts.length);
  }
  
  public void addChart(CGraphics g)
  {
    for(Chart chart:charts)
    {
      setPosition(chart,g);
      // Only a pair of 2D charts takes this path; otherwise the overlay is treated as a Chart3D.
      if (baseChart.is2DimChart()&&chart.is2DimChart())
      {
      	chart.drawChart(g);
      	chart.drawLabel(g);
      }
      else
      {
  	    ((Chart3D)chart).hiddenSurface.draw(g, ((Chart3D)chart).space);
      }
    }
  }
  
  private void setPosition(Chart chart,CGraphics g)
  {
    chart.chart_XProp = baseChart.chart_XProp;
    chart.chart_YProp = baseChart.chart_YProp;
    chart.chart_widthProp = baseChart.chart_widthProp;
    chart.chart_heightProp = baseChart.chart_heightProp;
    // When both charts are coordinate types, X and Y are locked to the base chart, and Z as well
    // when both are 3D. Otherwise only the single axis chosen by getAxisID is shared.
    if (Chart.isCoordinateType(baseChart.getChartType())&&Chart.isCoordinateType(chart.getChartType()))
    {
      setAxisScale(chart,0);
      setAxisScale(chart,1);
      if (!baseChart.is2DimChart()&&!chart.is2DimChart()) setAxisScale(chart,2);
    }
    else
    {
      int axisID = getAxisID();
      if (axisID!=-1) setAxisScale(chart,axisID);
    }
    if (!baseChart.is2DimChart()&&!chart.is2DimChart()) set3DProperties((Chart3D)baseChart,(Chart3D)chart);
    // Runs after the scales are copied, so the layout uses the base chart's ranges.
    chart.calculatePosition(g.g,baseChart.component,baseChart.winWidth,baseChart.winHeight);
  }

  private void set3DProperties(Chart3D baseChart,Chart3D chart)
  {
    // Hides the overlay's axes so that only the base chart's axes appear.
    if (chart.a_x!=null) chart.a_x.bshow = false;
    if (chart.a_y!=null) chart.a_y.bshow = false;
    if (chart.a_z!=null) chart.a_z.bshow = false;
    if (chart.a_s!=null) chart.a_s.bshow = false;
    chart.setViewPoint(baseChart.getViewPoint());
    chart.setViewDirection(baseChart.getViewDirection());
    chart.setViewTranslate(baseChart.getViewTranslate());
    chart.setViewTranslation(baseChart.getViewTranslation());
    chart.setLightPos(baseChart.getLightPos());
    chart.setLightPosition(baseChart.getLightPosition());
    chart.setAmbientLight(baseChart.getAmbientLight());
    chart.setAmbient(baseChart.getAmbient());
    chart.setIntensity(baseChart.getIntensity());
    chart.setLightIntensity(baseChart.getLightIntensity());
    chart.setZoomfactor(baseChart.getZoomfactor());
    // The hidden surface is reset only when the thickness actually changes.
    if (chart.thickRatio!=baseChart.thickRatio)
    {
      chart.thickRatio=baseChart.thickRatio;
      ((HiddenSurface)chart.gethiddenSurface()).reset();
    }
    // Rescales only on a mismatch, so a repeated overlay pass does not rescale again.
    if (chart.xscale!=baseChart.xscale||chart.yscale!=baseChart.yscale||chart.zscale!=baseChart.zscale)
    {
      chart.scaleSpace(baseChart.xscale,baseChart.yscale,baseChart.zscale);
    }
  }
  
  // Axis (0 = X, 1 = Y) whose scale is shared by the base chart's type; -1 if none
  private int getAxisID()
  {
    int type = baseChart.getChartType();
    if (type==0||type==3||type==4||type==7||type==8||type==9||type==10||type==11
        ||type==14||type==2)return(1);
    if (type==1||type==5)return(0);
    return(-1);
  }
  
  private void setAxisScale(Chart chart,int axisID)
  {
  	// Auto scale and auto origin are turned off so that the copied min, max, step and origin are
  	// not recomputed from the overlay's own data.
  	chart.setAxisAutoScale(axisID,false);
  	chart.setAxisMinScale(axisID, baseChart.getAxisMinScale(axisID));
  	chart.setAxisMaxScale(axisID, baseChart.getAxisMaxScale(axisID));
  	chart.setAxisStepSize(axisID, baseChart.getAxisStepSize(axisID));
  	chart.setAxisAutoOrigin(axisID, false);
    if (axisID==0)
      chart.setUserOriginX(baseChart.getUserOriginX());
    else if (axisID==1)
      chart.setUserOriginY(baseChart.getUserOriginY());
  }

}
