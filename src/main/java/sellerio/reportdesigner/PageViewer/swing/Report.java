/*
 * Replays a recorded drawing script for one report page and section onto an AWT Graphics. The
 * script is a Vector in which a command code is followed by its operands: draw reads the code with
 * readInt, and each case pulls its operands in a fixed order through the read helpers, which all
 * advance the shared position cursor over currentVector. Most coordinates are stored as fractions
 * of the report size and become pixels by multiplying by width or height and then by the
 * propx/propy scale, which printing and zooming change. update must load a page before the
 * two-argument draw is used. selectDataMap and isDrillDownReport hit-test against the image-map
 * nodes loaded alongside the page.
 */
package sellerio.reportdesigner.PageViewer.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.awt.Arc;
import sellerio.common.util.internal.FontTable;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.Java2DUtil;
import sellerio.common.util.internal.QbPattern;
import sellerio.miniutil.internal.ImageData;
import sellerio.miniutil.internal.RotateText;
import sellerio.reportdesigner.report.ImageMapNode;
import sellerio.util.internal.Composite;

/**
 * Reads in report information and draws it.
 */

public class Report
{
   // report type constants
   public static final int REPORT = 0;
   
   private static final Logger LOGGER = Logger.getLogger( Report.class.getName() );
	
   String    fileName;            // name of the report
   String    fieldDrillDownLink;
   int       width;
   int       height;
   int       reportType;
   
   /**
    * Offsets in the same fractional units as the stored coordinates, added by readX, readY and
    * their double forms before scaling; draw and selectDataMap set them back to zero.
    */
   float     dx = 0.0f;
   float     dy = 0.0f;
   /**
    * Scale factors applied after the width/height conversion: 1.0 draws at report size, printing
    * sets them from the screen resolution, and zoomZoomZOOM sets them directly. Fonts are only
    * resized while propx is not 1.0.
    */
   float     propx = 1.0f;
   float     propy = 1.0f;
   /**
    * Used as the image observer and MediaTracker host; when null, an off-screen component from
    * IOUtil is created on first need and then kept.
    */
   Component component;
   
   boolean   showReport = true;
   
   int       curPage = 1;
   int       curSection = 1;
   
   int       totalSections = 1;
   
   int       printPage = -1;
   int       printSection = -1;
   
   /**
    * Cache from an unscaled font to its resized version for the current scale; resetProp empties
    * it.
    */
   Hashtable<Font, Font> fontTable;
   
   boolean printing = false;
   
   // for drawing logic
   private Vector dataMap;             // selected page and section data
   private Vector currentVector;       // selected page and section drawing/layout method
   /**
    * Script for the current page and section as loaded by update; the two-argument draw replays
    * it.
    */
   private Vector reportVector;
   /**
    * Every reader returns the element at position and then increments it, so a read out of order
    * shifts all later operands.
    */
   private int    position = 0;        // position within the currentVector
	
   /**
   * Creates a Report object for the first page and section.
   */
   public Report( Component componentArgument, ReportInfo iFile )
   {
     this( componentArgument, iFile, 1, 1 );
   }
	
   /**
   * Creates a Report object for the given page and section.
   */
   public Report( Component componentArgument, ReportInfo iFile,
         int curPageArgument, int curSectionArgument )
   {
      curPage     = curPageArgument;
      curSection  = curSectionArgument;
      component   = componentArgument;
      // The cache must exist before update and any draw, because resizeFont reads it.
      fontTable   = new Hashtable<Font, Font>();
      // Loads the script and report dimensions at once, so the two-argument draw works straight
      // after construction.
      update( iFile, curPage, curSection );
   }
	
   /**
    * Tells draw whether the requested page or section differs from the one held, so ReportInfo is
    * only queried again when the view moves.
    */
   boolean needToUpdate( int newPage, int newSection )
   {
      if ( newPage == curPage && newSection == curSection )
         return false;
      else
         return true;
   }
	
   void update( ReportInfo iFile, int newPage, int newSection )
   {
      // A failure is logged, not thrown; fields assigned before the failing call keep their new
      // values and the rest keep those of the previous page.
      try
      {
         reportVector  = iFile.getSelectedPage( newPage, newSection );
         dataMap       = iFile.getSelectedDataMap( newPage, newSection );
         
         // Page and section are recorded only after both fetches succeed.
         curPage       = newPage;
         curSection    = newSection;
         fileName      = iFile.fileName;
         
         fieldDrillDownLink = iFile.fieldDrillDownLink;
         reportType    = iFile.reportType;
         // These are the report's own size; the sized draw replaces them with the target area in
         // pixels.
         width         = iFile.width;
         height        = iFile.height;
         totalSections = iFile.totalSections;
         
      } // end try block
      catch ( Exception ex )
      {
         LOGGER.log(Level.WARNING, "Update error", ex);
      }
   }
	
   public String getFileName()
   {
      return fileName;
   }
	
   public String getFieldDrillDownLink()
   {
      return fieldDrillDownLink;
   }
	
   public int getWidth()
   {
      return width;
   }
	
   public void setWidth( int w )
   {
      // Changes the pixel extent that readX, readW and calcWidth multiply fractional coordinates
      // by.
      width = w;
   }
	
   public int getHeight()
   {
      return height;
   }
	
