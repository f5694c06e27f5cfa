/*
 * Wraps a string for SortObject and orders it with a Collator for the default locale, taken at
 * construction; the one-argument constructor leaves index at 0.
 */
package sellerio.util.internal;

import java.text.Collator;
import java.util.Locale;

public class StringCompare implements ICompareObject{
    String value;
    int index;
    
    Collator collator;
    public StringCompare(String value) {
        super();
        this.value = value;
        
        Locale loc = java.util.Locale.getDefault();
        this.collator = Collator.getInstance(loc);        
    }
    
    public StringCompare(String value,int index) {
        super();
        this.value = value;
        this.index = index;
        Locale loc = java.util.Locale.getDefault();
        this.collator = Collator.getInstance(loc);
        
    }
    
    public boolean greaterThan(boolean isAsc,ICompareObject target) {
        // greaterThan means this element belongs after target. In ascending order a null value is
        // never after anything, and a non-null value is after a null one, so nulls come first;
        // descending order reverses both, so nulls come last.
        if (this.value==null) {
            return !isAsc && target!=null && target.getValue()!=null;
        }
        if (target==null||target.getValue()==null) {
            return isAsc;
        }
        // target's value must be a String, or the cast throws ClassCastException.
        return  isAsc?collator.compare(this.value,((String)target.getValue()))>0
                     :collator.compare(this.value,((String)target.getValue()))<0;
    }
    public Object getValue() {
        return value;
    }   
    public int getIndex() {
        return index;
    }

  
}
