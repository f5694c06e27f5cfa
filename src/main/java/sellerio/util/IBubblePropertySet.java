/*
 * Declares a bubble chart's settings: draw mode, black borders, the ratio of axis units to radius,
 * area-proportional sizing and 3D shading with a light intensity.
 */
package sellerio.util;

/**
 * The settings of a bubble chart.
 */
public interface IBubblePropertySet {
	int getDrawMode();
	void setDrawMode(int mode);
	void setBlackBorderVisible(boolean visible);
	boolean isBlackBorderVisible();
	double getAxisUnitToRadiusRatio();
	void setAxisUnitToRadiusRatio(double ratio);
	void setAreaProportionalToValue(boolean state);
	boolean isAreaProportionalToValue();
	void set3DShading(boolean state);
	void set3DShading(boolean state, int light);
	boolean is3DShading();
	int get3DLightIntensity();
}
