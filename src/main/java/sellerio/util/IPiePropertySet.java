/*
 * Declares the settings of a pie chart. These cover rotation, exploded slices, label positions and
 * per-slice labels, and the sector count. They also cover legend contents, zero-value handling,
 * the layout of several pies, an Others threshold and threshold colours.
 */
package sellerio.util;

import java.awt.Color;

/**
 * The settings of a pie chart.
 */
public interface IPiePropertySet {
	int getRotationAngle();
	void setRotationAngle(int angle);
	boolean isExploded(int sliceId);
	void setExploded(int sliceId, boolean b);
	boolean isExplodeUsingSectorGap();
	void setExplodeUsingSectorGap(boolean state);
	float getExplodeRadialPos();
	void setExplodeRadialPos(float x);
	float getLabelRadialPos();
	void setLabelRadialPos(float p);
	/**
	 * Each slice label getter has one overload by slice alone and one by pie and slice, for charts
	 * with several pies; the category label is fetched by pie only.
	 */
	ILabel gethLabel(int sliceId);
	ILabel gethLabel(int pieId, int sliceId);
	ILabel gethValueLabel(int sliceId);
	ILabel gethValueLabel(int pieId, int sliceId);
	ILabel gethPercentLabel(int sliceId);
	ILabel gethPercentLabel(int pieId, int sliceId);
	ILabel gethCategoryLabel(int pieId);
	int getSectorCount();
	void setSectorCount(int numSectors);
	void setValueVisibleInLegend(boolean b);
	boolean isValueVisibleInLegend();
	void setPercentVisibleInLegend(boolean b);
	boolean isPercentVisibleInLegend();
	void setRadialBorderDrawnForZero(boolean b);
	boolean isRadialBorderDrawnForZero();
	void setZeroLabelsVisible(boolean b);
	boolean isZeroLabelsVisible();
	char getSepSymbol();
	void setSepSymbol(char c);
	void setBorderColor(Color newColor);
	Color getBorderColor();
	void setExtendLineDrawn(boolean drawn);
	boolean isExtendLineDrawn();
	void setPieLabelAtTheSide(boolean drawn);
	boolean isPieLabelAtTheSide();
	/**
	 * The pies-per-row count and the gap ratio between pies govern how several pies are laid out.
	 */
	void setPiePerRow(int nPie);
	int getPiePerRow();
	void setDrawLinearly(boolean b);
	boolean isDrawLinearly();
	void setBestFit(boolean b);
	boolean isBestFit(boolean b);
	void setGapRatioBetweenPies(double ratio);
	double getGapRatioBetweenPies();
	/**
	 * The Others threshold is a double percentage, and the name shown for the grouped slice is set
	 * separately with setDisplayNameForOthers.
	 */
	void setOthersThresholdPercentage(double threshold);
	double getOthersThresholdPercentage();
	void setDisplayNameForOthers(String name);
	String getDisplayNameForOthers();
	/**
	 * A colour threshold for the pie is paired with an array of colours that is set and read as a
	 * whole.
	 */
	double getColorThresholdForPie();
	void setColorThresholdForPie(double i);
	Color[] getColorArrayForPieThreshold();
	void setColorArrayForPieThreshold(Color[] colors);
}
