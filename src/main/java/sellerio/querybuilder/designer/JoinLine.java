/*
 * Models and paints one join between a column in one table window and a column in another, with a
 * join type of 0, 1 or 2. draw works out the connector from the two cells' current bounds and
 * records its middle segment, which contains then hit-tests. Because of this, contains finds
 * nothing until draw has run at least once. getValues turns the join into five strings for the
 * query, and isRelated lets a caller find the joins that touch a given window.
 */
package sellerio.querybuilder.designer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import sellerio.common.util.internal.IOUtil;
import sellerio.querybuilder.query.QueryBuilder;

public class JoinLine{
  ColumnFieldWindow list1;
  ColumnFieldWindow list2;
  int index1;//list1 column index
  int index2;//list2 column index
  /**
   * Length in pixels of the horizontal stub drawn out from each cell edge before the middle
   * segment starts.
   */
  final int offset = 10;
  /**
   * Half-size in pixels of the triangular arrowhead.
   */
  final int arrowOffset = 5;
  int ptX1 = -1;//start point x of middle segment
  int ptY1 = -1;//start point y of middle segment
  int ptX2 = -1;//end point x of middle segment
  int ptY2 = -1;//end point y of middle segment
  /**
   * Join type, used as an index into QueryBuilder.JOINPROPERTY; 1 draws an arrowhead at list2's
   * cell, 2 draws one at list1's cell, and 0 draws none.
   */
  int property = 0;
  
  public JoinLine(ColumnFieldWindow list1, int index1, 
                  ColumnFieldWindow list2, int index2){
    this(list1, index1, list2, index2, 0);
  }

  public JoinLine(ColumnFieldWindow list1, int index1, 
                  ColumnFieldWindow list2, int index2, int property){
    this.list1 = list1;
    this.list2 = list2;
    this.index1 = index1;
    this.index2 = index2;
    this.property = property;
  }
  
  /**
   * The order is first display name, first column, second display name, second column, then the
   * join type label; property must be a valid index of JOINPROPERTY.
   */
  String[] getValues(){
    String[] tmp = new String[5];
    tmp[0] =  list1.getDisplayName();
    tmp[1] =  list1.getColumn(index1);
    tmp[2] =  list2.getDisplayName();
    tmp[3] =  list2.getColumn(index2);
    tmp[4] =  QueryBuilder.JOINPROPERTY[property];
    return tmp;
  }

  String getTableName1(){ return list1.getDisplayName(); }
  String getTableName2(){ return list2.getDisplayName(); }
  void setJoinProperty(int property){ this. property = property; }
  int getJoinProperty(){ return property; }
  
  boolean contains(int x, int y){
    // The stored coordinates stay at -1 until draw saves the middle segment.
    if(ptX1<0) return false;
    return pickLine(ptX1, ptY1, ptX2, ptY2, x, y);
  }
  
  boolean isRelated(ColumnFieldWindow list){ 
    return (list1 == list || list2 == list);
  }
  
  /**
   * Tests whether (x,y) lies within squared distance 50 (about 7 pixels) of the segment. Example:
   * for segment (0,0)-(10,0) and point (5,3), dx=-10, dy=0, r=100 and t=0.5; the offsets are 0 and
   * -3, so the squared distance is 9 and it is a hit.
   */
  private boolean pickLine(int x1, int y1, int x2, int y2, int x, int y){
  
    // Degenerate line: test distance to the single point
    int dx = x1 - x2;
    int dy = y1 - y2;
    int r = dx * dx + dy * dy;
    if (r == 0) return (x - x1)*(x - x1) + (y - y1)*(y - y1) < 50;
  
    // Determine the t location of the point on the line
    double t = (double) -(( x2 - x ) * dx + ( y2 - y ) * dy)/ r;
    if ((t < 0) || (t > 1)) return false;  // beyond the line segment
  
    // Return true if squared distance to line less than 50
    double dx2 = dx * t + x2 - x;
    double dy2 = dy * t + y2 - y;
    return (dx2 * dx2 + dy2 * dy2 < 50);
  }

  void draw(Graphics g){
    Rectangle rec1 = list1.getCellBounds(index1);
    Rectangle rec2 = list2.getCellBounds(index2);
    
    //on Mac, use zero-height cell bounds
    if(IOUtil.isMac()){
      rec1.setSize((int)rec1.getWidth(), 0);
      rec2.setSize((int)rec2.getWidth(), 0);
    }
    
    int[] xPts = null;
    int[] yPts = null;    
    int x1, x2, y1, y2;  
    // The cell whose right edge lies further left gets its stub from that right edge, and the
    // other cell gets its stub from its left edge, so the stubs leave the sides of the two cells
    // that face each other.
    if(rec1.getX()+rec1.getWidth()<rec2.getX()+rec2.getWidth()){
      x1 = (int)(rec1.getX()+rec1.getWidth());
      x2 = (int)(rec2.getX());
      y1 = (int)(rec1.getY() + rec1.getHeight()/2);
      y2 = (int)(rec2.getY() + rec2.getHeight()/2);
      if(property==1){
        xPts = new int[]{x2, x2-arrowOffset, x2-arrowOffset};
        yPts = new int[]{y2, y2-arrowOffset, y2+arrowOffset};
      }else if(property==2){
        xPts = new int[]{x1, x1+arrowOffset, x1+arrowOffset};
        yPts = new int[]{y1, y1-arrowOffset, y1+arrowOffset};        
      }
    }else{
      x1 = (int)(rec2.getX()+rec2.getWidth());
      x2 = (int)(rec1.getX());
      y1 = (int)(rec2.getY() + rec2.getHeight()/2);
      y2 = (int)(rec1.getY() + rec1.getHeight()/2);
      if(property==1){        
        xPts = new int[]{x1, x1+arrowOffset, x1+arrowOffset};
        yPts = new int[]{y1, y1-arrowOffset, y1+arrowOffset};                
      }else if(property==2){
        xPts = new int[]{x2, x2-arrowOffset, x2-arrowOffset};
        yPts = new int[]{y2, y2-arrowOffset, y2+arrowOffset};       
      }
    }
    g.setColor(Color.black);
    g.drawLine(x1, y1, x1+offset, y1);
    g.drawLine(x2, y2, x2-offset, y2);

    // Saved for contains, so hit-testing follows the line exactly as it was last painted.
    ptX1 =  x1+offset; ptY1 = y1;
    ptX2 =  x2-offset; ptY2 = y2;    
    g.drawLine(ptX1, y1, ptX2, y2);
    if(xPts!=null) g.fillPolygon(xPts, yPts, xPts.length);
  }
}
