/*
 * Computes aggregates over either an Object array or a DataSet, chosen by a numeric code from 1 to
 * 12: sum, min/max, count, average, first, last, sum of squares, variance, standard deviation,
 * distinct count and median. Any other code falls back to the first non-null value. Numeric work
 * converts each entry through IOUtil2.getValue. The DataSet path uses the table's indexArray,
 * found by walking down tree sub-tables, to order first and last lookups. For row-by-row work,
 * getAggrColumn records (column index, code) pairs and a parallel result vector of nulls, and
 * calculateAggregation then folds each new value into the matching result slot through
 * performAggregation.
 */
package sellerio.reportdesigner.report;

import java.util.Date;
import java.util.Vector;
import java.util.logging.Logger;

import sellerio.common.util.internal.DataSet;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.util.IAggregateConstants;
import sellerio.util.internal.BooleanCompare;
import sellerio.util.internal.DateCompare;
import sellerio.util.internal.NumberCompare;
import sellerio.reportdesigner.util.internal.StringCompare;

public class Aggregation implements IAggregateConstants{
    private static final Logger LOGGER = Logger.getLogger(Aggregation.class.getName());

    /**
     * Dispatches on the code; for example code 5 with {2, 4, 6} gives sum 12 divided by 3 non-null
     * entries, which is 4.0.
     */
    public static Object getComputedValue(short aggregate, Object[] element) {
        LOGGER.finest("Aggregation object, compute: " + aggregate + " size :" + element.length);
        switch (aggregate) {
            case 1 :
                return sum(element);
            case 2 :
                return findMinMax(element, false);
            case 3 :
                return findMinMax(element, true);
            case 4 :
                return count(element);
            case 5 :
                return average(element);
            case 6 :
                return getFirstValue(element); 
            case 7 :
                return getLastValue(element); 
            case 8 :
            	return sumSquare(element);
            case 9 :
            	return variance(element);
            case 10 :
            	return standardDeviation(element);
			case 11 :
				return countDistinct(element);
			case 12 :
				return median(element);
        }
        // default is first
        return getFirstValue(element);
    }    

    /**
     * Same codes as the array overload, but first (6), last (7) and the default read entries in
     * the order given by an indexArray taken from the table.
     */
    public static Object getComputedValue(short aggregate, DataSet element, ReportTable table) {
        LOGGER.finest("Aggregation dataset, compute: " + aggregate + " size :" + element.size());
        switch (aggregate) {
            case 1 :
                return sum(element);
            case 2 :
                return findMinMax(element, false);
            case 3 :
                return findMinMax(element, true);
            case 4 :
                return count(element);
            case 5 :
                return average(element);
            case 6 :
            {
                // For a tree table this keeps following the first sub-table until it reaches a
                // non-tree table or an empty sub-table list, and keeps the indexArray of the last
                // sub-table visited; a tree table with no sub-tables leaves it null, so plain
                // storage order is used.
                int[] indexArray = null;
                if (table instanceof ReportTreeTable) {
                    Vector<ReportTable> subTables = ((ReportTreeTable)table).getSubTable();
                    while (subTables != null && !subTables.isEmpty()) {
                        ReportTable subTable = subTables.get(0);
                        indexArray = subTable.indexArray;
                        if (subTable instanceof ReportTreeTable) {
                            subTables = ((ReportTreeTable)subTable).getSubTable();
                        } else {
                            subTables = null;
                        }
                    }
                } else {
                    indexArray = table.indexArray;
                }
                return getFirstValue(element, indexArray);                 
            }
            case 7 :
            {
                int[] indexArray = null;
                if (table instanceof ReportTreeTable) {
                    Vector<ReportTable> subTables = ((ReportTreeTable)table).getSubTable();
                    while (subTables != null && !subTables.isEmpty()) {
                        // Same descent as case 6, but it always follows the last sub-table, so the
                        // index order of the deepest trailing group is used.
                        ReportTable subTable = subTables.get(subTables.size() - 1);
                        indexArray = subTable.indexArray;
                        if (subTable instanceof ReportTreeTable) {
                            subTables = ((ReportTreeTable)subTable).getSubTable();
                        } else {
                            subTables = null;
                        }
                    }
                } else {
                    indexArray = table.indexArray;
                }
                return getLastValue(element, indexArray);               
            } 
            case 8 :
            	return sumSquare(element);
            case 9 :
            	return variance(element);
            case 10 :
            	return standardDeviation(element);
            case 11 :
                return countDistinct(element);
            case 12 :
                    return median(element);
        }
        // default is first
        int[] indexArray = null;
        if (table instanceof ReportTreeTable) {
            Vector<ReportTable> subTables = ((ReportTreeTable)table).getSubTable();
            while (subTables != null && !subTables.isEmpty()) {
                ReportTable subTable = subTables.get(0);
                indexArray = subTable.indexArray;
                if (subTable instanceof ReportTreeTable) {
                    subTables = ((ReportTreeTable)subTable).getSubTable();
                } else {
                    subTables = null;
                }
            }
        } else {
            indexArray = table.indexArray;
        }
        return getFirstValue(element, indexArray);
    }    

