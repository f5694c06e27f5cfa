/*
 * Draws a navigation pad into an off-screen image and reports clicks as integer event codes. The
 * pad has four triangular arrows on the top, bottom, left and right edges and a square center
 * button. mousePressed hit-tests the same geometry that paint draws, sets a press flag, repaints
 * and passes a *_PRESS code to fireEvent. mouseReleased clears the first arrow flag that is set
 * and fires the matching *_RELEASE code, while the center button toggles on each press instead.
 * The drawing helpers all share the xpoints/ypoints scratch arrays, so each shape's points are
 * written just before the helper that reads them.
 */
package sellerio.chartviewer.swing;

import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;

import sellerio.common.swing.CanShowHint;

public class NavigatePanel
				extends JBaseComponent
{
	/**
	 * Fixed size given to the constructor; paint, mousePressed and the minimum and preferred sizes
	 * all derive from it rather than from the current bounds.
	 */
	int width, height;
	/**
	 * Four-point scratch arrays shared by paint, drawButton and drawRectangle; drawButton and
	 * drawRectangle overwrite them in place.
	 */
	int xpoints[], ypoints[];
	Color gray80, darkGreen, darkRed;
	/**
	 * Edge colors for drawButton, one per polygon edge, filled by paint just before each call.
	 */
	Color carray[];
	/**
	 * Number of nested one-pixel-offset 3D rectangles that form the raised bevel of the center
	 * button.
	 */
	static final int DEPTH = 2;
	/**
	 * Codes passed to fireEvent: presses are 0 to 4 and each release is its press code plus 5.
	 */
	public static final int UP_ARROW_PRESS = 0;
	public static final int DOWN_ARROW_PRESS = 1;
	public static final int LEFT_ARROW_PRESS = 2;
	public static final int RIGHT_ARROW_PRESS = 3;
	public static final int CENTER_PRESS = 4;
	public static final int UP_ARROW_RELEASE = 5;
	public static final int DOWN_ARROW_RELEASE = 6;
	public static final int LEFT_ARROW_RELEASE = 7;
	public static final int RIGHT_ARROW_RELEASE = 8;
	public static final int CENTER_RELEASE = 9;
	/**
	 * True while that arrow is held down, which makes paint draw it sunken and red; center_press
	 * instead flips on each click.
	 */
	boolean upArrow_press, downArrow_press, leftArrow_press;
	boolean rightArrow_press, center_press;
	CanShowHint hint;
	String hintText;
	AppletContext app;
	
	public NavigatePanel( int width, int height)
	{
		this.width = width;
		this.height = height;
		xpoints = new int[4];
		ypoints = new int[4];
		carray = new Color[4];
		gray80 = new Color(80, 80, 80);
		darkGreen = new Color(0, 100, 0);
		darkRed = new Color(100, 0, 0);
	}
	
	/**
	 * Swing's paint path ends here, and all drawing is done in paint.
	 */
	public void paintComponent(Graphics g)
	{
		paint(g);
	}
	
	public void paint( Graphics g)
	{
		// Arrow length is 4/15 of the side and w, h are half of it; for a 150x150 panel w2=40,
		// w=20, ww2=75, ww3=6, w22=10, so the up arrow spans (75,0), (95,40), (55,40).
		int w2 = 4*width/15, h2 = 4*height/15;
		int w = w2/2, h = h2/2;
		int ww2 = width/2, hh2 = height/2;
		int ww3 = w/3, hh3 = h/3;
		int w22 = w/2, h22 = h/2;
		
		// Returns before creating an image when either dimension is zero, or when exactly one of
		// them is negative.
		if ( width * height <= 0)
			return;
		
		// A fresh buffer on each paint, drawn in full and then copied to the screen in one
		// drawImage call at the end.
		Image offScreenImage = createImage(width, height);
		
		Graphics backbuffer = offScreenImage.getGraphics();

		backbuffer.setColor(getBackground());
		backbuffer.fillRect(0, 0, width, height);
		xpoints[0] = ww2;
		ypoints[0] = 0;
		xpoints[1] = ww2 + w;
		ypoints[1] = h2;
		xpoints[2] = ww2 - w;
		ypoints[2] = h2;

		// Raised look: light fill with a white highlight on the left edge, then two 2-pixel shadow
		// strips along the right edge (dark gray) and the base (gray80).
		if ( !upArrow_press)
		{
			backbuffer.setColor(Color.lightGray);
			backbuffer.fillPolygon(xpoints, ypoints, 3);
			backbuffer.setColor(Color.white);
			backbuffer.drawLine(xpoints[0], ypoints[0], xpoints[2], ypoints[2]);
			backbuffer.setColor(Color.darkGray);
			// Strip points: (ww2,0), (ww2+2,2), (ww2+w+2,h2+2), (ww2+w,h2); the next block
			// replaces only points 0 and 1 to move the strip to the base.
			xpoints[0] = ww2;
			ypoints[0] = 0;
			xpoints[1] = xpoints[0] + 2;
			ypoints[1] = ypoints[0] + 2;
			xpoints[3] = ww2 + w;
			ypoints[3] = h2;
			xpoints[2] = xpoints[3] + 2;
			ypoints[2] = ypoints[3] + 2;
			backbuffer.fillPolygon(xpoints, ypoints, 4);
			backbuffer.setColor(gray80);
			xpoints[0] = ww2 - w;
			ypoints[0] = h2;
			xpoints[1] = xpoints[0] + 2;
			ypoints[1] = ypoints[0] + 2;
			backbuffer.fillPolygon(xpoints, ypoints, 4);
			
			// Inner green triangle; at 150x150 its apex is at y=13 and its base at y=34, from x=65
			// to 85.
			xpoints[0] = ww2;
			ypoints[0] = h*2/3;
			xpoints[1] = ww2+w22;
			ypoints[1] = h2 - hh3;
			xpoints[2] = ww2-w22;
			ypoints[2] = ypoints[1];
			drawTriangle(backbuffer, xpoints, ypoints, Color.green, Color.white, Color.white, darkGreen);
		}
		else
		{
			// drawButton shifts the outer triangle still held in the arrays by 2 pixels, and the
			// inner triangle gets the same +2 offset so the whole arrow looks pushed in.
			carray[0] = Color.white;
			carray[1] = Color.darkGray;
			carray[2] = Color.darkGray;
			drawButton(backbuffer, 3, carray);
			xpoints[0] = ww2 + 2;
			ypoints[0] = h * 2 / 3 + 2;
			xpoints[1] = ww2 + w22 + 2;
			ypoints[1] = h2 - hh3 + 2;
			xpoints[2] = ww2 - w22 + 2;
			ypoints[2] = ypoints[1];
			drawTriangle(backbuffer, xpoints, ypoints, Color.red, Color.white, Color.white, darkRed);
		}

		// Down arrow mirrors the up arrow, with its apex on the bottom edge.
		xpoints[0] = ww2;
		ypoints[0] = height;
		xpoints[1] = ww2 - w;
		ypoints[1] = height - h2;
		xpoints[2] = ww2 + w;
		ypoints[2] = height - h2;
		
		if ( !downArrow_press)
		{
			backbuffer.setColor(Color.lightGray);
			backbuffer.fillPolygon(xpoints, ypoints, 3);
			backbuffer.setColor(Color.gray);
			backbuffer.drawLine(xpoints[0], ypoints[0], xpoints[1], ypoints[1]);
			backbuffer.setColor(Color.white);
			backbuffer.drawLine(xpoints[1], ypoints[1], xpoints[2], ypoints[2]);
			// Shadow strip from (ww2+w,height-h2) to the apex, 2 pixels wide; part of it falls
			// outside the image.
			xpoints[1] = xpoints[2];
			ypoints[1] = ypoints[2];
			xpoints[2] = xpoints[1] + 2;
			ypoints[2] = ypoints[1] + 2;
			xpoints[3] = xpoints[0] + 2;
			ypoints[3] = ypoints[0] + 2;
			backbuffer.setColor(Color.darkGray);
			backbuffer.fillPolygon(xpoints, ypoints, 4);
			xpoints[0] = ww2;
			ypoints[0] = height - hh3*2;
			xpoints[1] = ww2 - w22;
			ypoints[1] = height - h2 + hh3;
			xpoints[2] = ww2 + w22;
			ypoints[2] = ypoints[1];
			drawTriangle(backbuffer, xpoints, ypoints, Color.green, darkGreen, darkGreen, Color.white);
		}
		else
		{
			carray[0] = Color.darkGray;
			carray[1] = Color.darkGray;
			carray[2] = Color.white;
			drawButton(backbuffer, 3, carray);
			xpoints[0] = ww2 + 2;
			ypoints[0] = height - hh3*2 + 2;
			xpoints[1] = ww2 - w22 + 2;
			ypoints[1] = height - h2 + hh3 + 2;
			xpoints[2] = ww2 + w22 + 2;
			ypoints[2] = ypoints[1];
			drawTriangle(backbuffer, xpoints, ypoints, Color.red, darkRed, darkRed, Color.white);
		}
		
		// Left arrow: apex on the left edge, vertical base at x=w2.
		xpoints[0] = 0;
		ypoints[0] = hh2;
		xpoints[1] = w2;
		ypoints[1] = hh2 - h;
		xpoints[2] = w2;
		ypoints[2] = hh2 + h;

		if ( !leftArrow_press)
		{
			backbuffer.setColor(Color.lightGray);
			backbuffer.fillPolygon(xpoints, ypoints, 3);
			backbuffer.setColor(Color.white);
			backbuffer.drawLine(xpoints[0], ypoints[0], xpoints[1], ypoints[1]);
			// First strip runs down the vertical base; its point 3 then becomes the start of the
			// gray80 strip along the lower edge.
			xpoints[0] = xpoints[2];
			ypoints[0] = ypoints[2];
			xpoints[2] = xpoints[1]+2;
			ypoints[2] = ypoints[1]+2;
			xpoints[3] = xpoints[0]+2;
			ypoints[3] = ypoints[0]+2;
			backbuffer.setColor(Color.darkGray);
			backbuffer.fillPolygon(xpoints, ypoints, 4);

			xpoints[0] = 0;
			ypoints[0] = hh2;
			xpoints[1] = xpoints[3];
			ypoints[1] = ypoints[3];
			xpoints[2] = xpoints[1]+2;
			ypoints[2] = ypoints[1]+2;
			xpoints[3] = xpoints[0]+2;
			ypoints[3] = ypoints[0]+2;
			backbuffer.setColor(gray80);
			backbuffer.fillPolygon(xpoints, ypoints, 4);
			xpoints[0] = w*2/3;
			ypoints[0] = hh2;
			xpoints[1] = w2 - ww3;
			ypoints[1] = hh2-h22;
			xpoints[2] = w2 - ww3;
			ypoints[2] = hh2+h22;
			drawTriangle(backbuffer, xpoints, ypoints, Color.green, darkGreen, Color.white, Color.white);
		}
		else
		{
			carray[0] = Color.darkGray;
			carray[1] = Color.white;
			carray[2] = Color.darkGray;
			drawButton(backbuffer, 3, carray);
			xpoints[0] = ww3*2 + 2;
			ypoints[0] = hh2 + 2;
			xpoints[1] = w2 - ww3 + 2;
			ypoints[1] = hh2-h22 + 2;
			xpoints[2] = xpoints[1];
			ypoints[2] = hh2+h22 + 2;
			drawTriangle(backbuffer, xpoints, ypoints, Color.red, darkRed, Color.white, Color.white);
		}
	
		// Right arrow: apex on the right edge, base at width-w2.
		xpoints[0] = width;
  		ypoints[0] = hh2;
  		xpoints[1] = width - w2;
  		ypoints[1] = hh2 + h;
		xpoints[2] = width - w2;
		ypoints[2] = hh2 - h;
		
		if ( !rightArrow_press)
		{
			backbuffer.setColor(Color.lightGray);
			backbuffer.fillPolygon(xpoints, ypoints, 3);
			backbuffer.setColor(Color.gray);
			backbuffer.drawLine(xpoints[0], ypoints[0], xpoints[2], ypoints[2]);
			backbuffer.setColor(Color.white);
			backbuffer.drawLine(xpoints[1], ypoints[1], xpoints[2], ypoints[2]);
			// Points 0 and 1 are kept, so the dark strip follows the lower slanted edge.
			xpoints[2] = xpoints[1] + 2;
			ypoints[2] = ypoints[1] + 2;
			xpoints[3] = xpoints[0] + 2;
			ypoints[3] = ypoints[0] + 2;
			backbuffer.setColor(Color.darkGray);
			backbuffer.fillPolygon(xpoints, ypoints, 4);
			xpoints[0] = width - ww3*2;
			ypoints[0] = hh2;
			xpoints[1] = width - w2 + ww3;
			ypoints[1] = hh2+h22;
			xpoints[2] = xpoints[1];
			ypoints[2] = hh2-h22;
			drawTriangle(backbuffer, xpoints, ypoints, Color.green, Color.white, darkGreen, darkGreen);
		}
		else
		{
			carray[0] = Color.white;
			carray[1] = Color.darkGray;
			carray[2] = Color.darkGray;
			drawButton(backbuffer, 3, carray);
			xpoints[0] = width - ww3*2 + 2;
			ypoints[0] = hh2 + 2;
			xpoints[1] = width - w2 + ww3 + 2;
			ypoints[1] = hh2+h22 + 2;
			xpoints[2] = xpoints[1];
			ypoints[2] = hh2-h22 + 2;
			drawTriangle(backbuffer, xpoints, ypoints, Color.red, Color.white, darkGreen, darkGreen);
		}
		
		// Top-left corner of the center square, the same corner mousePressed tests against.
		xpoints[0] = ww2 - w;
		ypoints[0] = hh2 - w;

		if ( !center_press)
		{
			backbuffer.setColor(Color.lightGray);
			// Each pass shifts the corner by one pixel, so DEPTH rectangles give a thicker bevel.
			for ( int i = 0; i < DEPTH; i++)
			{
				backbuffer.draw3DRect(xpoints[0], ypoints[0], w2, h2, true);
				xpoints[0]++;
				ypoints[0]++;
			}
			
			drawRectangle(backbuffer, (width-w)/2 + 1, (height-h)/2 + 1, w, h, Color.green, darkGreen);
		}
	    else
		{
            // Corners of the center square for drawButton, which shifts all four by 2 pixels.
            xpoints[1] = xpoints[0] + w2;
            ypoints[1] = ypoints[0];
            xpoints[2] = xpoints[1];
            ypoints[2] = ypoints[0] + h2;
            xpoints[3] = xpoints[0];
            ypoints[3] = ypoints[2];
            carray[0] = Color.darkGray;
            carray[1] = Color.white;
            carray[2] = Color.white;
            carray[3] = Color.darkGray;
            drawButton(backbuffer, 4, carray);
            drawRectangle(backbuffer, ww2-w22 + 2, hh2-h22 + 2, w, h, Color.red, darkRed);
		}
		g.drawImage( offScreenImage, 0, 0, this);
	}
	
	/**
	 * Skips the default background clear, since paint already fills the whole area.
	 */
	public void update( Graphics g)
	{
		paint( g);
	}

	/**
	 * Shifts the first n scratch points by 2 in place, fills them light gray, then draws each edge
	 * i to i+1 in carray[i] as four lines forming a 2-pixel band up and to the left; the closing
	 * edge uses carray[n-1], so carray needs at least n entries.
	 */
	void drawButton( Graphics g, int n, Color carray[])
    {
		int i;

		for (i=0; i<n; i++)
		{
			xpoints[i] += 2;
    		ypoints[i] += 2;
		}
		g.setColor(Color.lightGray);
		g.fillPolygon(xpoints, ypoints, n);

    	g.setColor(Color.darkGray);
    	
    	for (i=0; i<n-1; i++)
    	{
    		g.setColor(carray[i]);
    		g.drawLine(xpoints[i], ypoints[i], xpoints[i+1], ypoints[i+1]);
    		g.drawLine(xpoints[i]-1, ypoints[i]-1, xpoints[i+1]-1, ypoints[i+1]-1);
    		g.drawLine(xpoints[i]-1, ypoints[i]-1, xpoints[i+1], ypoints[i+1]);
    		g.drawLine(xpoints[i], ypoints[i], xpoints[i+1]-1, ypoints[i+1]-1);
    	}

    	g.setColor(carray[n-1]);
    	g.drawLine(xpoints[n-1], ypoints[n-1], xpoints[0], ypoints[0]);
    	g.drawLine(xpoints[n-1]-1, ypoints[n-1]-1, xpoints[0]-1, ypoints[0]-1);
    	g.drawLine(xpoints[n-1]-1, ypoints[n-1]-1, xpoints[0], ypoints[0]);
    	g.drawLine(xpoints[n-1], ypoints[n-1], xpoints[0]-1, ypoints[0]-1);
	}

	/**
	 * Only the first set flag, checked in the order right, left, up, down, is cleared and
	 * reported; the center button is left alone because it toggles on press.
	 */
	public void mouseReleased( MouseEvent e)
	{
		if ( rightArrow_press)
		{
			rightArrow_press = false;
			fireEvent(this, RIGHT_ARROW_RELEASE);
		}
		else if ( leftArrow_press)
		{
			leftArrow_press = false;
			fireEvent(this, LEFT_ARROW_RELEASE);
		}
		else if ( upArrow_press)
		{
			upArrow_press = false;
			fireEvent(this, UP_ARROW_RELEASE);
		}
		else if ( downArrow_press)
		{
			downArrow_press = false;
			fireEvent(this, DOWN_ARROW_RELEASE);
		}
			
		repaint();
	}			

	public void mousePressed( MouseEvent e)
	{
		// Recomputes the geometry used by paint so that hits match what is drawn.
		int w2 = 4*width/15, h2 = 4*height/15;
		int w = w2/2, h = h2/2;
		int ww2 = width/2, hh2 = height/2;
		
		int x = e.getX();
		int y = e.getY();
		
		// Tests up, down, left and right in that order, and the first hit returns.
		if (  insideTriangle(ww2, 0, ww2 + w, h2, ww2 - w, h2, x, y))
		{
			upArrow_press = true;
			repaint();
			fireEvent(this, UP_ARROW_PRESS);
			return;
		}
	
		if ( insideTriangle(ww2, height, ww2-w, height-h2, ww2+w, height-h2, x, y))
		{
			downArrow_press = true;
			repaint();
			fireEvent(this, DOWN_ARROW_PRESS);
			return;
		}
		
		if ( insideTriangle(0, hh2, w2, hh2-h, w2, hh2+h, x, y))
		{
			leftArrow_press = true;
			repaint();
			fireEvent(this, LEFT_ARROW_PRESS);
			return;
		}
  			
  		if ( insideTriangle(width, hh2, width-w2, hh2+h, width-w2, hh2-h, x, y))
  		{
  			rightArrow_press = true;
  			repaint();
  			fireEvent(this, RIGHT_ARROW_PRESS);
  			return;
  		}

  		// Moves to the center square's top-left corner; the strict comparisons leave its border
  		// unclickable.
  		ww2 -= w;
  		hh2 -= w;
  		if ( x > ww2 && x < ww2+w2 && y > hh2 && y < hh2+h2)
		{
			// The first click fires CENTER_PRESS and the next one fires CENTER_RELEASE.
			center_press = !center_press;
			repaint();
			fireEvent(this, center_press? CENTER_PRESS : CENTER_RELEASE);
		}
	}
	
	/**
	 * Checks the sign of a cross product for each edge, and the point counts as inside when all
	 * three are >= 0, edges included. Vertices must run clockwise on screen (y down): for (75,0),
	 * (95,40), (55,40) the point (75,30) passes, while (0,0) fails the third edge with -800 <
	 * 2200.
	 */
	final boolean insideTriangle(int x0, int y0, int x1, int y1, int x2, int y2, int x, int y)
	{
		return (((x1-x0)*(y-y0) >= (y1-y0)*(x-x0)) && ((x2-x1)*(y-y1) >= (y2-y1)*(x-x1)) && ((x0-x2)*(y-y2) >= (y0-y2)*(x-x2)))? true : false;
	}
	
	/**
	 * Fills the triangle, then outlines edges 0-1, 1-2 and 2-0 in c1, c2 and c3; the arrays are
	 * left unchanged.
	 */
	void drawTriangle( Graphics g, int xpoints[], int ypoints[], Color background, Color c1, Color c2, Color c3)
	{
		g.setColor(background);
	    g.fillPolygon(xpoints, ypoints, 3);
	    g.setColor(c1);
	    g.drawLine(xpoints[0], ypoints[0], xpoints[1], ypoints[1]);
	    g.setColor(c2);
	    g.drawLine(xpoints[1], ypoints[1], xpoints[2], ypoints[2]);
	    g.setColor(c3);
	    g.drawLine(xpoints[2], ypoints[2], xpoints[0], ypoints[0]);
	}
	
	/**
	 * Overwrites the shared scratch arrays with the four corners, then draws the top and left
	 * edges in c1 and the right and bottom edges in white.
	 */
	void drawRectangle( Graphics g, int x, int y, int w, int h, Color background, Color c1)
	{
		g.setColor(background);
		xpoints[0] = x;
		ypoints[0] = y;
		xpoints[1] = xpoints[0] + w;
		ypoints[1] = ypoints[0];
		xpoints[2] = xpoints[0] + w;
		ypoints[2] = ypoints[0] + h;
		xpoints[3] = xpoints[0];
		ypoints[3] = ypoints[0] + h;
		g.fillPolygon(xpoints, ypoints, 4);
	    g.setColor(c1);
        g.drawLine(xpoints[0], ypoints[0], xpoints[1], ypoints[1]);
	    g.setColor(Color.white);
	    g.drawLine(xpoints[1], ypoints[1], xpoints[2], ypoints[2]);

	    g.setColor(Color.white);
	    g.drawLine(xpoints[2], ypoints[2], xpoints[3], ypoints[3]);
	    g.setColor(c1);
	    g.drawLine(xpoints[0], ypoints[0], xpoints[3], ypoints[3]);
	}
	
	/**
	 * Always the constructor size, whatever space the layout offers.
	 */
	public Dimension getMinimumSize()
	{
		return new Dimension( width, height);
	}
	
	public Dimension getPreferredSize()
	{
		return getMinimumSize();
	}
	
	// handle the mouse entering the panel
	public void mouseEntered( MouseEvent e)
	{
		// The text goes to each target that was set; both may be set.
		if ( hint != null)
		{
			hint.showHint(hintText);
		}
		if ( app != null)
			app.showStatus(hintText);
	}

	// handle the mouse exiting the panel
	public void mouseExited( Event e, int x, int y)
	{
		// Clears both targets by sending them an empty string.
		if ( hint != null)
		{
			hint.showHint("");
		}
		if ( app != null)
			app.showStatus("");
	}

	/**
	 * Each overload sets the text and one target, so calling both keeps both targets but only the
	 * later text.
	 */
	public void setHint( CanShowHint hint, String hintText)
	{
   		this.hintText = hintText;
		this.hint = hint;
	}
	
	public void setHint( AppletContext app, String hintText)
	{
   		this.hintText = hintText;
		this.app = app;
	}

}
