/*
 * Builds a Gantt-style chart where categories are stacked down the y axis and each category's
 * hi-low interval becomes a horizontal bar along the x axis, which is switched into time-chart
 * mode. The constructors pick the category and hi/low columns, either from raw column data or from
 * another chart, build the data table and configure the x axis. computeCoord builds the main and
 * optional secondary value scales, turns each hi-low record into pixel positions through
 * interpolateHiLow, and gives each category a vertical band. It then sets the y-axis ticks and
 * grid, and for some auto-scaled axis types moves the minimum to the start of its day before the
 * superclass finishes layout.
 */
package sellerio.chart.chart2d.types2d.general2d;

import java.awt.Component;
import java.awt.FontMetrics;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.HiLowData;
import sellerio.chart.Point3D;
import sellerio.chart.StepSize;
import sellerio.chart.chart2d.Chart2D;
import sellerio.common.util.internal.QbUtil;
import sellerio.util.internal.IOUtil;

/**
 *
 * GanttChart data considers a number of successive hi-low customized steps 
 * along the y axis for each n. The width of each step may be different to each
 * other. Each hi-low step can be interpreted as a time interval in representing
 * time series. And the x-axis is considered as linear axis, which carries 
 * numerical values.
 *
 */
public class GanttChart2D extends Chart2D { 
// constructors ------------------------------------------------------------//
    public GanttChart2D ( Component container, ColData[] coldata ) {
        super ( container, 18, coldata );
        // With no string column, the first numeric column (int before real) becomes the category,
        // and the next one (real before int) serves as both hi and low, so at least two numeric
        // columns are required.
        if ( nstring==0 ) {
            if ( nint + nreal==0 ) throw nocategoryError;
            else if ( nint + nreal < 2 ) throw nonumericError;
            int rindex = 0, iindex = 0;
            mDataMap[0] = nint > 0 ? nintcol[iindex++] : nrealcol[rindex++]; 
            hilowCol.hi=hilowCol.low=nreal>0? nrealcol[rindex++] : nintcol[iindex++];
        }
        else {
            // The first string column is the category; hi and low start on one column, preferring
            // real, then int, and falling back to the first date/time column only when no numeric
            // column exists.
            mDataMap[0] = nstringcol[0];
            if ( nint + nreal + ndatetime < 2 ) throw nonumericError;
            hilowCol.hi = hilowCol.low=(nint+nreal<1)? ndatetimecol[0]: nreal>0
                ? nrealcol[0] : nintcol[0];
        }
        // Hi and low drive the first two coordinates; the third coordinate column is disabled with
        // -1.
        valueCol = hilowCol.hi; coordCol[0] = hilowCol.hi; coordCol[1] = hilowCol.low;
        coordCol[2] = -1; bcoordCol[1] = bcoordCol[0] = true; bcoordCol[2] = false;
        dataDim = 1;
        makeTable();
        setLabelDateTimeDisplay ( 0, true );
        setDateTimeAxes();
    }
    
