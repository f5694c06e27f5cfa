/*
 * Declares the settings of a Gantt chart: translucency, date and time display, axis label format,
 * automatic or fixed scale, week display and arrows.
 */
package sellerio.util;

import java.util.Date;

/**
 * The settings of a Gantt chart.
 */
public interface IGanttPropertySet {
	boolean isTranslucent();
	void setTranslucent(boolean b);
	float getTranslucentValue();
	void setTranslucentValue(float f);
	boolean isDateTimeDisplay();
	void setDateTimeDisplay(boolean b);
	IFormat getAxisLabelFormat();
	void setAxisLabelFormat(IFormat format);
	boolean isOriginAutomatic();
	void setOriginAutomatic(boolean b);
	boolean isScaleAutomatic();
	void setScaleAutomatic(boolean b);
	/**
	 * The scale bounds and step are set from Date values but read back as long, so a getter's
	 * value cannot be passed straight to its setter.
	 */
	long getMinScale();
	void setMinScale(Date minScale);
	long getMaxScale();
	void setMaxScale(Date maxScale);
	long getScaleStep();
	void setScaleStep(Date step);
	void setScaleStep(int y, int m, int d, int hr, int min);
	boolean isDisplayByWeek();
	void setDisplayByWeek(boolean b);
	boolean isArrowsDrawn();
	void setArrowsDrawn(boolean b);
}
