package sellerio.chart;

import java.util.Arrays;

/**
 * An index with the key it is sorted by.
 */
public class KeyPair {

	public int index;
	public int key;

	public KeyPair(int index, int key) {
		this.index = index;
		this.key = key;
	}

	/**
	 * Sorts the pairs by ascending key, keeping the order of equal keys, and returns their
	 * indexes as Integers in the sorted order.
	 */
	public static Object[] sortkey(KeyPair[] pairs) {
		// Sorting a clone leaves the caller's array in its order.
		KeyPair[] sorted = pairs.clone();
		// Integer.compare, unlike subtracting keys, cannot overflow when keys lie far apart.
		Arrays.sort(sorted, (a, b) -> Integer.compare(a.key, b.key));
		Object[] result = new Object[sorted.length];
		for (int i = 0; i < sorted.length; i++)
			result[i] = Integer.valueOf(sorted[i].index);
		return result;
	}
}
