/*
 * A half-dial gauge that holds a value clamped to [min,max] and shows it as a needle swept over a
 * semicircle with tick marks. Each paint is drawn into an off-screen image that is kept until the
 * component size changes, then copied to the screen. A mouse press inside the inner area starts a
 * drag, and the horizontal drag distance maps linearly onto the value range. Each drag step
 * repaints and fires an event through CanvasAction, and setHint supplies the applet context whose
 * status bar shows the hint while the pointer is over the gauge.
 */
package sellerio.awt;

import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;

public class YASpeedMeter extends CanvasAction
{
  int width,height;
  
	double lastx,lastvalue;
  
	double max,min;
  double value=0.0;
  
	int margin;
  
	boolean dragmode;
 
 	AppletContext app;
	String hintText;
  
  Image offScreenImage;
  Graphics backbuffer;
  Color[] dgray;
  
	public YASpeedMeter(double min,double max)
	{
  	// Bounds are reordered so that min <= max; for example (10, 0) gives min 0 and max 10.
  	this.max = Math.max(max,min);
	  this.min = Math.min(max,min);

    dgray = new Color[4];
    dgray[0]=Color.white;
    dgray[1]=new Color(100,100,100);
    dgray[2]=new Color(150,150,150);
    dgray[3]=new Color(200,200,200);
  }

  public void setValue(double value)
	{
    // Clamps into range, so with 0..10 a call of setValue(12) stores 10. getGraphics is null until
    // the component is displayable, and then only the field changes.
    this.value = Math.max(min,Math.min(value,max));
  	Graphics g = getGraphics();
    if (g!=null)
    {
	    paint(g);
	    g.dispose();
    }
	}

  public double getValue()
	{
		return(value);
	}

	public void update(Graphics g)
	{
		paint(g);
	}

	public void paint(Graphics g)
	{
    if (g==null) return;
  	// The back buffer is rebuilt only on the first paint or after a resize.
  	if (width!=getSize().width||height!=getSize().height|| offScreenImage == null)
  	{
	 		// Stores the new size, then bails out before createImage when the area is zero or
	 		// negative.
	 		if ((width=getSize().width)*(height=getSize().height)<=0)return;
 			offScreenImage = createImage(width,height);
	    backbuffer = offScreenImage.getGraphics();
		}
    backbuffer.setColor(Color.lightGray);
    backbuffer.fillRect(0,0,width,height);
    fillBorderRect(backbuffer,0,0,width,height);
    // The 6-pixel margin keeps the dial clear of the 4-pixel bevelled border.
    margin=6;
    drawMeter(backbuffer,margin,margin,width-2*margin,height-2*margin);
    g.drawImage(offScreenImage,0,0,this);
  }

  private void drawMeter(Graphics g,int xorigin,int yorigin,int width,int height)
  {
    int halfWidth = width/2;
    int halfHeight = height/2;
    g.setColor(Color.black);
    for(int i=0;i<5;i++)
    {
      // Five ticks at 0, 45, 90, 135 and 180 degrees; y is subtracted because screen y grows
      // downward.
      double angle = Math.PI*i/4.0;
      double sin = Math.sin(angle);
      double cos = Math.cos(angle);
      int x = (int)(halfWidth+(halfWidth-2)*cos + xorigin);
      int y = (int)(halfHeight-(halfHeight-2)*sin + yorigin);
      int x2 = (int)(halfWidth+(halfWidth-5)*cos + xorigin);
      int y2 = (int)(halfHeight-(halfHeight-5)*sin + yorigin);
      drawLine(g, x, y, x2, y2, 2, Color.lightGray);
    }
    // Maps max to angle 0 (pointing right) and min to PI (pointing left); with range 0..10 and
    // value 5 the angle is PI/2, so the needle points straight up from its pivot at the bottom
    // centre.
    double angle = Math.PI*(max-value)/(max-min);
    int x = (int)(halfWidth+(halfWidth-5)*Math.cos(angle) + xorigin);
    int y = (int)(halfHeight-(halfHeight-5)*Math.sin(angle) + yorigin);
    drawLine(g, halfWidth+xorigin, height+yorigin, x, y, 3, Color.black);
    g.setColor(Color.lightGray);
    g.fillOval(halfWidth+xorigin-3, height+yorigin-3, 6, 6);
    g.setColor(Color.white);
    g.drawArc(halfWidth+xorigin-3, height+yorigin-3, 5, 5, 60, 180);
    g.setColor(Color.darkGray);
    g.drawArc(halfWidth+xorigin-3, height+yorigin-3, 5, 5, 60, -180);
  }

