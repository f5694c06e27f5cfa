package sellerio.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import sellerio.chart.chart2d.Axis2D;

/**
 * The scale of a value axis, on which every chart lays out its data: the range and step that the
 * data gets, a manual scale that is corrected, a log scale and a date scale, and the pixel of a
 * value.
 */
class StepSizeTest {

	private static Axis axis() {
		return new Axis2D(0, null, false);
	}

	@Test
	void automaticScaleTakesANiceStepAndZero() {
		// 10 steps at most over 13 to 87: steps of 10 from 0 to 90, on 500 pixels from 50 up
		StepSize s = new StepSize(axis(), 550, 50, 87, 13, 10, 0);
		assertEquals(0, s.minvalue);
		assertEquals(90, s.maxvalue);
		assertEquals(10, s.stepsize);
		assertEquals(9, s.totalstep);
		assertEquals(50, s.zeroAxis);
		// 45 is half of 0 to 90, so 250 pixels above 50.
		assertEquals(50 + Math.round(500 * 45 / 90.0), s.interpolatePixel(45));

		// below zero: the steps run through zero, and a value on the top tick gets one more step
		s = new StepSize(axis(), 400, 0, 20, -7, 10, 0);
		assertEquals(-10, s.minvalue);
		assertEquals(25, s.maxvalue);
		assertEquals(5, s.stepsize);
		assertEquals(2, s.stepBelow);
		// zeroAxis is the pixel of the value 0.
		assertEquals(s.interpolatePixel(0), s.zeroAxis);

		// small values: steps of 2.5 hundredths, never finer than the digits of the data
		s = new StepSize(axis(), 100, 0, 0.09, 0.01, 4, 2);
		assertEquals(0.025, s.stepsize, 1e-12);
		// Forty steps would allow a finer step, but two decimal places hold it at 0.01.
		s = new StepSize(axis(), 100, 0, 0.09, 0.01, 40, 2);
		assertEquals(0.01, s.stepsize, 1e-12);

		// the origin left to the data
		Axis a = axis();
		a.autoOrigin = true;
		s = new StepSize(a, 100, 0, 1040, 1010, 3, 0);
		assertEquals(1010, s.minvalue);
		assertEquals(1050, s.maxvalue);
	}

	@Test
	void manualLogAndDateScales() {
		Axis a = axis();
		a.autoscale = false;
		a.maxScale = 10;
		// The minimum is larger than the maximum on purpose.
		a.minScale = 100;
		a.stepScale = 40;
		// the ends are put in order, and the last step reaches past the maximum
		StepSize s = new StepSize(a, 100, 0, 55, 20, 10, 0);
		// 10 + 3 * 40 = 130, the first step end past 100.
		assertEquals(10, s.minvalue);
		assertEquals(130, s.maxvalue);
		assertEquals(3, s.totalstep);

		// a step of no length is replaced by an automatic one
		a.maxScale = 100;
		a.minScale = 0;
		a.stepScale = 0;
		// This constructor takes the scale from the axis alone.
		s = new StepSize(a);
		assertEquals(10, s.stepsize);
		// The replaced step is written back into the axis.
		assertEquals(10, a.stepScale);

		Axis log = axis();
		log.logScale = true;
		// On a log scale 3 to 4500 takes the powers of ten 0 to 4.
		s = new StepSize(log, 300, 0, 4500, 3, 10, 0);
		assertEquals(0, s.minvalue);
		assertEquals(4, s.maxvalue);
		assertEquals(1, s.stepsize);
		// 100 is 10 to the power 2, so both give one pixel.
		assertEquals(s.interpolatePixel2(2.0), s.interpolatePixel(100));

		// a quarter of a year steps by months, from the first of the month
		long from = new GregorianCalendar(2024, 0, 15).getTimeInMillis();
		long to = new GregorianCalendar(2024, 3, 10).getTimeInMillis();
		// A date scale needs no axis.
		s = new StepSize(null, 400, 0, to, from, 6, 0, true);
		assertEquals(1, s.stepmonth);
		// The scale starts on the first of January, before the 15th.
		assertEquals(new GregorianCalendar(2024, 0, 1).getTimeInMillis(), (long) s.minvalue);
		assertTrue(s.maxvalue >= to);
		// two days step by hours
		s = new StepSize(null, 400, 0, from + 2 * 86400000L, from, 10, 0, true);
		// Six hours: 6 * 3600000 = 21600000 ms.
		assertEquals(6 * 3600000L, (long) s.stepsize);
	}

	@Test
	void exactRangeAndManualMonthStepsReachTheEnds() {
		// the exact range stays as the data gives it, and the steps divide it evenly
		StepSize s = new StepSize(axis(), 100, 0, 97, 3, 10, 0, false, true);
		assertEquals(3, s.minvalue, 1e-9);
		assertEquals(97, s.maxvalue, 1e-9);
		// 97 - 3 = 94, divided into whole steps.
		assertEquals(94, s.totalstep * s.stepsize, 1e-9);

		// seven months in steps of three: three steps, so the axis reaches the chosen maximum
		Axis a = axis();
		a.autoscale = false;
		// Months count from 0, so this is January to August: seven months.
		a.minScale = new GregorianCalendar(2024, 0, 1).getTimeInMillis();
		a.maxScale = new GregorianCalendar(2024, 7, 1).getTimeInMillis();
		a.stepScaleMonth = 3;
		s = new StepSize(a, 400, 0, a.maxScale, a.minScale, 10, 0, true);
		assertEquals(3, s.stepmonth);
		assertEquals(3, s.totalstep);
		// Three steps of three months reach October, past August.
		assertTrue(s.maxvalue >= a.maxScale);
	}
}
