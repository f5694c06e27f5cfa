/*
 * Draws a semicircular gauge whose needle shows a value kept within [min, max], and lets the user
 * change it by dragging sideways. Painting goes to an off-screen image, recreated when the size
 * changes, which is then copied to the screen in one call. A press records the start x and value;
 * each drag sets the value in proportion to the horizontal distance and fires an event with id 0.
 * Hover text goes to a hint listener and the applet status bar when either is set.
 */
package sellerio.chartviewer.swing;

import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;

import sellerio.common.swing.CanShowHint;

public class YASpeedMeter extends JBaseComponent {
	int       width, height;
	
	double value = 0;
	double lastx, lastvalue;
	double max, min;

	int margin;
	boolean dragmode;


	Image offScreenImage;
	Graphics backbuffer;

	// Border
	Color [] dgray;

	// HintListener
	CanShowHint hint;

	// Tips
	AppletContext app;
	String hintText;
	
	public YASpeedMeter(double min, double max) {		
		// Bounds may be given in either order; they are sorted so min never exceeds max.
		this.max = Math.max(max, min);
		this.min = Math.min(max, min);
		dgray = new Color[4];
		dgray[0] = Color.white;
		dgray[1] = new Color(100,100,100);
		dgray[2] = new Color(150,150,150);
		dgray[3] = new Color(200,200,200);

	}
	
	public void setValue(double value)
	{
		// Clamps before painting, e.g. min 0, max 100 turns 130 into 100; getGraphics may be null
		// before display, which paint ignores.
		this.value = Math.max( this.min, Math.min(value, this.max));
		paint (getGraphics ());
	}
	
	public double getValue(){
		return value;
	}

	public void update(Graphics g) {
		paint(g);
	}
	public void paintComponent (Graphics g)
	{
		paint (g);
	}

	public void paint(Graphics g) {
		if (g == null)
			return;

		// The back buffer is rebuilt only on a size change or first paint.
		if (width!= getSize().width || height!=getSize().height || offScreenImage==null) {
			width = getSize().width;
			height = getSize().height;
			// Guards against an empty area before creating the back buffer.
			if (width <= 0 || height <= 0)
				return;

			offScreenImage = createImage(width,height);
			backbuffer=offScreenImage.getGraphics();
		}
		backbuffer.setColor(Color.lightGray);
		backbuffer.fillRect(0,0,width,height);

		fillBorderRect(backbuffer, 0, 0, width, height);

		margin = 6;
		drawMeter(backbuffer,margin,margin,width-2*margin, height-2*margin);
		g.drawImage(offScreenImage,0,0,this);
	}

	final double absoluteAngle(double angle){ return Math.PI * ( 1 - angle/180);}
	
	/**
	 * Draws ticks at 0, 45, 90, 135 and 180 degrees on an ellipse around the box centre, then a
	 * needle pivoting at the bottom centre.
	 */
	void drawMeter(Graphics g, int xorigin, int yorigin, int width, int height)
	{
		int xc = width/2;
		int yc = height/2;

		double angle, sin, cos;
		int x1, x2, y1, y2;
		g.setColor(Color.black);
		for (int i=0; i<5; i++) {
			angle = Math.PI*i/4;
			sin = Math.sin(angle);
			cos = Math.cos(angle);
			x1 = (int)(xc+(xc-2)*cos + xorigin);
			y1 = (int)(yc-(yc-2)*sin + yorigin);
			x2 = (int)(xc+(xc-5)*cos + xorigin);
			y2 = (int)(yc-(yc-5)*sin + yorigin);
			
			drawLine(g, x1, y1, x2, y2, 2, Color.lightGray);

		}

		// value max gives angle 0 (right) and min gives PI (left); min 0, max 100, value 25 gives
		// 3PI/4.
		angle = Math.PI * (max - value)/(max - min);
		x1 = (int)(xc+(xc-5)*Math.cos(angle) + xorigin);
		y1 = (int)(yc-(yc-5)*Math.sin(angle) + yorigin);
		drawLine(g, xorigin+xc, yorigin+height, x1, y1, 3, Color.black);

		g.setColor(Color.lightGray);
		g.fillOval(xorigin+xc-3, yorigin+height-3, 6, 6);

		g.setColor(Color.white);
		// Two half arcs, white and dark grey, give the pivot knob its bevel.
		g.drawArc (xorigin+xc-3, yorigin+height-3, 5, 5, 60, 180);
		g.setColor(Color.darkGray); 
		g.drawArc (xorigin+xc-3, yorigin+height-3, 5, 5, 60, -180);


	}

