/*
 * Declares the settings of a polar chart: sector count, start angle, whether angles are in
 * radians, clockwise direction, and label offsets by index.
 */
package sellerio.util;

import java.awt.Dimension;

/**
 * The settings of a polar chart.
 */
public interface IPolarPropertySet {
	int getSectorCount();
	void setSectorCount(int ct);
	double getStartAngle();
	void setStartAngle(double angle);
	boolean isAngleInRadian();
	void setAngleInRadian(boolean b);
	boolean isClockwise();
	void setClockwise(boolean state);
	java.awt.Dimension getLabelOffset(int index);
	void setLabelOffset(int index, java.awt.Dimension dim);
	/**
	 * Label offsets can be replaced as one array or set at a single index.
	 */
	void setLabelOffset(java.awt.Dimension[] dim);
	int countLabelOffset();
}
