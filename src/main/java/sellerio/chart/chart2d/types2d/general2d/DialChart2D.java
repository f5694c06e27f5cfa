/*
 * Draws a dial chart: each category value becomes a needle whose angle maps the value linearly
 * between a starting and an ending dial angle, over a face with ticks, labels and colored
 * control-range bands. computeCoord must run before drawing: it fixes the angles, the center and
 * the radius, builds the tick axis through setAxisGrid and stores needle ends in the data tree
 * through setAreaCoord. draw then paints the background, the background image, the dial through
 * drawAxis, the foreground image, labels and title. Angles start along +y and turn toward +x (x
 * uses sin, y uses cos), and arc calls convert them as 90 minus the angle. insideSelect hit-tests
 * with the stored geometry, flipping y against the graphics height.
 */
package sellerio.chart.chart2d.types2d.general2d;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.chart.Axis;
import sellerio.chart.CGraphics;
import sellerio.chart.CString;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.Line;
import sellerio.chart.MultiDimData;
import sellerio.chart.Point3D;
import sellerio.chart.StepSize;
import sellerio.chart.chart2d.Chart2D;
import sellerio.chart.chart2d.Ticker2D;
import sellerio.common.util.flash.FlashGraphics;
import sellerio.common.util.internal.IFlashGraphics;
import sellerio.common.util.internal.QbUtil;
import sellerio.util.ControlRange;
import sellerio.util.internal.NumberCompare;
import sellerio.util.internal.SortObject;

/**
 * Drawing and selection read the angles, center, label offsets and hub set by computeCoord, so
 * they assume computeCoord has run at least once.
 */
public class DialChart2D extends Chart2D{
	private static final Logger LOGGER = Logger.getLogger(DialChart2D.class.getName());
	/**
	 * Dial angles in degrees, set by computeCoord. endingAngle is raised by 360 when it does not
	 * exceed startingAngle, so endingAngle - startingAngle is the swept span.
	 */
	private double startingAngle=0;
	private double endingAngle=0;
	/**
	 * Dial center in chart pixels, chosen by computeCoord from the plot box and the angle range.
	 */
	private int centerX=0;
	private int centerY=0;	
	
	/**
	 * Per-label position offsets, indexed by the label's sequence number around the dial
	 * (not by column number). */
	private Dimension[] labelOffset; 
	/**
	 * Hub of the dial, created lazily on first draw or color access; while it is null,
	 * selectCenterPoint matches nothing.
	 */
	private ControlRange centerPt;
	

	/**
	 * Picks one category column and one value column. With a string column, the first string
	 * column is the category and the first real (else int) column the value. Without one, the
	 * first numeric column (int preferred) is the category and the next numeric column (real
	 * preferred) the value, so two numeric columns are then required.
	 */
	public DialChart2D(Component _cmp,ColData[] column,boolean[] selected)
	{
 		super(_cmp,17,column,selected);
		if(nstring==0)
		{
			if(nint+nreal==0)
			{
				// No string and no numeric column means nothing can be plotted.
				throw nocategoryError;
			}
			else if(nint+nreal<2)
			{
				throw  nonumericError;
			}

			// rindex and iindex count the numeric columns already taken, so the value column never
			// repeats the category column. Example: one int and one real column give the int as
			// category and the real as value.
			int rindex=0,iindex=0;
			mDataMap[0]=(nint>0)?nintcol[iindex++]:nrealcol[rindex++];
			dataDim=1;

			valueCol=(nreal>0)?nrealcol[rindex++]:nintcol[iindex++];
		}
		else
		{
			mDataMap[0]=nstringcol[0];
			dataDim=1;
			if(nint+nreal<1)
			{
				throw  nonumericError;
			}

			valueCol=(nreal>0)?nrealcol[0]:nintcol[0];
		}
		// Marks valueCol as chosen so later code keeps it.
		bvalueCol=true;
		// The table must exist before doTypeMapping, which reads mDataLen to size the hand
		// lengths.
		makeTable();
		doTypeMapping();
		
		// clear arrow by default
		setArrowState(false);
	}

	/**
	 * Converts another chart into a dial, copying its table and using its first coordinate column
	 * as value column when none is set yet.
	 */
	public DialChart2D(Chart _chart)
	{
		super(17,_chart);

		if(!bvalueCol) 
		{
			valueCol=_chart.coordCol[0];
			bvalueCol=true;
		}

		// A stacked chart with two category levels keeps only its second level as the dial's
		// categories; dial data always has one level.
		if(_chart.isStackType() && _chart.dataDim==2)
		{
			mDataMap[0]=_chart.mDataMap[1];
			dataDim=1;
		}
		else dataDim=1;
		
		checkSpecialColumn(1);
		copyTable(_chart);
		doTypeMapping();
		
		
		// Arrow state carries over only when the source is already a dial.
		if (_chart.getChartType()!=DIAL)
		{
			// clear arrow by default		
			setArrowState(false);
		}
	}
	   

	/**
	 * Gives each category a default hand length unless an array of matching length is already set.
	 * With n categories the step is 0.9/n and hand i gets step*(n-i), so the first needle is
	 * longest. Example n=3: 0.9, 0.6, 0.3.
	 */
	@Override
	public void doTypeMapping()
	{
		if(getHandLength()==null || getHandLength().length!=mDataLen[0])
		{
			double len=0.9/mDataLen[dataDim-1];
		    double[] hlen =new double[mDataLen[dataDim-1]];
		    for(int i=0;i<mDataLen[0];i++) hlen[i]=len*(mDataLen[0]-i);
			this.setHandLength(hlen) ;
		}		
	}

	/**
	 * Same formula as doTypeMapping without storing the result; computeCoord keeps it as fallback
	 * values.
	 */
	public double[] getDefaultHandLength(){
		double len=0.9/mDataLen[dataDim-1];
	    double[] hlen =new double[mDataLen[dataDim-1]];
	    for(int i=0;i<mDataLen[0];i++) hlen[i]=len*(mDataLen[0]-i);
	    return hlen;
	}
	
	/**
	 * One zero offset per tick label slot.
	 */
	private void allocateLabelOffset(int len) {
 		labelOffset = new Dimension[len];
        for (int i = 0; i < len; ++i) {
        	labelOffset[i] = new Dimension(0, 0);
        }
	}
	/**
	 * Returns a zero offset before any array exists; otherwise the index must be below
	 * countLabelOffset().
	 */
	@Override
	public Dimension getLabelOffset(int categoryIndex) {
		if (labelOffset==null) return new Dimension(0,0);
		return labelOffset[categoryIndex];
	}		
	/**
	 * Ignored until offsets exist and for indexes past the array. setAxisGrid reallocates the
	 * array, dropping stored offsets, whenever the tick count changes.
	 */
	@Override
	public void setLabelOffset(int index, Dimension newOffset) {
		if (labelOffset==null || index>=labelOffset.length) return;
		labelOffset[index] = newOffset;
	}
	/**
	 * Replaces the whole array; null is ignored. setAxisGrid replaces it again if its length
	 * differs from the tick count.
	 */
	@Override
	public void setLabelOffset(Dimension[] newOffset) {	
		if (newOffset==null) return;
		this.labelOffset = newOffset;
	}
	
