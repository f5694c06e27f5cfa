package sellerio.chart;

import java.awt.Color;

/**
 * Per-point display settings. The defaults are shape 1, size 0, thickness 1 and no slice; the
 * colour is set in the constructor and may be null.
 */
public class DataPointAttribute 
{
    private Color pointColor; 
    
    private int pointShape = 1; 
    private int pointSize  = 0;
    private int lineThickness = 1;
    private boolean slice = false;
    
    public DataPointAttribute(Color color)
    {
        pointColor = color;
        
    }
    
    /**
     * @return Returns the pointColor.
     */
    public Color getPointColor()
    {
        return pointColor;
    }
    /**
     * @param color The pointColor to set.
     */
    public void setPointColor(Color color)
    {
        pointColor = color;
    }
    /**
     * @return Returns the pointShape.
     */
    public int getPointShape()
    {
        return pointShape;
    }
    /**
     * @param shape The pointShape to set.
     */
    public void setPointShape(int shape)
    {
        pointShape = shape;
    }
    /**
     * @return Returns the pointSize.
     */
    public int getPointSize()
    {
        return pointSize;
    }
    /**
     * @param size The pointSize to set.
     */
    public void setPointSize(int size)
    {
        pointSize = size;
    }
    /**
     * @return Returns the lineThickness.
     */
    public int getLineThickness()
    {
        return lineThickness;
    }
    /**
     * @param lineThickness The lineThickness to set.
     */
    public void setLineThickness(int lineThickness)
    {
        this.lineThickness = lineThickness;
    }
    /**
     * @return Returns the slice.
     */
    public boolean isSlice()
    {
        return slice;
    }
    /**
     * @param slice The slice to set.
     */
    public void setSlice(boolean slice)
    {
        this.slice = slice;
    }
}
