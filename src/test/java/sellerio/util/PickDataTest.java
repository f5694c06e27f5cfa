/*
 * Checks PickData's tooltip lines. After clear, a box-plot quartile set earlier no longer appears,
 * and only the new value line shows. The copy constructor keeps all five box-plot values, from low
 * to high.
 */
package sellerio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The lines of a tooltip's pick data. */
class PickDataTest {

	@Test
	void clearedBoxPlotPickShowsTheNewValue() {
		PickData pick = new PickData();
		pick.s_vQuart = "3";
		pick.clear();
		pick.valueName = "Sales: ";
		pick.s_value = "40";
		assertEquals(Arrays.asList("Sales: 40"), pick.toVec());
	}

	@Test
	void copyOfBoxPlotPickKeepsItsQuartiles() {
		PickData pick = new PickData();
		pick.s_vlow = "1";
		pick.s_vQuart = "3";
		pick.s_v2Quart = "5";
		pick.s_v3Quart = "8";
		pick.s_vhigh = "9";
		assertEquals(Arrays.asList("1", "3", "5", "8", "9"), new PickData(pick).toVec());
	}
}