   public void setHeight( int h )
   {
      // Changes the pixel extent that readY, readH and calcHeight multiply fractional coordinates
      // by.
      height = h;
   }

   public int getPage()
   {
      return curPage;
   }
	
   public void setPage( int pageNum )
   {
      // Only records the number; reportVector is not reloaded, and since needToUpdate compares
      // against this value, a later draw for the same page will not reload either.
      curPage = pageNum;
   }

   public int getSection()
   {
      return curSection;
   }
	
   public void setSection( int sectionNum )
   {
      curSection = sectionNum;
   }

   public int getTotalSections()
   {
      return totalSections;
   }
	
   private void setProp( float x, float y )
   {
      // The font cache is emptied only when both factors differ from the current ones; the new
      // values are stored either way. Both callers pass equal x and y.
      if ( x != propx && y != propy )
         resetProp();
      
      propx = x;
      propy = y;
   }
	
   private void resetProp()
   {
      // Cached fonts were sized for the old factor, so they are dropped together with the return
      // to 1.0.
      fontTable.clear();
      propy = 1.0f;
      propx = 1.0f;
   }
	
   private void resetOffset()
   {
      dy = 0.0f;
      dx = 0.0f;
   }
	
   /**
   * Sets the size, page and section, then draws the current
   * report vector.
   */
   public void draw( ReportInfo iFile, Graphics g, int w, int h, int p, int s )
      throws Exception
   {
     if ( needToUpdate( p, s ) )
        update( iFile, p, s );
     // The target size replaces the report size, so fractions fill a w by h area: x 0.5 with w 600
     // lands at pixel 300 when unscaled.
     setWidth( w );
     setHeight( h );
     setPage( p );
     setSection( s );
     draw( iFile, g );
   }

   /** Draw method called with just the Graphics object (i.e. not printing).
   * Only works if you have already called the update( ReportInfo, int, int )
   * method.
   */
   public void draw( ReportInfo iFile, Graphics g ) throws Exception
   {
      // Offsets are zeroed before and after, so a prior hit-test or draw cannot shift this one.
      resetOffset();
      draw( iFile, g, reportVector );
      resetOffset();
   }
	
   public void print( Graphics g, ReportInfo iFile, int p, int s )
      throws Exception
   {
      // Fetches the page directly instead of through update, so reportVector and curPage stay as
      // set for the on-screen view.
      Vector v =  iFile.getSelectedPage( p, s );
      
      // The printing scale holds only for this one draw; setPrintingMode(false) returns to 1.0 and
      // empties the font cache.
      setPrintingMode( true );
      draw( iFile, g, v );
      setPrintingMode( false );
   }
	
   public void setPrintingMode( boolean b )
   {
      printing = b;
      if ( printing )
      {
         // Screen pixels are converted to 72-per-inch units: at 96 DPI the factor is 72 / 96 =
         // 0.75.
         float p = (float)( 72.0 / Toolkit.getDefaultToolkit().getScreenResolution() );
         setProp( p, p );
      }
      else resetProp();
   }
	
   public void zoomZoomZOOM( float percent )
   {
      // The argument is used directly as the scale factor, so 1.0 means no zoom and 1.5 enlarges
      // by half; fonts follow on their next resizeFont call.
      setProp( percent, percent );
   }
	
   public void draw( ReportInfo iFile, Graphics g, Vector v )
      throws Exception
   {
      // For Java 2D implementations
      
      if (g instanceof Graphics2D) 
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                          RenderingHints.VALUE_ANTIALIAS_ON); 

      // A missing or empty script draws nothing and leaves the cursor where it was.
      if ( v == null || v.size() == 0 )
         return;
      
      // Points the shared cursor at this script; from here every read consumes the next entry in
      // order.
      reset( v );
      
