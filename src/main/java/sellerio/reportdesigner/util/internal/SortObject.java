/*
 * Sorts an array of ICompareObject in place with a recursive quicksort, then reads back either
 * each element's value or its stored index in sorted order. Ordering comes entirely from the
 * elements' greaterThan, which receives the ascending flag.
 */
package sellerio.reportdesigner.util.internal;

import sellerio.util.internal.ICompareObject;

public class SortObject {

	/** This routine does the actual sort
	 * @param a
	 * @param lo0
	 * @param hi0
	 */
    private static void quickSort(ICompareObject[] a, int lo0, int hi0, boolean isAsc) {
        int lo = lo0;
        int hi = hi0;
        if (hi0 > lo0) {
        	// Middle element as pivot; lo skips elements that belong before it, hi skips those
        	// that belong after it, the pair is swapped, and the two partitions are then sorted
        	// recursively.
        	ICompareObject mid = a[(lo0 + hi0) / 2];
            while (lo <= hi) {
                while (lo < hi0 && mid.greaterThan(isAsc, a[lo]))
                {
                    ++lo;
                }
                while (hi > lo0 && a[hi].greaterThan(isAsc, mid))
                {
                    --hi;
                }

                if (lo <= hi) {
                    swap(a, lo, hi);
                    ++lo;
                    --hi;
                }
            }
            if (lo0 < hi) {
                quickSort(a, lo0, hi, isAsc);
            }
            if (lo < hi0) {
                quickSort(a, lo, hi0, isAsc);
            }
        }
    }

	/** Swap two entries in array of data
	 * @param a
	 * @param i
	 * @param j
	 */
    private static void swap(ICompareObject[] a, int i, int j) {
        ICompareObject temp = a[i];
        a[i] = a[j];
        a[j] = temp;
    }

	/** This starts the sort
	 * @param a Array of data
	 */
    private static void start(ICompareObject[] a, boolean isAsc) {
        // An empty array gives hi0 of -1, so quickSort returns without work.
        quickSort(a, 0, a.length - 1, isAsc);
    }

    public static Object[] sort(ICompareObject[] target, boolean isAsc) {
		start(target, isAsc);
		int nTarget = target.length;
		Object[] result = new Object[nTarget];
		for (int i=0; i<nTarget; i++)
			result[i] = target[i].getValue();
		
		return result;
	}
	
    /**
     * The indices come from getIndex, the value each element was built with, not from positions in
     * the array.
     */
    public static int[] sortIndex(ICompareObject[] target, boolean isAsc) {
		start(target, isAsc);
		int nTarget = target.length;
		int[] result = new int[nTarget];
		for (int i=0; i<nTarget; i++)
			result[i] = target[i].getIndex();
		
		return result;
	}
}
