/*
 * Builds and draws the 3D tick marks of one chart axis. The six-argument modify turns the axis
 * tick points, and any sub-tick points, into Vertex pairs in the given Space: a base point and an
 * end point offset in a direction chosen by axis.orient. drawLine and draw3DSubTickers draw the
 * segment of each pair from the screen_x and screen_y each vertex holds, select hit-tests those
 * segments, and copy3DptsArray copies screen positions back out for labels. The three-argument
 * modify clears the main tick vertices, so drawing, picking and copying of main ticks do nothing
 * until the six-argument form runs again.
 */
package sellerio.chart.chart3d;

import sellerio.chart.Axis;
import sellerio.chart.CGraphics;
import sellerio.chart.Line;
import sellerio.chart.Point3D;
import sellerio.chart.Ticker;
import sellerio.chart.chart3d.lib3d.Space;
import sellerio.chart.chart3d.lib3d.Vertex;

public class Ticker3D extends Ticker
{
 /**
  * Base point of each tick line; null after the three-argument modify, which the drawing, picking
  * and copying methods treat as nothing to do.
  */
 public Vertex[] vertex;  
 /**
  * End point of each tick line, paired index by index with vertex.
  */
 public Vertex[] vertex2;
 
 /**
  * Label anchor points, filled only when orient is 2 and the chart is not an xyz chart; one per
  * input point, so one longer than vertex.
  */
 Vertex[] vertexlabel;
 /**
  * Sub-tick base and end points, built from subTickers in the same way as vertex and vertex2 but
  * with a shorter offset.
  */
 public Vertex[] svertex;
 public Vertex[] svertex2;

 public Ticker3D(Axis axis)
 {
  super(axis);
 }

 public void modify(Object[] name, Object sp, Point3D[] p, boolean reverseSide, boolean xyzchart)
 {
  Space space = (Space) sp;
  modify(name, p, reverseSide);
  this.xyzchart = xyzchart;
  // With orient 2 outside an xyz chart, ticks sit between consecutive points rather than on them:
  // n points give n-1 ticks, each at the mean z of its two neighbours, so z values 0 and 100 give
  // a tick at z 50.
  if (axis.orient == 2 && !xyzchart) {
   vertex = new Vertex[p.length-1];
   vertex2 = new Vertex[vertex.length];
   vertexlabel = new Vertex[(p.length)];
   int i = 0;
   for (i = 0; i < vertex.length; i++) {
    vertex[i] = new Vertex(p[i].x, p[i].y, (p[i].z + p[i + 1].z) / 2, space);
    vertex2[i] = new Vertex(p[i].x, p[i].y - 35, vertex[i].z, space);
    vertexlabel[i] = new Vertex(p[i].x, p[i].y, p[i].z, space);
   }
   // After the loop i equals vertex.length, so this fills the last label slot, which has no tick
   // of its own.
   vertexlabel[i] = new Vertex(p[i].x, p[i].y, p[i].z, space);
  }
  else {
   vertex=new Vertex[p.length];
   vertex2=new Vertex[p.length];
   for (int i = 0; i < p.length; i++) {
    vertex[i]=new Vertex(p[i].x,p[i].y,p[i].z,space);
    // The tick end lies 35 units from its base: down in y for orient 0 and 2, left in x for orient
    // 1, and otherwise right in x, or up in y when reversexlabel is set.
    switch (axis.orient) {
     case 0:
     case 2:
      vertex2[i]=new Vertex(p[i].x,p[i].y-35,p[i].z,space);
      break;
     case 1:
      vertex2[i]=new Vertex(p[i].x-35,p[i].y,p[i].z,space);
      break;
     default:
      if (!axis.reversexlabel) vertex2[i]=new Vertex(p[i].x+35,p[i].y,p[i].z,space);
      else  vertex2[i]=new Vertex(p[i].x,p[i].y+35,p[i].z,space);
      break;
    }
   }
  }
  // Without sub-ticks, any svertex arrays from an earlier call are left as they were.
  if (subTickers==null) return;
  // Sub-tick lines are 17 units long, half the main tick's 35 rounded down.
  int step=17;
  if (axis.orient == 2 && !xyzchart) {
   svertex = new Vertex[p.length-1];
   svertex2 = new Vertex[vertex.length];
   int i = 0;
   for (i = 0; i < svertex.length; i++) {
    svertex[i] = new Vertex(subTickers[i].x, subTickers[i].y, (subTickers[i].z + subTickers[i + 1].z) / 2, space);
    svertex2[i] = new Vertex(subTickers[i].x, subTickers[i].y - step, svertex[i].z, space);
   }
  }
  else {
   svertex=new Vertex[subTickers.length];
   svertex2=new Vertex[subTickers.length];
   for (int i = 0; i < subTickers.length; i++) {
    svertex[i]=new Vertex(subTickers[i].x,subTickers[i].y,subTickers[i].z,space);
    switch (axis.orient) {
     case 0:
     case 2:
      svertex2[i]=new Vertex(subTickers[i].x,subTickers[i].y-step,subTickers[i].z,space);
      break;
     case 1:
      svertex2[i]=new Vertex(subTickers[i].x-step,subTickers[i].y,subTickers[i].z,space);
      break;
     default:
      if (!axis.reversexlabel) svertex2[i]=new Vertex(subTickers[i].x+step,subTickers[i].y,subTickers[i].z,space);
      else svertex2[i]=new Vertex(subTickers[i].x,subTickers[i].y+step,subTickers[i].z,space);
      break;
    }
   }
  }
 }

