package sellerio.chart.chart3d;

import java.awt.Color;
import java.util.Vector;
import java.util.logging.Logger;

import sellerio.chart.chart3d.lib3d.Face;
import sellerio.chart.chart3d.lib3d.ListNode;
import sellerio.chart.chart3d.lib3d.Space;
import sellerio.chart.chart3d.lib3d.Vertex;

/**
 * A 3-D polygon that may contain many vertices, only on the same surface.
 */
public class VertexPolygon
{
 private static final Logger LOGGER=Logger.getLogger(VertexPolygon.class.getName());
 Space space;
 Object object;
 /**
  * Start of a circular doubly linked list of vertices; walks stop when they get back to node0.
  */
 ListNode node0;
 /**
  * Further pieces produced by splitting, chained as a singly linked list.
  */
 VertexPolygon next;

 public VertexPolygon(Vertex v1, Vertex v2, Vertex v3, Space space, Object object)
 {
  VertexPolygon.this.node0=new ListNode(v1);
  ListNode node1=new ListNode(v2);
  ListNode node2=new ListNode(v3);
  this.node0.setNext(node1); this.node0.setPrev(node2);
  node1.setNext(node2); node1.setPrev(this.node0);
  node2.setNext(this.node0); node2.setPrev(node1);

  this.space=space;
  this.object=object;
 }

 public VertexPolygon(Vertex v1, Vertex v2, Vertex v3, Vertex v4, Space space, Object object)
 {
  this.node0=new ListNode(v1);
  ListNode node1=new ListNode(v2);
  ListNode node2=new ListNode(v3);
  ListNode node3=new ListNode(v4);
  this.node0.setNext(node1); this.node0.setPrev(node3);
  node1.setNext(node2); node1.setPrev(this.node0);
  node2.setNext(node3); node2.setPrev(node1);
  node3.setNext(this.node0); node3.setPrev(node2);

  this.space=space;
  this.object=object;
 }

 /**
  * node0 is just part of another polygon. No ownership is claimed.
  * The constructor is usually called only to initiate the partitioning
  * process.
  */
 public VertexPolygon(ListNode node0, Space space, Object object)
 {
  // The nodes are shared with the polygon they came from, not copied.
  this.node0=node0;
  this.space=space;
  this.object=object;
 }

 /**
  * This method cut the polygon horizontally by specified cutPixels.
  * Note that there may be more than one cut for a polygon; each piece
  * produced by a split is cut again.
  */
 public void cutPolygon(float[] allCutPixels)
 {
  /* Find the first cut value inside the polygon */
  Float cutPixel=getFirstCutPixel(allCutPixels);
  if (cutPixel==null) return;
  float thisCut=cutPixel;

  /* find a list of vertexes to cut */
  ListNode add1=null;   // node to add in method splitPolygon
  ListNode add2=null;   // node to add in method splitPolygon

  ListNode ignoreNode=null;

  ListNode node=this.node0;
  do {
   Vertex v1=(Vertex)node.getElement();

   // A vertex lying exactly on the cut can serve as a split point itself.
   if (v1.y==thisCut) {
    if (add1==null) {
     add1=node;
     // The next node is skipped, so an edge lying along the cut does not give a split between its
     // own two ends.
     ignoreNode=node.getNext();
    } else {
     if (ignoreNode!=node) {
      add2=node;
      splitPolygon(allCutPixels, add1, add2);
      break;
     } else if (ignoreNode!=null) {
      ignoreNode=ignoreNode.getNext();
     }
    }
   } else {
    Vertex v2=(Vertex)node.getNext().getElement();
    float floor=v1.y;
    float roof=v2.y;
    // The test is strict, so an end point that touches the cut is handled by the equality branch
    // instead.
    if((roof>thisCut && thisCut>floor) || (roof<thisCut && thisCut<floor)) {
     Vertex newVertex=getMiddleVertex(v1, v2, thisCut);
     /* add newVertex to link list */
     add2=new ListNode(newVertex);
     add2.setNext(node.getNext());
     add2.setPrev(node);
     node.setNext(add2);
     add2.getNext().setPrev(add2);

     if(add1==null) {
      add1=add2;
      // Steps past the node just inserted so it is not examined a second time.
      node=node.getNext();
     } else {
      splitPolygon(allCutPixels, add1, add2);
      break;
     }
    }
   }

   node=node.getNext();
  } while(node!=node0);

  if(add1==null) {
   LOGGER.fine("VertexPolygon: Internal error 0");
  }
 }

 public void print()
 {
  ListNode ptr=node0;
  do {
   Vertex temp=(Vertex)ptr.getElement();
   ptr=ptr.getNext();
  } while(ptr!=node0);
  if(next!=null) next.print();
 }