    /**
     * Every entry, null ones included, is passed to IOUtil2.getValue and added; a null data set
     * gives 0.
     */
    private static Double sum(DataSet element) {
        if (element == null) return new Double(0);
        double d = 0;
        for (int r = 0; r < element.size(); r++) {
            d += IOUtil2.getValue( element.elementAt(r));
        }
        return new Double(d);
    }

    private static Double sum(Object[] element) {
        if (element == null) return new Double(0);
        double d = 0;
        for (int r = 0; r < element.length; r++) {
            d += IOUtil2.getValue(element[r]);
        }
        return new Double(d);
    }
    
    /**
     * Total of all entries divided by the number of non-null entries; an empty array gives 0.0/0,
     * which is NaN.
     */
    static Double average(Object[] element) {
        if (element == null) return new Double(0);
        return new Double(sum(element).doubleValue()
                          / (count(element).intValue()));
    }

    private static Double average(DataSet element) {
        if (element == null) return new Double(0);
        return new Double(sum(element).doubleValue()
                          / (count(element).intValue()));
    }
    
  /**
   * Collects the non-null entries, converts them to doubles and exchange-sorts them in ascending
   * order. An odd count such as {5, null, 1, 3} becomes 1, 3, 5 and returns index 1, which is 3.0;
   * an even count {4, 1, 3, 2} becomes 1, 2, 3, 4 and returns (3 + 2) / 2 = 2.5.
   */
  private static Double median(Object[] element) {
    if (element == null) return new Double(0);

    // first get only the non-null values out of the element array
        Vector<Object> vec = new Vector<Object>();
        for (int i=0; i<element.length; i++) {
      if (element[i] != null) vec.addElement(element[i]);
    }

    // convert to a double array
    double[] value = new double[vec.size()];
    for(int i=0; i < vec.size(); i++)
    	value[i] = sellerio.reportdesigner.report.IOUtil2.getValue(vec.elementAt(i));

    // then sort that array
    double temp;
    // Quadratic exchange sort: after pass i, position i holds the smallest remaining value.
    for (int i = 0; i < value.length; i++) {
        for (int j = i + 1; j < value.length; j++) {
            if (value[j] < value[i]) {
            /* Interchanging values */
                temp = value[i];
                value[i] = value[j];
                value[j] = temp;
            }
        }
    }

    // Then return the value in the middle of the array
    if(value.length %2 == 1)
        	return new Double(value[value.length / 2]);
        else
        {
    	// An array with no non-null entries has even length 0 and lands here; it returns null
    	// before index -1 would be read.
    	if(value.length == 0)
        	    return null;
        	return new Double((value[value.length / 2] + value[value.length / 2 - 1]) / 2.0);
    }
  }

  /**
   * DataSet twin of the array median, with the same filtering, sort, odd/even middle rule and null
   * result when nothing is non-null.
   */
  private static Double median(DataSet element) {
	    if (element == null) return new Double(0);

	    // first get only the non-null values out of the element data set
        Vector<Object> vec = new Vector<Object>();
	    for (int i=0; i<element.size(); i++) {
	      if (element.elementAt(i) != null) vec.addElement(element.elementAt(i));
	    }

	    // convert to a double array
	    double[] value = new double[vec.size()];
	    for(int i=0; i < vec.size(); i++)
	    	value[i] = sellerio.reportdesigner.report.IOUtil2.getValue(vec.elementAt(i));

	    // then sort that array
	    double temp;
	    for (int i = 0; i < value.length; i++) {
	        for (int j = i + 1; j < value.length; j++) {
	            if (value[j] < value[i]) {
	            /* Interchanging values */
	                temp = value[i];
	                value[i] = value[j];
	                value[j] = temp;
	            }
	        }
	    }

	    // Then return the value in the middle of the array
	    if(value.length %2 == 1)
	    	return new Double(value[value.length / 2]);
	    else
	    {
	    	if(value.length == 0)
	    		return null;
	    	return new Double((value[value.length / 2] + value[value.length / 2 - 1]) / 2.0);
	    }
	  }
  
