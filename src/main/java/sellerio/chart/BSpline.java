package sellerio.chart;

import java.awt.geom.GeneralPath;

import sellerio.chart.chart2d.TrendLine2D;

/** cubic bspline interpolation **/
public class BSpline
{   
    double knot[];
    double xcontrol[], ycontrol[];
    int n;

    public final double MINDOUBLE = 1.0e-8;

    int chartMaxX, chartMaxY;
    
    public int endX;
    public int endY;

    /**
     * Null entries are removed from both arrays first; they must still end with equal length, as y
     * is indexed by x's count.
     */
    public BSpline(Double xinter_ti[], Double yinter[])
    {
        xinter_ti = TrendLine2D.getArrayWithoutNullValues(xinter_ti);
        yinter = TrendLine2D.getArrayWithoutNullValues(yinter);
        
        /** "n" is the num of interpolated points **/
        n = xinter_ti.length;

        // Knots 4..n+3 run 4,5,6,...; the three entries after the last are repeated so the curve
        // ends on the last point. Entries 0..3 stay 0.
        knot = new double[n+6];

        double xinter[] = new double[n+1];
        double yinter_[] = new double[n+1];
        int i;
        // Interpolation points are moved to 1-based positions so row i of the tridiagonal system
        // matches index i.
        for(i=0; i<n-1; i++)
            { xinter[i+1] = xinter_ti[i]; yinter_[i+1] = yinter[i]; knot[i+4] = i+4.0; }
        xinter[i+1] = xinter_ti[i]; yinter_[i+1] = yinter[i];

        knot[i+6] = knot[i+5] = knot[i+4] = knot[i+3];

        /** coefficients of the tridiagonal system **/
        double v1[] = new double[n+1];
        double alpha[] = new double[n+1];
        double beta[] = new double[n+1];

        double t1, t2, s1, s2, s3;
        for(i=1; i<=n;  i++) { 
            t1 = knot[i+3] - knot[i+1];
            t2 = knot[i+3] - knot[i+2];

            // A zero knot span gives no coupling to the neighbour, leaving beta at 1.
            if(t1 == 0.0) {
                v1[i] = 0.0; alpha[i] = 0.0; }

            else {
                s1 = knot[i+2] - knot[i+1];
                s2 = knot[i+3] - knot[i];
                s3 = knot[i+4] - knot[i+1];
                alpha[i] =  (s2 != 0.0) ? t2 * t2 / (s2 * t1) : 0.0;
                v1[i] =  (s3 != 0.0) ? s1 * s1 / (s3 * t1) : 0.0;
            }
            beta[i] = 1.0 - alpha[i] - v1[i];
        }

        /** lets us find the three diagonal vector(b, b+l, v+l) and the 
         * right hand side vector(f) **/
        beta[1] += alpha[1]; /* the first and the last equations need to be  */
        // MINDOUBLE replaces an exact zero pivot so the elimination and back substitution never
        // divide by zero.
        if(beta[1] == 0.0)
            beta[1] = MINDOUBLE;

        beta[n] += v1[n];    /* changed, because there has to be b[0] = yinter[0] */
        if(beta[n] == 0.0)
            beta[n] = MINDOUBLE;

        /*
          the Gaussian elimination process starts.
          line 2 .. n
        */

        double q;

        for(i=2; i<=n; i++) {
            q = alpha[i]/beta[i-1];
            beta[i] -= v1[i-1] * q;
			if(beta[i] == 0.0)
				beta[i] = MINDOUBLE;
            xinter[i] -= xinter[i-1] * q;
            yinter_[i] -= yinter_[i-1] * q;
        }

        /* now lets do the backsubstition of the (n+1)x(n+1) equations.... */

        xcontrol = new double[n+2];
        ycontrol = new double[n+2];
        // The last two control points are equal and the first two likewise, which clamps the curve
        // ends.
        xcontrol[n] = xcontrol[n+1] = xinter[n]/beta[n];
        ycontrol[n] = ycontrol[n+1] = yinter_[n]/beta[n];

        for(i=n-1; i>=1; i--) {
            xcontrol[i] = (xinter[i] - v1[i] * xcontrol[i+1])/beta[i];
            ycontrol[i] = (yinter_[i] - v1[i] * ycontrol[i+1])/beta[i];
        }

        xcontrol[0] = xcontrol[1];
        ycontrol[0] = ycontrol[1];
    }

