/*
 * Keeps a chart's data lines as 2D implementations. The factory methods build 2D trend, control,
 * horizontal/vertical and function lines bound to this set's chart. The copy constructor rebuilds
 * an existing set by converting each line to its 2D counterpart for the new chart. Lines are
 * recomputed when a single line is updated and when the whole list is replaced.
 */
package sellerio.chart.chart2d;

import java.util.Vector;
import java.util.logging.Logger;

import sellerio.chart.Chart;
import sellerio.chart.ControlLine;
import sellerio.chart.DataLine;
import sellerio.chart.DataLineSet;
import sellerio.chart.FunctionLine;
import sellerio.chart.HorzVertLine;
import sellerio.chart.TrendLine;
import sellerio.util.IDataLine;
import sellerio.util.IFunction;

public class DataLineSet2D extends DataLineSet {
	private static final Logger LOGGER = Logger.getLogger(DataLineSet2D.class
			.getName());

	public DataLineSet2D(Chart p_chart) {
		super(p_chart);
	}

	public DataLineSet2D(Chart p_chart, DataLineSet set) {
		super(p_chart);
		// Lines are copied in list order, so the new list keeps the source's order.
		Vector oldList = set.getDataLineList();
		int nLine = oldList.size();
		for (int i = 0; i < nLine; i++) {
			DataLine target = (DataLine) oldList.elementAt(i);
			DataLine tempLine = null;
			if (target instanceof TrendLine) {
				tempLine = new TrendLine2D(p_chart, (TrendLine) target);
			} else if (target instanceof ControlLine) {
				tempLine = new ControlLine2D(p_chart, (ControlLine) target);
			} else if (target instanceof HorzVertLine) {
				tempLine = new HorzVertLine2D(p_chart, (HorzVertLine) target);
			} else if (target instanceof FunctionLine) {
				tempLine = new FunctionLine2D(p_chart, (FunctionLine) target);
			} else {
				LOGGER.warning("DataLineSet2D: Should not happen");
			}
			// Each copy is also given the new chart through setChart, in addition to the
			// constructor argument.
			tempLine.setChart(p_chart);
			dataLineList.addElement(tempLine);
		}
	}

	/**
	 * After the superclass update, the line is recomputed so its drawn values follow its new
	 * settings.
	 */
	public final void updateDataLine(IDataLine dline) {
		super.updateDataLine(dline);
		((DataLine) dline).compute();
	}

	/**
	 * Replacing the list recomputes every line straight away.
	 */
	public final void setdataLineList(Vector vec) {
		super.setdataLineList(vec);
		computeDataLines(false);
	}

	/**
	 * Calls compute on each line in list order; prepareLine is not used in this version.
	 */
	public void computeDataLines(boolean prepareLine) {
		for (int i = 0; i < dataLineList.size(); i++) {
			DataLine dl = dataLineList.elementAt(i);
			dl.compute();
		}
	}

	/**
	 * Each factory returns the 2D class bound to this set's chart; the overloads taking a line
	 * copy that line.
	 */
	public TrendLine newTrendLine(Chart chart) {
		return new TrendLine2D(chart);
	}

	public TrendLine newTrendLine(int linetype, int coeff, String title) {
		return new TrendLine2D(chart, linetype, coeff, title);
	}

	public TrendLine newTrendLine(TrendLine tline) {
		return new TrendLine2D(chart, tline);
	}

	public HorzVertLine newHorzVertLine(int lineType, String title) {
		return new HorzVertLine2D(chart, lineType, title);
	}
	
	protected HorzVertLine newHorzVertLine(HorzVertLine hline) {
		return new HorzVertLine2D(chart, hline);
	}

	public ControlLine newControlLine(int lineType, String title) {
		return new ControlLine2D(chart, lineType, title);
	}

	public ControlLine newControlLine(int lineType, String title, int level) {
		return new ControlLine2D(chart, lineType, title, level);
	}
	
	protected ControlLine newControlLine(ControlLine hline) {
		return new ControlLine2D(chart, hline);
	}
	
	public FunctionLine newFunctionLine(IFunction function, String title) {
		return new FunctionLine2D(chart, function, title);
	}

	protected FunctionLine newFunctionLine(FunctionLine fline) {
		return new FunctionLine2D(chart, fline);
	}
}
