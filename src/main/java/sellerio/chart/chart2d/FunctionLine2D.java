/*
 * Draws a function's curve across a flat chart's plot width as short straight segments, sampling
 * the function at each segment end and converting the result to a y pixel. A point where
 * evaluation or conversion throws is skipped together with both segments that touch it. The same
 * pass also serves as a measurement: with calculatemode set, nothing is painted and only the last
 * sampled point not past chartxorigin + chartwidth or chartyorigin + chartheight is kept.
 * getReferencePosition turns that point into window fractions clamped to 0..1.
 */
package sellerio.chart.chart2d;

import java.awt.geom.GeneralPath;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.FunctionLine;
import sellerio.chart.StepSize;
import sellerio.util.IFunction;
import sellerio.util.Point_2D;
import sellerio.util.Position;

public class FunctionLine2D extends FunctionLine {
	private static final Logger LOGGER = Logger.getLogger(FunctionLine2D.class.getName());
	/**
	 * When true, drawLine only records positions: no color is set and drawLimitPath adds nothing,
	 * so no graphics object is needed.
	 */
	protected transient boolean calculatemode = false;

    /**
     * These plot limits are refreshed at the start of each drawLine pass.
     */
    protected transient int chartMaxX;
    protected transient int chartMaxY;
    
    //used to save absolute location
    protected transient int absPosX = 0, absPosY = 0;

	public FunctionLine2D(Chart p_chart, IFunction function, String title) {
		super(p_chart, function, title);
	}

	protected FunctionLine2D(Chart newChart, FunctionLine tline) {
		super(newChart, tline);
	}

	public void compute() {
	}

    /**
     * Keeps the latest point only if it does not exceed either limit; otherwise the previous
     * position stays, including one left over from an earlier pass.
     */
    protected void setAbsPosition( int absX, int absY )
    {
        if ( absX <= chartMaxX && absY <= chartMaxY )
        {
            absPosX = absX;
            absPosY = absY;
        }
    }
    
	protected Point_2D getAbsPosition( )
	{		
		return new Point_2D(absPosX, absPosY);
	}
	
	protected void drawLine(CGraphics g) {
		chartMaxX = chart.chartxorigin + chart.chartwidth;
		chartMaxY = chart.chartyorigin + chart.chartheight;
		
		if (!calculatemode) {
			g.g.setColor(color);
		}

		final StepSize sz_x = chart.a_x.stepsize;
		final StepSize sz_y = chart.a_y.stepsize;

		int xmax = chart.chartxorigin + chart.chartwidth;
		int xmin = chart.chartxorigin;
		double initx = sz_x.minvalue; 
		// This is the value change per pixel, made negative because it is (min - max) / width; for
		// example, a range of 0..100 over 200 pixels gives -0.5, and newx then maps pixel x to min
		// + 0.5 * (x - xmin).
		double t=((initx-sz_x.maxvalue)/chart.chartwidth);

		int oldpixel=0;
		double newx=0;
		boolean skipSegmentHead=false;
		boolean skipSegmentTail=false;
		// If the start value fails, the first segment is skipped and the recorded position falls
		// back to the left edge at chartyorigin.
		try {
			oldpixel=sz_y.interpolatePixel(function.getY(initx));
		    setAbsPosition(xmin, oldpixel);
		} catch (Exception ex) {
			LOGGER.log(Level.FINEST, "Error getting line starting point", ex);
			skipSegmentHead=true;
		    setAbsPosition(xmin, chart.chartyorigin);
		}
		
		// the curve is drawn as straight segments of this many pixels
		int incsize = 6;
		int segmentEnd;
		int newpixel=0;
		GeneralPath path = null;
		
		for (int p = xmin; p < xmax; p = segmentEnd) {
			// The last segment is cut to end exactly at xmax; a width of 200 gives 33 full
			// segments and one of 2 pixels.
			segmentEnd = Math.min(p + incsize, xmax);
			try {
				newx=initx+t*(xmin-segmentEnd);
				newpixel=sz_y.interpolatePixel(function.getY(newx));
			    setAbsPosition(segmentEnd, newpixel);
			} catch (Exception ex) {
				LOGGER.log(Level.FINEST, "Error getting line point, skipping segment", ex);
				// On failure newpixel keeps its old value, but this flag keeps the segment from
				// being drawn.
				skipSegmentTail=true;
			}
			
			if (!(skipSegmentHead || skipSegmentTail)) {
		            // Segments are clipped to the range chartyorigin to chartyorigin + chartheight
		            // and appended to one path, which is stroked once after the loop.
		            path = drawLimitPath(g, chart.chartyorigin, chart.chartyorigin + chart.chartheight, 
							p, oldpixel, segmentEnd, newpixel, path);
			}
			
			// A failed end point becomes the failed head of the next segment, so both segments
			// touching it are skipped.
			skipSegmentHead=skipSegmentTail;
			skipSegmentTail=false;
			
			oldpixel = newpixel;			
		}
				
		if (path != null) {
			g.drawLine(path, thickness);
		}
	}

	protected void fillLine(CGraphics g, int x1, int y1, int x2,
			int y2, int thickness) {
		g.fillLine(x1, y1, x2, y2, thickness);
	}

	public Position getReferencePosition()
	{
		int absPosX = 0, absPosY = 0;

		// Runs a non-painting pass of drawLine to find the last recorded point.
		calculatemode = true;
		
		//calculate the function line position 
		drawLine( null );

		calculatemode = false;

		Point_2D absPos = getAbsPosition();
		absPosX = (int) absPos.getX();
		absPosY = (int) absPos.getY();

        // For example, x 300 in a 400-pixel-wide window gives 0.75; values outside the window
        // clamp to 0 or 1.
        float refPosX = (float)absPosX/chart.winWidth;
        float refPosY = (float)absPosY/chart.winHeight;
        
        if ( refPosX < 0)
        {
        	refPosX = 0;
        }
        else if ( refPosX > 1 )
        {
        	refPosX = 1;
        }
        
        if ( refPosY < 0)
        {
        	refPosY = 0;
        }
        else if ( refPosY > 1 )
        {
        	refPosY = 1;
        }
        
		return new Position(refPosX, refPosY);
	}	

	protected GeneralPath drawLimitPath(CGraphics g, int miny,
			int maxy, int x1, int y1, int x2, int y2, GeneralPath path) {
		// In calculate mode the path is returned unchanged, so nothing is collected and the null
		// graphics is never used.
		if (calculatemode) {
			return path;
		} else {
			return super.drawLimitPath(g, miny, maxy, x1, y1, x2, y2, path);
		}
    }	

}
