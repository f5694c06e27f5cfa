package sellerio.chart;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The scale of a value axis: the range of values it shows, the step between its ticks, and the
 * linear map from values to pixels. The range and step are either worked out from the data
 * (automatic scale), taken from the axis (manual scale), or counted in powers of the log base (log
 * scale). On a log scale maxvalue, minvalue and stepsize are logarithms.
 */
public class StepSize {

	/** The largest number of fraction digits a step is rounded to. */
	private static final int MAXDEC = 10;

	private static final long SECOND = 1000L;
	private static final long MINUTE = 60 * SECOND;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;
	/** Steps of a date axis shorter than a month. */
	private static final long[] DATESTEPS = {SECOND, 5 * SECOND, 15 * SECOND, 30 * SECOND, MINUTE, 5 * MINUTE,
			15 * MINUTE, 30 * MINUTE, HOUR, 3 * HOUR, 6 * HOUR, 12 * HOUR, DAY, 2 * DAY, 7 * DAY, 14 * DAY};
	/** Steps of a date axis in months. */
	private static final int[] MONTHSTEPS = {1, 2, 3, 6, 12, 24, 60, 120, 240, 600, 1200};

	/** The axis this scale is for, null for a plain linear map. */
	public Axis axis;

	/** The largest and smallest value shown on the axis. */
	public double maxvalue, minvalue;

	/** The largest and smallest value of the data the scale was made for. */
	public double maxlimit, minlimit;

	/** The value between two ticks. */
	public double stepsize;

	/** The months between two ticks of a date axis stepped by months, else 0. */
	public int stepmonth = 0;

	/** The number of steps below zero. */
	public int stepBelow = 0;

	/** The number of steps on the axis. */
	public int totalstep = 1;

	/** The pixels of the smallest and the largest value. */
	public int newMinPixel, newMaxPixel;

	/** newMaxPixel - newMinPixel. */
	public int width;

	/** Pixels per unit of value. */
	public double width_dvalue;

	/** The pixel of the axis base line: zero, or the end nearer zero. */
	public int zeroAxis;

	/** Linear map only: value and pixel of its origin, and pixels per unit. */
	private double origin = 0;
	private int originPixel = 0;

	public StepSize(Axis axis, int maxPixel, int minPixel, double max, double min, int fstep, int dec) {
		this(axis, maxPixel, minPixel, max, min, fstep, dec, false, false, false);
	}

	public StepSize(Axis axis, int maxPixel, int minPixel, double max, double min, int fstep, int dec,
			boolean isDate) {
		this(axis, maxPixel, minPixel, max, min, fstep, dec, isDate, false, false);
	}

	public StepSize(Axis axis, int maxPixel, int minPixel, double max, double min, int fstep, int dec,
			boolean isDate, boolean exactRange) {
		this(axis, maxPixel, minPixel, max, min, fstep, dec, isDate, exactRange, false);
	}

	/**
	 * Works out the scale of an axis.
	 * @param axis the axis; its settings choose automatic, manual or log scale.
	 * @param maxPixel the pixel of the largest value.
	 * @param minPixel the pixel of the smallest value.
	 * @param max the largest value of the data.
	 * @param min the smallest value of the data.
	 * @param fstep the largest number of steps that fit on the axis.
	 * @param dec the number of fraction digits of the data; an automatic step is never finer.
	 * @param isDate true when the values are dates in milliseconds.
	 * @param exactRange true to show the data range as it is, e.g. 0 to 100 of a percent axis.
	 * @param isInt true when the values are whole numbers, so steps are too.
	 */
	public StepSize(Axis axis, int maxPixel, int minPixel, double max, double min, int fstep, int dec,
			boolean isDate, boolean exactRange, boolean isInt) {
		this.axis = axis;
		// data that left the initial extremes in place has no range: an empty axis from 0 to 1
		if (max < min || Double.isInfinite(max) || Double.isInfinite(min) || Double.isNaN(max) || Double.isNaN(min)) {
			max = 1;
			min = 0;
		}
		maxlimit = max;
		minlimit = min;
		// A step count below 1 would divide by zero when the raw step is worked out.
		if (fstep < 1)
			fstep = 1;
		if (axis != null && axis.useIntValueForAutoScale)
			isInt = true;

		// Log scale wins over a manual one, and a manual one over date stepping.
		if (axis != null && axis.logScale) {
			logScale(axis, max, min);
		} else if (axis != null && !axis.autoscale) {
			manualScale(axis, max, min, fstep);
		} else if (isDate) {
			dateScale(max, min, fstep, axis == null || !axis.autoOrigin);
		} else {
			autoScale(max, min, fstep, dec, exactRange, isInt);
		}
		setPixels(maxPixel, minPixel);
	}

