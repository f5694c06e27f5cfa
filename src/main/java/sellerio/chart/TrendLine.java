package sellerio.chart;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;
import java.util.logging.Logger;

import sellerio.util.IAnnotation;
import sellerio.util.ITrendLine;
import sellerio.util.Point_2D;
import sellerio.util.Position;

/**
 * The super-class of all trend-lines
 * Use the 'clone' function to duplicate an instance
 */
@SuppressWarnings("serial")
public abstract class TrendLine extends DataLine implements ITrendLine{
	private static final Logger LOGGER = Logger.getLogger(TrendLine.class.getName());
	protected int chartMaxX;
	protected int chartMaxY;
	
	protected int absPosX = 0;
	protected int absPosY = 0;
	protected transient boolean calculatemode = false;	// For path optimization

	// Line types in the same order as defaultNames and shortName
	public static int lineTypeMap[] = {
		0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 17
		};
		
	/**
	 * This array must stay in index order with lineTypeMap and shortName.
	 */
	public static final String defaultNames[]={
		"Polynomial", "Exponential", "Logarithmic", "Power",
		"Simple Moving Average", "Exponential Moving Average", "Triangular Moving Average",
		"Horizontal line",  "Vertical line", "Cubic B-Spline", "Normal Curve"};

	public static boolean isTrendLine(int lineType){
		boolean result = false;
		for (int i:lineTypeMap){
			if (i == lineType){
				result = true;
				break;
			}
		}
		return result;
	}
	
	protected final static String shortName[]={"Poly", "Exp", "Log", "Pow",
												"Avg", "Exp-Avg", "Tri-Avg",
												"Horz", "Vert", "B-Spline", "Norm"};
												
	protected String getShortName(int linetype){
		// An unknown line type gives an empty string.
		String result = "";
		for (int i=0; i<lineTypeMap.length; i++){
			if (lineTypeMap[i] == linetype){
				result = shortName[i];
				break;
			}
		}
		return result;
	}
	public TrendLine(Chart chart){this.chart = chart;}
	protected TrendLine(Chart newChart, TrendLine tline){
		this.chart = newChart;
		linetype = tline.linetype;
		title = tline.title;
		setCoeff(tline.coeff);
		thickness = tline.thickness;
		hlco_value = tline.hlco_value;
		positive_line = tline.positive_line;
		series = tline.series;
		color = tline.color;
		hideTitle = tline.hideTitle;
		useSubvalue = tline.useSubvalue;
		useAxis = tline.useAxis;
		line_value = tline.line_value;
		showValue = tline.showValue;
		valueHint = tline.valueHint;
		lineStyle = tline.lineStyle;
		Vector<IAnnotation> targetVector = tline.annoVector;
		int nAnno = (targetVector==null)? 0 : targetVector.size();
		if (nAnno > 0){
			annoVector = new Vector<IAnnotation>();
			for (int i=0;i<nAnno;i++){
				// Each annotation is copied against the new chart and made to refer to this line,
				// not to the source line.
				IAnnotation tempAnno = ((CAnnotation)(targetVector.elementAt(i))).copy(newChart);
				tempAnno.setReferenceObject(this); // Save this trendline as referenced object
				annoVector.addElement(tempAnno);
			}
		}
	}

	public Object clone(){
		// The copy is made through the chart's line set. Its annotations are then re-pointed to
		// the returned instance, so none refer to the constructor's object.
		TrendLine newLine = chart.dataLineSet.newTrendLine(this);
		if (newLine.annoVector != null){
			int nAnno = newLine.annoVector.size();
			for (int i=0;i<nAnno;i++){
				((CAnnotation)(newLine.annoVector.elementAt(i))).setReferenceObject(newLine);
			}
		}
		return newLine;
	}

	public TrendLine(Chart chart, int linetype, int coeff, String title){
		this.chart = chart;
		this.linetype = linetype;
		this.title = title;
		setCoeff(coeff);
	}

	/**
	 * The coefficient rules depend on linetype, so set the type first. Types 1 to 3 always get 1.
	 * Types 4 and above get at least 1, so 0 becomes 1. Type 0 gets at least 0, so -3 becomes 0.
	 */
	public final void setCoeff(int coeff){
		// Exponential, logarithmic and power trends use a fixed coefficient
		if((linetype >= 1) && (linetype <= 3))
			this.coeff= 1;
		else if(linetype >= 4)
			this.coeff = (coeff <= 1) ? 1 : coeff;
		else
			this.coeff = coeff < 0 ? 0 : coeff;
	}