      while ( position < v.size() )
      {
         // Each pass reads one command code, and the case must consume exactly that command's
         // operands so the next readInt lands on the following code. Java evaluates call arguments
         // left to right, so the order of read calls inside an argument list is the stored operand
         // order.
         int command = readInt();
         
         switch ( command )
         {
         case 1: // clearRect
           g.clearRect( 
		             readX(), 
					 readY(),
					 readW(),
					 readH() );
            break;
	
         case 2: // drawArc
              // The two trailing ints are start and extent angles in degrees, passed through
              // unscaled.
              g.drawArc( ( readX() ),
              ( readY() ),
              ( readW() ),
              ( readH() ),
              ( readInt() ),
              ( readInt() ) );
              break;
	
         case 3: // drawLine
              // Both end points go through readX/readY, so each gets the offset, whereas sizes
              // read with readW/readH never do.
              g.drawLine( ( readX() ),
              ( readY() ),
              ( readX() ),
              ( readY() ) );
              break;
	
         case 4: // drawOval
              g.drawOval( ( readX() ),
              ( readY() ),
              ( readW() ),
              ( readH() ) );
              break;
	
         case 5: // drawPolygon
              // readXArray and readYArray each read their own count first, and a third int gives
              // the number of points to use.
              g.drawPolygon( readXArray(), readYArray(), readInt() );
              break;
	
         case 6: // drawPolyline
              g.drawPolyline(  readXArray(), readYArray(), readInt() );
              break;
	
         case 7: // drawRect
              g.drawRect( ( readX() ),
              ( readY() ),
              ( readW() ),
              ( readH() ) );
              break;
	
         case 8: // drawRoundRect
              // Corner arc width and height are stored as fractions too and scale like the box
              // size.
              g.drawRoundRect( ( readX() ),
              ( readY() ),
              ( readW() ),
              ( readH() ),
              ( readW() ),
              ( readH() ) );
              break;
	
         case 9: // drawString
            {
              // The stored string is passed through iFile.getRunTimeValue and the result is drawn
              // at the x and y that follow it.
              String str = iFile.getRunTimeValue( readString() );
					
              g.drawString( str,
									  ( readX() ),
									  ( readY() ) );
            }
            break;
	
         case 10: // fillArc
              g.fillArc( ( readX() ),
              ( readY() ),
              ( readW() ),
              ( readH() ),
              ( readInt() ),
              ( readInt() ) );
              break;
	
         case 11: // fillOval
              g.fillOval( ( readX() ),
              ( readY() ),
              ( readW() ),
              ( readH() ) );
              break;
	
         case 12: // fillPolygon
		
              g.fillPolygon( readXArray(), readYArray(), readInt() );
              break;
	
         case 13: // fillRect
              g.fillRect( ( readX() ),
              ( readY() ),
              ( readW() ),
              ( readH() ) );
              break;
	
         case 14: // fillRoundRect
              g.fillRoundRect( ( readX() ),
              ( readY() ),
              ( readW() ),
              ( readH() ),
              ( readW() ),
              ( readH() ) );
              break;
	
         case 15: // setColor
              g.setColor( readColor() );
              break;
	
         case 16: // setFont
              // Reads name, style and size, then resizes for the current scale; the font stays on
              // g for later string commands.
              g.setFont( readFont(g) );
              break;

         case 17: // translate
              // Translation accumulates on g and shifts every following command in this script.
              g.translate( readX(), readY() );
              break;
	
         case 18: // draw3DRect
              g.draw3DRect( ( readX() ),
              ( readY() ),
              ( readW() ),
              ( readH() ),
              ( readBoolean() ) );
              break;
	
         case 19: // fill3DRect
              g.fill3DRect( ( readX() ),
              ( readY() ),
              ( readW() ),
              ( readH() ),
              ( readBoolean() ) );
              break;
	
         case 20: // rotate a string
            {
              // Operand order: text, font (name, style, size), Java 2D flag, color, a float given
              // to the RotateText constructor, then x and y.
              String str = iFile.getRunTimeValue( readString() );
					
              Font f = readFont( g );
					
              boolean isJ2DRotate = readBoolean();
					
              Color c = readColor();	
					
              if ( component == null )
                component = IOUtil.getOffScreenComponent();
					
              RotateText rText = new RotateText( str, component, readFloat() );
					
              rText.setFont( f );
					
              rText.setJava2DRotateText( isJ2DRotate );
					
              rText.setColor( c );
							
              rText.prepareImage( g );
					
              rText.setPos( ( readX() ),
              ( readY() )
              );
					
              rText.draw( g );
            }
            break;
        case 21: // drawImage
            {            
              String imageStr = readString();

              // Operands: image URL string, an int passed to ImageData, then x, y, width and
              // height.
              ImageData ii = new ImageData ( new URL( imageStr ),
				  readInt() );

              if ( component == null )
                component = IOUtil.getOffScreenComponent();

              ii.draw( g, ( readX() ),
			    ( readY() ),
				( readW() ), 
				( readH() ),
				component );
            }
            break;
       case 22: // setComposite
           {
               // The alpha entry is consumed even when Java 2D is unavailable, which keeps the
               // cursor aligned.
               float alpha = readFloat();

               if ( IOUtil.isJava2D() )
                    Composite.setCompositeSrcOver( g, alpha );
           }
           break;
       case 23: // restoreComposite
               if ( IOUtil.isJava2D() )
                    Composite.setOriginalComposite( g );
             break;
       case 24: // drawByteImg
           {   
                // The bytes are decoded by the toolkit and MediaTracker blocks until loading ends,
                // so the bounds are read only after the image is ready.
                byte byte_array[] = readBytes();

                ImageData i = new ImageData( new URL( "http://temp" ),
				readInt() );

                Image img = Toolkit.getDefaultToolkit().createImage( byte_array );
		
                i.setImage( img );

                // initialize Component
                if ( component == null )
                  component = IOUtil.getOffScreenComponent();
				
                MediaTracker m_tracker = new MediaTracker( component );
			
				m_tracker.addImage( img, 0 );
			
				m_tracker.waitForID( 0 );
			
				// a broken image stops the whole drawing
				if ( m_tracker.isErrorID( 0 ) )
				{
				  return;
				}
			
                i.draw( g, ( readX() ),
			( readY() ),
			( readW() ), 
			( readH() ),
			component );
           }
           break;
       case 25: // Java2D Line
          // End points are raw floats, not fractions: no width, height, offset or prop scaling is
          // applied.
          if ( g instanceof Graphics2D )
          {
            Graphics2D g2d = (Graphics2D)g;
			
			g2d.draw( new Line2D.Float( 
			        readFloat(),
					readFloat(),
					readFloat(),
					readFloat()
			) );
          }
		  break;
       case 26: // Java2D Arc
          if ( g instanceof Graphics2D )
          {
            Graphics2D g2d = (Graphics2D)g;
			
			// Arc2D arguments are x, y, width, height, start and extent as raw floats, then the
			// closure type as an int.
			g2d.draw( new Arc2D.Float( 
			        readFloat(),
					readFloat(),
					readFloat(),
					readFloat(),
					readFloat(),
					readFloat(),
					readInt()
			) );
          }
		  break;
       case 27: // Java2D setStroke
          if ( g instanceof Graphics2D )
          {
            Graphics2D g2d = (Graphics2D)g;
			
			// BasicStroke parts in stored order: width, cap, join, miter limit, a flag saying
			// whether a dash array follows, then dash phase.
			float width = readFloat();
			
			int cap = readInt();
			
			int join = readInt();
			
			float miterlimit = readFloat();
			
			boolean hasArray = readBoolean();
			
			float[] dashArray = null;
			
			if ( hasArray )
			   dashArray = readDashArray();
			
			float dash_phase = readFloat();
			
			g2d.setStroke( new BasicStroke( width, cap, join, miterlimit, dashArray, dash_phase ) );
			
          }
		  break;
       case 28: // Java2D Round Rect.
           {    
              if ( g instanceof Graphics2D )
                {
                   Graphics2D g2d = (Graphics2D)g;

                   g2d.draw( new RoundRectangle2D.Float( 
			        readFloat(), // x
					readFloat(), // y
					readFloat(), // width
					readFloat(), // height
					readFloat(), // arcWidth
					readFloat()  // arcHeight
			           ) );
                }
           }
           break;
       case 29: // Java2D filled box with optional rounded top/bottom
           {
              if ( g instanceof Graphics2D )
                {
                   Graphics2D g2d = (Graphics2D)g;
				   
                   // Raw float box with a corner radius and line width; the corner arc size is 2 *
                   // radius - lineWidth, so radius 6 and lineWidth 2 give a 10 by 10 arc.
                   float x = readFloat();
                   float y = readFloat();
				   
				   float width = readFloat();
				   float height = readFloat();
				   float radius = readFloat();
				   float lineWidth = readFloat();

				   boolean topBoolean = readBoolean();
				   boolean bottomBoolean = readBoolean();

				   Area a = null;
				   
				   if ( topBoolean && bottomBoolean )
				   {
				     a = new Area( 
				         new RoundRectangle2D.Float( x, y, 
					        width, height,
					        (2 * radius) - lineWidth, (2 * radius) - lineWidth ) );
				   }
				   else
				   {
				     // Top only: the shape is extended by radius and the band below y + height is cut
				     // off, so only the top corners keep their curve.
				     if ( topBoolean )
				     {
				        a = new Area( 
				         new RoundRectangle2D.Float( x, y, 
					        width, height + radius,
					        (2 * radius) - lineWidth,
							(2 * radius) - lineWidth
					     ) );
					    
						Area remove = new Area( 
				         new RoundRectangle2D.Float( x, y + height, 
					        width, radius,
					        0, 0 ) );
					
				        a.subtract( remove );
					 }
				
				     // Bottom only: the shape starts radius above y and the band from y - radius
				     // to y is cut off, leaving y to y + height with only the bottom corners
				     // curved.
				     if ( bottomBoolean ) 
				     {   
				        a = new Area( 
				         new RoundRectangle2D.Float( x, y - radius, 
					        width, height + radius,
					        (2 * radius) - lineWidth, (2 * radius) - lineWidth ) );
					    
					    Area remove = new Area( 
				         new RoundRectangle2D.Float( x, y - radius, 
					        width, radius,
					        0, 0 ) );
					
				        a.subtract( remove );
				     }
				
				     // Neither flag set: a plain rectangle with square corners.
				     if ( !topBoolean && !bottomBoolean )
				     {
				        a = new Area( 
				         new RoundRectangle2D.Float( x, y, 
					        width, height,
					        0, 0 ) );
				     }
				   }

                   if ( a != null )
                       g2d.fill( a );
                }
           }
           break;
           case 30: // nonRich string
           {
              String str = iFile.getRunTimeValue( readString() );   
			  
			  // Operand order here is x, width, alignment, y, underline flag; width and alignment
			  // place the text inside the box through getStringX.
			  int strx = readX();
			  int strw = readW();
			  short align = (short) readInt();
			  int stry = readY();
			  boolean drawUnderline = readBoolean();
			  
			  // get the font from the setFont
		
			  FontMetrics fontMet = g.getFontMetrics( g.getFont() );
			
			  int strLen = fontMet.stringWidth( str );
			
			  strx = getStringX( strLen, strx, strw, align );
		
			  g.drawString( str, strx, stry );	
		
			  if ( drawUnderline && !str.trim().equals( "" ) )
			  {
			     // The underline sits one descent below the baseline and spans the measured text
			     // width; blank text gets none.
			     int yLine = stry + fontMet.getDescent();
					
			     g.drawLine( strx, yLine, strLen + strx, yLine );
			  }
           }
           break;
        case 31: //rich string
           {
              // each segment is either text (4 entries) or an image
              Object[] allArr = readObjectArray();
		 
              // All segments share one baseline starting at startX, and each advances startX by
              // its own drawn width.
              int startX = readX();
              int startY = readY();

              for ( Object arrEle : allArr )
              {
                   Object[] segArr = (Object[])arrEle;
				
				   // Text segment: text, Font, Color and Boolean underline flag; the font and
				   // color stay set on g after the command.
				   if ( segArr.length == 4 )
                   {
	               String segStr = iFile.getRunTimeValue( (String)segArr[ 0 ] );		
                
		               g.setFont( calcFont( segArr[ 1 ], g ) );
				
                   g.setColor( (Color)segArr[ 2 ] );
				
                   boolean drawUline = ( (Boolean)segArr[ 3 ] ).booleanValue();
				
	
		               g.setFont( g.getFont() );
				
                   FontMetrics segArrStrMet = g.getFontMetrics( g.getFont() );
			
                   int segArrStrWidth = segArrStrMet.stringWidth( segStr );
			
	               g.drawString( segStr, startX, startY );	
			
                   if ( drawUline && !segStr.trim().equals( "" ) )
			       {
			          int yLine = startY + segArrStrMet.getDescent();
					
			          g.drawLine( startX, yLine, segArrStrWidth + startX, yLine );
			       }
				
                   startX += segArrStrWidth;
                   }
                   else
                   {
                      // Image segment: bytes, then width and height as fractions of the report
                      // size, converted by calcWidth and calcHeight without any offset.
                      byte[] segArrImage = (byte[])segArr[ 0 ];
			               int segArrImgW = calcWidth( segArr[ 1 ] );
                      int segArrImgH = calcHeight( segArr[ 2 ] );
				  
                      if ( segArrImage != null )
                         {
                            ImageData i = new ImageData( new URL( "http://temp" ),
				    1 );
		
                            Image img = Toolkit.getDefaultToolkit().createImage( segArrImage );
		
                            i.setImage( img );
               
                            // initialize Component
                            if ( component == null )
                               component = IOUtil.getOffScreenComponent();


			                MediaTracker m_tracker = new MediaTracker( component );
			
			                m_tracker.addImage( img, 0 );
			
			                m_tracker.waitForID( 0 );
			
			                // An image that fails to load is skipped without ending the command,
			                // and startX still advances by its width so later segments keep their
			                // place.
			                if ( !m_tracker.isErrorID( 0 ) )
			                {
                            i.draw( g, startX,
			startY - segArrImgH, // the image sits on the text baseline
			segArrImgW, 
			segArrImgH,
			component );
			                }
			   
                        }
				
			startX += segArrImgW;
                    }
				
              }
           }
           break;
		case 32: // fillIntersect
           {
              int[] xPoly = readXArray();
			  int[] yPoly = readYArray();
			  Polygon poly = new Polygon( xPoly, yPoly, readInt() );
			  
			  // The intersect values are doubles converted to pixels without rounding; the third
			  // uses the x conversion, offset included.
			  double intersectX = readDoubleX();
			  double intersectY = readDoubleY();
			  double intersectW = readDoubleX();
			 
                if ( IOUtil.isJava2D() )
                      Composite.fillIntersect( g, poly, intersectX, intersectY, intersectW );
           }
		   break;
		case 33: // drawIntersect
           {
              int[] xPoly = readXArray();
			  int[] yPoly = readYArray();
			  Polygon poly = new Polygon( xPoly, yPoly, readInt() );
			  
			  double intersectX = readDoubleX();
			  double intersectY = readDoubleY();
			  double intersectW = readDoubleX();
	          // The extra int is passed to Composite.drawIntersect after the intersect values.
	          int intersectBW = readInt();
			 
                if ( IOUtil.isJava2D() )
                   Composite.drawIntersect( g, poly, intersectX, intersectY, 
				                                       intersectW, intersectBW );
           }
		   break;
		case 34: // setGradient
		   {
              // Start and end points use the normal fractional conversion; both colors are packed
              // RGB ints.
              int startX = readX();
              int startY = readY();
	
              Color startC = readColor();
	
              int endX = readX();
              int endY = readY();
	
              Color endC = readColor();
	
              boolean isCyclic = readBoolean();
			   
           // All operands are read before the Java 2D check, so the cursor stays aligned either
           // way.
           if ( IOUtil.isJava2D() )
                Composite.setGradientPaint( g, startX, startY, startC,
				                                 endX, endY, endC, isCyclic );
		   }
		   break;
        case 35: // setPattern
           {
              // TexturePaint is the new Java 2D paint
              // for images, but we still need the old
              // one for non Java 2D support.
			  
              int whichPattern =  readInt();

		      // Pattern index comes first, then its color; QbPattern supplies the image that
		      // setTexturePaint tiles.
		      Color patternColor = readColor();
              QbPattern qbPaint = new QbPattern( patternColor, whichPattern );			  
			  
              setTexturePaint( g, qbPaint );
           }
          break;

        case 36: // Java 2D Polygon
           {
              // The Shape is stored whole and filled as is, without scaling; it is read before the
              // type check.
              Shape poly = readShape();
			  
              if ( g instanceof Graphics2D )
                ( (Graphics2D) g ).fill( poly );
           }
		   break;
		
	case 37: // Java2D Cell with Round Corners
            if ( g instanceof Graphics2D )
                drawCellWithRoundCorners((Graphics2D)g);
	    break;

       case 38: // clip (Java 2D only)
            // Clip bounds are raw ints, not scaled; the clip stays on g until command 39 clears
            // it.
            if ( g instanceof Graphics2D )
                  setClip((Graphics2D)g);
            break;
       case 39: // restore old clip (Java 2D only - changes the clip to null.)
            if ( g instanceof Graphics2D )
                 resetClip((Graphics2D)g);
            break;
       case 40: // rotateString (various rotations)
           if ( g instanceof Graphics2D )
           {
              String str = iFile.getRunTimeValue( readString() );
					
              Font f = readFont( g );
			  
			  // the color entry is read but not used
			  readColor();
			  
			  // Position is stored as shorts and size as ints, scaled only by propx/propy and not
			  // by width or height; the position is cast back to short.
			  short strx = (short)(readShort()*propx);
              short stry = (short)(readShort()*propy);
			  
			  int strw = (int)(readInt()*propx);
			  int strh = (int)(readInt()*propy);

              short align = readShort();
			  
			  short valign = readShort();
			  
			  boolean drawUnderline = readBoolean();
			  
			  double rotation = readDouble();
			  		
			  // length and index go unchanged to Java2DUtil.drawRotateString.
			  int length = readInt();
			  int index = readInt();
			  
              Java2DUtil.drawRotateString(g, strx, stry, strw, strh, align, valign, 
			                  drawUnderline, rotation, f, str, length, index);
           }
           break;
         default:
              // An unknown code is logged and the loop treats the next entry as a command.
              LOGGER.warning( "Report:  unknown drawing method: " + command );
              break;
         } // end switch
      } // end while
   }