	/**
	 * Re-checks the manual scale of the axis: a maximum not above the minimum or a step that
	 * gives too many or no ticks is replaced, and the axis gets the corrected values.
	 */
	public StepSize(Axis axis) {
		this.axis = axis;
		double max = axis.maxScale;
		double min = axis.minScale;
		maxlimit = max;
		minlimit = min;
		manualScale(axis, max, min, 10);
		axis.setMaxScale(maxvalue);
		axis.setMinScale(minvalue);
		axis.setScaleStep(stepsize);
	}

	/**
	 * A plain linear map: value v is at pixel originPixel + (v - origin) * pixelsPerUnit.
	 */
	public StepSize(int originPixel, double origin, double pixelsPerUnit) {
		this.originPixel = originPixel;
		this.origin = origin;
		this.width_dvalue = pixelsPerUnit;
		this.minvalue = origin;
		// One unit spans pixelsPerUnit pixels: origin 0 at pixel 50 with 20 per unit puts 3 at
		// pixel 110.
		this.maxvalue = origin + 1;
		this.stepsize = 1;
		this.newMinPixel = originPixel;
		this.newMaxPixel = (int) Math.round(originPixel + pixelsPerUnit);
		this.width = newMaxPixel - newMinPixel;
		this.zeroAxis = originPixel;
	}

	// ------------------------------------------------------------------ scales

	private void autoScale(double max, double min, int fstep, int dec, boolean exactRange, boolean isInt) {
		// Unless the range is exact or the origin automatic, zero is always on the axis.
		boolean includeZero = !exactRange && (axis == null || !axis.autoOrigin);
		if (includeZero) {
			if (min > 0)
				min = 0;
			if (max < 0)
				max = 0;
		}
		if (max == min) {
			// a single value: one step around it
			double d = (max == 0) ? 1 : Math.abs(max) / 2;
			// A single 1 then gives 0 to 2, not 0.5 to 1.5.
			if (isInt && d < 1)
				d = 1;
			if (max > 0 || (max == 0 && includeZero)) {
				if (includeZero && min >= 0)
					max = max + d;
				else {
					max = max + d;
					min = min - d;
				}
			} else {
				min = min - d;
				if (!includeZero)
					max = max + d;
			}
		}
		// E.g. data 0 to 87 over 10 steps: raw 8.7 gives step 10 and an axis of 0 to 90.
		double step = niceStep((max - min) / fstep, dec, isInt,
				axis != null && axis.autoScaleForValLessThan1);
		double hi, lo;
		if (exactRange) {
			hi = max;
			lo = min;
		} else {
			// The 1e-9 keeps a value a hair past a tick through float error from adding a whole
			// step.
			hi = Math.ceil(max / step - 1e-9) * step;
			lo = Math.floor(min / step + 1e-9) * step;
			// padding keeps data off the end of the axis: a value on the top tick gets one more
			if (axis == null || axis.addAxisPadding) {
				// A maximum of exactly 90 on step 10 becomes 100; the minimum is padded only when
				// negative, so 0 stays the bottom tick.
				if (max != 0 && Math.abs(hi - max) < step * 1e-9)
					hi += step;
				if (min < 0 && Math.abs(lo - min) < step * 1e-9)
					lo -= step;
			}
		}
		maxvalue = exactRange ? hi : round(hi, step);
		minvalue = exactRange ? lo : round(lo, step);
		stepsize = step;
		totalstep = Math.max(1, (int) Math.round((maxvalue - minvalue) / stepsize));
		// E.g. 0 to 90 over 4 steps: step 25 would give 4 steps, so the step becomes 22.5.
		if (exactRange && Math.abs(totalstep * stepsize - (maxvalue - minvalue)) > stepsize * 1e-9) {
			// the ticks then divide the exact range evenly
			stepsize = (maxvalue - minvalue) / totalstep;
		}
		// E.g. -20 to 80 step 20 has one step below zero; an axis not above zero has all steps
		// below.
		stepBelow = minvalue < 0 ? (int) Math.round(-minvalue / stepsize) : 0;
		if (maxvalue <= 0)
			stepBelow = totalstep;
	}