	/**
	 * An out-of-range type falls back to 0. The current coeff is then re-applied because its
	 * allowed range changes with the type.
	 */
	public final void setLineType(int dtype){
		linetype = (dtype >= 0) && (dtype <= 17) ? dtype : 0;
		setCoeff(coeff);
	}
	
	/*
	 * Get Mean of the trend line data
	 */
	public double getMean(){
		return 0;
	}
	

	/**
	 * Get Standard Deviation of the trend line data
	 */
	public double getStandardDev(){
		return 0;		
	}
	

	/**
	 * Draw Standard Deviation Line for the trend line data
	 */
	public void drawStandardDevLine(Color color, double mDev, String label){
		LOGGER.warning("Standard Deviation Line is not supported!");
	}
	
	/**
	 * Get Minimum value of the trend line data
	 */
	public double getMin(){
		return 0;
	}
	/**
	 * Get Maximum value of the trend line data
	 */
	public double getMax(){
		return 0;
	}

	/**
	 * Gets the cumulative standard Normal Distribution Probability for a given input z
	 */
	public double getProbability(double z) {
		double a[] = new double[]
		{0.5, 0.398942280444, 0.399903438504, 5.75885480458, 29.8213557808, 2.62433121679, 48.6959930692, 5.92885724438 };
		double b[] = new double[]
		{0.398942280385, 3.8052e-08, 1.00000615302, 0.000398064794, 1.98615381364, 0.151679116635,
			5.29330324926, 4.8385912808, 15.1508972451, 0.742380924027, 30.789933034, 3.99019417011 };
		
		double absZ = Math.abs(z);
		// y is z²/2. pd is the normal density at z, with b[0] as 1/sqrt(2π).
		double y = a[0]*z*z;
		double pd = Math.exp(-y)*b[0];	// normal density at z
		double q;	// upper tail probability of absZ
		
		// Beyond |z| = 12.7 the tail is treated as exactly 0, giving 1 for positive z and 0
		// otherwise.
		if (absZ > 12.7){
			return (z > 0) ? 1.0 : 0.0;
		}
		// Above 1.28 a continued fraction in |z| is used for the tail; at or below it, a rational
		// form in y is used.
		if (absZ > 1.28){
			q = pd / (absZ - b[1] + b[2]/(absZ + b[3]
				+ b[4]/(absZ - b[5] + b[6]/(absZ + b[7] - b[8]/(absZ + b[9] + b[10]/(absZ + b[11]))))));
		} else{
			q = a[0] - absZ*(a[1] - a[2]*y/(y + a[3] - a[4]/(y + a[5] + a[6]/(y + a[7]))));
		}
		// q is the upper tail of |z|, and by symmetry it is the lower tail for z ≤ 0. For z=0 this
		// gives 0.5.
		return (z > 0) ? 1 - q : q;
	}
	
	
	/**
	 * Gets the standard Normal Distribution InverseNorm for a given probability
	 */
	public double getInverseNorm(double p) {
		
		/*
		Rational approximation for the central region between 0.02425 and 0.97575,
		and one in q = sqrt(-2log p) for each tail.
		*/
		
		if (!(p <= 0) && !(p >= 1)){
		double a[] = new double[]
		{-3.969683028665376e+01, 2.209460984245205e+02, -2.759285104469687e+02, 1.383577518672690e+02, -3.066479806614716e+01, 2.506628277459239e+00 };
		double b[] = new double[]
		{-5.447609879822406e+01, 1.615858368580409e+02, -1.556989798598866e+02, 6.680131188771972e+01, -1.328068155288572e+01 };
		double c[] = new double[]
		{-7.784894002430293e-03, -3.223964580411365e-01, -2.400758277161838e+00,-2.549732539343734e+00, 4.374664141464968e+00, 2.938163982698783e+00 };
		double d[] = new double[]
		{7.784695709041462e-03, 3.224671290700398e-01, 2.445134137142996e+00, 3.754408661907416e+00 };

		double low = 0.02425;
		double high = 1 - low;
		double q,r;
		double x;
		
		// The lower tail below 0.02425 uses q = sqrt(-2 ln p).
		if (p < low){
			q = Math.sqrt(-2*Math.log(p));
			x= (((((c[0]*q + c[1])*q + c[2])*q + c[3])*q + c[4])*q + c[5]) /
						((((d[0]*q + d[1])*q + d[2])*q + d[3])*q + 1);
		}
		else if (p > high) {
			// The upper tail mirrors the lower one on 1-p and negates the result.
			q = Math.sqrt(-2*Math.log(1-p));
			x= -(((((c[0]*q + c[1])*q + c[2])*q + c[3])*q + c[4])*q + c[5]) /
				   ((((d[0]*q + d[1])*q + d[2])*q + d[3])*q + 1);
		}
		else {
		  // The central region is centred on 0.5, so p=0.5 gives r=0 and x=0.
		  r = p - 0.5;
		  q = r*r;
		  x= (((((a[0]*q + a[1])*q + a[2])*q + a[3])*q + a[4])*q + a[5])*r /
				 (((((b[0]*q + b[1])*q + b[2])*q + b[3])*q + b[4])*q + 1);
		}
		return x;
		}
		else{
			// p at or beyond 0 or 1 gives 0 and a warning, not an infinite quantile.
			LOGGER.warning(p + " is not a valid probability value!");
			LOGGER.warning("Value needs to be between 0 and 1, exclusive.");
			return 0;
		}
	}
	
