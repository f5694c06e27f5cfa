package sellerio.reportdesigner.designer;

import sellerio.chart.designer.QbChartDesigner;

/** interface to allow user to open chart designer */
public interface IChartHandle{
	/**
	 * Receives the chart designer so the caller can open it.
	 */
	void processDesigner(QbChartDesigner designer);
}