	public Dimension getMinimumSize(){
		return new Dimension(60,40);
	}
	public Dimension getPreferredSize() {
		return getMinimumSize();
	}

	public void mousePressed(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();

		// A drag starts only when pressed inside the inset area.
		if (x>margin && x < width-2*margin &&
			y>margin && y < height-2*margin) {
			dragmode = true;
			lastx = x;
			lastvalue = value;
		}

	}

	public void mouseDragged(MouseEvent e) {
		if (dragmode) {
			// With width 130 and margin 6 the travel is 118 pixels, so dragging 59 pixels right
			// from 40 on a 0..100 scale gives 90.
			setValue(lastvalue +(max-min) * (e.getX()-lastx)/(width - 2*margin));
			repaint();
			fireEvent(this,0);
		}

	}

	public void mouseReleased(MouseEvent e){
		dragmode = false;
	}

	// HintListener
	public void mouseEntered(MouseEvent e) 
	{
		if (hint!= null) 
			hint.showHint (hintText);
		if (app != null) 
			app.showStatus (hintText);
	}
	
	public void mouseExited(MouseEvent e) 
	{
		if (hint!= null) 
			hint.showHint ("");
		if (app != null) 
			app.showStatus ("");
	}

	public void setHint (CanShowHint hint, String hintText)
	{	
		this.hintText = hintText;
		this.hint = hint;
		
	}

	/**
	 * Each setHint overload sets the text and one target, leaving the other target as it was.
	 */
	public void setHint (AppletContext app, String hintText) 
	{
		this.hintText = hintText;
		this.app = app;
	}

	/**
	 * Draws four one-pixel outlines shifted 0 to 3 pixels inward, coloured by dgray in that order,
	 * for a bevelled frame.
	 */
	void fillBorderRect(Graphics g, int cx, int cy, int w, int h)	{
		for(int i=3; i>=0; i--) {
			g.setColor(dgray[i]);
			g.drawRect(cx+i,cy+i,w-4,h-4);
		}
	}

	/**
	 * Draws a thick line as a quadrilateral offset half the thickness to each side; vertical and
	 * horizontal lines are drawn as 3D rectangles, since their slope or its negative reciprocal
	 * cannot be computed.
	 */
	public final static void drawLine(Graphics g, int x1,int y1, int x2, int y2, int thick, Color color) {

		g.setColor(color);
		double slope = (x1-x2); //Infinite Slope

		// Integer halving: thickness 3 or 2 both give an offset of 1.
		thick/=2;

		int[] xcoord=new int[4];
		int[] ycoord=new int[4];

		if ( slope==0 ) {
			g.fill3DRect(x2-thick, y2, 2*thick, y1-y2, true);
			return;
		}

		slope = (y1-y2)/slope;

		if(slope==0) {
			g.fill3DRect(x1, y1-thick, x2-x1, 2*thick, true);
			return;
		}

		slope = -1/slope;

		// Splits the offset along the perpendicular, e.g. perpendicular slope -1 gives dx about
		// 0.71.
		double dx = thick/Math.sqrt(1+slope*slope);
		double dy = slope*dx;

		// The sign chooses which side gets the brighter edge (corners 0 and 3) and which the
		// darker (1 and 2).
		if (slope>0) {
			xcoord[0] = (int)Math.round(x1-dx);
			ycoord[0] = (int)Math.round(y1-dy);

			xcoord[1] = (int)Math.round(x1+dx);
			ycoord[1] = (int)Math.round(y1+dy);

			xcoord[3] = (int)Math.round(x2-dx);
			ycoord[3] = (int)Math.round(y2-dy);

			xcoord[2] = (int)Math.round(x2+dx);
			ycoord[2] = (int)Math.round(y2+dy);

		} else {
			xcoord[1] = (int)Math.round(x1-dx);
			ycoord[1] = (int)Math.round(y1-dy);

			xcoord[0] = (int)Math.round(x1+dx);
			ycoord[0] = (int)Math.round(y1+dy);

			xcoord[2] = (int)Math.round(x2-dx);
			ycoord[2] = (int)Math.round(y2-dy);

			xcoord[3] = (int)Math.round(x2+dx);
			ycoord[3] = (int)Math.round(y2+dy);
		}

		g.setColor(color);
		g.fillPolygon(xcoord, ycoord, 4);

		//3D effects
		g.setColor(color.brighter());
		g.drawLine(xcoord[0], ycoord[0], xcoord[3],  ycoord[3]);

		g.setColor(color.darker());
		g.drawLine(xcoord[1], ycoord[1], xcoord[2],  ycoord[2]);

		g.setColor(color);
	}
}