    /**
     * Counts only non-null entries, so {1, null, 2} gives 2; this count is the divisor for average
     * and variance.
     */
    private static Integer count(Object[] element) {
        if (element == null) return new Integer(0);
        int countNULL = 0;
        for (int r = 0; r < element.length; r++) {
            if (element[r] == null) countNULL++;
        }
        return new Integer(element.length - countNULL);
    }


    private static Integer count(DataSet element) {
        if (element == null) return new Integer(0);
        int countNULL = 0;
        for (int r = 0; r < element.size(); r++) {
            if (element.elementAt(r) == null) countNULL++;
        }
        return new Integer(element.size() - countNULL);
    }

    /**
     * Skips nulls and entries equal to the empty string, and keeps one copy of each value by
     * equals through Vector.contains, which makes it quadratic. {"a", "", "a", null, "b"} gives 2.
     */
    private static Integer countDistinct(Object[] element) {
        if (element == null) return new Integer(0);
        Vector<Object> set = new Vector<Object>();
        for (int r = 0; r < element.length; r++) {
            if (element[r] != null) {
                if (!element[r].equals("")) {
                    if (!set.contains(element[r])) {
                        set.addElement(element[r]);
                    }
                }
            }
        }
        return new Integer(set.size());
    }

    /**
     * DataSet twin of the array distinct count, with the same null and empty-string skipping.
     */
    private static Integer countDistinct(DataSet element) {
        if (element == null) return new Integer(0);
        Vector<Object> set = new Vector<Object>();
        for (int r = 0; r < element.size(); r++) {
            if (element.elementAt(r) != null) {
                if (!element.elementAt(r).equals("")) {
                    if (!set.contains(element.elementAt(r))) {
                        set.addElement(element.elementAt(r));
                    }
                }
            }
        }
        return new Integer(set.size());
    }

    /**
     * Returns the first non-null entry, taking positions from indexArray when one is given and
     * otherwise in storage order; a null data set or all-null entries give null.
     */
    private static Object getFirstValue(DataSet element, int[] indexArray) {
        if (element == null) return null;
        if (indexArray != null) {
            // Loops over the data set size but reads indexArray[r], so it stops at whichever of
            // the two is shorter.
            for (int r = 0; r < element.size() && r < indexArray.length; r++) {
                if (element.elementAt(indexArray[r]) != null) {
                    return element.elementAt(indexArray[r]);
                }
            }
        } else {
            for (int r = 0; r < element.size(); r++) {
                if (element.elementAt(r) != null) {
                    return element.elementAt(r);
                }
            }
        }
        return null;
    }

    private static Object getFirstValue(Object[] element) {
        if (element == null) return null;
        for (int r = 0; r < element.length; r++) {
            if (element[r] != null) {
                return element[r];
            }
        }
        return null;
    }

    private static Object getLastValue(Object[] element) {
        if (element == null) return null;
        for (int r = element.length - 1; r >= 0; r--) {
            if (element[r] != null) {
                return element[r];
            }
        }
        return null;
    }    

    /**
     * Walks indexArray backward and shifts each index by startIndex, so the indexes address the
     * trailing indexArray.length entries of the data set. With size 10 and an indexArray of length
     * 4, startIndex is 6, and indexArray[3] = 2 reads element 8.
     */
    private static Object getLastValue(DataSet element, int[] indexArray) {
        if (element == null) return null;
        if (indexArray != null) {
            int startIndex = element.size() - indexArray.length;
            for (int r = indexArray.length - 1; r >= 0; r--) {
                if (element.elementAt(indexArray[r] + startIndex) != null) {
                    return element.elementAt(indexArray[r] + startIndex);
                }
            }
        } else {
            for (int r = element.size() - 1; r >= 0; r--) {
                if (element.elementAt(r) != null) {
                    return element.elementAt(r);
                }
            }
        }
        return null;        
    }
    
