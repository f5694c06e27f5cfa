/*
 * Declares the layers of an overlay chart, addressed by index alongside getLayerCount. Each layer
 * has a chart type and an axis choice, and the chart also has automatic axis position, axis gap
 * and translucency settings.
 */
package sellerio.util;

/**
 * The settings of an overlay chart.
 */
public interface IOverlayPropertySet {
	int getLayerCount();
	int getLayerType(int i);
	void setLayerType(int i, int chartType);
	/**
	 * A layer's axis is set two ways: a boolean for the secondary axis and an int for an assigned
	 * axis.
	 */
	boolean getAxisPosition(int i);
	void setAxisPosition(int i, boolean useSecondaryAxis);
	int getAxis(int i);
	void setAxis(int i, int assignedAxis);
	boolean isAutoAxisPosition();
	void setAutoAxisPosition(boolean b);
	int getAxisGapOffset();
	void setAxisGapOffset(int offset);
	boolean isOverlayTransparent();
	void setOverlayTransparent(boolean b);
	float getTranslucentValue();
	void setTranslucentValue(float f);
}
