package sellerio.common.util.internal;

import java.awt.Color;
import java.awt.Font;
import java.awt.Polygon;
import java.net.URL;

/**
 * Graphics target shared by several output formats; the comments on each method note which format
 * it serves, such as PDF or SVG.
 */
public interface IQbGraphics {
    /**
     * To reset composite
     * @param ar
     */
    public void setCompositeSrcOver(float ar);
    /**
     * To reset Composite which equals to SrcOver:1.0f
     */
    public void setOriginalComposite();


  public void fillIntersect(Polygon polygon, double height, double bw, double d);



    public void drawIntersect(Polygon polygon, double height, double bw, double d, int poinsign);

    /**
     * for XML SVG(NEW)
     * @param name
     * @param far
     * @param isTransparent
     * @param color
     * @param textAngle
     * @param textHookWidth
     * @param textHookHeight
     */
    public void drawRotateString(String name, Font far, boolean isTransparent, Color color,float textAngle, int textHookWidth, int textHookHeight);


    /**
     * One line of a cell's text, drawn as Java2DUtil.drawRotateString draws it
     * @param name the line
     * @param far the font
     * @param color the colour
     * @param x the cell's left
     * @param y the cell's top
     * @param w the cell's width
     * @param h the cell's height
     * @param align the horizontal alignment
     * @param valign the vertical alignment
     * @param isUnderline whether the line is underlined
     * @param angle the rotation in degrees
     * @param length the number of lines of the text
     * @param index the index of this line
     */
    public void drawRotateString2(String name, Font far, Color color, int x, int y, int w, int h, short align, short valign, boolean isUnderline, double angle, int length, int index);

    /**
     * for PDF
     */
    public void setChartTab();
    /**
     * for PDF
     */
    public void setTableTab();
    /**
     * for PDF
     */
    public void setLegendTab();
    /**
     * for PDF
     */
    public void setEndTab();


  /**
   * Unlike the IFlashGraphics form, neither drawImage here declares a checked exception, so
   * implementations cannot throw DataFormatException from them.
   */
  public void drawImage(URL imgURL, int x, int y, int imageWidth, int imageHeight, int transparency);

     /**
      * to draw image using byteStream
      * @param imgData input image Data.
      * @param x the X coordinate of the lower-left corner of the specified rectangular region
      * @param y the Y coordinate of the lower-left corner of the specified rectangular region
      * @param imageWidth the width of the area
      * @param imageHeight the height of the area
      * @param transparency the transparency for image
      */
     public void drawImage(byte[] imgData, int x, int y, int imageWidth, int imageHeight, int transparency);


    /**
     * To draw alignment of String for PDF
     * @param text
     * @param width
     * @param align
     * @param hpadding
     */
    public void drawString (String text, int width, int align, short hpadding,int vAlignment, boolean notDraw);

    public void drawSegment(Object[] arObj,int left, int top);

    /**
     * To define gradient color
     * @param x1 start left
     * @param y1 start top
     * @param color1  start color
     * @param x2 end left
     * @param y2 end top
     * @param color2 end color
     * @param cyclic the value to transmit the java Class GradientPain method.
     */
     public void setGradientPaint(int x1, int y1, Color color1, int x2,int y2, Color color2, boolean cyclic);

    /**
     * Texture Data
     * @param width the size of Texturedeta
     * @param textColor the color patten
     */
     public void setTexturePaint(int width,Color textColor);

    /**
     * Set BasicStroke
     * @param lineWidth the thickness of the pen
     * @param lineCap the cap's pen attribute (line cap, BasicStroke.CAP_BUTT,BasicStroke.CAP_ROUND,BasicStroke.CAP_SQUARE)
     * @param joinStyle how to fill in the border between the lines(BasicStroke.JOIN_BEVEL,BasicStroke.JOIN_MITER,BasicStroke.JOIN_ROUND)
     * @param miterlimit this value affect the shape of the corner
     * @param sourceDash determine the each stroke length(unit float)
     * @param phase the bias Start the dash each stroke length(unit float)
     */
     public void setBasicStroke(float lineWidth,int lineCap,int joinStyle,float miterlimit,float[] sourceDash,float phase);

    /**
     * @param x the X coordinate of the location of Arc2D
     * @param y  the Y coordinate of the location of Arc2D
     * @param width the width of the Arc2D
     * @param height the height of the Arc2D
     * @param start   starting angle of the arc
     * @param extent  angular extent of the arc, relative to the start angle
     * @param type  closure type for the arc: OPEN, CHORD, or PIE
     */
     public void drawArc2D(float x, float y, float width, float height, float start, float extent, int type);


    /**
     * Fill a single table cell with background color,gradient color and various borders
     *@param x X axis of cell
       @param y Y axis of cell
       @param cornerRadius the radius of the rounded corners, unit is 0.1 point.
       @param corners  if true the relevant corner will be drawn with rounded corner
       @param width cell width
       @param height cell height
       @param fillColor background color
       @param borderColor color of border line
       @param borderWidth border width
       @param diflabel  flag of grid line in table
       @param gradient  gradient color option
    */
     public void drawCellWithRoundCornersBySegments(float x,float y,int cornerRadius,boolean[] corners,
                                                    float width,float height,Color fillColor,
                                                    Color borderColor,int borderWidth,boolean diflabel,boolean gradient,float[] dash) throws Exception;

}
