/*
 * Draws a control line on a flat chart: a horizontal or vertical line across the plot area at the
 * pixel for the line's value, or, on radar charts, a ring or polygon around the radar centre.
 * drawLine picks the case; the straight cases build a path through drawLimitPath and stroke it
 * once with the line thickness. With synchronized radar axes and a line type of 100 or more, the
 * ring is drawn as concentric arcs, and in select mode the same geometry only hit-tests the pick
 * point. getAbsPosition reports one end of the straight line.
 */
package sellerio.chart.chart2d;

import java.awt.Color;
import java.awt.geom.GeneralPath;

import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.ControlLine;
import sellerio.util.Point_2D;

public class ControlLine2D extends ControlLine {
	public ControlLine2D(Chart p_chart) {
		super(p_chart);

	}

	public ControlLine2D(Chart newChart, ControlLine tline) {
		super(newChart, tline);
	}

	public ControlLine2D(Chart p_chart, int linetype, String title) {
		super(p_chart, linetype, title);
	}

	public ControlLine2D(Chart p_chart, int linetype, String title, int level) {
		super(p_chart, linetype, title, level);
	}

	public final void setColor(Color c) {
		color = c;
	}

	public void prepare3DLine() {
	}

	protected void drawLine(CGraphics g) {
		// Without a second data set there are no subvalues, so the flag is forced off before any
		// drawing.
		if (chart.mData2 == null) {
			useSubvalue = false;
		}
		
        // radar chart
        if ( chart.getChartType() == Chart.RADAR )
        {
        	drawRadarLine(g);
        	return;
        }

		g.g.setColor(color);
		int pixelvalue = getPixelValue();
		GeneralPath gp = null;
		
		// The horizontal case spans the plot width from chartxorigin, and the vertical case spans
		// the height from chartyorigin; the full int range passed as limits means no clipping on
		// that axis.
		if (showHorzLine()) {
			int hostvertmin = chart.chartxorigin;
			int hostvertmax = chart.chartxorigin
					+ chart.chartwidth;
			gp = drawLimitPath(g, Integer.MIN_VALUE,
					Integer.MAX_VALUE, hostvertmin, pixelvalue,
					hostvertmax, pixelvalue, gp);

		} else if (showVertLine()) {
			int hostmin = chart.chartyorigin;
			int hostmax = chart.chartyorigin + chart.chartheight;			
			gp = drawLimitPath(g, Integer.MIN_VALUE,
					Integer.MAX_VALUE, pixelvalue, hostmin, pixelvalue,
					hostmax, gp);
		}
		// gp stays null when neither orientation applies, and then nothing is drawn.
		if (gp != null) {
			g.drawLine(gp, thickness);
		}
	}


    private void drawRadarLine(CGraphics g)
    {
        g.g.setColor( color );
        // The start of the y axis is the radar centre.
        int centerx = chart.a_y.startp.x;
        int centery = chart.a_y.startp.y;
        if ( chart.isSynchronizeRadarAxis() && 
             getLineType() >= 100 )
        {
            int pixelvalue = getHortLineYPixel();
            if ( !selectmode )
            {
                // The arc size is twice the radius minus half the thickness, and each of the
                // thickness passes grows it by one pixel; for example, radius 40 and thickness 3
                // give 80 - 2 = 78, then arcs of 78, 79 and 80.
                int half_width = 2*(pixelvalue - centery) - (int)Math.ceil( thickness/2.0 );
                for ( int i = 0; i < thickness; i++ )
                {
                    g.drawArc( centerx, centery, half_width+i, half_width+i, 0, 360 );
                }
            }
            else
            {
                // The pick counts when its distance from the centre is within half the thickness
                // plus one pixel of the ring radius.
                int dist = (int) Math.rint( Math.sqrt( Math.pow( centery - ypick, 2 ) + Math.pow( centerx - xpick, 2 ) ) );
                int half_width = pixelvalue - centery;
                int half_thick = 1 + (int)Math.ceil( thickness/2.0 );
                if ( dist >= half_width - half_thick && dist <= half_width + half_thick )
                {
                    isObjSelect = true;
                }
            }
        }
        else
        {
            int curx = -1;
            int cury = -1;
            int lastx = -1;
            int lasty = -1;
            // There is one spoke per item in the last data dimension; the loop runs to naxis
            // inclusive and uses i%naxis, so the last point returns to spoke 0 and closes the
            // polygon.
            int naxis = chart.mDataLen[chart.dataDim - 1];
            double angleSlice = Math.PI * 2 / naxis;
            int half_width = 0;
            if ( chart.isSynchronizeRadarAxis() )
            {
                int pixelvalue = getHortLineYPixel();
                half_width = pixelvalue - centery;
            }
            GeneralPath gp = null;
            for ( int i = 0; i <= naxis; i++ )
            {
                double angle = angleSlice * i;
                if ( !chart.isSynchronizeRadarAxis() )
                {
                    // Unsynchronized axes each have their own scale, so every spoke converts the
                    // value separately.
                    half_width = chart.colDataAxis[i%naxis].stepsize.interpolatePixel2( this.calculatedValue ) - centery;
                }
                curx = centerx + (int) (Math.sin( angle ) * half_width);
                cury = centery + (int) (Math.cos( angle ) * half_width);
                // lastx of -1 marks the first point, which only seeds the previous point and adds
                // no segment.
                if ( lastx != -1 )
                {
                    gp = drawLimitPath(g, Integer.MIN_VALUE,
                            Integer.MAX_VALUE, lastx, lasty, curx, cury, gp);
                }
                lastx = curx;
                lasty = cury;
            }
            if (gp != null) {
    			g.drawLine(gp, thickness);
    		}
        }
    }
  
    /**
     * Returns the end at chartxorigin + chartwidth for a horizontal line, the end at chartyorigin
     * + chartheight for a vertical line, and (0,0) otherwise.
     */
    protected Point_2D getAbsPosition( )
	{
		int absPosX = 0, absPosY = 0;
		
		int pixelvalue = getPixelValue();

		if (showHorzLine()) {
			absPosX = chart.chartxorigin
					+ chart.chartwidth;
			absPosY = pixelvalue;
		} else if (showVertLine()) {
			absPosX = pixelvalue;
			absPosY = chart.chartyorigin + chart.chartheight;
		}
		
		return new Point_2D(absPosX, absPosY);
	}


}