	@Override
	public int countLabelOffset() {
		if(labelOffset==null) return 0;
		return labelOffset.length;
	}	

	/**
	 * Lays out the dial in the box xmin..xmax by ymin..ymax. A centered dial gets half the shorter
	 * side as radius; a range that fits one quadrant moves the center to that quadrant's corner
	 * and uses the whole shorter side. Example: start 0, end 90 in a 400 by 300 box puts the
	 * center at (xmin, ymin) with radius 300.
	 */
	@Override
	public  void 	computeCoord (CGraphics g,int xmin,int xmax,int ymin, int ymax)
	{
		// Leaves stored coordinates untouched when there is not enough data.
		if(notEnoughData()) return;
		a_y.logScale=false ; //dial plot has no logscale
		startingAngle=getStartAngleForDial();
		endingAngle=getEndAngleForDial();
		// Makes the span positive: start 270 and end 90 become end 450, a 180 degree span; equal
		// angles become a full 360.
		if(endingAngle<=startingAngle) endingAngle+=360;
		int axisWidth = (xmax - xmin)/2;
		if ((xmax-xmin)>(ymax-ymin)) 
			axisWidth = (ymax-ymin)/2;
		
		// Corners: 0..90 uses (xmin,ymin), 90..180 (xmin,ymax), 180..270 (xmax,ymax), 270..360
		// (xmax,ymin); any other range stays centered.
		if (isDrawFullCircleForDial()) 
		{
			centerX = (xmin+xmax)/2;
			centerY = (ymin+ymax)/2;
		}
		else if(startingAngle>=0 && endingAngle<=90)
		{
			centerX =xmin;
			centerY =ymin;
			axisWidth = (xmax-xmin);
			if ((xmax-xmin)>(ymax-ymin))   axisWidth = (ymax-ymin);
		}
		else if(startingAngle>=90 && endingAngle<=180)
		{
			centerX =xmin;
			centerY =ymax;
			axisWidth = (xmax-xmin);
			if ((xmax-xmin)>(ymax-ymin))   axisWidth = (ymax-ymin);
		}
		else if(startingAngle>=180 && endingAngle<=270)
		{
			centerX =xmax;
			centerY =ymax;
			axisWidth = (xmax-xmin);
			if ((xmax-xmin)>(ymax-ymin))   axisWidth = (ymax-ymin);
		}
		else if(startingAngle>=270 && endingAngle<=360)
		{
			centerX =xmax;
			centerY =ymin;
			axisWidth = (xmax-xmin);
			if ((xmax-xmin)>(ymax-ymin))   axisWidth = (ymax-ymin);
		}
		else 
		{
			centerX = (xmin+xmax)/2;
			centerY = (ymin+ymax)/2;
		}
		
		int noCategory=mDataLen[dataDim-1];
		
		FontMetrics fm=g.getFontMetrics(QbUtil.resizeViewerFont(a_y.font,mData.chart.isAdjustFont()));				
		// Tick count hint: how many text heights (max ascent plus max descent) fit into half the
		// box height; 300 px with 15 px text gives 10.
		int fstep=(int)((ymax-ymin)/(2.0*(fm.getMaxAscent()+fm.getMaxDescent())));
		findMinMaxVal();
		
		// The value scale is laid along the radius from centerY to centerY+axisWidth, so
		// newMaxPixel-newMinPixel later serves as the dial radius in pixels.
		StepSize step=new StepSize(a_y,centerY+axisWidth,centerY,maxvalue,minvalue,fstep,getVdec(),false,true);
		setAxisGrid(a_y ,step,centerX,centerY,xmin,xmax,colData[valueCol]);

		int[] loc=new int[dataDim];
		double[] defaultHandValue = getDefaultHandLength(); 
		double[] hand = getHandLength();
		// One needle per category, with values scaled by flashRatio for animation frames.
		// Categories with no entry in the hand-length array get no needle coordinates.
		for(int i=0;i<noCategory;i++)
		{
			loc[dataDim-1]=i;
			if(i<hand.length)
				setAreaCoord(mData,step,loc,mData.getValue(loc)*flashRatio,i<hand.length?hand[i]:defaultHandValue[i]);
		}
		// Labels are prepared after the grid and needles are in place, then the base class
		// finishes the layout.
		setAutomatic(false);
		prepareLabel();
		super.computeCoord(g,xmin,xmax,ymin,ymax);		
	}
	/**
	 * Places ticks on a circle whose radius is the scale's pixel span. An open dial gets
	 * totalstep+1 ticks across the span; a full circle (span mod 360 equal to 0) gets totalstep
	 * ticks 360/totalstep apart so the last does not land on the first. Example: span 180 with 10
	 * steps gives 11 ticks 18 degrees apart; span 360 with 10 steps gives 10 ticks 36 degrees
	 * apart.
	 */
	private void setAxisGrid(Axis axis,StepSize sz,int centerX,int centerY,int xmin,int xmax,ColData colField)
	{
		double sector12=(endingAngle-startingAngle)%360/sz.totalstep;
		int totalstep = (sz.totalstep+1);
		if (sector12 == 0){
			totalstep = sz.totalstep;
			sector12= (double)360/(double)sz.totalstep;
		}
		// Offsets are kept per tick slot, so a change in tick count resets them all to zero.
		if(labelOffset==null || labelOffset.length!=totalstep)
			allocateLabelOffset(totalstep);
		Point3D[] coord=new Point3D[totalstep];
		Object[] svalue=new Object[totalstep];

		axis.stepsize=sz;
		axis.columnField=colField;
		int width=sz.newMaxPixel-sz.newMinPixel;
	        for(int i=0;i<totalstep;i++)
	        {
	        	// Tick i sits i sectors past startingAngle, wrapped into 0..360; sin gives its x
	        	// offset and cos its y offset.
	        	double angle=(sector12*i+startingAngle)%360;
				int ptX=centerX +(int)Math.rint(Math.sin(toRadian(angle))*width);
	        	int ptY=centerY  +(int)Math.rint(Math.cos(toRadian(angle))*width);
	        	coord[i]=new Point3D(ptX,ptY);        
				axis.setNumericLabel(svalue,sz,i);
	        }
	        // The axis line runs from the center along the radius; the flag tells whether the
	        // center lies on the right edge of the box.
	        axis.set(centerX,sz.newMinPixel,centerX,sz.newMaxPixel,axisThickness,svalue,coord,centerX==xmax,colField);
	        axis.grid.set(coord,xmin,xmax);
	}
	// sets the needle end point; when arrows are shown, also sets the arrow head coords
	private void setAreaCoord(MultiDimData data,StepSize step,int[] loc,double value,double handRatio) 
	{
		// Descends one data level per call using loc[level] until it reaches the leaf that holds
		// the needle.
		if(data.level<dataDim)
		{		
			setAreaCoord(data.multiData[loc[data.level]],step,loc,value,handRatio);
			return;
		}
		// Needle tip at the value's angle and handRatio times the radius.
		Point point=interpolatePixel(step,value,handRatio);

		// With arrows, area receives tip, center and arrow corner 0, and its copy area2 receives
		// corners 1 to 3; drawArea builds the arrow polygon from these fields.
		if (showArrow){
			Point[] arrow=setArrowCoord(convertScaleToDegree(step,value),
					((step.newMaxPixel-step.newMinPixel)*handRatio+centerY),data.getLineThickness());
			data.area.setpos(point.x,point.y,arrow[0].x,centerX,centerY,arrow[0].y);
			data.area2=copyArea(data.area);
			data.area2.setpos(arrow[1].x,arrow[1].y,arrow[3].x,arrow[2].x,arrow[2].y,arrow[3].y);
		}
		else{
			data.area.setpos(point.x,point.y,centerX,centerY);
		}
		
		// The point marker shares the needle tip and its color.
		data.point.x=point.x;
		data.point.y=point.y;
		data.point.color=data.area.areaColor;
	}

	
	/**
	 * Builds the four arrow-head corners as if the needle pointed at angle 0, straight along +y
	 * from the center, then rotates each corner about the center by the needle angle. Sizes scale
	 * with thickness: thickness 3 gives a half-width of 8, back corners 15 below the tip and the
	 * notch 10 below.
	 */
	private Point[] setArrowCoord(double angle,double handLen,int lineThickness)
	{
		int thick = Math.abs(lineThickness);
		int arrh = (int)(thick *8/3.0);	// arrow height			
		int arrw = thick *5;			// arrow width 
		int arrd = (int)(thick *10/3.0); // arrow depth
		
		// handLen arrives as an absolute y (centerY plus the hand length), so yp minus centerY
		// below measures distance from the center.
		int y = (int)(handLen + thick/2);
		int[] yp = {y, y-arrw,y-arrd,y-arrw};
		int xOffset = 0;
		int[] xp = {centerX+xOffset, centerX+xOffset+arrh, centerX+xOffset, centerX+xOffset-arrh};
		Point[] point=new Point[4];
		for (int i=0; i<4; i++)
		{
			// Each corner goes to polar form around the center: len is its distance and
			// atan(width/height) its angle off the +y axis, subtracted because width is measured
			// as center minus x.
			double width = (double)(centerX-xp[i]);
			double height = (double)(yp[i]-centerY);
			double len=Math.sqrt(Math.pow(width,2)+Math.pow(height,2));
			double angle2 = toRadian(angle)-Math.atan(width/height);
			
			int ptX=centerX +(int)Math.rint(Math.sin(angle2)*len);
			int ptY=centerY  +(int)Math.rint(Math.cos(angle2)*len);            
			point[i]=new Point(ptX,ptY);
		}
		return point;
	}
	
