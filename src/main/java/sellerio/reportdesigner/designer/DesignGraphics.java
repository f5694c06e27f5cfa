/*
 * Static helpers that paint the background of the design surface: a light gray line grid, a black
 * dot grid, and repeated vertical bands. Sizes arrive in inches and are converted with
 * QbUtil.toPixel. The metric branches rescale them to centimetres using a truncated
 * pixels-per-centimetre figure. The two step sizes are shared static state that drawPoint reads.
 */
package sellerio.reportdesigner.designer;

import java.awt.Color;
import java.awt.Graphics;

import sellerio.common.util.internal.QbUtil;

public class DesignGraphics 
{	
    /**
     * Dot spacing in inches, used by drawPoint in inch mode.
     */
    private static double gridStepSize = 0.1;

    /**
     * Fraction of a centimetre between dots in metric mode; 0.25 gives four dots per centimetre in
     * each direction.
     */
    private static double cmGridStepSize = 0.25;

	public static void setGridStepSize(double gridStepSize)
	{
	    DesignGraphics.gridStepSize = gridStepSize;
	}
	
	public static void setCmGridStepSize(double cmGridStepSize) 
	{
		DesignGraphics.cmGridStepSize = cmGridStepSize;
	}



	public	static void drawGrid(Graphics g, double width, double height,boolean metric)
	{
		g.setColor(Color.lightGray);
		if(!metric) //inches
		{
 		int y = QbUtil.toPixel(height);
		for(double i = 1; i < width; i++)
		{
			int x = QbUtil.toPixel(i);
			g.drawLine(x, 0, x, y);
		}
		int x =  QbUtil.toPixel(width);
		for (double i =1; i < height; i++)
		{
			y = QbUtil.toPixel(i);
			g.drawLine(0, y, x, y);
		}
		}
		else    //cm
		{
		int x = QbUtil.toPixel(width);
		int y = QbUtil.toPixel(height);
		// Pixels per centimetre, truncated to an integer. If toPixel(1) is 72, this is 28 rather
		// than about 28.35, so the lines drift slightly from exact centimetres over long
		// distances.
		int PIXEL_PER_CM=(int) (QbUtil.toPixel(1)/2.54);
		width*=2.54;
		height*=2.54;
		// Metric lines fall every 3 cm, and the bound width+1 lets a line land on the last whole
		// centimetre.
		for(int i=3; i<width+1; i+=3)
		 {
	      int j=i*PIXEL_PER_CM;
	      g.drawLine(j, 0, j,y);
	     }
	     for (int i=3; i<height+1; i+=3)
	     {
		  int j=i*PIXEL_PER_CM;
	      g.drawLine(0,j,x,j);
	     }		 
		}
	}

	public static void drawPoint(Graphics g, double width, double height, boolean metric)
	{    
		g.setColor(Color.black);
		//inches	 
		if(!metric)  
	    {
			// Dots go at each multiple of gridStepSize strictly inside the area, with none on the
			// edges.
			for (double i = gridStepSize; i < width; i += gridStepSize)
			{                              
			   int x = QbUtil.toPixel(i);
			   for(double j= gridStepSize; j < height; j += gridStepSize)
			   {
				   g.fillRect(x,QbUtil.toPixel(j),1,1); 		
			   }
		    } 
	    }
	    //cm
	   else
	   {
			int  PIXEL_PER_CM=(int) (QbUtil.toPixel(1)/2.54);
			width*=2.54;
			height*=2.54;
			double cmUnit = PIXEL_PER_CM * cmGridStepSize;
			// Each whole-centimetre point is the corner of a ct by ct block of dots that steps
			// back toward smaller x and y by cmUnit. With the default 0.25 step, ct is 4, and the
			// dots sit 0, 0.25, 0.5 and 0.75 cm behind each corner.
			int ct = (int) Math.round(1 / cmGridStepSize);
			for (int i = 1; i < width + 1; i++)
			{
				int x = PIXEL_PER_CM * i;
				for (int j = 1; j < height + 1; j++)
				{
					int y = PIXEL_PER_CM * j;
					for (int k = 0; k < ct; k++)
					{
						for (int l = 0; l < ct; l++)
						{
							g.fillRect((int) (x - k * cmUnit), (int) (y - cmUnit * l), 1, 1);
						}
					}
				}
			}
	    }    		               
	}

	/**
	 * Paints a 3-pixel-wide band of the given height centred on each multiple of xPts, from xPts
	 * up to RulerPanel.MAX_XWIDTH.
	 */
	public static void drawLine(Graphics g, double xPts, double height)
	{    
		int x = QbUtil.toPixel(xPts);
		int h = QbUtil.toPixel(height);
		int max = QbUtil.toPixel(RulerPanel.MAX_XWIDTH);
		int w = x;

		while (x < max)
		{
			g.setColor(Color.lightGray);
			g.fillRect(x - 1, 0, 3, h);
			x = x + w;
		}
	}
}
