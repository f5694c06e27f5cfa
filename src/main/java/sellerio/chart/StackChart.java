package sellerio.chart;

/**
 * Helpers shared by the stacked chart types.
 */
public class StackChart {

	private StackChart() {
	}

	/**
	 * Checks whether the cursor lies on the line that joins the stacked points of a series.
	 * @param g the graphics the chart was drawn on.
	 * @param x x coordinate of the cursor.
	 * @param y y coordinate of the cursor, top-down.
	 * @param data the data tree.
	 * @param mDataLen the length of each dimension.
	 * @param dataDim the number of dimensions.
	 * @return the series node whose line is hit, or null.
	 */
	public static Object selectLine(CGraphics g, int x, int y, MultiDimData data, int[] mDataLen, int dataDim) {
		if (data == null || data.multiData == null)
			return null;
		// The line of a series runs along the last dimension, the categories, so it is tested on
		// the nodes one level above the leaves.
		if (data.level < dataDim - 1) {
			// The last series is tried first, so where lines cross the one with the highest index
			// is returned.
			for (int i = data.multiData.length - 1; i >= 0; i--) {
				Object target = selectLine(g, x, y, data.multiData[i], mDataLen, dataDim);
				if (target != null)
					return target;
			}
			return null;
		}
		Point3D lastpoint = null;
		for (MultiDimData element : data.multiData) {
			// A category without data or point breaks the line, so no segment spans the gap.
			if (element.plotData == null || element.plotData.isEmpty() || element.point == null) {
				lastpoint = null;
				continue;
			}
			Point3D currpoint = element.point;
			// Points count y bottom-up; g.height - y turns them into the cursor's top-down
			// coordinates.
			if (lastpoint != null
					&& Line.pickLine(lastpoint.x, g.height - lastpoint.y, currpoint.x, g.height - currpoint.y, x, y))
				return data;
			lastpoint = currpoint;
		}
		return null;
	}
}
