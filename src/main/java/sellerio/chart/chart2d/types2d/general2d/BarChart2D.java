/*
 * Lays out a horizontal bar chart. Categories run down the vertical axis, and each bar's length is
 * measured along a horizontal value scale. An optional second value series is drawn as points on a
 * second horizontal scale. The constructors choose the category and value columns, either from
 * column counts or from another chart, then build or copy the data table. computeCoord sets both
 * value scales, writes each bar rectangle and point position into mData and mData2, then places
 * the category axis, its grid and labels before calling the parent; draw then renders through
 * draw2D.
 */
package sellerio.chart.chart2d.types2d.general2d;

import java.awt.Component;
import java.awt.FontMetrics;

import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.Point3D;
import sellerio.chart.StepSize;
import sellerio.common.util.internal.QbUtil;

public class BarChart2D extends sellerio.chart.chart2d.Chart2D
{

    /**
     * With no string columns, the first numeric column becomes the category and the next becomes
     * the value. With string columns, the first one or two become category dimensions and the
     * first real column, or else the first integer column, becomes the value.
     */
    public BarChart2D(Component component, ColData[] colData, boolean usedColumns[])
    {
        super(component, 1, colData, usedColumns);
	if (nstring == 0) {
            if (nint + nreal == 0)
                throw nocategoryError;
            // One numeric column is used up as the category, so at least one more is needed for
            // the value.
            if (nint+nreal+ntime < 2)
                throw nonumericError;
            int realcount = 0;
            int intcount = 0;
            mDataMap[0] = nint > 0 ? nintcol[intcount++] : nrealcol[realcount++];
            dataDim = 1;
            // The counters carry over, so both roles never take the same column. For example, with
            // no integer columns and two real columns, the category is nrealcol[0] and the value
            // is nrealcol[1].
            valueCol = nreal > 0 ? nrealcol[realcount++] : nintcol[intcount++];
        } else {
            mDataMap[0] = nstringcol[0];
            if (nstring == 1) 
                dataDim = 1;
            else {
                mDataMap[1] = nstringcol[1];
                // computeCoord labels the axis from mDataMap[dataDim-1]. With two string columns,
                // the second one names the categories and the first one separates the bars inside
                // each group.
                dataDim = 2;
            }
            if (nint + nreal + ntime < 1)
                throw nonumericError;
            valueCol = nreal > 0 ? nrealcol[0] : nintcol[0];
        }

        bvalueCol = true;
        makeTable();
    }

    public BarChart2D(Chart chart2d)
    {
	super(1, chart2d);
        // If the source chart gave no value column, its first coordinate column is used as the
        // value.
        if (!bvalueCol) {
            valueCol = chart2d.coordCol[0];
            bvalueCol = true;
        }
	// For a two-dimensional stacked source, the two dimensions trade roles here.
	if (chart2d.isStackType() && chart2d.dataDim == 2) {
            mDataMap[0] = chart2d.mDataMap[1];
            mDataMap[1] = chart2d.mDataMap[0];
            dataDim = 2;
        }else 
            dataDim = chart2d.dataDim<2 && !bmDataMap[1] ? 1 : 2;
	checkSpecialColumn(1);
	copyTable(chart2d);
    }
    
