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
}