    /** the Basis function walker **/
    private void computeParam(int i, double interval_t, double param[])
    /* for the interval_t interv[i], i=3 to n+2 */
    {
        /** Basis of the Order 0 **/
        
        int k;
        // Six order-0 bases are built starting three knots before interval i, then raised to cubic
        // in three passes.
        int j = i-3;
                
        for(k=0; k<6; k++) {
            param[k] = (interval_t >= knot[j] && interval_t < knot[j+1]) ? 1 : 0;
            j++;
        }
       
        /** Bases of order 1 ...3 **/
        
        for(int l=0; l<3; l++) {
            j = i-3;
            for(k=0; k<5-l; k++) {
                double t1,t2;
                t1 = knot[j+l+1] - knot[j];
                t2 = knot[j+2+l] - knot[j+1];

                if(t1 != 0.0) {
                    param[k] = (t2 != 0.0) ? (interval_t - knot[j])/t1 * param[k]
                                               + (knot[j+2+l] - interval_t)/t2 * param[k+1] :
                        (interval_t - knot[j])/t1*param[k];
                }
                else {
                    param[k] = (t2 != 0.0) ? (knot[j+2+l] - interval_t)/t2 * param[k+1] : 0.0;
                }

                j++;
            }
        }

        // The fourth weight is taken from the sum rule so the four weights always total 1.
        param[3] = 1.0 - param[0] - param[1] - param[2];
    }

    public void draw(TrendLine tr, CGraphics g, StepSize xscale, StepSize yscale)
    {        
		boolean calculatemode = tr.calculatemode;
		
		double param[] = new double[6];
        // The start uses x from control 0 but y from control 1; both equal their neighbours, so
        // either gives the first point.
        int lastx = xscale.interpolatePixel2(xcontrol[0]);
        int lasty = yscale.interpolatePixel2(ycontrol[1]);
        
        GeneralPath path = null;

        // Each knot span is sampled every 0.025, about 40 segments per span.
        for(int i=3; i<n+2; i++)
            for(double interval_t=knot[i]; interval_t<knot[i+1]; interval_t+=0.025) {
                // compute the new point and draw a line to it...
                computeParam(i, interval_t, param);

                double xnew = param[0] * xcontrol[i-3] + param[1] * xcontrol[i-2] + param[2] * xcontrol[i-1]
                              + param[3] * xcontrol[i];
                double ynew = param[0] * ycontrol[i-3] + param[1] * ycontrol[i-2] +
                              param[2] * ycontrol[i-1] + param[3] * ycontrol[i];

                int x = xscale.interpolatePixel2(xnew);
                int y = yscale.interpolatePixel2(ynew);
                
                // in calculate mode only the end point is tracked, nothing is drawn
                if(calculatemode) 
					setEndPoint(x, y);
				else
					path = tr.drawLimitPath(g, Integer.MIN_VALUE, Integer.MAX_VALUE, x, y, lastx, lasty, path );

                lastx = x;
                lasty = y;
            }

        if( path != null )
        	g.drawLine(path, tr.thickness);
    }
    
    /**
     * Set chart bound used for calculation of end point.
     * @param maxX
     * @param maxY
     */
	public void setChartBound(int maxX, int maxY) {
		chartMaxX = maxX;
		chartMaxY = maxY;
	}
    
	/**
	 * set end point of fitted line
	 * @param x
	 * @param y
	 */
    public void setEndPoint(int x, int y) {
    	// Points beyond the chart bounds are ignored, so the end point is the last sample still
    	// within them.
    	if (x > chartMaxX || y > chartMaxY) {
    		return;
    	}
    	endX = x;
    	endY = y;
    }
}