	/**
	 * Example: radius 200, hand ratio 0.5 and angle 90 give a tip 100 px along +x from the center.
	 */
	private Point interpolatePixel(StepSize stepsize,double value,double handRatio)
	{
		double hand = (double) stepsize.newMaxPixel-stepsize.newMinPixel;
		double angle=convertScaleToDegree(stepsize,value);
		int ptX=centerX +(int)Math.rint(Math.sin(toRadian(angle))*(hand*handRatio));
		int ptY=centerY +(int)Math.rint(Math.cos(toRadian(angle))*(hand*handRatio));
		
		return new Point(ptX,ptY);
	}
	
	private double toRadian(double degree)
	{return degree*Math.PI/180;}
	
	/**
	 * Clamps the value into the scale, then maps it linearly onto the span, using 360 degrees for
	 * a full circle. Example: scale 0..100 on angles 0..180 gives 1.8 degrees per unit, so 50 maps
	 * to 90.
	 */
	private double convertScaleToDegree(StepSize stepsize,double value)
	{
		if (value<stepsize.minvalue) value=stepsize.minvalue;
		if (value>stepsize.maxvalue) value=stepsize.maxvalue;
		double valueScale=stepsize.maxvalue-stepsize.minvalue;			
		double ratio=(endingAngle -startingAngle )%360/valueScale;
		if(ratio==0) ratio=(double)360/valueScale;
	    	return (value-stepsize.minvalue)*ratio+startingAngle ;
	}	
	/**
	 * Wraps any angle into 0 up to but excluding 360; -30 becomes 330 and 400 becomes 40.
	 */
	private double toAbsDegree(double degree){
		while(degree<0) degree+=360;
		return degree%360;
	}
	/**
	 * Tests in a fixed priority: hub, needles, tick labels, control-range bands, dial face,
	 * border, background. The first match wins and sets targetName for display. The hub goes
	 * before the needles because drawing paints it over their bases.
	 */
	@Override
	public Object insideSelect(CGraphics g,int x,int y,Object target,int rmin,String[] targetName)
	{
		if ((target = selectCenterPoint(g, axis[1], x, y)) != null) {
			this.targetName = "Center";
			return target;
		} else if ((target= selectArea(g,mData,x,y))!=null)
		{
			this.targetName=getInformation((MultiDimData)target);
			return target;
		}
		else if(axis[1].ticker!=null && axis[1].ticker.showline && axis[1].ticker.showText && axis[1].ticker.select(g,x,y))
		{
			this.targetName="ticker";
			return axis[1].ticker;
		}
		else if( (target = selectControlRange(g, axis[1], x, y)) != null){
			ControlRange control = (ControlRange)target;
			this.targetName = control.getTitle()+" "+control.getStartScale(this)+" to "+control.getEndScale(this);
			return target;
		} 
		else if (this.selectClockArea(g, axis[1], x, y)) {
			this.targetName = "clock area";
			return axis[1];
		} 
		else if(border.drawBorder && border.borderSelect(g,x,y))
		{
			this.targetName="chart border";
			return border;
		}
		else if(background.drawArea && background.select(g,x,y))
		{
			this.targetName="chart background";
			return background;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Tests the dial face: startp holds the center with y flipped against g.height, and width is
	 * the diameter. Dial angles become arc angles as 90 minus the angle. Example: dial 0..180
	 * gives ptS 90 and ptE 270; ptS is raised to 450, so the arc starts at 270 and sweeps 180.
	 */
	private boolean selectClockArea(CGraphics g, Axis axis, int x, int y) {
		int centerX = axis.startp.x;
		int centerY = g.height - axis.startp.y;
		int width = (axis.endp.y-axis.startp.y)*2;
		if (isDrawFullCircleForDial() || (endingAngle-startingAngle >= 360))
		{
			if (this.mData.insideArc(centerX, centerY, width, width, 0, 360, x, y)) 
				return true;
		}
		else
		{
			int ptS = (int)( startingAngle%360);
			ptS = (360 - ptS + 90)%360;
			int ptE = (int)( endingAngle%360);
			ptE = (360 - ptE + 90)%360;
			if(ptS<ptE) ptS+=360;			
			if (this.mData.insideArc(centerX, centerY, width, width, ptE, (ptS-ptE), x, y)) 
				return true;
		}
		return false;
	}
	/**
	 * Checks bands from last to first, so the band painted on top wins. Thickness, offset and
	 * center shift are percentages of the radius; cy subtracts the shift because y is flipped
	 * here, while drawColorSection adds it. A point inside a band's inner hole ends the search
	 * with no result.
	 */
	@SuppressWarnings("unchecked")
	private ControlRange selectControlRange(CGraphics g, Axis axis, int x, int y) {
		int centerX = axis.startp.x;
		int centerY = g.height - axis.startp.y;
		int width = (axis.endp.y-axis.startp.y);
		Vector controlRangeList = getControlRangeList();
		int size = controlRangeList.size();
		for (int i = (size - 1); i >= 0; i--) {
			ControlRange controlRange = (ControlRange)controlRangeList.elementAt(i);
			int thickness = (int) (controlRange.getThickness()*width/100.0);
			int offset = (int) (controlRange.getOffset()*width/100.0);
			int tickerWidth = thickness + offset;
			if (tickerWidth>width) tickerWidth = width;
			
			Point center = controlRange.getCenter();
			int cx = centerX + (int) (center.x*width/100.0);
			int cy = centerY - (int) (center.y*width/100.0);
			double sAngle = convertScaleToDegree(axis.stepsize, controlRange.getStartScale(this));
			double eAngle = convertScaleToDegree(axis.stepsize, controlRange.getEndScale(this));
			// Bands with no angular span are skipped, as in drawColorSection.
			if (sAngle!=eAngle){
			    // The arc starts at the end angle, converted as 90 minus it, and sweeps back to
			    // the start angle; a zero sweep means the band wraps the whole circle.
			    double dstartAngle = toAbsDegree(90-eAngle);
			    double darcAngle = toAbsDegree(eAngle-sAngle);
				if(darcAngle==0){dstartAngle=0;darcAngle=360;}
				int startAngle = (int) Math.rint(dstartAngle);
				int arcAngle = (int) Math.rint(darcAngle);
				if (this.mData.insideArc(cx, cy, (width-tickerWidth)*2, (width-tickerWidth)*2, 0, 360, x, y))
					return null;
				if (this.mData.insideArc(cx, cy, (width-offset)*2, (width-offset)*2, startAngle, arcAngle, x, y))
					return controlRange;
			}
		}
		return null;
	}
	/**
	 * Hub radius is getRadiusForInternalDial() times the dial radius; 0.1 on radius 200 gives 20
	 * px. Nothing matches before the hub exists or when the radius truncates to zero.
	 */
	private ControlRange selectCenterPoint(CGraphics g, Axis axis, int x, int y) {
		if (centerPt == null)
			return null;
		int width = axis.endp.y - axis.startp.y;
		
		int radius = (int) (getRadiusForInternalDial() * width);
		if (radius <= 0)
			return null;

		int centerX = axis.startp.x;
		int centerY = g.height - axis.startp.y;
		
		if (isDrawFullCircleForDial() || (endingAngle - startingAngle >= 360)) {
			if (mData.insideArc(centerX, centerY, radius * 2, radius * 2, 0, 360, x, y))
				return centerPt;
		} else {
			int ptS = (int) (startingAngle % 360);
			ptS = (360 - ptS + 90) % 360;
			int ptE = (int) (endingAngle % 360);
			ptE = (360 - ptE + 90) % 360;
			if (ptS < ptE)
				ptS += 360;
			if (mData.insideArc(centerX, centerY, radius * 2, radius * 2,
					ptE, (ptS - ptE), x, y))
				return centerPt;
		}
		return null;
	}
	
	/**
	 * Paints the face, then the control-range bands, then major ticks, minor ticks and labels at
	 * the points set by setAxisGrid. Tick i here must match point and label i there, so the same
	 * totalstep rule is repeated.
	 */
	private void drawAxisCircle(CGraphics g,Axis axis)
	{
		int centerX=axis.startp.x;
		int centerY=axis.startp.y;
		int width=(axis.endp.y-axis.startp.y);
		int tickerWidth = getTickerLength() ;
		int labelWidth = tickerWidth + g.getFontMetrics(QbUtil.resizeViewerFont(a_y.ticker.font,
				mData.chart.isAdjustFont())).getHeight()/2;

		if (axis.isLabelOutsidePlotArea()){
			if (tickerWidth!=width)
				labelWidth=(labelWidth - tickerWidth+3) * -1;
			else
				labelWidth=(labelWidth - tickerWidth) * -1;
		}
		
		// The face is filled only when the axis is shown; bands and ticks are drawn either way.
		if (axis.bshow) {
			g.setColor(axis.color);
			
			if (isDrawFullCircleForDial() || (endingAngle-startingAngle >= 360))			
				g.fillArc(centerX,centerY,width*2,width*2,0,360, null, drawDataBorder, false);
			else
			{
				int ptS = (int)( startingAngle%360);
				ptS = (360 - ptS + 90)%360;
				int ptE = (int)( endingAngle%360);
				ptE = (360 - ptE + 90)%360;
				if (ptS<ptE) ptS+=360;
				g.fillArc(centerX,centerY,width*2,width*2,ptE,(ptS-ptE), null, drawDataBorder, false);
			}
		}
		drawColorSection(g, axis);
		double sector12= (endingAngle -startingAngle )%360/axis.stepsize.totalstep;
		int totalstep=axis.stepsize.totalstep+1;
		if (sector12 == 0){
			totalstep = axis.stepsize.totalstep;
			sector12= (double)360/(double)axis.stepsize.totalstep;
		}
		// fullCircle decides whether minor ticks follow the last major tick; on an open dial they
		// would fall past the end angle.
		boolean fullCircle = (endingAngle -startingAngle ) % 360 == 0;
		for(int i=0;i<totalstep;i++)
		{
		    double angle=(sector12*i+startingAngle)%360;
		    //draw major ticker
		    if(i%axis.columnField.tickerSepSize==0){
				int maxX=centerX + (int)Math.rint(Math.sin(toRadian(angle))*(width - tickerWidth));
				int maxY=centerY  +(int)Math.rint(Math.cos(toRadian(angle))*(width - tickerWidth));
				((Ticker2D)axis.ticker).drawLine(g, maxX, maxY, 
						axis.ticker.point[i].x, axis.ticker.point[i].y, 
						is3DShadowForTickerOn(), axis.gridThickness);
		    }
			// subInterval minor ticks split each sector, and j starts at 1 so none lands on a
			// major tick. Example: an 18 degree sector with 3 gives ticks at +6 and +12.
			int subInterval=getSubTickerCount();
			if(subInterval>0 && (i!=totalstep-1  || fullCircle) )
			{
				double subSector = sector12/subInterval;
				
				for(int j=1;j<subInterval;j++)
				{
					double subAngle=angle+subSector*j;
					{					
						int maxX=centerX + (int)Math.rint(Math.sin(toRadian(subAngle))*(width - getSubTickerLength()));
						int maxY=centerY  +(int)Math.rint(Math.cos(toRadian(subAngle))*(width - getSubTickerLength()));
			            int minX=centerX + (int)Math.rint(Math.sin(toRadian(subAngle))*(width));
			            int minY=centerY  +(int)Math.rint(Math.cos(toRadian(subAngle))*(width));
						((Ticker2D)axis.ticker).drawLine(g, maxX, maxY, 
								minX, minY, 
								is3DShadowForTickerOn(), getSubTickerThickness());
					}
				}
			}
		    
		    // Labels every sepSize steps; the stored offset for slot i moves the label after
		    // placement.
		    if(axis.showTicker && i%axis.columnField.sepSize==0)
		    {
				Dimension dim = getLabelOffset(i);
	            
				CString tmp=axis.ticker.label[i].copy ();
				tmp.getFontWidthHeight(g);
	            double labelHeight = tmp.height/2;				
				
				int maxX=0;
				int maxY=0;
				// Inside labels sit on the rim less half the label height, shifted by half the
				// label width times sin, then pulled in by 3 percent of the radius, plus the
				// ticker length when ticks point outward. Outside labels mirror this outward.
				if (!axis.isLabelOutsidePlotArea()){
		            maxX=centerX + (int)Math.rint(Math.sin(toRadian(angle))*(width))+ dim.width;
		            maxY=centerY  +(int)Math.rint(Math.cos(toRadian(angle))*(width - labelHeight))- dim.height;
		            int dx = (int)Math.rint(Math.sin(toRadian(angle))/2* tmp.width );
		            maxX = maxX-dx;
		            
		    		// dy const value
		    		double dy=width*0.03; 
		    		if (!axis.ticker.tickerInward) dy+=tickerWidth;
		    		maxX =  maxX - (int)Math.rint(Math.sin(toRadian(angle))*dy);
		    		maxY =  maxY - (int)Math.rint(Math.cos(toRadian(angle))*dy);
				}
				else{
		            maxX=centerX + (int)Math.rint(Math.sin(toRadian(angle))*(width))+ dim.width;
		            maxY=centerY  +(int)Math.rint(Math.cos(toRadian(angle))*(width + labelHeight))- dim.height;
		            int dx = (int)Math.rint(Math.sin(toRadian(angle))/2* tmp.width );
		            maxX = maxX+dx;
		            
		    		// dy const value
		    		double dy=width*0.03; 
		    		if (axis.ticker.tickerInward) dy+=tickerWidth;
		    		maxX =  maxX + (int)Math.rint(Math.sin(toRadian(angle))*dy);
		    		maxY =  maxY + (int)Math.rint(Math.cos(toRadian(angle))*dy);
				}

		        // The computed position is stored on the label itself before it is drawn.
		        axis.ticker.label[i].setpos(new Point3D(maxX,maxY));
				axis.ticker.drawLabel(g,i,axis.ticker.maxp,axis.ticker.minp);
		    }
		}
	}
	
	/**
	 * Draws each control range as a ring segment from the radius minus offset in to the radius
	 * minus thickness plus offset, both percentages of the radius. Example: thickness 10 and
	 * offset 5 on radius 200 give a ring from 190 in to 170. Later ranges paint over earlier ones.
	 */
	private void drawColorSection(CGraphics g, Axis axis) {
		int centerX=axis.startp.x;
		int centerY=axis.startp.y;
		int width=(axis.endp.y-axis.startp.y);
		Vector controlRangeList = getControlRangeList();
		for(int i=0;i<controlRangeList.size();i++)
		{			
			ControlRange controlRange = (ControlRange)controlRangeList.elementAt(i);
			int thickness = (int) (controlRange.getThickness()*width/100.0);
			int offset = (int) (controlRange.getOffset()*width/100.0);
			int tickerWidth = thickness + offset;
			if (tickerWidth>width) tickerWidth = width;

			double sAngle = convertScaleToDegree(axis.stepsize, controlRange.getStartScale(this));
			double eAngle = convertScaleToDegree(axis.stepsize, controlRange.getEndScale(this));
			if (sAngle==eAngle) continue;
			
			Point center = controlRange.getCenter();
			int x = centerX + (int) (center.x*width/100.0);
			int y = centerY + (int) (center.y*width/100.0);
			g.setColor(controlRange.getColor());
			
		    double dstartAngle = toAbsDegree(90-eAngle);
		    double darcAngle = toAbsDegree(eAngle-sAngle);
			if(darcAngle==0){darcAngle=360;}
			int startAngle = (int) Math.rint(dstartAngle);
			int arcAngle = (int) Math.rint(darcAngle);
			// Without axis display the ring is one doughnut call; otherwise a pie slice is filled
			// and its inner part repainted in the axis color.
			if (!controlRange.isShowAxis()) {
				g.fillDoughnutArc(x, y, (width-offset) * 2, (width-offset) * 2, startAngle, arcAngle, 
						null, controlRange.isDrawBorder()||controlRange.isDrawFullBorder(), false, axis.color, controlRange
								.getThickness());
			} else{
				
				g.fillArc(x, y, (width-offset) * 2, (width-offset) * 2, startAngle, arcAngle,
						null, controlRange.isDrawBorder()||controlRange.isDrawFullBorder(), false);

				g.setColor(axis.color);
				int innerCircleOffset = 0;
				// With a single range the inner repaint widens by 2 degrees on each side.
				if (controlRangeList.size()==1) // Special case
					innerCircleOffset = 2;

				if (!controlRange.isDrawFullBorder())
					g.fillArc(x, y, (width-tickerWidth) * 2, (width-tickerWidth) * 2, startAngle-innerCircleOffset, arcAngle + innerCircleOffset*2,
							null, false, false);
				else{
					g.fillArc(x, y, (width-tickerWidth) * 2, (width-tickerWidth) * 2, startAngle, arcAngle,
							null, false, false);
					// A full border adds a radial line at each end of the segment.
					drawSideBorder(g, centerX, centerY, startAngle, width - offset, width - tickerWidth);					
					drawSideBorder(g, centerX, centerY, startAngle+arcAngle, width - offset, width - tickerWidth);					
				}
			}			
		}
		// Outlines the face with the same arc conversion as the face fill.
		if(drawDataBorder){
			g.setColor(Color.black);
			if (isDrawFullCircleForDial() || (endingAngle -startingAngle >= 360))			
				g.drawArc(centerX,centerY,width*2,width*2,0,360);
			else
			{
				int ptS = (int)( startingAngle%360);
				ptS = (360 - ptS + 90)%360;
				int ptE = (int)( endingAngle %360);
				ptE = (360 - ptE + 90)%360;
				if (ptS<ptE) ptS+=360;
				g.drawArc(centerX,centerY,width*2,width*2,ptE,(ptS-ptE));
			}
		}
	}
	
	/**
	 * Turns an arc angle back into a dial angle as 450 minus it, wrapped, then draws a 1 px black
	 * line between the two radii along that direction. Example: arc angle 0 becomes dial angle 90.
	 */
	private void drawSideBorder(CGraphics g, int centerX, int centerY, 
			int anglePT, int startRadius, int endRadius) {
		int tickerThickness = 1;
		g.setColor(Color.black);
		int angle = (450-anglePT)%360;
		int X1 = centerX + (int) Math.rint(Math.sin(toRadian(angle))
				* startRadius);
		int Y1 = centerY + (int) Math.rint(Math.cos(toRadian(angle))
				* startRadius);
		int X2 = centerX + (int) Math.rint(Math.sin(toRadian(angle))
				* endRadius);
		int Y2 = centerY + (int) Math.rint(Math.cos(toRadian(angle))
				* endRadius);
		g.fillLine(X1,Y1,X2,Y2,tickerThickness);				
	}

	/**
	 * Moves the needle base 5 px on half dials: spans inside 270..450 get -5, spans inside 90..270
	 * get +5, all others 0.
	 */
	private int getCenterPointYOffset() {
		if ( isDrawFullCircleForDial() ) return 0;
		if (startingAngle>=270 && endingAngle<=450) return -5;
		else if (startingAngle>=90 && endingAngle<=270) return 5;	
	    else return 0;
	}	
	/**
	 * Fills the hub as a circle or, on an open dial, as a slice over the face's span. Gradient is
	 * forced on for this fill and the previous setting restored afterwards.
	 */
	private void drawCenterPoint(CGraphics g, Axis axis) {
		int width = axis.endp.y-axis.startp.y;
		
		int radius = (int) (getRadiusForInternalDial() * width);
		if (radius <= 0)
			return;
		
		int centerX = axis.startp.x;
		int centerY = axis.startp.y;
		
		if (centerPt == null)
			centerPt = createCenterPoint();

		g.setColor(centerPt.getColor());
		
		boolean state = getPrimaryDataGradientSupport().isGradientEnabled();
	    getPrimaryDataGradientSupport().setGradientEnabled(true);		
	    
		if (isDrawFullCircleForDial() || (endingAngle-startingAngle >= 360))			
			g.fillArc(centerX,centerY,radius*2,radius*2,0,360, null, false, false);
		else{
			int ptS = (int)( startingAngle%360);
			ptS = (360 - ptS + 90)%360;
			int ptE = (int)( endingAngle%360);
			ptE = (360 - ptE + 90)%360;
			if (ptS<ptE) ptS+=360;
			g.fillArc(centerX,centerY,radius*2,radius*2,ptE,(ptS-ptE), null, false, false);
		}		
			
	    getPrimaryDataGradientSupport().setGradientEnabled(state);
	}

    /**
     * Draws child needles in the order from sorting their plot values, so overlapping needles
     * stack by value; selectArea sorts with the other flag.
     */
    private void drawArea(CGraphics g,MultiDimData data) 
	{
		if(data.level<dataDim)
		{
			NumberCompare[] value=new NumberCompare[data.multiData.length];
			for(int i=0;i<data.multiData.length;i++)
				value[i]=new NumberCompare(new Float(data.multiData[i].plotData.getValue()),i);
			int[] index=SortObject.sortIndex(value,false);
			for(int i=0;i<data.multiData.length;i++)
				drawArea(g,data.multiData[index[i]]);
		}
		else
		{
			Color lineColor=data.area.areaColor;
			int p1X=data.area.p1.x;
			int p1Y=g.height -data.area.p1.y;
			
			int centerX=data.area.p2.x;
			int centerY=g.height - data.area.p2.y;
			
			// With an arrow on the line or pointer styles, the shaft ends at area2.p2, arrow
			// corner 2 behind the tip, instead of at the tip.
			if (showArrow && data.area2!=null && (getNeedleOption()==1 || getNeedleOption()==0)){
				p1X=data.area2.p2.x;
				p1Y=g.height - data.area2.p2.y;				
			}

			// Needle styles: 0 plain line, 1 three-part pointer, 2 triangular pointer, 4 round
			// blade, any other value pointed blade.
			switch (getNeedleOption()) {
				case 0:
					Line.drawLine(g,p1X,p1Y,centerX,centerY+getCenterPointYOffset(),data.getLineThickness(),lineColor,data);
					break;
				case 1:
					drawPointer(g, p1X, p1Y, centerX, centerY+getCenterPointYOffset(),data.getLineThickness(), lineColor, data);
					break;
				case 2:
					drawTriangularPointer(g, p1X, p1Y, centerX, centerY+getCenterPointYOffset(), data.getLineThickness(), lineColor, data);
					break;
				case 4:
					drawRoundBlade(g, p1X, p1Y, centerX, centerY+getCenterPointYOffset(), data.getLineThickness(), lineColor, data);
					break;			
				default:
					drawPointedBlade(g, p1X, p1Y, centerX, centerY+getCenterPointYOffset(), data.getLineThickness(), lineColor, data);
					break;
			}			
			if (!showArrow || data.area2==null ) return;
			// Arrow polygon corners in setArrowCoord order: tip, one back corner, notch, other
			// back corner.
			int[]ptX={data.area.p1.z,data.area2.p1.x,data.area2.p2.x,data.area2.p1.z};
			int[]ptY={data.area.p2.z,data.area2.p1.y,data.area2.p2.y,data.area2.p2.z};
			g.setColor(lineColor);
			g.fillPolygon(new Polygon(ptX,ptY,ptX.length),data);
		}
	}
	
	/*It is needle but is drawn in 3-line mode to make it look more like pointer*/	
	private void drawPointer(CGraphics g, int x2, int y2, int x1, int y1,
			int thick, Color color, MultiDimData data) {
		
		// Splits the needle from the center into thirds: the base at double thickness and
		// brighter, the middle at normal thickness, the tip part at half thickness and darker.
		int diffX=(x2-x1)/3;
		int diffY=(y2-y1)/3;
		Line.drawLine(g,x1,y1,x1 +diffX,y1 +diffY,thick*2,color.brighter(),data);
		Line.drawLine(g,x1 +diffX,y1 +diffY,x1+diffX*2,y1+diffY*2,thick, color, data);				
		Line.drawLine(g,x1 +diffX*2,y1 +diffY*2,x2,y2,thick/2,color.darker(),data);		
	}
	
	/**
	 * These helpers take tip first and center second, but pass the center first to Line.
	 */
	private void drawPointedBlade(CGraphics g, int x2, int y2, int x1, int y1,
			int thick, Color color, MultiDimData data) {
		Line.drawPointedBlade(g, x1, y1, x2, y2, thick, color, data, false, true);
	}
	
	private void drawRoundBlade(CGraphics g, int x2, int y2, int x1, int y1,
			int thick, Color color, MultiDimData data) {
		Line.drawRoundBlade(g, x1, y1, x2, y2, thick, color, data, true);
	}
	
	private void drawTriangularPointer(CGraphics g, int x2, int y2, int x1, int y1, int thick,
			Color color, MultiDimData data) {
		Line.drawTriangularPointer(g, x1, y1, x2, y2, thick, color, data, false, true);
	}	
	
	/**
	 * Returns the first child, in sorted order, whose needle line contains the point; y is flipped
	 * to screen space before Line.pickLine.
	 */
	private MultiDimData selectArea(CGraphics g,MultiDimData data,int x, int y)
	{
		if(data.level<dataDim)
		{
			NumberCompare[] value=new NumberCompare[data.multiData.length];
			for(int i=0;i<data.multiData.length;i++) 
				value[i]=new NumberCompare(new Float(data.multiData[i].plotData.getValue()),i);
			int[] index=SortObject.sortIndex(value,true);
			for(int i=0;i<data.multiData.length;i++)
			{
				if(selectArea(g,data.multiData[index[i]],x,y)!=null) return data.multiData[index[i]];
			}
		}
		else
		{
			int p1Y=g.height -data.area.p1.y;
			int p2Y=g.height -data.area.p2.y;
			
			if(Line.pickLine(data.area.p1.x,p1Y,data.area.p2.x,p2Y,x,y)) return data;
		}
		return null;
	}
	
 
  	/**
  	 * For Flash output, renders an animation: flashFrameCount frames grow values from 1/n to full,
  	 * then the flashVal list makes the needles dip and settle around full value. Each frame reruns
  	 * computeCoord because it scales values by flashRatio. Example: 4 frames give ratios 0.25,
  	 * 0.5, 0.75, 1. setFrame(-1) ends frame output.
  	 */
  	@Override
  	public void drawAxis(CGraphics g,Axis axis)
  	{
    	if(g.g instanceof IFlashGraphics)
    	{
      		double[] flashVal = {0.98,0.96,0.92,0.96, 0.98, 1, 0.98, 0.96, 0.98, 1, 0.99, 0.98, 0.99, 1};
      		int k=0;
      		// Reserves frames for growth plus settling; with a single frame neither the set nor
      		// the settle frames are used.
      		if(flashFrameCount>1)
      			((FlashGraphics)g.g).initFrameSet(flashFrameCount+flashVal.length);
      		for(int i=0;i<flashFrameCount;i++)
      		{
      			 ((IFlashGraphics)g.g).setFrame(k++);
      		    flashRatio=(i+1.0)/flashFrameCount;
      		    computeCoord(g,this.chartxorigin,this.chartxorigin+this.chartwidth,this.chartyorigin,this.chartheight+this.chartyorigin);
      		    drawAxis_INTERNAL(g,axis);
      		}
      		if(flashFrameCount>1)
      		{
      			for(double flashVal1:flashVal)
      			{
      				((IFlashGraphics)g.g).setFrame(k++);
      				flashRatio=flashVal1;
      				computeCoord(g,this.chartxorigin,this.chartxorigin+this.chartwidth,this.chartyorigin,this.chartheight+this.chartyorigin);
      				drawAxis_INTERNAL(g,axis);
      			}
      		}
      		((IFlashGraphics)g.g).setFrame(-1);
    	}
    	else
    		drawAxis_INTERNAL(g,axis);
  	}

  	/**
  	 * Paint order: face and ticks, needles, hub over the needle bases, then point markers.
  	 */
  	private void drawAxis_INTERNAL(CGraphics g,Axis axis)
  	{
    	drawAxisCircle(g,axis);
    	drawArea(g,mData);
    	drawCenterPoint(g, axis);
    	if(showPoint) mData.drawPoint(g);
  	}
  	
    /**
     * Layers the chart: background, border, background image, dial, foreground image over the
     * dial, data lines, labels, title.
     */
    @Override
    public void draw(CGraphics g)
	{
		background.draw(g,background,null,true,background);
    	border.draw(g);
    	drawDialPlotBGImage(g.g, component);

  		drawAxis(g ,a_y);
    	drawDialPlotFGImage(g.g, component);
  		dataLineSet.drawDataLineList();
  		drawLabel(g);
    	mainTitle.draw(g);
	}

    /**
     * Creates the hub, black by default, on first access.
     */
    @Override
    public Color getCenterColorForDial(){
		if (centerPt == null)
			centerPt = createCenterPoint();
		return centerPt.getColor();
	}
    
    /**
     * Creates the hub when needed, so a color set before the first draw is kept.
     */
    @Override
    public void setCenterColorForDial(java.awt.Color c){
		if (centerPt == null)
			centerPt = createCenterPoint();
		centerPt.setColor(c);
	}
    
    /**
     * Hub as a ControlRange titled Center, black, with zero sizes.
     */
    private ControlRange createCenterPoint(){
		return new ControlRange(0, 0, Color.black, "Center", 0, 0, new Point(0,0), false, false);
	}
    
    /**
     * Places the foreground image by dial shape; diff is dialFGPlotSizeRatio times the shorter
     * background side. Centered dials get a diff by diff square centered in the background;
     * quadrant dials get a 2*diff square centered on the background corner that holds the dial
     * center. winHeight turns y into a top-left screen coordinate. Failures are logged at FINE and
     * drawing goes on.
     */
    @Override
	public void drawDialPlotFGImage(Graphics g, Component component)
	{
		try{
	    	if (dialPlotFGImage!=null && showDialPlotFGImage){	    		
	    		int x0,y0,w,h;
	    		if (isDrawFullCircleForDial())
	    		{	    			
	    	    	// Landscape backgrounds use the height as the shorter side.
	    	    	if ((background.p2.x-background.p1.x)>(background.p2.y-background.p1.y)){ // if landscape
	    	    		int diff = (int)(dialFGPlotSizeRatio*(background.p2.y - background.p1.y));
	    	    		x0=background.p1.x +(background.p2.x-background.p1.x-diff)/2;
	    	    		y0=winHeight -(background.p2.y +background.p1.y)/2-diff/2;
	    	    		w=diff; h=diff;
	    	    	} else {
	    	    		int diff = (int)(dialFGPlotSizeRatio*(background.p2.x - background.p1.x));
	    	    		x0=(background.p1.x +background.p2.x)/2-diff/2;
	    	    		y0=winHeight -background.p2.y + (background.p2.y-background.p1.y-diff)/2;
	    	    		w=diff; h=diff;
	    	    	}
	    		} else if(startingAngle>=0 && endingAngle<=90){	    		
	    	    	if ((background.p2.x-background.p1.x)>(background.p2.y-background.p1.y)){ // if landscape	    	    		
	    	    		int diff = (int)(dialFGPlotSizeRatio*(background.p2.y - background.p1.y));
	    	    		x0=background.p1.x-diff;
	    	    		y0=winHeight -background.p1.y -diff;
	    	    		w=2*diff; h=2*diff;
	    	    	} else {
	    	    		int diff = (int)(dialFGPlotSizeRatio*(background.p2.x - background.p1.x));
	    	    		x0=background.p1.x-diff;
	    	    		w=2*diff; h=2*diff;
	    				y0=winHeight -(background.p1.y + h/2);
	    			}	    	    	
	    		} else if(startingAngle>=90 && endingAngle<=180){
	    	    	if ((background.p2.x-background.p1.x)>(background.p2.y-background.p1.y)){ // if landscape	    	    		
	    	    		int diff = (int)(dialFGPlotSizeRatio*(background.p2.y - background.p1.y));
	    	    		x0=background.p1.x-diff;
	    	    		w=2*diff; h=2*diff;
	    				y0=winHeight -(background.p2.y + h/2);
	    	    	} else {
	    	    		int diff = (int)(dialFGPlotSizeRatio*(background.p2.x - background.p1.x));
	    	    		x0=background.p1.x-diff;
	    	    		w=2*diff; h=2*diff;
	    				y0=winHeight -(background.p2.y + h/2);
	    	    	}
	    		} else if(startingAngle>=180 && endingAngle<=270){
	    	    	if ((background.p2.x-background.p1.x)>(background.p2.y-background.p1.y)){ // if landscape	    	    		
	    	    		int diff = (int)(dialFGPlotSizeRatio*(background.p2.y - background.p1.y));
	    	    		w=2*diff; h=2*diff;
	    	    		x0=background.p2.x-diff;
	    	    		y0=winHeight -(background.p2.y + h/2);
	    	    	} else {
	    	    		int diff = (int)(dialFGPlotSizeRatio*(background.p2.x - background.p1.x));
	    	    		x0=background.p2.x-diff;
	    	    		w=2*diff; h=2*diff;
	    	    		y0=winHeight -(background.p2.y + h/2);
	    	    	}
	    		} else if(startingAngle>=270 && endingAngle<=360){
	    	    	if ((background.p2.x-background.p1.x)>(background.p2.y-background.p1.y)){ // if landscape	    	    		
	    	    		int diff = (int)(dialFGPlotSizeRatio*(background.p2.y - background.p1.y));
	    	    		w=2*diff; h=2*diff;
	    	    		x0=background.p2.x-diff;
	    	    		y0=winHeight -(background.p1.y + h/2);
	    	    	} else {
	    	    		int diff = (int)(dialFGPlotSizeRatio*(background.p2.x - background.p1.x));
	    	    		w=2*diff; h=2*diff;
	    	    		x0=background.p2.x -diff ;
	    	    		y0=winHeight -background.p1.y-h/2;
	    	    	}
	    	    } else{	    	    	
	    	    	if ((background.p2.x-background.p1.x)>(background.p2.y-background.p1.y)){ // if landscape
	    	    		int diff = (int)(dialFGPlotSizeRatio*(background.p2.y - background.p1.y));
	    	    		x0=background.p1.x +(background.p2.x-background.p1.x-diff)/2;
	    	    		y0=winHeight -(background.p2.y +background.p1.y)/2-diff/2;
	    	    		w=diff; h=diff;
	    	    	} else {
	    	    		int diff = (int)(dialFGPlotSizeRatio*(background.p2.x - background.p1.x));
	    	    		x0=(background.p1.x +background.p2.x)/2-diff/2;
	    	    		y0=winHeight -background.p2.y + (background.p2.y-background.p1.y-diff)/2;
	    	    		w=diff; h=diff;
	    	    	}
	    	    	
	    	    }	    	    
	    	   dialPlotFGImage.draw(this, g,x0, y0, w, h, component);
	    	}	    		
	    		
	    }catch(Exception e)
	    {
	    	LOGGER.log(Level.FINE, "Failed to draw dial plot foreground image", e);
	    }		
	}
    
    /**
     * Same placement as the foreground image using dialBGPlotSizeRatio; draw calls it before the
     * dial, so the dial paints over it.
     */
    @Override
	public void drawDialPlotBGImage(Graphics g, Component component)
	{
	  	try{
	    	if (dialPlotBGImage!=null && showDialPlotBGImage){	    		
	    		int x0,y0,w,h;
	    		if (isDrawFullCircleForDial()){
	    	    	if ((background.p2.x-background.p1.x)>(background.p2.y-background.p1.y)){ // if landscape
	    	    		int diff = (int)(dialBGPlotSizeRatio*(background.p2.y - background.p1.y));
	    	    		x0=background.p1.x +(background.p2.x-background.p1.x-diff)/2;
	    	    		y0=winHeight -(background.p2.y +background.p1.y)/2-diff/2;
	    	    		w=diff; h=diff;
	    	    	} else {
	    	    		int diff = (int)(dialBGPlotSizeRatio*(background.p2.x - background.p1.x));
	    	    		x0=(background.p1.x +background.p2.x)/2-diff/2;
	    	    		y0=winHeight -background.p2.y + (background.p2.y-background.p1.y-diff)/2;
	    	    		w=diff; h=diff;
	    	    	}
	    		}else if(startingAngle>=0 && endingAngle<=90){	    		
	    	    	if ((background.p2.x-background.p1.x)>(background.p2.y-background.p1.y)){ // if landscape	    	    		
	    	    		int diff = (int)(dialBGPlotSizeRatio*(background.p2.y - background.p1.y));
	    	    		x0=background.p1.x-diff;
	    	    		y0=winHeight -background.p1.y -diff;
	    	    		w=2*diff; h=2*diff;
	    	    	} else {
	    	    		int diff = (int)(dialBGPlotSizeRatio*(background.p2.x - background.p1.x));
	    	    		x0=background.p1.x-diff;
	    	    		w=2*diff; h=2*diff;
	    	    		y0=winHeight -(background.p1.y + h/2);
	    	    	}
	    		} else if(startingAngle>=90 && endingAngle<=180){
	    	    	if ((background.p2.x-background.p1.x)>(background.p2.y-background.p1.y)){ // if landscape	    	    		
	    	    		int diff = (int)(dialBGPlotSizeRatio*(background.p2.y - background.p1.y));
	    	    		x0=background.p1.x-diff;
	    	    		w=2*diff; h=2*diff;
	    				y0=winHeight -(background.p2.y + h/2);
	    	    	} else {
	    	    		int diff = (int)(dialBGPlotSizeRatio*(background.p2.x - background.p1.x));
	    	    		x0=background.p1.x-diff;
	    	    		w=2*diff; h=2*diff;
	    				y0=winHeight -(background.p2.y + h/2);
	    	    	}
	    		} else if(startingAngle>=180 && endingAngle<=270){
	    	    	if ((background.p2.x-background.p1.x)>(background.p2.y-background.p1.y)){ // if landscape	    	    		
	    	    		int diff = (int)(dialBGPlotSizeRatio*(background.p2.y - background.p1.y));
	    	    		w=2*diff; h=2*diff;
	    	    		x0=background.p2.x-diff;
	    	    		y0=winHeight -(background.p2.y + h/2);
	    	    	} else {
	    	    		int diff = (int)(dialBGPlotSizeRatio*(background.p2.x - background.p1.x));
	    	    		x0=background.p2.x-diff;
	    	    		w=2*diff; h=2*diff;
	    	    		y0=winHeight -(background.p2.y + h/2);
	    	    	}
	    		} else if(startingAngle>=270 && endingAngle<=360){
	    	    	if ((background.p2.x-background.p1.x)>(background.p2.y-background.p1.y)){ // if landscape	    	    		
	    	    		int diff = (int)(dialBGPlotSizeRatio*(background.p2.y - background.p1.y));
	    	    		w=2*diff; h=2*diff;
	    	    		x0=background.p2.x-diff;
	    	    		y0=winHeight -(background.p1.y + h/2);
	    	    	} else {
	    	    		int diff = (int)(dialBGPlotSizeRatio*(background.p2.x - background.p1.x));
	    	    		w=2*diff; h=2*diff;
	    	    		x0=background.p2.x -diff ;
	    	    		y0=winHeight -background.p1.y-h/2;
	    	    	}
	    	    } else {	    	    	
	    	    	if ((background.p2.x-background.p1.x)>(background.p2.y-background.p1.y)){ // if landscape
	    	    		int diff = (int)(dialBGPlotSizeRatio*(background.p2.y - background.p1.y));
	    	    		x0=background.p1.x +(background.p2.x-background.p1.x-diff)/2;
	    	    		y0=winHeight -(background.p2.y +background.p1.y)/2-diff/2;
	    	    		w=diff; h=diff;
	    	    	} else {
	    	    		int diff = (int)(dialBGPlotSizeRatio*(background.p2.x - background.p1.x));
	    	    		x0=(background.p1.x +background.p2.x)/2-diff/2;
	    	    		y0=winHeight -background.p2.y + (background.p2.y-background.p1.y-diff)/2;
	    	    		w=diff; h=diff;
	    	    	}
	    	    }
	    	   dialPlotBGImage.draw(this, g, x0, y0, w, h, component);
	    	}
		}catch(Exception e)
		{
			LOGGER.log(Level.FINE, "Failed to draw dial plot background image", e);
		}
	}
}
