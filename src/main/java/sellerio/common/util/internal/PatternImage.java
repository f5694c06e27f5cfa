package sellerio.common.util.internal;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * This class is used to create Pattern images.
 * <B>
 * Note: Do not use the api in this class.
 * </B>
 */
public class PatternImage
{
  /** <B>For internal use only </B> */
  public static final int BLANK = 0;
  /** <B>For internal use only </B> */
  public static final int FORWARD_DIAGONAL = 1;
  /** <B>For internal use only </B> */
  public static final int BACKWARD_DIAGONAL = 2;
  /** <B>For internal use only </B> */
  public static final int MID_CROSS    = 3;
  /** <B>For internal use only </B> */
  public static final int DIAGONAL_CROSS   = 4;

  /** <B>For internal use only </B> */
  public static final int HORIZONTAL_LINE = 5;
  /** <B>For internal use only </B> */
  public static final int VERTICAL_LINE   = 6;
  /** <B>For internal use only </B> */
  public static final int THICK_FORWARD_DIAGONAL  = 7;
  /** <B>For internal use only </B> */
  public static final int THICK_BACKWARD_DIAGONAL = 8;
  /** <B>For internal use only </B> */
  public static final int THICK_HORIZONTAL   = 9;
  /** <B>For internal use only </B> */
  public static final int THICK_VERTICAL  = 10;

  /** <B>For internal use only </B> */
  public static final int BIG_TRIANGLE    = 11;
  /** <B>For internal use only </B> */
  public static final int SMALL_TRIANGLE  = 12;
  /** <B>For internal use only </B> */
  public static final int UPPER_TRIANGLE  = 13;
  /** <B>For internal use only </B> */
  public static final int LOWER_TRIANGLE  = 14;
  /** <B>For internal use only </B> */
  public static final int BIG_REV_TRIANGLE    = 15;
  /** <B>For internal use only </B> */
  public static final int SMALL_REV_TRIANGLE  = 16;
  /** <B>For internal use only </B> */
  public static final int HOLLOW_TRIANGLE = 17;

  /** <B>For internal use only </B> */
  public static final int BIG_CIRCLE   = 18;
  /** <B>For internal use only </B> */
  public static final int SMALL_CIRCLE = 19;
  /** <B>For internal use only </B> */
  public static final int CROSS_ECLIPSE = 20;

  /** <B>For internal use only </B> */
  public static final int HOLLOW_CIRCLE  = 21;

  /** <B>For internal use only </B> */
  public static final int CHESSBOX    = 22;
  /** <B>For internal use only </B> */
  public static final int SMALL_BLOCK = 23;
  /** <B>For internal use only </B> */
  public static final int DIAMOND      = 24;
  /** <B>For internal use only </B> */
  public static final int HOLLOW_SQUARE  = 25;
  /** <B>For internal use only </B> */
  public static final int HOLLOW_DIAMOND = 26;

  /** <B>For internal use only </B> */
  public static final int HEART = 27;
  /** <B>For internal use only </B> */
  public static final int STAR = 28;
  /** <B>For internal use only </B> */
  public static final int CLUB = 29;
  /** <B>For internal use only </B> */
  public static final int MAX_PATTERN_ID = 30;

  /** <B>For internal use only </B> */
  public static final int WIDTH = 16;
  /** <B>For internal use only </B> */
  public static final int HEIGHT= 16;


