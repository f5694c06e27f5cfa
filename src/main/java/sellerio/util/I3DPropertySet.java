package sellerio.util;

import java.awt.Color;

public interface I3DPropertySet {
	/**
	 * Direction constants. move() takes an int direction.
	 */
	public static final int UP = 0, DOWN = 1, LEFT = 2, RIGHT = 3;
	
	
	public int getAnimationSpeed();
	public void setAnimationSpeed(int speed);
	
/**
     * Sets the render mode.
     */
    public void setRenderMode(int renderMode);

    /**
     * Gets the render mode.
     *
     * @return the render mode of the chart.
     */
    public int getRenderMode();
    
    /**
     * Sets user defined 3D viewpoints.
     * @param calpoint  the array that contains a number of viewpoints.
     */
    public void setViewDirection(Point_3D[] calpoint);

    /** Returns the array that contains the chart view directions. 
      * @return the array of view directions of the chart.
      **/
    public Point_3D[] getViewDirection();
   
    /**  Sets the view translation of 3D chart.
     *     
     * @param     pt      The point used as the center of the 3D rotation.
     */
    public void setViewTranslation(Point_3D pt);

   public void move(boolean toCenter, int direction, int distance);
    
    /** Gets the view translation of 3D chart.
      * @return the point presenting translation of the chart in each of x, y, z dimension.
      */
    public Point_3D getViewTranslation();

   public void setLightPosition(Point_3D p);
   public Point_3D getLightPosition();
   public Color getAmbientLight();
   public void setAmbientLight(Color color);
   public Color getLight();
   public void setLight(Color color);

    /**
     * Members declared without modifiers are still public abstract, because they are interface
     * members.
     */
    int getZoomFactor();
    void setZoomFactor(int zoomFactor);
    float getXScale();
    void setXScale(float xScale);
    float getYScale();
    void setYScale(float yScale);
    float getZScale();
    void setZScale(float zScale);
    
    float getBarWidthToThicknessRatio();
    void setBarWidthToThicknessRatio(float ratio);
    
    int getScatterCubeWidth();
    void setScatterCubeWidth(int _3DScatterCubeWidth);
    
    boolean isWallFrameVisible();
    void setWallFrameVisible(boolean wallFrameVisible);    
    
    Color getWallColor();
    void setWallColor(Color color);
    
    /**
     * The spectrum has already been checked by the ColorSpectrum constructor: one more color than
     * values, and values strictly ascending.
     */
    ColorSpectrum getColorSpectrum();
    void setColorSpectrum(ColorSpectrum colorSpectrum);
    
    boolean is3DApproximationUsed();
    void set3DApproximationUsed(boolean b);
    void useDefault3DDisplayView();

    /**
     * Overload of set3DApproximationUsed that also takes a threshold; getApproximationThreshold is
     * the matching getter.
     */
    void set3DApproximationUsed(boolean b, int approximationThreshold);

    int getApproximationThreshold();

    boolean isDrawSeriesOnCategoryAxis();

    /**
     * Sets whether the series are drawn on the category axis.
     * @param newVal
     */
    void setDrawSeriesOnCategoryAxis(boolean newVal);
}
