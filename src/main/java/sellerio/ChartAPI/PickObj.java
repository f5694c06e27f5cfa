package sellerio.ChartAPI;

import sellerio.util.PickData;

/**
 * The argument of a chart event (QbChart.getArgument) when the user picked a data point: the
 * picked data.
 */
public class PickObj {
	private PickData data;

	public PickObj(PickData data) {
		this.data = data;
	}

	/** @return the data point that was picked */
	public PickData getPickData() {
		return data;
	}

	public String toString() {
		// String.valueOf gives "null" for a missing pick rather than throwing.
		return String.valueOf(data);
	}
}