/**
 * Operands: x and y floats, an int radius, a count-prefixed boolean array of corner flags, width
 * and height floats, border color, background color, grid style, top and bottom flags, and four
 * border thickness ints. All four float bounds are multiplied by propx and are otherwise raw.
 */
private void drawCellWithRoundCorners(Graphics2D g2d) throws Exception
{
    float rX = readFloat()*propx;
    float rY = readFloat()*propx;
    int roundCornerRadius = readRadius();
    boolean[] roundCornersArray = readBooleans();
    float rW = readFloat()*propx;
    float rH = readFloat()*propx;
    int bc = readInt();
    // A packed color of 0 is taken as no color (null) rather than black; the same holds for the
    // background.
    Color borderColor =  bc==0 ? null : new Color(bc);
    int bgc = readInt();
    Color bgColor =  bgc==0 ? null : new Color(bgc);
    int gridStyle = readInt();
    boolean drawTop = readBoolean();
    boolean drawBottom = readBoolean();
    int borderThickness[] = readIntegers(4);
    // The fixed true argument and the thicknesses widened to floats are passed straight to
    // Java2DUtil.
    Java2DUtil.drawCellWithRoundCornersBySegments(  g2d,
					 rX,
                                         rY,
                                         roundCornerRadius,
                                         roundCornersArray,
                                         rW,
                                         rH,
                                         borderColor,
                                         bgColor,
                                         gridStyle,
					 true,
					 drawTop,
					 drawBottom,
                                         new float[]{ borderThickness[0], 
                                         borderThickness[1],
                                         borderThickness[2], 
					 borderThickness[3]});
}

   private void setClip( Graphics2D g2d ) throws Exception
   {
       int x = readInt();
       int y = readInt();
       int width = readInt();
       int height = readInt();
       g2d.setClip( x, y, width, height );
   }

   private void resetClip( Graphics2D g2d ) throws Exception
   {
       g2d.setClip( null ); // reset to null;
   }

   
   /**
    * Returns true as soon as any node is a drill-down link; every dataMap entry must be an
    * ImageMapNode. reset also points the shared cursor at dataMap, which is harmless because draw
    * resets it again.
    */
   public boolean isDrillDownReport()
   {
      if ( dataMap == null ) return false;
      
      reset( dataMap );
      
      int size = dataMap.size();
		
      ImageMapNode imn = null;
      
      for ( int i = 0; i < size; i++ )
      {
         imn = (ImageMapNode) dataMap.elementAt( i );
         
         if ( imn.isDrillDownLink() ) return true;
      }
      
      return false;
   }
   
   public Vector getDataMap()
   {
      return dataMap;
   }
	
   public ImageMapNode selectDataMap( int xpos, int ypos )
      throws Exception
   {
      if ( dataMap == null ) return null;
      
      reset( dataMap );
      
      int size = dataMap.size();
		
      boolean foundIt = false;
      ImageMapNode imn = null;
		
      // Pixel coordinates are divided by the scale to get back to unscaled space and rounded up:
      // at propx 0.75 a click at x 150 becomes 200.
      xpos = (int) Math.ceil( xpos / propx );
      ypos = (int) Math.ceil( ypos / propy );
      
      // Nodes are tested in stored order and the first match wins; a node holding any other kind
      // of object never matches.
      for ( int i = 0; !foundIt && i < size; i++ )
      {
         imn = (ImageMapNode) dataMap.elementAt( i );
			
         if ( imn.getObject() instanceof Rectangle )
            foundIt = ( (Rectangle) imn.getObject() ).contains( xpos, ypos );
			
         else if ( imn.getObject() instanceof Polygon )
            foundIt = ( (Polygon) imn.getObject() ).contains( xpos, ypos );
			
         else if ( imn.getObject() instanceof Arc )
            foundIt = ( (Arc) imn.getObject() ).contains( xpos, ypos );
      }
			
      if ( !foundIt ) imn = null;
		
      resetOffset();
		return imn;
	}
	
   private void reset( Vector v )
   {
      // Called at the start of each replay or scan so reading begins at the first entry of the
      // chosen vector.
      position = 0;
      currentVector = v;
   }
	
   private int[] readXArray()
      throws Exception
   {
      // Reads a count, then that many x fractions, each converted by readX with the offset.
      int size = readInt();
      int[] tmp = new int[ size ];
		
      for ( int i = 0; i < size; i++ )
         tmp[ i ] = readX();
		
      return tmp;
   }
	
   private int[] readYArray()
      throws Exception
   {
      int size = readInt();
      int[] tmp = new int[ size ];
		
      for ( int i = 0; i < size; i++ )
         tmp[ i ] = readY();
		
      return tmp;
   }
	
   private float[] readDashArray()
      throws Exception
   {
     // Count-prefixed raw floats, unscaled, used as BasicStroke dash lengths.
     int size = readInt();
     float[] tmp = new float[ size ];
		
      for ( int i = 0; i < size; i++ )
         tmp[ i ] = readFloat();
		
      return tmp;
   }

  private boolean[] readBooleans()
      throws Exception
   {
     // Count-prefixed flags, one per corner as read by drawCellWithRoundCorners.
     int size = readInt();
     boolean[] tmp = new boolean[ size ];
		
      for ( int i = 0; i < size; i++ )
         tmp[ i ] = readBoolean();
		
      return tmp;
    }

   private float[] readFloats(int i)
      throws Exception
   {
      int size = readInt();
      if (size < 0) {
        return null;
      }
      float[] tmp = new float[size];
		
      for ( int c = 0; c < i; c++ )
         tmp[ c ] = readFloat();
		
      return tmp;
   }

   private int[] readIntegers(int i)
      throws Exception
   {
      // Fixed count with no stored length prefix, unlike the other array readers.
      int[] tmp = new int[i];
		
      for ( int c = 0; c < i; c++ )
         tmp[ c ] = readInt();
		
      return tmp;
   }
	
   private String readString()
      throws Exception
   {
      // Each reader casts the entry at the cursor, so a type mismatch throws ClassCastException
      // and reading past the end throws ArrayIndexOutOfBoundsException; the cursor moves only on
      // success.
      String tmp = (String) currentVector.elementAt( position );
      position++;
      return tmp;
   }

   private byte[] readBytes()
      throws Exception
   {
      byte[] tmp = (byte[]) currentVector.elementAt( position );
      position++;
      return tmp;
   }

   private int readInt()
      throws Exception
   {
      int tmp = ( (Integer) currentVector.elementAt( position ) ).intValue();
      position++;
      return tmp;
   }

   private float readFloat()
      throws Exception
   {
      float tmp = ( (Float) currentVector.elementAt( position ) ).floatValue();
      position++;
      return tmp;
   }

   private short readShort()
      throws Exception
   {
      short tmp = ( (Short) currentVector.elementAt( position ) ).shortValue();
      position++;
      return tmp;
   }
	
   private double readDouble()
      throws Exception
   {
      double tmp = ( (Double) currentVector.elementAt( position ) ).doubleValue();
      position++;
      return tmp;
   }

   private boolean readBoolean()
      throws Exception
   {
      boolean tmp = ( (Boolean) currentVector.elementAt( position ) ).booleanValue();
      position++;
      return tmp;
   }
	
   private Shape readShape()
      throws Exception
   {
      Shape tmp = (Shape) currentVector.elementAt( position );
      position++;
      return tmp;
   }

   private Object[] readObjectArray() // rich string segments
      throws Exception
   {
      Object[] tmp = (Object[]) currentVector.elementAt( position );
      position++;
      return tmp;
   }

	private int calcWidth( Object xPt)
	{
		// Converts a stored fraction to pixels without the offset, unlike readX: 0.1 with width
		// 500 and propx 1 gives 50.
		float tmp = ( (Float) xPt ).floatValue();
		return (int) Math.rint( tmp * width * propx );
	}
	
	private int calcHeight( Object yPt)
	{
		float tmp = ( (Float) yPt ).floatValue();
		return (int) Math.rint( tmp * height * propy );
	}
	
	private Font calcFont( Object font, Graphics g )
		throws Exception
	{
		return resizeFont( g, (Font) font );
	}
	
	private int readX()
		throws Exception
	{
		// The offset is added in fractional units before scaling and the result rounded: 0.25 with
		// width 800 and propx 0.75 gives rint(150.0) = 150.
		float tmp = ( (Float) currentVector.elementAt( position ) ).floatValue();
		tmp += dx;
		position++;
		return (int) Math.rint( tmp * width * propx );
	}
	
	private int readY()
		throws Exception
	{
		float tmp = ( (Float) currentVector.elementAt( position ) ).floatValue();
		tmp += dy;
		position++;
		return (int) Math.rint( tmp * height * propy );
	}
	
	private int readW()
		throws Exception
	{
		// Sizes take no offset, only the width and scale multiplication.
		float tmp = ( (Float) currentVector.elementAt( position ) ).floatValue();
		position++;
		return (int) Math.rint( tmp * width * propx );
	}

	private int readRadius()
		throws Exception
	{
		// The radius is an int in unscaled pixels multiplied only by propx: 8 at propx 0.75 gives
		// 6.
		int tmp = ( (Integer) currentVector.elementAt( position ) ).intValue();
		position++;
		return (int) Math.rint( tmp * propx );
	}
	
	private int readH()
		throws Exception
	{
		float tmp = ( (Float) currentVector.elementAt( position ) ).floatValue();
		position++;
		return (int) Math.rint( tmp * height * propy );
	}
	
	private double readDoubleX()
		throws Exception
	{
		// Same conversion as readX but kept as an unrounded double.
		double tmp = ( (Double) currentVector.elementAt( position ) ).doubleValue();
		tmp += dx;
		position++;
		return tmp * width * propx;
	}
	
	private double readDoubleY()
		throws Exception
	{
		double tmp = ( (Double) currentVector.elementAt( position ) ).doubleValue();
		tmp += dy;
		position++;
		return tmp * height * propy;
	}

   private Color readColor()
   		throws Exception
   {
   		// The int is packed RGB; the one-argument Color constructor makes the result fully opaque.
   		return new Color( readInt() );
   }

   private Font readFont( Graphics g )
   	 	throws Exception
   {
   		// Operands are name, style and size in that order, because arguments are evaluated left to
   		// right.
   		return resizeFont( g, FontTable.newFont( readString(), readInt(), readInt() ) );
   }
   
   private Font resizeFont( Graphics g, Font font )
   {
     // Resizing happens only under a non-unit scale and with a Graphics to measure on; otherwise
     // the font is returned unchanged.
     if ( propx != 1.0f && g != null )
      {
         Font newFont = fontTable.get( font );
         
         if ( newFont != null ) return newFont;
            
         // Sizes are chosen by measuring this fixed sample text, so the resized font's sample
         // width tracks the scale rather than its point size.
         String text = "mibrelts ESa";
         
         double printToScreenRatio = propx;
         
         if ( printToScreenRatio == 1.0 )
         {
            fontTable.put( font, font );
            return font;
         }
         
         FontMetrics fm = g.getFontMetrics( font );
         
         int orgWidth = fm.stringWidth( text );
         
         // Target is the sample width times the scale: with propx 0.75 and an original width of
         // 100, the search aims for 75.
         double newWidth = orgWidth * printToScreenRatio;
         
         // Generate an equivalent Font object
         newFont = FontTable.newFont( font.getName(), font.getStyle(), font.getSize() ); 


         if ( printToScreenRatio < 1 ) // scaling down
         {
           // Shrinks one point at a time until the sample fits the target or size 1 is reached.
           while ( orgWidth > newWidth && newFont.getSize() > 1 )
            {  
              newFont = FontTable.newFont( newFont.getName(), newFont.getStyle(), newFont.getSize() - 1 );

              fm = g.getFontMetrics( newFont );

              orgWidth = fm.stringWidth( text );
            }
         }
         else // scaling up
         {
            // Grows one point at a time while newFont trails testFont by one size, so the result
            // is the size just below the first that reaches the target; if size 18 first reaches
            // it, 17 is used.
            Font testFont = newFont;

            while ( orgWidth < newWidth )
            {
              newFont = testFont;
 
              testFont = FontTable.newFont( newFont.getName(), newFont.getStyle(), newFont.getSize() + 1 );

              fm = g.getFontMetrics( testFont );

              orgWidth = fm.stringWidth( text );
            }
         }

         // Cached under the unscaled font, so each font is measured once per scale.
         fontTable.put( font, newFont );
      
         return newFont;
      }
      else
         return font;
   }
   
   // align: 0 = center, 2 = right, anything else = left
   private int getStringX( int strLen, int x, int w, short align )
   {
      // With x 100, w 200 and a 50-pixel string, center gives 100 + rint(75.0) = 175 and right
      // gives 250; any other code leaves 100.
      switch ( align )
      {
         case 0:
         x += (int) Math.rint( ( w - strLen ) / 2.0 );
         break;
         
         case 2:
         x = x + w - strLen;
      }
      
      return x;
   }

   private void setTexturePaint( Graphics g, QbPattern java2DTexturePaint )
   {
      if ( g instanceof Graphics2D )
      {
        // Without a pattern image the pattern itself is set as a plain color, as on non-Java 2D
        // graphics.
        BufferedImage bImage = java2DTexturePaint.getPatternImage();

        if (bImage == null)
        {
            g.setColor( java2DTexturePaint );
            return;
        }
 
	// The tile is the image's own size anchored at the origin, so the pattern repeats every image
	// width and height.
	Rectangle2D tr = new Rectangle2D.Double( 0, 0,
	bImage.getWidth(), bImage.getHeight() );
	
	TexturePaint tp = new TexturePaint( bImage, tr );
	
	((Graphics2D)g).setPaint( tp );
      }
      else
      {
         g.setColor( java2DTexturePaint );
      }
   }
}