	/*
	 * Validate if this is the right type of chart the trendline type.
	 */
	public boolean invalidchart(){
		// Unlike the static check, this one lets types 7 and 8 through on charts that are not 2D.
		return (!chart.is2DChart && !horzVertType(linetype))
			|| chart.isCircularChart() || chart.chartType == Chart.RADAR ||
			chart.chartType == Chart.DIAL ||  chart.chartType == Chart.POLAR ||
			chart.chartType == Chart.BOX ||
			(chart.chartType == Chart.LINE && chart.getLayout() == 1);
	}
	
	/**
	 * This check rejects every chart that is not 2D, and also chart types 11 and 18.
	 */
	public static boolean invalidchart(Chart chart){
		return !chart.is2DChart || chart.isCircularChart() ||
			chart.chartType == Chart.BOX || chart.chartType == Chart.RADAR ||
			chart.chartType == Chart.POLAR || chart.chartType == Chart.DIAL
			|| chart.chartType == Chart.GANTT || chart.chartType == Chart.PERCENTCOL || 	
			(chart.chartType == Chart.LINE && chart.getLayout() == 1) ;
	}

	protected void write(DataOutput dout) throws IOException{
		
	}

	protected void read(DataInput din, int version) throws IOException{
	
	}
	
	protected void fillLine(CGraphics g, int x1, int y1, int x2, int y2, int thickness){
		g.fillLine(x1, y1, x2,y2, thickness, lineStyle);
	}
	
	protected static boolean averageType(int tp){
		return (tp >= 4) && (tp <= 6);
	}

	protected static boolean horzVertType(int dline){
		return dline == 7 || dline == 8;
	}

	protected void setAbsPosition(int x, int y){
		// A point beyond chartMaxX or chartMaxY is ignored and the previous position is kept.
		// There is no lower bound check.
		if(x<=chartMaxX && y<=chartMaxY){
			absPosX=x;
			absPosY=y;
		}
	}

	protected abstract Point_2D getAbsPosition();

	/**
	 * Returns the position of the TrendLine.
	 */
	public Position getReferencePosition(){
		// Horizontal and vertical lines need the chart coordinates computed first
		if (linetype == 7 || linetype == 8){
			// Horizontal and vertical lines are placed from chart coordinates, so a CGraphics is
			// created if none exists and the coordinates are computed before the position pass.
			if (chart.cgraphics == null) chart.cgraphics = new CGraphics(null, chart.component, chart.winHeight, chart.winWidth, chart);
			chart.computeCoord(chart.cgraphics,
										chart.chartxorigin,
										chart.chartxorigin + chart.chartwidth,
										chart.chartyorigin,
										chart.chartheight + chart.chartyorigin);
		}
		int x=0, y=0;
		// Run drawLine only to update the absolute position
		calculatemode = true;
		drawLine(null);
		calculatemode = false;
		
		Point_2D absPos = getAbsPosition();
		x = (int)absPos.getX();
		y = (int)absPos.getY();

		// The position is turned into a fraction of the window and clamped to 0..1. For example,
		// x=300 with winWidth=600 gives 0.5, and x=-20 gives 0.
		float refPosX = (float)x/chart.winWidth;
		float refPosY = (float)y/chart.winHeight;
		if (refPosX < 0){refPosX = 0;}
		else if (refPosX > 1){refPosX = 1;}
		if (refPosY < 0){refPosY = 0;}
		else if (refPosY > 1){refPosY = 1;}
		
		return new Position(refPosX, refPosY);
		
	}

	// Add some lines to the path, while making sure that they are within clip limits.
	protected GeneralPath drawLimitPath( CGraphics g, int miny, int maxy,
												int x1, int y1, int x2, int y2,
												GeneralPath path){
		// If calculating the absolute position, skip it
		if (calculatemode) return path;

		return super.drawLimitPath(g, miny, maxy, x1, y1, x2, y2, path);
	}
}