	private void manualScale(Axis axis, double max, double min, int fstep) {
		double hi = axis.maxScale;
		double lo = axis.minScale;
		double step = axis.stepScale;
		int month = axis.stepScaleMonth;
		if (hi < lo) {
			double t = hi;
			hi = lo;
			lo = t;
		}
		if (hi == lo)
			hi = lo + (step > 0 ? step : 1);
		// E.g. 14 months on a 3-month step give 5 steps, the maximum moved to 15 months after the
		// minimum.
		if (month > 0) {
			maxvalue = hi;
			minvalue = lo;
			stepmonth = month;
			stepsize = 0;
			totalstep = Math.max(1, (monthsBetween(lo, hi) + month - 1) / month);
			maxvalue = addMonths(lo, totalstep * month);
			stepBelow = 0;
			return;
		}
		// a step that gives no tick, or far more ticks than fit, is replaced by an automatic one
		if (step <= 0 || (hi - lo) / step > 1000)
			step = niceStep((hi - lo) / fstep, MAXDEC, false, true);
		maxvalue = hi;
		minvalue = lo;
		stepsize = step;
		// The maximum moves up to a whole step: 0 to 95 on step 10 gives 10 steps and 100.
		totalstep = Math.max(1, (int) Math.ceil((hi - lo) / step - 1e-9));
		maxvalue = minvalue + totalstep * stepsize;
		// Steps below zero are counted only when zero falls on a tick; otherwise none, or all when
		// no value is above zero.
		if (minvalue < 0 && maxvalue > 0 && Math.abs(Math.round(-minvalue / step) * step + minvalue) < step * 1e-9)
			stepBelow = (int) Math.round(-minvalue / step);
		else
			stepBelow = maxvalue <= 0 ? totalstep : 0;
	}

	/**
	 * A log axis shows whole powers of its base, one power per step.
	 */
	private void logScale(Axis axis, double max, double min) {
		double lmax, lmin;
		if (!axis.autoscale) {
			// A manual bound not above zero becomes exponent 1 at the top or 0 at the bottom.
			lmax = axis.maxScale > 0 ? axis.log(axis.maxScale) : 1;
			lmin = axis.minScale > 0 ? axis.log(axis.minScale) : 0;
		} else {
			// E.g. base 10 and data 3 to 4500 give exponents 0 to 4: 1 to 10000. Without positive
			// data the axis spans one power below the top.
			lmax = max > 0 ? Math.ceil(axis.log(max) - 1e-9) : 1;
			lmin = min > 0 ? Math.floor(axis.log(min) + 1e-9) : lmax - 1;
		}
		if (lmax <= lmin)
			lmax = lmin + 1;
		maxvalue = lmax;
		minvalue = lmin;
		stepsize = 1;
		totalstep = Math.max(1, (int) Math.round(lmax - lmin));
		maxvalue = minvalue + totalstep;
		stepBelow = minvalue < 0 ? (int) Math.round(-minvalue) : 0;
		if (maxvalue <= 0)
			stepBelow = totalstep;
	}

	/**
	 * A date axis steps by a nice length of time below a month, or by whole months.
	 */
	private void dateScale(double max, double min, int fstep, boolean pad) {
		if (max == min) {
			max = max + DAY;
			min = min - DAY;
		}
		double range = max - min;
		double target = range / fstep;
		for (long s : DATESTEPS) {
			if (s >= target) {
				stepsize = s;
				// steps of a day or more fall on local midnight
				double off = s >= DAY ? TimeZone.getDefault().getOffset((long) min) : 0;
				minvalue = Math.floor((min + off) / s) * s - off;
				maxvalue = Math.ceil((max + off) / s) * s - off;
				if (maxvalue == minvalue)
					maxvalue = minvalue + s;
				totalstep = Math.max(1, (int) Math.round((maxvalue - minvalue) / s));
				stepmonth = 0;
				stepBelow = 0;
				return;
			}
		}
		// steps of whole months, from the first of the month of the smallest date
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(new Date((long) min));
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		double start = cal.getTimeInMillis();
		// With pad the axis gets one month more than the dates need.
		int months = monthsBetween(start, max) + (pad ? 1 : 0);
		int month = MONTHSTEPS[MONTHSTEPS.length - 1];
		// The first month step whose count fits; e.g. 30 months over 10 steps skip 2 (15 steps)
		// and take 3.
		for (int m : MONTHSTEPS) {
			if ((double) months / m <= fstep) {
				month = m;
				break;
			}
		}
		if (month >= 12) {
			// yearly steps start with a year
			cal.set(Calendar.MONTH, 0);
			start = cal.getTimeInMillis();
			months = monthsBetween(start, max) + (pad ? 1 : 0);
		}
		stepmonth = month;
		stepsize = 0;
		minvalue = start;
		totalstep = Math.max(1, (months + month - 1) / month);
		maxvalue = addMonths(start, totalstep * month);
		stepBelow = 0;
	}