    /**
     * Seeds with the first non-null entry, then compares each later non-null entry of the same
     * kind (Boolean, Number, Date or String) and takes the later one when greaterThan(findMin,
     * ...) is true. An entry of another kind than the current value is skipped, so a String among
     * Numbers does not change the result.
     */
    private static Object findMinMax(Object[] element, boolean findMin) {
        if (element == null) return null;
        Object val = getFirstValue(element);
        if (val == null) {
            return null;
        }
        for (int r = 1; r < element.length; r++) {
            Object val2 = element[r];
            if( val2 != null)
            {
	            if (val instanceof Boolean && val2 instanceof Boolean) {
	                val = new BooleanCompare((Boolean)val).greaterThan(findMin, new BooleanCompare((Boolean)val2)) ? val2 : val;
	            }
	            else if (val instanceof Number && val2 instanceof Number) {
	                val = new NumberCompare((Number)val).greaterThan(findMin, new NumberCompare((Number)val2)) ? val2 : val;
	            }
	            else if( val instanceof Date && val2 instanceof Date) { 
	                val = new DateCompare((Date)val).greaterThan(findMin, new DateCompare((Date)val2)) ? val2 : val;
	            }
	            else if (val instanceof String && val2 instanceof String) {
	                val = new StringCompare((String)val).greaterThan(findMin, new StringCompare((String)val2)) ? val2 : val;
	            }
            }
        }
        return val;
    }

    /**
     * DataSet twin of the array min/max. It seeds from storage order because it passes a null
     * indexArray.
     */
    private static Object findMinMax(DataSet element, boolean findMin) {
        if (element == null) return null;
        Object val = getFirstValue(element, null);
        if (val == null) {
            return null;
        }
        for (int r = 1; r < element.size(); r++) {
            Object val2 = element.elementAt(r);
            if( val2 != null)
            {
	            if (val instanceof Boolean && val2 instanceof Boolean) {
	                val = new BooleanCompare((Boolean)val).greaterThan(findMin, new BooleanCompare((Boolean)val2)) ? val2 : val;
	            }
	            else if (val instanceof Number && val2 instanceof Number) {
	                val = new NumberCompare((Number)val).greaterThan(findMin, new NumberCompare((Number)val2)) ? val2 : val;
	            }
	            else if( val instanceof Date && val2 instanceof Date) { 
	                val = new DateCompare((Date)val).greaterThan(findMin, new DateCompare((Date)val2)) ? val2 : val;
	            }
	            else if (val instanceof String && val2 instanceof String) {
	                val = new StringCompare((String)val).greaterThan(findMin, new StringCompare((String)val2)) ? val2 : val;
	            }
            }
        }
        return val;
    }

    /**
     * Adds the square of each entry's getValue result, nulls included, so {1, 2, 3} gives 1 + 4 +
     * 9 = 14.0.
     */
    static Double sumSquare(Object[] element) {
    	if (element == null) return new Double(0);
        double d = 0;
        for (int r = 0; r < element.length; r++) {
        	d += Math.pow(IOUtil2.getValue(element[r]), 2);
        }
        return new Double(d);
    }

    private static Double sumSquare(DataSet element) {
    	if (element == null) return new Double(0);
    	double d = 0;
    	for (int r = 0; r < element.size(); r++) {
        d += Math.pow(IOUtil2.getValue( element.elementAt(r)), 2);
    	}
    	return new Double(d);
    }

    /**
     * Sample variance: the squared deviations of the non-null entries from the mean, divided by
     * their count minus one. {2, 4, 6} has mean 4 and squared deviations 4 + 0 + 4 = 8, which
     * divided by 2 gives 4.0.
     */
    static Double variance(Object[] element) {
    	LOGGER.finest("variance");
    	if (element == null) return new Double(0);
    	double mean = average(element).doubleValue();
    	LOGGER.finest("man: "+ mean);
    	double v = 0;
        for (int r = 0; r < element.length; r++) {
        	// Every non-null entry is turned into a number by getValue and added to the squared
        	// deviations.
        	if (element[r] != null)
        	    v = Math.pow(IOUtil2.getValue(element[r]) - mean, 2) + v;
        }
        // With zero or one non-null entries the divisor n - 1 would be zero or negative, so 0 is
        // returned.
        if(count(element).intValue() <= 1)
    		return 0D;
    	return new Double(v/(count(element).intValue() - 1));
    }

    /**
     * DataSet twin of the sample variance, with the same n - 1 divisor and the same result of 0
     * for one entry or fewer.
     */
    private static Double variance(DataSet element) {
    	LOGGER.finest("variance");
    	if (element == null) return new Double(0);
    	double mean = average(element).doubleValue();
    	LOGGER.finest("man: "+ mean);
    	double v = 0;
    	for (int r = 0; r < element.size(); r++) {
        if (element.elementAt(r) != null)
            v = Math.pow(IOUtil2.getValue(element.elementAt(r)) - mean, 2) + v;
    	}
    	if(count(element).intValue() <= 1)
    		return 0D;
    	return new Double(v/(count(element).intValue() - 1));
    }

