/*
 * Draws a chart control line in 3D as a thin box through the whole wall. A horizontal line spans
 * the wall's x and z extent at its pixel level, and a vertical line spans y and z. prepare3DLine
 * must run first to create the six faces. drawLine, setColor and getAbsPosition use those faces or
 * the chart's Space.
 */
package sellerio.chart.chart3d;

import java.awt.Color;

import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.ControlLine;
import sellerio.chart.chart3d.lib3d.Face;
import sellerio.chart.chart3d.lib3d.Vertex;
import sellerio.util.Point_2D;

public class ControlLine3D extends ControlLine{
	Face faceList[];

	public ControlLine3D(Chart chart) {
		super(chart);
	}
	public ControlLine3D (Chart newChart, ControlLine tline){
		super(newChart, tline);
	}
  public ControlLine3D(Chart chart, int linetype, String title) {
    super(chart, linetype, title);
  }

	public ControlLine3D(Chart chart, int linetype, String title, int level) {
		super(chart, linetype, title, level);
	}

	@Override
	public final void setColor(Color color) {
		super.color = color;
		if(faceList!= null && ((Chart3D)chart).space != null){
			for (Face element : faceList) {
				element.setColor(((Chart3D)chart).space, color);
			}
		}
	}
	
	@Override
	public void prepare3DLine(){
		if(chart.mData2 == null)
			useSubvalue = false;

		// The box is 2·thick wide around the value. For example, pixel 50 and thickness 2 give 48
		// to 52. A new face array replaces the old one on each call. When neither orientation
		// applies, the earlier faces are kept.
		int thick = getThickness();
		int pixelValue = getPixelValue();
		if (showHorzLine()) {
			((Chart3D)chart).space.addBox(faceList = new Face[6], ((Chart3D)chart).wall_xlength, pixelValue+thick,
					((Chart3D)chart).wall_zlength, 0f, pixelValue-thick, 0f, getColor(), true, this);
		}
		else if (showVertLine()) {
			((Chart3D)chart).space.addBox(faceList = new Face[6], pixelValue+thick, ((Chart3D)chart).wall_ylength,
								  ((Chart3D)chart).wall_zlength, pixelValue-thick, 0f, 0f, getColor(),true, this);
		}
	}
	@Override
	protected void drawLine(CGraphics g){
		if(faceList != null && ((Chart3D)chart).drawType == 0)
	    	for (Face element : faceList) {
				element.draw(g, 0);
			}
	}
	@Override
	protected Point_2D getAbsPosition(){
	    int x    = 0;
	    int y    = 0;
		int pixelValue = getPixelValue();
		int thick = getThickness();
	    
		// The position is the lower corner of the box, projected to screen and flipped by
		// winHeight. When the line is neither horizontal nor vertical, the origin is projected.
		if (showHorzLine()) {
	      	x = 0;
	      	y = pixelValue-thick;
	    } else	if (showVertLine()) {
	      	x = pixelValue-thick;
	    	y = 0;
	    }
	    Vertex v = new Vertex(x,y,0f);
	    ((Chart3D)chart).space.transform(v);
	    x = v.screen_x;
	    y= chart.winHeight- v.screen_y;
		return new Point_2D(x,y);
	}
}