	/** The number of whole months from the first date to the second, rounded up. */
	private static int monthsBetween(double from, double to) {
		GregorianCalendar a = new GregorianCalendar();
		a.setTime(new Date((long) from));
		GregorianCalendar b = new GregorianCalendar();
		b.setTime(new Date((long) to));
		// The calendar difference, e.g. January 15 to March 20 gives 2, raised to 3 below as March
		// 15 is still earlier.
		int months = (b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12 + b.get(Calendar.MONTH) - a.get(Calendar.MONTH);
		a.add(Calendar.MONTH, months);
		if (a.getTimeInMillis() < b.getTimeInMillis())
			months++;
		return Math.max(1, months);
	}

	private static double addMonths(double date, int months) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(new Date((long) date));
		cal.add(Calendar.MONTH, months);
		return cal.getTimeInMillis();
	}

	/**
	 * The smallest of 1, 2, 2.5 and 5 times a power of ten that is not below the raw step.
	 */
	private static double niceStep(double raw, int dec, boolean isInt, boolean allowFraction) {
		if (raw <= 0 || Double.isNaN(raw) || Double.isInfinite(raw))
			raw = 1;
		// E.g. raw 0.034: base 0.01, factor 3.4, nice step 0.05.
		double exp = Math.floor(Math.log10(raw));
		double base = Math.pow(10, exp);
		double f = raw / base;
		double nice;
		if (f <= 1)
			nice = 1;
		else if (f <= 2)
			nice = 2;
		else if (f <= 2.5)
			nice = 2.5;
		else if (f <= 5)
			nice = 5;
		else
			nice = 10;
		double step = nice * base;
		// A step is never finer than the data: dec 1 means at least 0.1. A negative dec or one of
		// MAXDEC or more sets no floor.
		if (dec >= 0 && dec < MAXDEC) {
			double finest = Math.pow(10, -dec);
			if (step < finest)
				step = finest;
		}
		if (!allowFraction && step < 1 && raw >= 1e-300)
			step = Math.max(step, 1);
		if (isInt) {
			if (step < 1)
				step = 1;
			else if (step != Math.floor(step))
				step = Math.ceil(step);
		}
		return step;
	}

	/** Rounds a multiple of step, to take off the error of floating point arithmetic. */
	private static double round(double value, double step) {
		double n = Math.round(value / step);
		double r = n * step;
		// Two digits past the step's first significant digit: step 0.05 rounds to 4 decimals,
		// turning 0.15000000000000002 into 0.15.
		double digits = Math.max(0, -Math.floor(Math.log10(step)) + 2);
		if (digits > 15)
			return r;
		double p = Math.pow(10, digits);
		return Math.round(r * p) / p;
	}

	// ------------------------------------------------------------------ pixels

	private void setPixels(int maxPixel, int minPixel) {
		newMinPixel = minPixel;
		newMaxPixel = maxPixel;
		width = newMaxPixel - newMinPixel;
		double range = maxvalue - minvalue;
		// An empty range maps every value to the smallest value's pixel.
		width_dvalue = range == 0 ? 0 : width / range;
		origin = minvalue;
		originPixel = newMinPixel;
		double base = (axis != null) ? axis.axisShift : 0;
		if (axis != null && axis.logScale)
			base = minvalue;
		if (base < minvalue || base > maxvalue) {
			// the base line is the end nearer to it
			zeroAxis = (base < minvalue) ? newMinPixel : newMaxPixel;
		} else if (minvalue >= 0 && base == 0) {
			zeroAxis = newMinPixel;
		} else if (maxvalue <= 0 && base == 0) {
			zeroAxis = newMaxPixel;
		} else {
			zeroAxis = pixel(base);
		}
	}

	private int pixel(double value) {
		// width_dvalue is negative when maxPixel is below minPixel: 0 at 300 and 100 at 50 put 40
		// at pixel 200.
		return (int) Math.round(originPixel + (value - origin) * width_dvalue);
	}

	/**
	 * The pixel of a data value. On a log axis the value is taken to its logarithm first; values
	 * not above zero go to the smallest value of the axis.
	 */
	public int interpolatePixel(double value) {
		if (axis != null && axis.logScale)
			value = value > 0 ? axis.log(value) : minvalue;
		return pixel(value);
	}

	/**
	 * The pixel of a value that is already in the units of the scale, such as a logarithm on a
	 * log axis.
	 */
	public int interpolatePixel2(double value) {
		return pixel(value);
	}

	public int interpolatePixel2(Double value) {
		return pixel(value.doubleValue());
	}

	@Override
	public String toString() {
		return "StepSize[" + minvalue + " .. " + maxvalue + " step " + stepsize + (stepmonth > 0 ? " (" + stepmonth + " months)" : "")
				+ ", " + totalstep + " steps, pixels " + newMinPixel + " .. " + newMaxPixel + ", zero " + zeroAxis + "]";
	}
}