    public GanttChart2D ( Chart _chart ) {
        super ( 18, _chart );
        // A Gantt source copies its hi/low pair; otherwise any unset (-1) end falls back to the
        // value column when bvalueCol is set, else to the source's first or second coordinate
        // column.
        if ( _chart instanceof GanttChart2D )
            hilowCol.copy(_chart.hilowCol);
        else {
            if ( hilowCol.hi == -1 ) hilowCol.hi = bvalueCol ? 
                valueCol : _chart.coordCol[0];
            if ( hilowCol.low == -1 ) hilowCol.low = bvalueCol ? 
                valueCol : _chart.coordCol[1];
        }
        // For a stacked two-dimensional source the two map entries are swapped, so the source's
        // first dimension becomes index 1, the category dimension that computeCoord reads through
        // dataDim-1.
        if ( _chart.isStackType() && _chart.dataDim == 2 ) {
            mDataMap[0] = _chart.mDataMap[1]; mDataMap[1] = _chart.mDataMap[0];
            dataDim = 2;
        }
        else dataDim = ( _chart.dataDim < 2 && !bmDataMap[1] ) ? 1 : 2;
        checkSpecialColumn(1);
        copyTable(_chart);
        setDateTimeAxes();
    }

// non-constructor methods -------------------------------------------------//
    private void setDateTimeAxes () {
        a_x.displayLabelAsDate = isLabelDateTimeDisplay(0);
        a_x.setTimeChart(true);
    }
    /**
     * Clamps hi, low and any present open/close to the step range, scales their distance from
     * minvalue by flashRatio, and converts the result to pixels; -Double.MAX_VALUE marks an absent
     * open or close and passes through unchanged. Example: range 0..100, hi 150, flashRatio 0.5
     * gives 100, then 50, then that value's pixel.
     */
    private HiLowData interpolateHiLow ( StepSize step, HiLowData hilow ) {
        double hi, low, open, close;
        hi = hilow.vhi; low = hilow.vlow; open = hilow.vopen; close = hilow.vclose;
        double min = step.minvalue, max = step.maxvalue;
        hi  = scaleCheck( hi, min, max ); low  = scaleCheck( low, min, max );
        if (hilow.vopen !=-Double.MAX_VALUE) open = scaleCheck(open, min, max);
        if (hilow.vclose!=-Double.MAX_VALUE)close = scaleCheck(close,min,max);
        hi  = step.interpolatePixel((hi - step.minvalue) * flashRatio + step.minvalue);
        low = step.interpolatePixel((low - step.minvalue) * flashRatio + step.minvalue);
        open   = hilow.vopen==-Double.MAX_VALUE? -Double.MAX_VALUE: 
            step.interpolatePixel((open - step.minvalue) * flashRatio + step.minvalue);
        close   = hilow.vclose==-Double.MAX_VALUE? -Double.MAX_VALUE: 
            step.interpolatePixel((close - step.minvalue) * flashRatio + step.minvalue);
        return new HiLowData(hi, low, open, close);
    }
    /**
     * Clamps val into [min, max]; with min 10 and max 20, 5 gives 10, 25 gives 20, 15 stays 15.
     */
    private double scaleCheck ( double val, double min, double max ) {
        return ( val > max ) ? max : ( ( val < min ) ? min : val );
    }
    
// coordinate ---------------------------------------------------------------//
    public void computeCoord ( CGraphics g, int xmin, int xmax, int ymin, int ymax ) {

        /* check for enough data */
        if ( notEnoughData() ) return;
        /*initiate axes */
        FontMetrics fm = g.getFontMetrics ( QbUtil.resizeViewerFont (a_y.font,mData.chart.isAdjustFont()) );
        // Tick budget is the width divided by twice the font line height; 400 pixels with ascent
        // plus descent of 10 gives 20.
        int fstep = (int) ( ( xmax - xmin ) /(2.0*(fm.getMaxAscent() + fm.getMaxDescent())));
        StepSize xstep = null, xstep2= null;
        boolean doSwapAxis= isSwapAxis && subvalueCol >= 0;
        // The joined axes share one merged min/max so both scales match; the main axis sits at
        // ymin and the secondary at ymax.
        if ( isJoinAxis() ) { findMinMaxVal(); findMinMaxVal2();
            if ( maxvalue > maxvalue2 ) maxvalue2 = maxvalue; else maxvalue=maxvalue2;
            if ( minvalue < minvalue2 ) minvalue2 = minvalue; else minvalue=minvalue2;
            xstep = new StepSize ( a_x, xmax, xmin, maxvalue, minvalue, fstep, getVdec(), true );
            a_x.setAxisGridX ( xstep, ymin, ymin, ymax, colData[valueCol], axisThickness );
            xstep2=new StepSize ( a_s, xmax, xmin, maxvalue2,minvalue2,fstep, getSubVdec(), true );
            a_s.setAxisGridX ( xstep2, ymax, ymin, ymax, colData[subvalueCol], axisThickness );
        }
        else if ( doSwapAxis ) { findMinMaxVal();
            xstep = new StepSize ( a_x, xmax, xmin, maxvalue, minvalue, fstep, getVdec(), true );
            a_x.setAxisGridX ( xstep, ymax, ymin, ymax, colData[valueCol], axisThickness );
            findMinMaxVal2();
            xstep2= new StepSize ( a_s, xmax, xmin, maxvalue2,minvalue2,fstep, getSubVdec(), true );
            a_s.setAxisGridX ( xstep2, ymin, ymin, ymax, colData[subvalueCol], axisThickness );
        }
        else { findMinMaxVal();
            xstep = new StepSize ( a_x, xmax, xmin, maxvalue, minvalue, fstep, getVdec(), true );
            a_x.setAxisGridX ( xstep, ymin, ymin, ymax, colData[valueCol], axisThickness );
            if ( subvalueCol >= 0 ) { findMinMaxVal2();
                xstep2=new StepSize ( a_s, xmax, xmin, maxvalue2,minvalue2,fstep, getSubVdec(), true );
                a_s.setAxisGridX ( xstep2, ymax, ymin, ymax, colData[subvalueCol], axisThickness );
            }
        }
        int noCategory = mDataLen[dataDim - 1];
        double  lasty, delta, nexty, delta2;
        int[]   loc = new int[dataDim]; Point3D [] coord = new Point3D [noCategory];
        /* plot hi-low values */
        if ( dataDim == 1 ) {
            // Each category gets a bar of delta pixels plus a gap of delta2, and the first bar is
            // offset by half a gap. Example: 300 pixels, 3 categories and ratio 1 give delta 50
            // and bars at 25-75, 125-175 and 225-275.
            delta=(ymax-ymin)/(noCategory*(barwidthRatio+1)); delta2 = delta*barwidthRatio;
            lasty = ymin + delta2/2; HiLowData hilow;
            for ( int i = 0; i < noCategory; i++ ) { nexty = lasty + delta; loc[0]=i;
                    // A null element draws no bar, but its category still gets a tick point below.
                    if ( (hilow=(HiLowData)mData.getElement(loc)) != null )
                        mData.setAreaCoord(interpolateHiLow(xstep,hilow),(int)lasty, (int)nexty,loc);
                    // The secondary series is drawn from its value to the secondary zero axis,
                    // except in overlay combos.
                    if ( xstep2 != null && getComboType() != COMBO_OVERLAY )
                        mData2.setAreaCoord ( xstep2.interpolatePixel((mData2.getValue(loc)-xstep2.minvalue)*
                                flashRatio + xstep2.minvalue), xstep2.zeroAxis, (int)lasty, (int)nexty, loc ); 
                    // The tick point lies on the x zero axis at the middle of the band.
                    coord[i] = new Point3D ( xstep.zeroAxis, (int)((lasty+nexty)/2), 0 ); 
                    lasty = nexty + delta2; 
            }
        }
        else {
            // Every series of a category shares the same band, with loc[0] as the series and
            // loc[1] as the category.
            int noSeries = mDataLen[0];
            delta=(ymax-ymin)/(noCategory*(barwidthRatio+1.0)); delta2 = delta*barwidthRatio;
            lasty = ymin + delta2/2; HiLowData hilow;
            for ( int i = 0; i < noCategory; i++ ) { loc[1] = i;
                    nexty = lasty + delta;
                    for ( int j=0; j<noSeries; j++ ) { loc[0]=j;
                        if ( (hilow=(HiLowData)mData.getElement(loc)) != null )
                            mData.setAreaCoord(interpolateHiLow(xstep,hilow),
                                 (int)lasty, (int)nexty, loc);
                    }
                    coord[i] = new Point3D ( xstep.zeroAxis, (int)((lasty+nexty)/2), 0 ); 
                    lasty = nexty + delta2; 
            }
        }
        setAutomatic ( xstep2!=null );
        int colfield = mDataMap[dataDim-1];
        // The y axis is drawn at the x zero-axis position, and the flag tells it whether that
        // position is the right edge xmax.
        a_y.set (xstep.zeroAxis,ymin,xstep.zeroAxis,ymax, axisThickness, colData[colfield].getFieldName(), coord, xstep.zeroAxis == xmax, colData[colfield] );
        // Grid lines run through each tick centre, or otherwise midway between neighbouring
        // centres, which gives one line fewer than the number of categories.
        if ( isGridAlignedWithTicker() ) { 
            Point3D [] coord2 = new Point3D [noCategory];
            for ( int i=0; i<coord2.length; i++ ) 
                coord2[i] = new Point3D (xmin, coord[i].y, 0);
            a_y.grid.set ( coord2, xmin, xmax );
        }
        else { 
            Point3D [] coord2 = new Point3D [noCategory-1];
            for ( int i=0; i<coord2.length; i++ ) 
                coord2[i]= new Point3D (xmin, (coord[i].y+coord[i+1].y)/2, 0);
            a_y.grid.set ( coord2, xmin, xmax );
        }
        // align an auto-scaled date/time axis to midnight of its first day
        if (   axis[0].autoscale 
            && (axis[0].columnField.axisType == 8 
            || axis[0].columnField.axisType == 10   ) ) {
            long min = (long) axis[0].minScale;
            Date minDate = new Date(min); 
            GregorianCalendar gCal = new GregorianCalendar(); 
            gCal.setTime(minDate);
            // On the other path the hour becomes 24 plus the default zone's raw offset in whole
            // hours, which the lenient calendar rolls into the next day; an offset of +2 gives
            // hour 26, that is 02:00 the following day.
            if ( IOUtil.isJava2D() ) gCal.set(Calendar.HOUR_OF_DAY, 0);
            else gCal.set(Calendar.HOUR_OF_DAY, 24+(TimeZone.getDefault().getRawOffset()/(3600*1000)));
            gCal.set(Calendar.MINUTE, 0);
            gCal.set(Calendar.SECOND, 0);
            minDate = gCal.getTime(); min = minDate.getTime();
            long max = (long) axis[0].maxScale;
            // The step is a quarter of the range rounded down to whole days; a 10-day range gives
            // 2.5 days, then 2 days.
            long range = max - min; long step = range/4; step -= step% 86400000L;
            // An existing step of exactly one day is kept as one day.
            if (axis[0].stepScale==8.64E07) step = 86400000L;
            this.setAxisScale(0,min,max,step);
            this.setUserOriginX(min);

            // The axis is marked auto-scaled again after the explicit scale is set, so this branch
            // runs on the next layout as well.
            axis[0].autoscale = true;
        }
        // Labels are prepared before the superclass completes coordinate layout with the axes set
        // up above.
        prepareLabel();
        super.computeCoord(g,xmin,xmax,ymin,ymax);
    }
    public void draw ( CGraphics g ) {
        draw2D(g,1);
    }
}
