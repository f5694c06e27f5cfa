package sellerio.util;

/**
 * The settings of a doughnut chart.
 */
public interface IDoughnutPropertySet extends IPiePropertySet {
	/**
	 * Adds the arc length ratio to the inherited pie settings.
	 */
	int getArcLengthRatio();
	void setArcLengthRatio(int ratio);
}
