/*
 * Checks NumericFormat's scientific output with three fraction digits, and its output for an
 * infinite value.
 */
package sellerio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Numbers written in scientific notation, and infinite numbers. */
class NumericFormatTest {

	@Test
	void smallValueHasOneDigitBeforeThePoint() {
		NumericFormat format = new NumericFormat();
		format.setScientifExp(3);
		assertEquals("1.000E-12", format.output(1e-12));
	}

	@Test
	void roundingUpASmallValueRaisesItsExponent() {
		NumericFormat format = new NumericFormat();
		format.setScientifExp(3);
		// 0.0099999 is 9.9999E-03, which rounds to 10.000 at three digits, so the carry gives
		// 1.000E-02.
		assertEquals("1.000E-02", format.output(0.0099999));
	}

	@Test
	void anInfiniteValueIsWrittenAsInfinity() {
		assertEquals("\u221e", new NumericFormat().output(1.0 / 0));
	}
}
