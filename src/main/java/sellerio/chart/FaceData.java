package sellerio.chart;

/**
 * This is a Data file which stores the coordinates of each data object and the hyperlink associated with it.
 * It has methods to access this data.
 */
public class FaceData
 {
  private Coordinate upperLeft;     //The coordinate of the upper left of this data object
  private Coordinate upperRight;    //The coordinate of the upper right of this data object
  private Coordinate lowerLeft;     //The coordinate of the lower left of this data object
  private Coordinate lowerRight;    //The coordinate of the Lower right of this data object

  private Chart chart = null;       // The chart class variable
  private String hyperLink  = null;  //The hyperlink associated with this data object
  private String hint       = null;  //Hint string which is the popup text, which has to be shown
  private String target     = null; //The target to which the hyperlink navigates
  /**
   * This is the constructor for the class
   * @param ll The lower left coordinates of the data object
   * @param lr The lower right coordinates of the data object
   * @param ur The upper right coordinates of the data object
   * @param ul The upper left coordinates of the data object
   * @param chart The reference to the chart instance which draws this data object
   */
  public FaceData(Coordinate ll, Coordinate lr, Coordinate ur, Coordinate ul, Chart chart)
  {
    upperLeft = ul;
    upperRight = ur;
    lowerLeft = ll;
    lowerRight = lr;
    this.chart = chart;
  }
  /**
   * This method is used for giving the upper left coordinate of this data object
   * @return Coordinate the upper left coordinate
   */
  public Coordinate getUpperLeftCoord()
  {
    return upperLeft;
  }
  /**
   * This method is used for giving the upper right coordinate of this data object
   * @return Coordinate the upper right coordinate
   */
  public Coordinate getUpperRightCoord()
  {
    return upperRight;
  }
  /**
   * This method is used for giving the lower left coordinate of this data object
   * @return Coordinate the lower left coordinate
   */
  public Coordinate getLowerLeftCoord()
  {
    return lowerLeft;
  }
  /**
   * This method is used for giving the lower right coordinate of this data object
   * @return Coordinate the lower right coordinate
   */
  public Coordinate getLowerRightCoord()
  {
    return lowerRight;
  }
  /**
   * This method is used for findout whether the given x value matches this data object. This is true,
   * if any of the corner coordinates has the given x.
   * @param x the x value which has to be searched
   * @return boolean true, if one of the corners of this data object has the given x.
   */
  public boolean isxWithinFaceData(double x)
  {
    // Uses exact double equality, so a corner matches only if its x is exactly equal to the given
    // x, with no tolerance.
    if(upperLeft.getx() != x && upperRight.getx() != x && lowerLeft.getx() != x && lowerRight.getx() != x)
      return false;
    else
      return true;
  }
  /**
   * This method is used for findout whether the given z value matches this data object. This is true,
   * if any of the corner coordinates has the given z.
   * @param z the z value which has to be searched
   * @return boolean true, if one of the corners of this data object has the given z.
   */
  public boolean iszWithinFaceData(double z)
  {
    // Uses exact double equality in the same way as the x check.
    if(upperLeft.getz() != z && upperRight.getz() != z && lowerLeft.getz() != z && lowerRight.getz() != z)
      return false;
    else
      return true;
  }
  /**
   * This method is used for checking whether the chart is surface. This will affect the processing of the search.
   * @return boolean true, of the chart type is surface.
   */
  public boolean isSurfaceChart()
  {
    // A chart type of 12 is treated as a surface chart.
    if(chart.chartType == Chart.SURFACE) // surface chart type
      return true;
    else
      return false;
  }
  /**
   * This method is used for getting the hyperlink associated with this data object
   * @return String the hyperlink associated with this data object
   */

  public String getHyperLink()
  {
    return hyperLink;
  }
  /**
   * This method is used for getting the hint string associated with this data object
   * @return String the hint string associated with this data object
   */
  public String getHint()
  {
    return hint;
  }
  /**
   * This method is used for getting the name of the target associated with this data object
   * @return String the name of the target associated with this data object
   */
  public String getTarget()
  {
    return target;
  }
  /**
   * This method is used for setting the value of the hyperlink, hint string and the target to this data object
   * @param hyperLink the name of the hyperlink
   * @param hint the string which has to be shown when mouse pointer is over this data object
   * @param target The name of the target
   */
  public void setHyperLink(String hyperLink, String hint, String target)
  {
    // All three values are replaced together, so passing null clears a field.
    this.hyperLink = hyperLink;
    this.target = target;
    this.hint = hint;
  }
}
