package sellerio.chart.designer;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.border.BevelBorder;

/**
 * Field of the designer's status bar that shows the canvas size of the chart, such as "640 x 480";
 * it reads the size each time it is drawn.
 */
class SizeLabel extends JLabel {
	private ChartMain chartMain;

	SizeLabel(ChartMain chartMain) {
		this.chartMain = chartMain;
		setBorder(new BevelBorder(BevelBorder.LOWERED));
		setHorizontalAlignment(CENTER);
	}

	/**
	 * The text is computed on every call rather than stored, so a 640 by 480 chart always reads "
	 * 640 x 480 ". With no chart, a blank keeps the text non-empty.
	 */
	public String getText() {
		if (chartMain == null || chartMain.chart == null)
			return " ";
		Dimension size = chartMain.chart.getSize();
		return " " + size.width + " x " + size.height + " ";
	}

	/** Shows the size after the chart's size changed. */
	public void setSize() {
		// The text is not cached; revalidate lets the label re-measure the new text, and repaint
		// draws it.
		revalidate();
		repaint();
	}
}