  /**
   * To obtain a Pattern Image.
   *
   * The method draws the pattern with the type parameter sent, in the
   * color given, on a white background. To see the different possibilities
   * of type refer the predefined constants.
   *
   * @param   color  Color the pattern is drawn in.
   * @param   type   Pattern ID number as mentioned in the predefined
   *                 constants.
   * @return         Buffered Image containing the patten.
   */
  public static BufferedImage generatePatternImage(Color color, int type)
  {
    // Each call builds a new 16x16 RGB image with no alpha, so every pixel the pattern leaves
    // untouched stays white.
    BufferedImage bImage = new BufferedImage(WIDTH,HEIGHT,BufferedImage.TYPE_INT_RGB);
    Graphics g = bImage.getGraphics();

    // The white background has to be painted before the pattern colour is set, because the hollow
    // patterns later punch white holes into the filled shape.
    g.setColor(Color.white);
    g.fillRect(0,0,WIDTH,HEIGHT);

    g.setColor(color);
    // An unknown type, including MAX_PATTERN_ID and negative values, falls through to default and
    // returns a plain white tile.
    switch(type)
    {
      case BLANK:
        // BLANK fills the whole tile with the given colour, so it comes out solid rather than
        // empty.
        g.fillRect(0,0,WIDTH,HEIGHT);
        break;
      case FORWARD_DIAGONAL:
        makeForwardDiagonal(g);
        break;
      case  BACKWARD_DIAGONAL:
        makeBackwardDiagonal(g);
        break;
      case MID_CROSS:
        makeMidCross(g);
        break;
      case DIAGONAL_CROSS:
        makeDiagonalCross(g);
        break;
      case HORIZONTAL_LINE:
        makeHorizontalLine(g);
        break;
      case VERTICAL_LINE:
        makeVerticalLine(g);
        break;
      case THICK_FORWARD_DIAGONAL:
        makeThickForwardDiagonal(g);
        break;
      case THICK_BACKWARD_DIAGONAL:
        makeThickBackwardDiagonal(g);
        break;
      case THICK_HORIZONTAL:
        makeThickHorizontalLine(g);
        break;
      case THICK_VERTICAL:
        makeThickVerticalLine(g);
        break;
      case BIG_TRIANGLE:
        makeBigTriangle(g);
        break;
      case SMALL_TRIANGLE:
        makeSmallTriangle(g);
        break;
      case UPPER_TRIANGLE:
        makeUpperTriangle(g);
        break;
      case LOWER_TRIANGLE:
        makeLowerTriangle(g);
        break;
      case BIG_REV_TRIANGLE:
        makeBigRevTriangle(g);
        break;
      case SMALL_REV_TRIANGLE:
        makeSmallRevTriangle(g);
        break;
      case HOLLOW_TRIANGLE:
        makeHollowTriangle(g);
        break;
      case BIG_CIRCLE:
        makeBigCircle(g);
        break;
      case SMALL_CIRCLE:
        makeSmallCircle(g);
        break;
      case  CROSS_ECLIPSE:
        makeCrossEclipse(g);
        break;
      case HOLLOW_CIRCLE:
        makeHollowCircle(g);
        break;
      case CHESSBOX:
        makeChessBox(g);
        break;
      case SMALL_BLOCK:
        makeSmallBlock(g);
        break;
      case DIAMOND:
        makeDiamond(g);
        break;
      case HOLLOW_SQUARE:
        makeHollowSquare(g);
        break;
      case HOLLOW_DIAMOND:
        makeHollowDiamond(g);
        break;
      case HEART:
        makeHeart(g);
        break;
      case STAR:
        makeStar(g);
        break;
      case CLUB:
        makeClub(g);
        break;
      default:
        break;
    }
    return bImage;
  }

  /* Methods to generate the different pattern images*/

  private static void makeForwardDiagonal(Graphics g)
  {
    // The band runs from the top-right corner to the bottom-left corner. The points at 16 lie one
    // pixel past the 0..15 image, which keeps the band unbroken where adjacent tiles meet.
    int x[]={15,16,16,1,0,0};
    int y[]={0,0,1,16,16,15};
    g.fillPolygon(x,y,6);

    //making up for the miss
    g.drawLine(0,0,0,0);
    // This point lies outside the 16x16 image, so it is clipped and changes no pixel.
    g.drawLine(16,16,16,16);
  }

  private static void makeBackwardDiagonal(Graphics g)
  {
    // This is the mirror of the forward band, running from the top-left corner to the bottom-right
    // corner.
    int x[]={0,1,16,16,15,0};
    int y[]={0,0,15,16,16,1};
    g.fillPolygon(x,y,6);

    //making up for the miss
    g.drawLine(15,0,15,0);
    // The coordinate 16 is outside the image, so this point is clipped.
    g.drawLine(0,16,0,16);
  }

