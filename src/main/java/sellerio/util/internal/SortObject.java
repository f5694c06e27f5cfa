/*
 * Sorts an ICompareObject array in place with a recursive quicksort, then returns each element's
 * value or stored index in the new order. isAsc is passed to each element's greaterThan, so the
 * elements define the ordering. The caller's array stays reordered afterwards.
 */
package sellerio.util.internal;

public class SortObject{

    public SortObject(){ 
    }

    public static Object [] sort(ICompareObject[] target, boolean isAsc) {
        start(target,isAsc);

        int nTarget = target.length;
        Object [] result = new Object[nTarget];

        for (int i=0;i<nTarget; i++) {
            result[i] = target[i].getValue();
        }      
        return result;
    }    

    /**
      sort 후 sort 된 배열의 index를 array로 return한다. 
      */
    public static int [] sortIndex(ICompareObject[] target, boolean isAsc) {
        start(target,isAsc);

        int nTarget = target.length;
        int[] result = new int[nTarget];

        for (int i=0;i<nTarget; i++) {
            // getIndex returns whatever index the element was built with; if each element is given
            // its original position, the result is the permutation that sorts the input.
            result[i] = target[i].getIndex();
        }      
        return result;
    }    


    /**
     * Partitions around the middle element: lo and hi move inward, pairs on the wrong side are
     * swapped, and then both sides are sorted recursively. Equal elements may change their
     * relative order.
     */
    private static void quickSort(ICompareObject[] items, int lowIndex, int highIndex, boolean isAsc){            
        int lo = lowIndex;
        int hi = highIndex;
        ICompareObject mid;

        if (highIndex > lowIndex) {
            mid = items[(lowIndex + highIndex) / 2];

            while (lo <= hi) {            
                while((lo < highIndex) && (mid.greaterThan(isAsc,items[lo])) ) 
                    ++lo;

                while((hi > lowIndex) && (items[hi].greaterThan(isAsc,mid)) ) 
                    --hi;

                if (lo <= hi) {
                    swap(items, lo, hi);
                    ++lo;
                    --hi;
                } 
            }

            if (lowIndex < hi) quickSort(items, lowIndex, hi, isAsc);
            if (lo < highIndex) quickSort(items, lo, highIndex, isAsc);
        }
    }


    private static void swap(ICompareObject[] items, int i, int j){
        ICompareObject temp = items[i];
        items[i] = items[j];
        items[j] = temp;
    }
    
    private static void start(ICompareObject[] items,boolean isAsc) {
        // An empty array passes a highIndex of -1, so nothing is sorted.
        quickSort(items, 0, items.length-1,isAsc);
        
    }
    
}
