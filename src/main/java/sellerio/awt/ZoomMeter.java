/*
 * A fixed-size control drawn as a ramp that rises from left to right and is split into step
 * trapezoids. Segments whose right-edge value exceeds the current value are green, and the rest
 * are red. A press below the ramp's slope starts a drag, each horizontal move shifts the value by
 * the proportional share of the range, and the control repaints and fires an event through
 * CanvasAction. The whole image is rebuilt off-screen on every paint.
 */
package sellerio.awt;

import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;

public class ZoomMeter extends CanvasAction
{
  int width,height,height2;
  
	int lastx;
  
	double max,min;
  int step;

  double value;

  int[] xpoints,ypoints;

  Color darkGreen,darkRed;

  boolean dragmode;

 	String hintText;
  AppletContext app;

	public ZoomMeter(int width,int height,double min,double max,int step)
	{
	  this.width=width;
    this.height=height;
    // The ramp's baseline leaves 8 pixels below for the red minus and green plus markers.
    height2=height-8;
  	this.max = Math.max(max,min);
	  this.min = Math.min(max,min);
    this.step = step;
		xpoints = new int[4];
		ypoints = new int[4];
		darkGreen = new Color(0,100,0);
		darkRed = new Color(100,0,0);
  }

  public void setValue(double value)
	{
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
    if (width*height<=0)return;
    Image offScreenImage = createImage(width,height);
    Graphics backbuffer = offScreenImage.getGraphics();
		backbuffer.setColor (getBackground());
    backbuffer.fillRect(0,0,width,height);
    int prev = 0;
    for(int i=1;i<=step;i++)
    {
      // Segment edges split the width evenly; width 100 and step 4 give 25, 50, 75 and 100. The +3
      // leaves a gap between segments.
      int curr = i*width/step;
      drawTraz(backbuffer, prev+3, curr, fn_y(prev+3), fn_y(curr),fn_v(curr)>value);
      prev = curr;
    }
    backbuffer.setColor(Color.red);
    backbuffer.fill3DRect(0,height2+4,6,2,true);
    backbuffer.setColor(Color.green);
    backbuffer.fill3DRect(width-6,height2+4,6,2,true);
    backbuffer.fill3DRect(width-4,height2+2,2,6,true);
    g.drawImage(offScreenImage,0,0,this);
  }

	/**
	 * Gives height2 at x = 0 and 0 at x = width, so the ramp is tallest on the right.
	 */
	private int fn_y(int x) { return height2 - (x*height2)/width; }

  /**
   * Maps x linearly from 0..width onto min..max.
   */
  private double fn_v(int x) { return min+(x*(max-min))/width; }

  private void drawTraz(Graphics g, int x1, int x2, int y1, int y2,boolean greenColor)
  {
    xpoints[0] = x1;
		ypoints[0] = height2;
		xpoints[1] = x1;
		ypoints[1] = y1;
		xpoints[2] = x2;
		ypoints[2] = y2;
		xpoints[3] = x2;
		ypoints[3] = height2;
		g.setColor(greenColor?Color.green:Color.red);
		g.fillPolygon(xpoints, ypoints, 4);
		g.setColor(Color.white);
		g.drawLine(xpoints[1], ypoints[1], xpoints[2], ypoints[2]);
		g.setColor(greenColor?darkGreen:darkRed);
		g.drawLine(xpoints[3], ypoints[3], xpoints[2], ypoints[2]);
		g.drawLine(xpoints[3], ypoints[3], xpoints[0], ypoints[0]);
  }

	public Dimension getMinimumSize() { return new Dimension(width,height); }

	public Dimension getPreferredSize() { return getMinimumSize(); }

	public void mousePressed(MouseEvent e)
	{
    int x = e.getX();
    int y = e.getY();
    // Accepts only points on or below the ramp's top edge and above its baseline.
    if (y>=fn_y(x)&&y<=height2&&x>0&&x<width)
    {
	    dragmode=true;
      lastx = x;
    }
	}

	public void mouseDragged(MouseEvent e)
	{
		if (dragmode)
    {
      int x = e.getX();
      // fn_v(dx) - min equals dx*(max-min)/width, and lastx moves each step, so the changes add
      // up; with width 100 and range 0..50, a 10 px move adds 5.
      value += fn_v(x-lastx) - min;
      if (value>max) value = max; else if (value<min) value=min;
      lastx = x;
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

}