  private static void makeDiagonalCross(Graphics g)
  {
    // The two bands are drawn in the same colour, so their order does not matter; they overlap at
    // the centre.
    makeForwardDiagonal(g);
    makeBackwardDiagonal(g);
  }

  private static void makeHorizontalLine(Graphics g)
  {
    // Rows 7 and 8 give a two-pixel centre bar. Rows 0 and 15 each give a one-pixel edge line, so
    // tiled copies join into a second two-pixel bar at the seam.
    g.drawLine(0,7,16,7);
    g.drawLine(0,8,16,8);
    g.drawLine(0,0,16,0);
    g.drawLine(0,15,16,15);
  }

  private static void makeVerticalLine(Graphics g)
  {
    // The vertical version uses columns 7 and 8 for the centre bar and columns 0 and 15 for the
    // edges, which meet when the tiles are placed side by side.
    g.drawLine(7,0,7,16);
    g.drawLine(8,0,8,16);
    g.drawLine(0,0,0,16);
    g.drawLine(15,0,15,16);

  }

  private static void makeMidCross(Graphics g)
  {
    // The mid cross is the horizontal and vertical line sets overlaid, so changing either method
    // also changes MID_CROSS.
    makeHorizontalLine(g);
    makeVerticalLine(g);
  }

  private static void makeBigTriangle(Graphics g)
  {
    int x[]={8,0,16};
    int y[]={0,16,16};
    g.fillPolygon(x,y,3);
  }

  private static void makeSmallTriangle(Graphics g)
  {
    int x[]={8,4,12};
    int y[]={4,12,12};
    g.fillPolygon(x,y,3);
  }

  private static void makeBigCircle(Graphics g)
  {
    // The oval starts at 1,1 but is 15 wide, so its far edge reaches 16, which is clipped. The
    // circle is therefore offset by one pixel toward the lower right.
    g.fillOval(1,1,15,15);
  }

  private static void makeSmallCircle(Graphics g)
  {
    g.fillOval(4,4,8,8);
  }

  private static void makeCrossEclipse(Graphics g)
  {
    // Two ellipses, a 16x8 one and an 8x16 one, cross at the centre of the tile.
    g.fillOval(0,4,16,8);
    g.fillOval(4,0,8,16);
    ((Graphics2D) g).rotate(Math.PI/6);
  }

  private static void makeHeart(Graphics g)
  {
    // Two 8x8 half-disc arcs spanning 0 to 180 degrees form the lobes. Their bottom edges sit at
    // y=8, which is where the point triangle begins.
    g.fillArc(0,4,8,8,0,180);
    g.fillArc(8,4,8,8,0,180);
    int x[]={0,8,16};
    int y[]={8,16,8};
    g.fillPolygon(x,y,3);
  }

  private static void makeClub(Graphics g)
  {
    // Three 8x8 discs form the leaves: top centre, middle left and middle right. The triangle
    // below them forms the stem, from 8,8 down to the base 4..12 at y=16.
    g.fillOval(4,0,8,8);
    g.fillOval(0,4,8,8);
    g.fillOval(8,4,8,8);
    int x[]={8,12,4};
    int y[]={8,16,16};
    g.fillPolygon(x,y,3);
  }

  private static void makeStar(Graphics g)
  {
    // The ten vertices alternate between outer points and inner corners of a five-point star. The
    // top point is at 8,0 and the two feet are at y=16.
    int x[]={8,10,16,11,12,8,3,4,0,6};
    int y[]={0,6,6,9,16,11,16,9,6,6};
    g.fillPolygon(x,y,10);
  }

  private static void makeDiamond(Graphics g)
  {
    int x[]={0,8,16,8};
    int y[]={8,0,8,16};
    g.fillPolygon(x,y,4);
  }

