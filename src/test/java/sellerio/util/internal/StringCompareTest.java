/*
 * Wraps strings, two of them null, in StringCompare and sorts them through SortObject.sort with
 * false for descending order, expecting b, a and then both nulls last.
 */
package sellerio.util.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

/** Strings sorted through SortObject, nulls among them. */
class StringCompareTest {

	@Test
	void descendingSortPutsNullsLast() {
		String[] values = { null, "b", null, "a" };
		StringCompare[] items = new StringCompare[values.length];
		for (int i = 0; i < values.length; i++)
			items[i] = new StringCompare(values[i]);
		assertArrayEquals(new Object[] { "b", "a", null, null }, SortObject.sort(items, false));
	}
}