	public Dimension getMinimumSize() { return new Dimension(60,40); }

	public Dimension getPreferredSize() { return getMinimumSize(); }

	public void mousePressed(MouseEvent e)
	{
    int x = e.getX();
    int y = e.getY();
    // Hit test against the inner area; a press outside it leaves dragmode false, so dragging does
    // nothing.
    if (x>margin&&x<width-2*margin&&y>margin&&y<height-2*margin)
    {
	    dragmode=true;
      lastx = x;
		  lastvalue = value;
    }
	}

	public void mouseDragged(MouseEvent e)
	{
		if (dragmode)
    {
  		// Offsets from the value saved at press time rather than stepping, so the result depends
  		// only on the total drag. With an inner width of 60 and range 0..100, dragging 15 px right
  		// adds 25.
  		setValue(lastvalue+(max-min)*(e.getX()-lastx)/(width-2*margin));
      repaint();
	    fireEvent(this,0);
    }
	}

	public void mouseReleased(MouseEvent e)
	{
  	dragmode=false;
	}

	public void mouseEntered(MouseEvent e)
	{
		if (app!=null)app.showStatus(hintText);
	}

	public void mouseExited(MouseEvent e)
	{
  	if (app!=null)app.showStatus("");
	}

	public void setHint(AppletContext app,String hintText)
	{
    this.hintText = hintText;
  	this.app = app;
	}

  private void fillBorderRect(Graphics g,int cx,int cy,int w,int h)
  {
    // Draws four same-size rectangles shifted inward one pixel at a time, with white outermost,
    // giving a bevelled edge.
    for(int i=3;i>=0;i--)
    {
      g.setColor(dgray[i]);
      g.drawRect(cx+i,cy+i,w-4,h-4);
    }
  }
  
  private static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int thick,
      Color color) {
    g.setColor(color);
    // Draws a thick line as a four-cornered polygon whose edges sit thick/2 pixels on each side of
    // the centre line. Pure vertical and horizontal lines fall back to fill3DRect before any
    // division by the slope. The integer halving makes thickness 2 and 3 both give an offset of 1.
    double slope = x1 - x2;
    thick /= 2;
    int[] xcoord = new int[4];
    int[] ycoord = new int[4];
    if (slope == 0) {
      g.fill3DRect(x2 - thick, y2, 2*thick, y1 - y2, true);
      return;
    }
    slope = (y1 - y2) / slope;
    if (slope == 0) {
      g.fill3DRect(x1, y1 - thick, (x2 - x1), 2*thick, true);
      return;
    }
    // Turns the slope into the perpendicular slope, so (s, s1) is a vector of length thick along
    // the normal.
    slope = -1 / slope;
    double s = thick / Math.sqrt(1 + slope * slope);
    double s1 = slope * s;
    // The slope sign decides the corner order, so the polygon is not self-crossing and the lighter
    // and darker edge lines land on opposite sides.
    if (slope > 0) {
      xcoord[0] = (int)Math.round(x1 - s);
      ycoord[0] = (int)Math.round(y1 - s1);
      xcoord[1] = (int)Math.round(x1 + s);
      ycoord[1] = (int)Math.round(y1 + s1);
      xcoord[3] = (int)Math.round(x2 - s);
      ycoord[3] = (int)Math.round(y2 - s1);
      xcoord[2] = (int)Math.round(x2 + s);
      ycoord[2] = (int)Math.round(y2 + s1);
    }
    else {
      xcoord[1] = (int)Math.round(x1 - s);
      ycoord[1] = (int)Math.round(y1 - s1);
      xcoord[0] =(int) Math.round(x1 + s);
      ycoord[0] = (int)Math.round(y1 + s1);
      xcoord[2] = (int)Math.round(x2 - s);
      ycoord[2] =(int) Math.round(y2 - s1);
      xcoord[3] = (int)Math.round(x2 + s);
      ycoord[3] = (int)Math.round(y2 + s1);
    }
    g.setColor(color);
    g.fillPolygon(xcoord, ycoord, 4);
    g.setColor(color.brighter());
    g.drawLine(xcoord[0],ycoord[0],xcoord[3],ycoord[3]);
    g.setColor(color.darker());
    g.drawLine(xcoord[1],ycoord[1],xcoord[2],ycoord[2]);
    g.setColor(color);
  }

}