  private static void makeHollowCircle(Graphics g)
  {
    // The ring is drawn as a full disc with a white 8x8 disc on top. Because white is left set on
    // g, anything drawn afterwards would be white too.
    g.fillOval(0,0,16,16);
    g.setColor(Color.white); g.fillOval(4,4,8,8);
  }

  private static void makeChessBox(Graphics g)
  {
    g.fillRect(0,0,8,8);
    // The second square is given 16x16 but clips to 8x8 in the lower-right quadrant, so the tile
    // holds two diagonal squares.
    g.fillRect(8,8,16,16);
  }

  private static void makeSmallBlock(Graphics g)
  {
    g.fillRect(4,4,8,8);
  }

  private static void makeHollowSquare(Graphics g)
  {
    // The hollow square is a solid tile with a white 4..12 centre painted over it. The colour
    // stays white after this method returns.
    g.fillRect(0,0,16,16);
    g.setColor(Color.white);
    g.fillRect(4,4,8,8);
  }

  private static void makeHollowDiamond(Graphics g)
  {
    int x[]={8,16,8,0};
    int y[]={0,8,16,8};
    // The outer diamond touches the midpoint of every edge. The inner white diamond is the same
    // shape at half size around the centre 8,8.
    g.fillPolygon(x,y,4);

    g.setColor(Color.white);
    x = new int[] {8,12,8,4};
    y = new int[] {4,8,12,8};
    g.fillPolygon(x,y,4);
  }

  private static void makeBigRevTriangle(Graphics g)
  {
    int x[]={0,16,8};
    int y[]={0,0,16};
    g.fillPolygon(x,y,3);
  }

  private static void makeSmallRevTriangle(Graphics g)
  {
    int x[]={4,12,8};
    int y[]={4,4,12};
    g.fillPolygon(x,y,3);
  }

  private static void makeHollowTriangle(Graphics g)
  {
    // The order matters here: the small triangle sits inside the big one, so drawing it last in
    // white cuts the hole.
    makeBigTriangle(g);
    g.setColor(Color.white);
    makeSmallTriangle(g);
  }

  private static void makeThickForwardDiagonal(Graphics g)
  {
    // The thick band is 4 pixels wide along the forward diagonal.
    int x[]={12,16,16, 4, 0,0};
    int y[] ={0,0,4,16,16,12};
    g.fillPolygon(x,y,6);

    //making up for the miss
    x = new int[]{0,4,0};
    y = new int[]{0,0,4};
    g.fillPolygon(x,y,3);
    x = new int[]{16,16,12};
    y = new int[]{12,16,16};
    g.fillPolygon(x,y,3);
  }

  private static void makeThickBackwardDiagonal(Graphics g)
  {
    // The thick backward band is 4 pixels wide, running from the top-left to the bottom-right.
    int x[]={0,4,16,16, 12,0};
    int y[] ={0,0,12,16,16,4};
    g.fillPolygon(x,y,6);

    //making up for the miss
    x = new int[]{12,16,16};
    y = new int[]{0,0,4 };
    g.fillPolygon(x,y,3);
    x = new int[]{0,4,0};
    y = new int[]{12,16,16};
    g.fillPolygon(x,y,3);
  }

  private static void makeThickVerticalLine(Graphics g)
  {
    // The vertical bar covers columns 4..11, which is the middle half of the tile.
    g.fillRect(4,0,8,16);
  }

  private static void makeThickHorizontalLine(Graphics g)
  {
    // The horizontal bar covers rows 4..11, which is the middle half of the tile.
    g.fillRect(0,4,16,8);
  }

  private static void makeUpperTriangle(Graphics g)
  {
    // The triangle's hypotenuse runs from 16,0 to 0,16, filling the top-left half of the tile.
    int x[]={0,16,0};
    int y[]={0,0,16};
    g.fillPolygon(x,y,3);
  }

  private static void makeLowerTriangle(Graphics g)
  {
    // This fills the bottom-right half, the complement of the upper triangle.
    int x[]={16,16,0 };
    int y[]={0, 16,16};
    g.fillPolygon(x,y,3);
  }
}