 public void modify(Object name[], Point3D point[], boolean _reverseSide)
 {
  super.modify(name,point,_reverseSide);
  vertex2=null;
  vertex=null;
 }
  
 public void copy3DptsArray(CGraphics g, Point3D[] point)
 {
  if (vertex==null) return;
  int len=length;
  // Copies at most as many points as this ticker's length, the caller's array and the source
  // vertex array all allow.
  if (point.length<len) len=point.length;
  if (axis.orient == 2 && !xyzchart) {
   if (vertexlabel.length < len) len = vertexlabel.length;
  }
  else 
   if (vertex2.length<len) len=vertex2.length;

  for (int i=0; i<len; i++) {
   if (axis.orient == 2 && !xyzchart) {
    point[i].x = vertexlabel[i].screen_x;
    // Screen y is flipped against the graphics height, and labels in the between-points layout are
    // shifted by a further 20.
    point[i].y = (g.height - vertexlabel[i].screen_y - 20);
   }
   else {
    point[i].x=vertex2[i].screen_x;
    point[i].y=(g.height-vertex2[i].screen_y);
   }
  }
 }

 public final boolean select(CGraphics g, int mx, int my)
 {
  if (!showline) return false;
  if (vertex!=null) {
   for (int i=0; i<vertex.length; i++) {
    // With tickerInward the segment runs from the base to calcOppositePt of the base and end
    // coordinates instead of to the end point itself.
    if (tickerInward) {
     if (Line.pickLine(vertex[i].screen_x,vertex[i].screen_y,
        calcOppositePt(vertex[i].screen_x,vertex2[i].screen_x),
        calcOppositePt(vertex[i].screen_y,vertex2[i].screen_y),mx,my)) return true;
    }
    else
     if (Line.pickLine(vertex[i].screen_x,vertex[i].screen_y,
      vertex2[i].screen_x,vertex2[i].screen_y,mx,my)) return true;
   }
  }
  return false;
 }
   
 public void drawLine(CGraphics g, int xx, int yy, int xx2, int yy2){
 }

 public void drawLine(CGraphics g, int xx, int yy, int i, Point3D[] point)
 {
  // Draws only tick i; xx, yy and point are not read, and an index past the last tick draws
  // nothing.
  if (showline && (vertex != null) && (i < vertex.length)) {
   g.g.setColor(color);
   if (tickerInward) {
    g.g.drawLine(vertex[i].screen_x, vertex[i].screen_y,
       calcOppositePt(vertex[i].screen_x, vertex2[i].screen_x), calcOppositePt(vertex[i].screen_y, vertex2[i].screen_y));
   }
   else
    g.g.drawLine(vertex[i].screen_x,vertex[i].screen_y,vertex2[i].screen_x,vertex2[i].screen_y);
  }
 }

 public void draw3DSubTickers(CGraphics g)
 {
  // Unlike drawLine, no colour is set here, so sub-ticks use whatever colour the graphics context
  // already holds.
  if (showline && (svertex != null)) {
   for (int j = 0; j < svertex.length; j++) {
    if (tickerInward) {
     g.g.drawLine(svertex[j].screen_x, svertex[j].screen_y,
        calcOppositePt(svertex[j].screen_x,svertex2[j].screen_x),
        calcOppositePt(svertex[j].screen_y,svertex2[j].screen_y));
    }
    else
     g.g.drawLine(svertex[j].screen_x, svertex[j].screen_y, svertex2[j].screen_x, svertex2[j].screen_y);
   }
  }
 }
}
