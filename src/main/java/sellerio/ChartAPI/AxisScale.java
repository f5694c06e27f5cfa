package sellerio.ChartAPI;

/**
 * The scale of a chart axis: its minimum, its maximum and the step between its tickers.
 */
public class AxisScale {
	public Number minScale;
	public Number maxScale;
	public Number scaleStep;

	/**
	 * The values are kept as given; nothing checks that the minimum lies below the maximum or that
	 * the step is positive.
	 */
	public AxisScale(Number minScale, Number maxScale, Number scaleStep) {
		this.minScale = minScale;
		this.maxScale = maxScale;
		this.scaleStep = scaleStep;
	}
}