 public static void main(String[] argv)
 {
  Vertex v1=new Vertex(0, 1000, 0);
  Vertex v2=new Vertex(500, 0, 0);
  Vertex v3=new Vertex(500, 0, 1000);
  Vertex v4=new Vertex(0, 1000, 1000);
  VertexPolygon polygon=new VertexPolygon(v1, v2, v3, v4, null, null);
  float cutPixel[]={ 400 };
  polygon.cutPolygon(cutPixel);
  polygon.print();
 }

 private Float getFirstCutPixel(float[] cutPixel)
 {
  // Find the max and min
  Vertex v;
  float max, min;
  v=(Vertex)node0.getElement();
  max=v.y; min=v.y;

  for(ListNode ptr=node0.getNext(); ptr!=node0; ptr=ptr.getNext()) {
   v=(Vertex)ptr.getElement();
   max=Math.max(max, v.y);
   min=Math.min(min, v.y);
  }

  int len=cutPixel.length;
  for (int i = 0; i < len; i++) {
   float tmp = cutPixel[i];
   // The test is strict, so a cut that only touches the top or bottom is ignored. This lets the
   // recursion stop once no cut passes through a piece.
   if((min<tmp && tmp<max)) {
    return Float.valueOf(tmp);
   }
  }
  return null;
 }

 private Vertex getMiddleVertex(Vertex v1, Vertex v2, float thisCut)
 {
  float x=v2.x;
  float z=v2.z;
  // Linear interpolation along the edge. For example, v1 at (0,1000) and v2 at (500,0) cut at 400
  // give x = 500*(−600)/(−1000) = 300.
  x=(x-v1.x)*(thisCut-v1.y)/(v2.y-v1.y)+v1.x;
  z=(z-v1.z)*(thisCut-v1.y)/(v2.y-v1.y)+v1.z;
  return new Vertex(x, thisCut, z, space); 
 }

 /**
  * Split the polygon into two and call cut again to chase splitting possibilities
  */
 private void splitPolygon(float[] allCutPixels, ListNode add1, ListNode add2)
 {
  // The two split vertices are duplicated so each piece has its own nodes for the shared edge.
  ListNode add3=new ListNode(add1.getElement());
  ListNode add4=new ListNode(add2.getElement());

  // Put node add1 before node add2, and node add4 before node add3
  // record the status
  ListNode add1next=add1.getNext();
  ListNode add2prev=add2.getPrev();

  // polygon 1
  add1.setNext(add2);
  add2.setPrev(add1);
  // polygon 2
  add3.setNext(add1next);  
  add3.setPrev(add4);
  add4.setNext(add3);
  add4.setPrev(add2prev);  

  // bind polygon
  add1next.setPrev(add3);
  add2prev.setNext(add4);

  // The new piece is linked in right after this one, keeping the rest of the chain behind it.
  VertexPolygon polygon2=new VertexPolygon(add3, space, object);
  polygon2.next=next;
  next=polygon2;
  // Both halves are cut again, because other cut values may still pass through either one.
  cutPolygon(allCutPixels);
  polygon2.cutPolygon(allCutPixels);
 }

 public void addFace(Vector faceList, ColorSpectrumUtil sUtil)
 {
  splitPolygonToFaces(faceList, sUtil);
  if(next!=null) {
   next.addFace(faceList, sUtil);
  }
 }

 private void splitPolygonToFaces(Vector faceList, ColorSpectrumUtil sUtil)
 {
  Vertex v1=(Vertex)node0.getElement();
  Vertex v2=(Vertex)node0.getNext().getElement();
  Vertex v3=(Vertex)node0.getNext().getNext().getElement();
  // The face colour comes from the mean y of the first three vertices. After cutting, each piece
  // lies within one band.
  float anyYpixel=(v1.y + v2.y + v3.y)/3.0f;
  Color color=sUtil.getColor(anyYpixel);

  // Fans out from v1, adding quads and ending with a triangle when an odd vertex is left.
  ListNode ptr=node0.getNext().getNext().getNext();

  // Fans faces out from v1; the loop ends once ptr wraps back to node0.
  while(true) {
   if(ptr==node0) {
    add3(faceList, v1, v2, v3, color);
    return;
   }

   Vertex v4=(Vertex)ptr.getElement();
   add4(faceList, v1, v2, v3, v4, color);
   ptr=ptr.getNext();
   if(ptr==node0) return;
   v2=v4;
   v3=(Vertex)ptr.getElement();
   ptr=ptr.getNext();
  }
 }

 private void add3(Vector faceList, Vertex v1, Vertex v2, Vertex v3, Color color)
 {
  // A triangle is stored as a quad with v3 repeated.
  faceList.addElement(new Face(v1, v2, v3, v3, color, space, object));
 }

 private void add4(Vector faceList, Vertex v1, Vertex v2, Vertex v3, Vertex v4, Color color)
 {
  faceList.addElement(new Face(v1, v2, v3, v4, color, space, object));
 }
}
