package sellerio.chart;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The box of a box plot point: quartiles, whiskers and the outliers beyond them. */
class PlotDataTest {

	@Test
	void whiskersStopAtTheLastValuesInsideTheFences() {
		PlotData box = new PlotData(null);
		// Unsorted on purpose, with 100 far above the other nine values.
		for (double v : new double[] { 100, 1, 2, 3, 4, 5, 6, 7, 8, 9 })
			box.dataList.addElement(v);
		assertEquals(9, box.getValue(PlotData.VALMAX));
		assertEquals(1, box.getValue(PlotData.VALMIN));
		// 100 lies beyond the fences, so it is the only outlier.
		assertArrayEquals(new double[] { 100 }, box.getOutiler());
	}
}
