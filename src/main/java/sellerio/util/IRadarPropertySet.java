/*
 * Declares the settings of a radar chart: label offsets, synchronized axes, circular grid and an
 * area cut-off point.
 */
package sellerio.util;

import java.awt.Dimension;

/**
 * The settings of a radar chart.
 */
public interface IRadarPropertySet {
	Dimension getLabelOffset(int index);
	void setLabelOffset(int index, Dimension dim);
	void setLabelOffset(Dimension[] dim);
	int countLabelOffset();
	void setSynchronizeRadarAxes(boolean b);
	boolean isSynchronizeRadarAxes();
	void setDrawCircularGrid(boolean b);
	boolean isDrawCircularGrid();
	/**
	 * The cut-off point is a boxed Double, so the type admits null.
	 */
	void setAreaCutOffPoint(Double d);
	Double getAreaCutOffPoint();
}
