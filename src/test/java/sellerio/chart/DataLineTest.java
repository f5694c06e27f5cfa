package sellerio.chart;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

/**
 * The moving averages that the trend and control lines of a chart are drawn from: simple,
 * exponential and triangular, over data with gaps.
 */
class DataLineTest {

	/**
	 * Simple over two: (1 + 2) / 2 = 1.5 at index 2, (2 + 3) / 2 = 2.5, then (3 + 6) / 2 = 4.5 at
	 * index 5.
	 */
	@Test
	void movingAveragesSkipTheGapsInTheData() {
		// a window of two values that are there; each average stands at the window's last value
		assertArrayEquals(new Double[] { null, null, 1.5, 2.5, null, 4.5 },
				DataLine.compute_avg(new Double[] { 1.0, null, 2.0, 3.0, null, 6.0 }, 2));
		// fewer values than the window: no average at all
		assertArrayEquals(new Double[] { null, null, null }, DataLine.compute_avg(new Double[] { 1.0, null, 2.0 }, 3));

		// exponential, weight 2 / (3 + 1) for the new value, from the last value that is there
		Double[] e = { 2.0, 4.0, null, 8.0 };
		// Works in place on e.
		DataLine.compute_exp_avg(e, 3);
		// With weight 0.5: 4 * 0.5 + 2 * 0.5 = 3, the gap stays null, then 8 * 0.5 + 3 * 0.5 =
		// 5.5.
		assertArrayEquals(new Double[] { 2.0, 3.0, null, 5.5 }, e);

		// triangular: the average over two of the averages over two
		assertArrayEquals(new Double[] { null, null, 2.0, 3.0 },
				DataLine.compute_tri_avg(new Double[] { 1.0, 2.0, 3.0, 4.0 }, 3));
	}
}
