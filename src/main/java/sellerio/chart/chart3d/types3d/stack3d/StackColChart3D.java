/*
 * Lays out a 3D stacked column chart by turning each data item into a box whose bottom is the top
 * of the previous item in its stack. computeCoord picks one of three layouts: a two-dimensional
 * table gives one column per category, series can sit side by side along the x axis, or series can
 * sit in rows along the z axis. It then sets up walls, tickers and grids for the axes and prepares
 * boxes, lines and labels. Once the hidden-surface tree exists, later calls only rescale the
 * existing space. draw renders the result through draw3D.
 */
package sellerio.chart.chart3d.types3d.stack3d;

import java.awt.Component;
import java.awt.FontMetrics;

import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.Point3D;
import sellerio.chart.StepSize;
import sellerio.chart.chart3d.Grid3D;
import sellerio.common.util.internal.QbUtil;

public class StackColChart3D extends StackChart3D
{
	public StackColChart3D(Component owner, ColData[] colData, boolean[] usedColumns)
	{
		// Passes the fixed type 4 to StackChart3D; the protected constructors let subclasses pass
		// their own type while reusing this layout.
		super(owner, 4, colData, usedColumns);
	}
	
	public StackColChart3D(Chart chart) {
		super(4, chart);
	}

	/** A chart of another type that stacks its columns as this one does. */
	protected StackColChart3D(Component owner, int type, ColData[] colData, boolean[] usedColumns)
	{
		super(owner, type, colData, usedColumns);
	}

	protected StackColChart3D(int type, Chart chart) {
		super(type, chart);
	}

	/** The value an item adds to its stack. */
	protected double stackValue(int[] location) {
		// computeCoord calls this for every stacked item in all three layouts, so an override
		// changes every stack height.
		return mData.getValue(location);
	}
	
