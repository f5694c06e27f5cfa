/*
 * Declares the aggregation operator codes, plus accessors for whether a chart aggregates and for
 * its primary and secondary operators.
 */
package sellerio.util;

public interface IAggregationInfo {
	 public static final int MIN = 2;
	    public static final int MAX = 1;
	    public static final int AVG = 4;
	    public static final int SUM = 3;
	    public static final int COUNT = 0; 
	    public static final int FIRST = 5; 
	    public static final int LAST = 6;
	    public static final int SUMSQUARE = 7; 
	    public static final int VARIANCE = 8; 
	    public static final int STDDEV = 9;
	    public static final int COUNTDISTINCT = 10;
	    /**
	     * The operator codes run from 0 to 10, so MAX_OPS equals the number of operators.
	     */
	    public static final int MAX_OPS = 11;
	    
	    public boolean isAggregatedChart();
	    public void setAggregatedChart(boolean newval);  
	    
	    public void setAggregateOperator(int op);
	    public int getAggregateOperator();
	    public void setSecondaryAggregateOperator(int op);
	    public int getSecondaryAggregateOperator();
}
