/*
 * Compares strings with the default locale's Collator so they can be sorted through
 * ICompareObject, carrying an optional index that defaults to 0.
 */
package sellerio.reportdesigner.util.internal;

import sellerio.util.internal.ICompareObject;

import java.text.Collator;
import java.util.Locale;

public class StringCompare implements ICompareObject {

	String value;
	int index;
	Collator collator;
	
	public StringCompare(String value) {
		this.value = value;
		Locale loc = Locale.getDefault();
	    collator = Collator.getInstance(loc);
	}

	public StringCompare(String value, int index) {
		this.value = value;
		this.index = index;
		Locale loc = Locale.getDefault();
	    collator = Collator.getInstance(loc);
	}

    /**
     * True when this value belongs after the target: for ascending when the collator ranks it
     * higher, for descending when lower. Nulls sort first ascending and last descending; two nulls
     * count as equal. A non-null target value must be a String.
     */
    public boolean greaterThan(boolean isAsc, ICompareObject target) {
        boolean targetNull = target==null?true:target.getValue()==null;
        if (this.value==null && targetNull) {
        	return false;
        } else if (this.value==null) {
			return !isAsc;
        } else if (targetNull) {
			return isAsc;
        } else {
    	   return isAsc?collator.compare(value, (String)target.getValue())>0:collator.compare(value, (String)target.getValue())<0;
        }
    }

	public Object getValue() {
		return value;
	}

	public int getIndex() {
		return index;
	}
    
}
