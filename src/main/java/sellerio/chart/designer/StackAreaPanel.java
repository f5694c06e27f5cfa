package sellerio.chart.designer;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.common.swing.BorderPanel;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * Options of a stack area chart: one box per series of the stack, ticked to leave the area of
 * that series out of the drawing (its lower edge still stacks the series above).
 */
public class StackAreaPanel extends BorderPanel {
	Chart chart;
	ChartMain chartMain;
	/** The series column of the stack, or null when the chart has no series. */
	private ColData series;
	private JCheckBox[] hideArea;

	public StackAreaPanel(JFrame frame, Chart chart) {
		super(LanguageEncoder.getText("Hide Area"));
		chartMain = (ChartMain) frame;
		this.chart = chart;
		JPanel boxPanel = new JPanel(new GridLayout(0, 1));
		// The second data map entry is taken as the series column only when the chart has at least
		// two data dimensions and the index is within colData. Otherwise series stays null and the
		// panel has no boxes.
		if (chart.dataDim >= 2 && chart.mDataMap[1] >= 0 && chart.mDataMap[1] < chart.colData.length) {
			series = chart.colData[chart.mDataMap[1]];
		}
		Object[] names = series == null || series.fieldName == null ? new Object[0] : series.fieldName;
		boolean[] hidden = series == null ? null : series.getHideData();
		hideArea = new JCheckBox[names.length];
		for (int i = 0; i < names.length; i++) {
			// A box is ticked only when the hide array reaches its index; entries the array does
			// not cover show unticked.
			hideArea[i] = new JCheckBox(String.valueOf(names[i]), hidden != null && i < hidden.length && hidden[i]);
			boxPanel.add(hideArea[i]);
		}
		add("Center", boxPanel);
	}

	/** Hands the ticked series to the chart. */
	public void setValues() {
		if (series == null) {
			return;
		}
		// The new array has exactly one entry per box, so it replaces the hide array whatever that
		// array's former length.
		boolean[] hidden = new boolean[hideArea.length];
		for (int i = 0; i < hideArea.length; i++) {
			hidden[i] = hideArea[i].isSelected();
		}
		series.setHideData(hidden);
	}
}