	@Override
	public void computeCoord(CGraphics g, int xmin, int xmax, int ymin, int ymax) 
	{
		if (notEnoughData()) return;
		final int thick = 2;
		// When the hidden-surface tree already exists, the boxes are reused and only rescaled to
		// the new bounds, so new coordinates are computed only while treeRoot is null.
		if (hiddenSurface.treeRoot != null) {
		    space.resize(xmin, xmax, ymin, ymax);
		    space.recomputeColor();

			return;
		}
		
		int orgW = xmax - xmin; 
		int orgH = ymax - ymin;
		
		// Forces the y scale to include zero, so zeroAxis below falls inside the axis and every
		// stack can start from it.
		if (a_y.getMaxScale() < 0D) a_y.setMaxScale(0D);
		if (a_y.getMinScale() > 0D) a_y.setMinScale(0D);
        
		Point3D[] scoord = null;
		
		// work in a normalized space 1000 units high, keeping the original aspect ratio
		int oldxmin = xmin, oldxmax = xmax, oldymin = ymin, oldymax = ymax;
		ymin = xmin = 0;
		// Coordinates are built in a space 1000 high and 1000*ratio wide, so a 600x300 pixel area
		// gives xmax 2000.
		float ratio = (float) (oldxmax - oldxmin)/(oldymax - oldymin);
		ymax = wall_ylength = 1000;
		xmax = (int) (ymax * ratio);
		
		FontMetrics fm = g.getFontMetrics(QbUtil.resizeViewerFont(a_y.font, mData.chart.isAdjustFont()));
		// Number of y labels that fit, allowing three text lines per step; for example 300 pixels
		// with a 20-pixel line height gives 5.
		int fstep = (int) ((oldymax - oldymin)/(3.0 * (fm.getMaxAscent() + fm.getMaxDescent())));
			
		findMinMaxSum();
		if (subvalueCol >= 0) findMinMaxVal2();
    
    	// With a joined axis both value ranges are widened to their union, so primary and
    	// secondary values share one scale.
    	if (isJoinAxis()) {
			if (maxvalue > maxvalue2) {
				maxvalue2 = maxvalue;
			} else { maxvalue = maxvalue2; }
				
			if (minvalue < minvalue2) {
				minvalue2 = minvalue;
			} else { minvalue = minvalue2; }
    	}

    	StepSize ystep = new StepSize(a_y, ymax, ymin, maxvalue, minvalue, fstep, getVdec());
    	// Pixel height of value 0; each stack's positive and negative parts both grow from here.
    	ystep.zeroAxis = ystep.interpolatePixel(0D);
	    StepSize ystep2 = null;
	    
	    if (subvalueCol >= 0)
	        ystep2 = new StepSize(a_s, ymax, ymin, maxvalue2, minvalue2, fstep, getSubVdec()); 

		createSpace(oldxmin, oldxmax, oldymin, oldymax, ratio);

        // The category dimension is always the second-to-last: index 0 for two-dimensional data,
        // index 1 for three-dimensional.
        int noCategory = mDataLen[dataDim - 2];
        int[] location = new int[dataDim];
    	Point3D[] coord = new Point3D[noCategory];
		
        // Alternates gap and column slots along x; with xmax 1500 and 2 categories, delta is 300
        // and the columns span 300-600 and 900-1200.
        double delta = (xmax/(1.0 * noCategory * 2 + 1));
		if (dataDim == 2) 
		{
	        // A single row of columns occupies z from delta to 3*delta, and the wall depth is
	        // 4*delta to leave a gap behind.
	        int lastz = (int) delta;
	        int nextz = (int) (delta * (1 + thick));

	        double lastx = delta;
	        wall_xlength = xmax;
	        wall_zlength =(int)(nextz + delta);
			for (int categoryIndex = 0; categoryIndex < noCategory; categoryIndex++)
			{
				location[0] = categoryIndex;
				// sum1 and sum2 reset per category, so each category gets one stack built from all
				// items in the second dimension.
				double sum2 = 0;
				double sum1 = 0;
				int lasty1, lasty2; 
				
				lasty1 = lasty2 = ystep.zeroAxis;

				double nextx = lastx + delta;
				int midX = (int) ((lastx + nextx)/2);	
				int halfThickX = (int)((nextx - lastx) * thickRatio / 2);
			
				for (int j = 0; j < mDataLen[1]; j++) 
				{
					location[1] = j;
					int midZ = (lastz + nextz) / 2;
					// Column depth is derived from the z slot and thickRatio.
					int halfThickZ = (int) ((nextz - lastz)/ (2 * thickRatio)); 
						
					double signedValue;
					int currenty;
				
					// positive values stack upwards, negative values downwards from the zero axis
					if ((signedValue = stackValue(location) * flashRatio) >= 0) 
					{	
						// sum1 is the running top of the positive part; clamping to maxScale keeps
						// later boxes from rising above the axis.
						sum1 += signedValue;
						if (isDataLimitAtAxisScale())
							if (sum1 > a_y.maxScale) sum1 = a_y.maxScale;				
								
						currenty = ystep.interpolatePixel(sum1);	
						// The box spans from the previous positive top lasty1 to the new top, so
						// each item sits on the one below it.
						mData.setAreaCoord(midX - halfThickX, midX + halfThickX, currenty, lasty1, midZ - halfThickZ, midZ + halfThickZ, location);	
						lasty1 = currenty;	
							
					} else {
						// Negative values build their own stack downward from zero in sum2,
						// independent of the positive stack.
						sum2 += signedValue;
						if (isDataLimitAtAxisScale())
							if (sum2 < a_y.minScale) sum2 = a_y.minScale;				
						currenty = ystep.interpolatePixel(sum2);	
						mData.setAreaCoord(midX - halfThickX, midX + halfThickX, currenty, lasty2, midZ - halfThickZ, midZ + halfThickZ, location);
						lasty2 = currenty;						
					}

					// Secondary values are not stacked; each becomes a point at the column centre
					// on its own axis scale.
					if (ystep2 != null)
					{
						double value;
						if (isDataLimitAtAxisScale()) value = mData2.getValue(location, a_s) * flashRatio;
						else value = mData2.getValue(location) * flashRatio;
      					mData2.setPointCoord(midX, ystep2.interpolatePixel(value), midZ, location);
			        }
        		}
			
        	// Ticker position for the category, at the column centre on the front z edge.
        	coord[categoryIndex] = new Point3D(midX, 0, wall_zlength);
        	
	        // Skips the gap slot before the next category's column.
	        lastx = nextx + delta;
        }
        }
        else		
        if (isDrawSeriesOnCategoryAxis())
        {
			int noSeries = mDataLen[0];
	        // Each category takes noSeries column slots plus one gap; with xmax 1800, 2 categories
	        // and 3 series, delta is 1800/9 = 200.
	        delta = (xmax/((1.0 * noCategory * (noSeries + 1) + 1)));
	        
	        int lastz = (int) delta;
	        int nextz = (int) (delta * (1 + thick));

	        double lastx = delta;
	        wall_xlength = xmax;
	        wall_zlength =(int)(nextz + delta);
	        
			for (int categoryIndex = 0; categoryIndex < noCategory; categoryIndex++)
			{
			    location[1] = categoryIndex;
			    // ticker sits in the middle of the group of series columns
			    int tmpMidX = (int)((lastx + lastx + (delta * noSeries))/2);
	        		 		 
			    for (int j = 0; j < noSeries; j++) 
				{
					location[0] = j;				
				
					// Stacks reset per series, so each series gets its own column stacked over the
					// third dimension.
					double sum2 = 0;
					double sum1 = 0;
					int lasty1, lasty2; 
					
					lasty1 = lasty2 = ystep.zeroAxis;

					double nextx = lastx + delta;
					int midX = (int) ((lastx + nextx)/2);	
					int halfThickX = (int)((nextx - lastx) * thickRatio / 2);
				
					for (int k = 0; k < mDataLen[2]; k++) 
					{
						location[2] = k;
						int midZ = (lastz + nextz) / 2;
						int halfThickZ = (int) ((nextz - lastz)/ (2 * thickRatio)); 
							
						double signedValue;
						int currenty;
					
						if ((signedValue = stackValue(location) * flashRatio) >= 0) 
						{	
							sum1 += signedValue;
							if (isDataLimitAtAxisScale())
								if (sum1 > a_y.maxScale) sum1 = a_y.maxScale;				
									
							currenty = ystep.interpolatePixel(sum1);	
							mData.setAreaCoord(midX - halfThickX, midX + halfThickX, currenty, lasty1, midZ - halfThickZ, midZ + halfThickZ, location);
							lasty1 = currenty;	
								
						} else {
							sum2 += signedValue;
							if (isDataLimitAtAxisScale())
								if (sum2 < a_y.minScale) sum2 = a_y.minScale;				
							currenty = ystep.interpolatePixel(sum2);	
							mData.setAreaCoord(midX - halfThickX, midX + halfThickX, currenty, lasty2, midZ - halfThickZ, midZ + halfThickZ, location);
							lasty2 = currenty;						
						}
		
						if (ystep2 != null)
						{
							double value;
							if (isDataLimitAtAxisScale()) value = mData2.getValue(location, a_s) * flashRatio;
							else value = mData2.getValue(location) * flashRatio;
	      					mData2.setPointCoord(midX, ystep2.interpolatePixel(value), midZ, location);
				        }
	        		}
				
    	        	// Columns of one group are adjacent, so no gap is added between series.
    	        	lastx = nextx;   
	        }
        	coord[categoryIndex] = new Point3D(tmpMidX, 0, wall_zlength);

        	// Adds the gap slot after a whole group.
        	lastx += delta;  	        		 		 
	        }
        }
	        else
	        {               		
			int noSeries = mDataLen[0];
			scoord = new Point3D[noSeries];
			
        		// Along z each series takes 2*delta of depth plus a delta gap, with one extra gap
        		// at the front.
        		double temp = ((noSeries * (thick + 1)) + 1);
			wall_zlength = (int)(delta * temp);
				
			// If the depth would reach xmax, delta shrinks so the depth equals xmax and the x wall
			// narrows to fit; with xmax 1000, 1 category and 1 series, delta becomes 250, depth
			// 1000 and x wall 750.
			if (wall_zlength < xmax)
				wall_xlength = xmax;
			else {
				delta = (xmax/temp);                  
				wall_zlength = xmax;
				wall_xlength = (int) (delta * (2 * noCategory + 1));
			} 	
				
			double lastx = delta;
			double stepz = delta * (thick);
				
			for (int i = 0; i < noCategory; i++) {                  
				double nextx = lastx + delta;
				
				location[1] = i;
				// lastz restarts per category, so series rows line up at the same depth across
				// every category.
				double lastz = delta;
				int midX = (int) ((lastx + nextx)/2);	
				int halfThickX = (int)((nextx - lastx) * thickRatio / 2);
					
				for (int j = 0; j < noSeries; j++) {
					location[0] = j;
				
					double nextz = lastz + stepz;
					int lasty1, lasty2; 
										
					lasty1 = lasty2 = ystep.zeroAxis;
	                    		double sum2 = 0;
					double sum1 = 0;
					int midZ = (int) ((lastz + nextz)/2);
					int halfThickZ = (int) ((nextz - lastz)/ (2 * thickRatio)); 
					
					for (int k = 0; k < mDataLen[2]; k++) {
						location[2] = k;
					
						double signedValue;
						int currenty;
						
						if ((signedValue = stackValue(location) * flashRatio) >= 0) 
						{	
							sum1 += signedValue;
							if (isDataLimitAtAxisScale())
								if (sum1 > a_y.maxScale) sum1 = a_y.maxScale;				

							currenty = ystep.interpolatePixel(sum1);	
							mData.setAreaCoord(midX - halfThickX, midX + halfThickX, currenty, lasty1, midZ - halfThickZ, midZ + halfThickZ, location);	
							lasty1 = currenty;	
							
						} else {
							sum2 += signedValue;
							if (isDataLimitAtAxisScale())
								if (sum2 < a_y.minScale) sum2 = a_y.minScale;			

							currenty = ystep.interpolatePixel(sum2);	
							mData.setAreaCoord(midX - halfThickX, midX + halfThickX, currenty, lasty2, midZ - halfThickZ, midZ + halfThickZ, location);
							lasty2 = currenty;						
						}
			        
						if (ystep2 != null)
						{
							double value;
							if (isDataLimitAtAxisScale()) value = mData2.getValue(location, a_s) * flashRatio;
							else value = mData2.getValue(location) * flashRatio;
	                   	         		mData2.setPointCoord(midX, ystep2.interpolatePixel(value), midZ, location);
                			}
		        	        }
	        			        	        
	        		        // Series depths are equal for every category, so the z ticker
	        		        // positions are recorded only for the first one, at the far x edge.
	        		        if (i == 0) 
	                		scoord[j] = new Point3D(wall_xlength, 0, midZ);
	                	    
	                		// Moves past this series' slot and the gap that follows it.
	                		lastz = nextz + delta;            		 		 
	        	}
	        
	        coord[i] = new Point3D(midX, 0, wall_zlength);
	        lastx = nextx + delta;            
        }
		}
		
        // Walls and axis grids use the final wall lengths, so they must come after the layout
        // branches.
        a_y.setAxisGridY(space, ystep, wall_xlength, ymax, wall_zlength, colData[valueCol]);
        if (subvalueCol >= 0) {
        	a_s.setAxisGridY(space, ystep2, wall_xlength, ymax, wall_zlength, colData[subvalueCol], wall_xlength, 0);
        	a_s.setSWall(space, wall_xlength, ymax, wall_zlength, wallbackground.areaColor);
        }	
        a_y.setYWall(space, wall_xlength, ymax, wall_zlength, wallbackground.areaColor);
        
    	a_z.setZWall(space, wall_xlength, ymax, wall_zlength, wallbackground.areaColor);
        a_x.setXWall(space, wall_xlength, ymax, wall_zlength, wallbackground.areaColor);   
        	
       		// Maps the category dimension to its column, whose field name titles the x ticker.
       		int colfield = mDataMap[dataDim - 2];
       		
        a_x.setTicker(space, colData[colfield].getFieldName(), coord, false, colData[colfield]);
        // Grid lines either run through each ticker or, below, halfway between neighbours; one
        // category yields no halfway lines.
        if (isGridAlignedWithTicker()) {
	        Point3D[] coord2 = new Point3D[noCategory];
					
			for (int i = 0; i < coord2.length; i++) 
				coord2[i] = new Point3D(coord[i].x,0,0);

			a_x.grid.set(space, coord2, ymax, wall_zlength);
        } else {            
	        // grid lines fall halfway between neighbouring categories
	        Point3D[] coord2 = new Point3D[noCategory - 1];
					
			for (int i = 0; i < coord2.length; i++) 
				coord2[i] = new Point3D((coord[i].x+coord[i+1].x)/2, 0, 0);

			a_x.grid.set(space, coord2, ymax, wall_zlength);
        }			
		
		// A z ticker with series names and grid lines between series is only needed when series
		// are laid out along z.
		if (dataDim == 3 && !isDrawSeriesOnCategoryAxis()) {	
			a_z.setTicker(space, colData[mDataMap[0]].getFieldName(), scoord, true, colData[mDataMap[0]]);
			a_z.showTitleTicker = true;

            Point3D[] coord2 = new Point3D[scoord.length - 1];
			
            for (int i = 0; i < coord2.length; i++) {
	            coord2[i] = new Point3D(0, 0, (scoord[i].z+scoord[i+1].z)/2);
            }

            a_z.grid.set(space, coord2, wall_xlength, wall_ylength);
		
        } else {
			// Otherwise the z axis shows no title ticker and its grid lines are removed.
			a_z.setTicker(space, wall_xlength, wall_zlength);
			a_z.showTitleTicker = false;
			((Grid3D) a_z.grid).lineList = null;
            
        }	
            
	    syncColor();

        // Turns the area coordinates set above into 3D boxes in the space.
        mData.prepare3DBox(space);
		
		if (subvalueCol >= 0) {
			// The secondary values are joined as a line sized from the column slot width.
			prepare3DLine(space, mData2,(int) (delta * thickRatio), (int) (30 * thickRatio), false);
		}

		// Keeps the first graphics context passed in; later calls do not replace it.
		if (cgraphics == null) {
			cgraphics = g;
		}
		
		prepareLabel();
		// Uses the original pixel width and height, not the normalized 1000-high space.
		adjustInitScale(orgW, orgH);
	}

	@Override
	public void draw(CGraphics g) {
		// All geometry comes from computeCoord; this only renders it through draw3D.
		draw3D(g, 1);	
	}
}