    @Override
    public void computeCoord(sellerio.chart.CGraphics chart2dGraphics, int leftx, int rightx, int topy, int bottomy) {
        if (notEnoughData()) return;
        
        FontMetrics fmetric = chart2dGraphics.getFontMetrics(QbUtil.resizeViewerFont(a_y.font,mData.chart.isAdjustFont()));
        // For example, a width of 400 px with a text height of 16 allows 400/32 = 12 labels.
        int xmaxlen = (int)((rightx - leftx)/(2.0*(fmetric.getMaxAscent()+fmetric.getMaxDescent()))); //at most one label per two text heights
        StepSize xstep = null;
        StepSize xstep2 = null;
        
        //label must be integer if count series exist
	boolean X_int = false;
	if(a_x.columnField != null && a_x.columnField.getName().startsWith("count_")) X_int = true;
        boolean doSwapAxis = isSwapAxis && subvalueCol>=0;
        // Both scales are widened to the union of the two ranges so they line up. For example,
        // ranges 0..50 and -10..80 both become -10..80.
        if (isJoinAxis()) {
            findMinMaxVal();
            findMinMaxVal2();
            if (maxvalue > maxvalue2)
                maxvalue2 = maxvalue;
            else
                maxvalue = maxvalue2;
            if (minvalue < minvalue2)
                minvalue2 = minvalue;
            else
                minvalue = minvalue2;
            xstep = new StepSize(a_x, rightx, leftx, maxvalue, minvalue, xmaxlen,getVdec(),false,false,X_int);
            a_x.setAxisGridX(xstep,topy,topy,bottomy,colData[valueCol],axisThickness);
            xstep2 = new StepSize(a_s, rightx, leftx, maxvalue2, minvalue2, xmaxlen,getSubVdec());
            a_s.setAxisGridX(xstep2,bottomy,topy,bottomy,colData[subvalueCol],axisThickness);
        } else if (doSwapAxis) {
            findMinMaxVal();
            xstep = new StepSize(a_x, rightx, leftx, maxvalue, minvalue, xmaxlen,getVdec(),false,false,X_int);
            a_x.setAxisGridX(xstep,bottomy,topy,bottomy,colData[valueCol],axisThickness);
            findMinMaxVal2();
            xstep2 = new StepSize(a_s, rightx, leftx, maxvalue2, minvalue2, xmaxlen,getSubVdec());
            a_s.setAxisGridX(xstep2,topy,topy,bottomy,colData[subvalueCol],axisThickness);
        } else {
            findMinMaxVal();
            xstep = new StepSize(a_x, rightx, leftx, maxvalue, minvalue, xmaxlen,getVdec(),false,false,X_int);
            a_x.setAxisGridX(xstep,topy,topy,bottomy,colData[valueCol],axisThickness);
            if (subvalueCol >= 0) {
                findMinMaxVal2();
                xstep2 = new StepSize(a_s, rightx, leftx, maxvalue2, minvalue2, xmaxlen,getSubVdec());
                a_s.setAxisGridX(xstep2,bottomy,topy,bottomy,colData[subvalueCol],axisThickness);
            }
        }

        int nctgry = mDataLen[dataDim-1];
        int lcoord[] = new int[dataDim];
        Point3D zposite[] = new Point3D[nctgry];

        boolean zoomYDir = isYZoomed && (getZoomOption()==1 || getZoomOption()==2);
	double maxColWidth = (rightx-leftx)*getMaxBarWidthRatioToPlotArea();
	
        if (dataDim == 1) {
            // Each category slot holds one bar plus barwidthRatio bar-heights of gap. For example,
            // 300 px, 10 categories and ratio 0.5 give bars of 20 px and gaps of 10 px. With a cap
            // of 15, the gap grows to 15, so each slot stays 30 px.
            double fBarheight = (bottomy - topy)/(nctgry*(1+barwidthRatio));
	    double fBarGap;
	    if (fBarheight>maxColWidth) {
            	fBarGap = fBarheight*barwidthRatio + (fBarheight - maxColWidth);
                fBarheight = maxColWidth;
	    } else {
            	fBarGap = fBarheight*barwidthRatio;
	    }
            // Half a gap above the first bar and half below the last keeps the bars centred in the
            // plot.
            double fBartop = topy+fBarGap/2.0;
            for (int j = 0; j < nctgry; j++) {
                double fBarBtm = fBartop + fBarheight;
                lcoord[0] = j;
                double fvalue;
		if (isDataLimitAtAxisScale())
		    fvalue = mData.getValue(lcoord, a_x)*flashRatio;
		else
		    fvalue = mData.getValue(lcoord) * flashRatio;
                mData.setAreaCoord(xstep.interpolatePixel(fvalue), xstep.zeroAxis,(int)fBartop,(int)fBarBtm, lcoord, zoomYDir);
                int cdcenter = (int)((fBartop+fBarBtm)/2.0);
                if (zoomYDir) {
                    cdcenter = calculateZoomedY(cdcenter);
                    // A centre zoomed outside the visible plot is set to -100 so it falls
                    // off-screen.
                    if (cdcenter<chartyorigin || cdcenter>chartyorigin+chartheight)
                        cdcenter = -100;
                }
                zposite[j] = new Point3D(xstep.zeroAxis, cdcenter, 0);

		if (xstep2!=null) {
		    if (isDataLimitAtAxisScale())
			fvalue = mData2.getValue(lcoord, a_s)*flashRatio;
		    else
		        fvalue = mData2.getValue(lcoord) * flashRatio;
		    mData2.setPointCoord(xstep2.interpolatePixel(fvalue), cdcenter, lcoord);
		}
                fBartop = fBarBtm + fBarGap;
            }
        } else {
            int ns = mDataLen[0];
            double newbarRatio = barwidthRatio;
            // In grouped mode, each slot holds ns adjacent bars plus one gap.
            double fBarheight = (bottomy - topy)/(nctgry*(newbarRatio+ns));
            double fBarGap;
	    if (fBarheight>maxColWidth) {
            	fBarGap = fBarheight*barwidthRatio + (fBarheight - maxColWidth)*ns;
                fBarheight = maxColWidth;
                // The width trimmed from the ns capped bars moves into the gap. newbarRatio is
                // recomputed so the slot pitch rate stays (barwidthRatio+ns) times the uncapped
                // height.
                newbarRatio = fBarGap/fBarheight;
            } else
                fBarGap = fBarheight*barwidthRatio; 
            double fBartop = topy+fBarGap/2.0;
	    double rate = (newbarRatio+ns)*fBarheight;
	    double yloc = fBartop+ns*fBarheight/2.0;
            for (int j = 0; j < nctgry; j++) {
                lcoord[1] = j;
                int cdcenter = 0;
                for (int k = 0; k < ns; k++) {
                    lcoord[0] = k;
                    double fBarBtm = fBartop + fBarheight;
                    double fvalue;
		    if (isDataLimitAtAxisScale())
			fvalue = mData.getValue(lcoord, a_x)*flashRatio;
		    else
		        fvalue = mData.getValue(lcoord) * flashRatio;
                    mData.setAreaCoord(xstep.interpolatePixel(fvalue), xstep.zeroAxis,(int)fBartop,(int)fBarBtm, lcoord, zoomYDir);
                    int barcenter = (int)((fBartop+fBarBtm)/2.0);
                    // center of the whole category group
                    cdcenter = (int)(rate*j + yloc);
                    if (zoomYDir) {
                        barcenter = calculateZoomedY(barcenter);
                        if (barcenter<chartyorigin || barcenter>chartyorigin+chartheight)
                            barcenter = -100;
                        cdcenter = calculateZoomedY(cdcenter);
                        if (cdcenter<chartyorigin || cdcenter>chartyorigin+chartheight)
                            cdcenter = -100;
                    }
		    if (xstep2!=null) {
			if (isDataLimitAtAxisScale())
	    		    fvalue = mData2.getValue(lcoord, a_s)*flashRatio;
			else
		        fvalue = mData2.getValue(lcoord)*flashRatio;
			mData2.setPointCoord(xstep2.interpolatePixel(fvalue), barcenter, lcoord);
		    }
		    // Bars in a group touch each other; the gap is added only after the whole group at the
		    // next step.
		    fBartop = fBarBtm;
                }
		fBartop += fBarGap;
                zposite[j] = new Point3D(xstep.zeroAxis, cdcenter, 0);

            }
        }
        setAutomatic(xstep2 != null);
        int nytype = mDataMap[dataDim-1];
        // The category axis sits on the value zero line. The flag passed is true when that line
        // lies on the right edge.
        a_y.set(xstep.zeroAxis, topy, xstep.zeroAxis, bottomy, axisThickness, colData[nytype].getFieldName(), zposite, xstep.zeroAxis == rightx,colData[nytype]);

        // Grid lines either pass through each category centre, or sit midway between neighbouring
        // centres, which gives nctgry-1 lines.
        if (isGridAlignedWithTicker()) {
            Point3D gp[] = new Point3D[nctgry];
            for (int i = 0; i < gp.length; i++)
                gp[i] = new Point3D(leftx, zposite[i].y, 0);
            a_y.grid.set(gp, leftx, rightx);
        } else {
            Point3D gp[] = new Point3D[nctgry - 1];
            for (int i = 0; i < gp.length; i++)
                gp[i] = new Point3D(leftx, (zposite[i].y + zposite[i + 1].y)/ 2, 0);
            a_y.grid.set(gp, leftx, rightx);
        }
        prepareLabel();
        // The parent runs only after the axes and coordinates above are set, since the labels and
        // grids it uses are filled in here.
        super.computeCoord(chart2dGraphics, leftx, rightx, topy, bottomy);
    }

    @Override
    public void draw(sellerio.chart.CGraphics chart2dGraphics) {
        draw2D(chart2dGraphics,1);
    }
}