    /**
     * Square root of the sample variance, so {2, 4, 6} gives 2.0.
     */
    static Double standardDeviation(Object[] element) {
    	if (element == null) return new Double(0);
        return new Double(Math.sqrt(variance(element).doubleValue()));
    }
    
    private static Double standardDeviation(DataSet element) {
    	if (element == null) return new Double(0);
        return new Double(Math.sqrt(variance(element).doubleValue()));
    }
    
    
    /**
     * Scans the section's cells for formulas whose top level is a Function with arguments and
     * whose first argument is a ScriptReportElement. For each one it appends {column index in tbl,
     * aggregation code} to vec. Cells not matching that shape add nothing.
     */
    static void getAggrColumn(ReportSection sec, ReportTable tbl, Vector<int[]> vec, Vector<Object> res) throws Exception {
    	ReportCell[] cells = sec.getData();
    	if (cells == null) return;
    	for (ReportCell cell : cells) {
      	  Formula fobj = cell.getFormulaObj();
      	  if( fobj != null && fobj.getFormula() instanceof Function ) {
      		Function fun = ( Function ) fobj.getFormula();
      		if( fun.getArgs() != null ) {
      		  int[] pair = new int[2];
                pair[1] = fun.getAggregation();        
                if( fun.getArgs().elementAt(0) instanceof ScriptReportElement) {
                    ScriptReportElement sne = (ScriptReportElement)fun.getArgs().elementAt(0);
                    pair[0] = sne.getColumnIndex(tbl);
                    vec.addElement(pair);
                }
      		  }
      	  }
        }        
        // Adds one null slot to res for every entry in vec, including entries vec already held
        // before the call, so slot j of res belongs to pair j of vec.
        for(int i=0; i<vec.size(); i++) {
        	res.addElement(null);
        }
    }    
    
    /**
     * Applies the single-vector form to each parallel pair preAggCol[i] and resultCol[i], so
     * resultCol needs at least as many vectors as preAggCol.
     */
    static void calculateAggregation( Object obj, int colIndex, Vector[] preAggCol, Vector[] resultCol) {
    	for( int i=0; i<preAggCol.length; i++) {
    		calculateAggregation( obj, colIndex, preAggCol[i], resultCol[i]);
    	}
    }
    
    /**
     * Every registered pair whose column equals colIndex folds obj into its own slot, so several
     * aggregates on one column all update from the same value.
     */
    static void calculateAggregation( Object obj, int colIndex, Vector<int[]> preAggCol, Vector<Object> resultCol) {
    	for( int j=0; j<preAggCol.size(); j++) {
  	      int[] tmp = preAggCol.elementAt(j);
  	      if( tmp[0] == colIndex) {
  	    	  resultCol.setElementAt(performAggregation( tmp[1], obj, resultCol.elementAt(j)), j);
  	      }  	    		  	    	  
    	}
    }
    
    /**
     * Folds one new value into a running result. Sum and min/max combine the two values as a
     * two-element array. Count adds 1 only for a non-null value. First keeps the earliest non-null
     * value, and last keeps the latest non-null value. Codes not listed return the result
     * unchanged.
     */
    private static Object performAggregation( int aggr, Object newObj, Object result) {
    	// The int code is narrowed to short so it matches the same case labels as
    	// getComputedValue.
    	switch( (short) aggr) {
        
        	case 1 :
        		return sum( new Object[] {newObj, result});
            case 2 :
                return findMinMax( new Object[] {newObj, result}, false);
            case 3 :
            	return findMinMax( new Object[] {newObj, result}, true);
            case 4 :
            	return newObj == null ? IOUtil2.getValue(result) : IOUtil2.getValue(result) + 1D;
            case 5 :
            case 8 :
            case 9 :
            case 10 :
            case 11 :
            // For average, sum of squares, variance, standard deviation, distinct count and
            // median, the slot does not hold a running number; it holds a Vector that each
            // non-null value is added to, created on first use.
            case 12 :
            	if( result == null)
            		result = new Vector(); 
            	if( newObj != null)
            		((Vector) result).addElement(newObj);
            	return result;
            case 6 :
            	return result == null ? newObj : result;            	
            case 7 :
            	return newObj == null ? result : newObj;             
        }
    	return result;
    }    
}
