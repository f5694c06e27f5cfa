package sellerio.chart.chart3d.lib3d;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.logging.Logger;

import sellerio.chart.CGraphics;
import sellerio.chart.QbPattern;
import sellerio.common.util.internal.IFlashGraphics;
import sellerio.util.internal.Graphics2DTool;

/**
  Class CircumFace creates a band shape: an elliptic arc around (cx, cy) extruded between two z values.
*/
public class CircumFace extends Face{

    private static final Logger LOGGER = Logger.getLogger(CircumFace.class.getName());

    static final int CIRCUM_SECTORS = 40;

    private Shape3D circumFill;
    private Shape3D circumOpen;

    CircumFace previousFace = null;
    CircumFace nextFace = null;
    private boolean isInnerCircum;

    /**
      Constructor.
        @param cx the center x
        @param cy the center y
        @param z1 the first z coordinate of the band
        @param z2 the second z coordinate of the band
        @param width of the shape
        @param height of the shape
        @param startangle of the circum
        @param spanangle of the circum
        @param color the color of the shape
        @param space the space in which the shape is
        @param object the owner object
        @param previousFace the neighbouring face before this one, or null
        @param isInnerCircum specifies whether the band is the inner one or not.
    */
    public CircumFace( double cx, double cy, double z1, double z2, double width, double height,
        double startangle, double spanangle, Color color, Space space, Object object,
        CircumFace previousFace, boolean isInnerCircum){

        super( new Vertex( (float)(cx + width*Math.cos( startangle )),
             (float)(cy + height*Math.sin( startangle )), (float)z1, space),
             new Vertex( (float)(cx + width*Math.cos( startangle )),
             (float)(cy + height*Math.sin( startangle )), (float)z2,space),
             new Vertex( (float)(cx + width*Math.cos( startangle + spanangle )),
             (float)(cy + height*Math.sin( startangle + spanangle )), (float)z2, space),
             new Vertex( (float)(cx + width*Math.cos( startangle + spanangle )),
             (float)(cy + height*Math.sin( startangle + spanangle )), (float)z1, space),
             color, space, object);

        // We shift the vertex around so that we can get the correct order
        this.isInnerCircum = isInnerCircum;
        // For the inner band the vertex pairs are swapped so the edges keep the same winding as
        // the outer band when seen from the other side.
        if( isInnerCircum ){
            Vertex tmp = v2;
            v2 = v1;
            v1 = tmp;

            tmp = v4;
            v4 = v3;
            v3 = tmp;
        }

        // The filled outline closes the band for filling; the open one is only stroked, so the end
        // edges are left to drawEdges.
        circumFill = Shape3D.createCircum3D(space,cx,cy,z1,z2,width,height,startangle,spanangle,true);
        circumOpen = Shape3D.createCircum3D(space,cx,cy,z1,z2,width,height,startangle,spanangle,false);

        this.previousFace = previousFace;
        // Links both ways so drawEdges can tell which end edges are shared with a neighbour and
        // should not be drawn.
        if( previousFace != null )
            previousFace.nextFace = this;
    }

    public boolean isInnerCircum(){
        return isInnerCircum;
    }

/**
draw the band in Graphics
@param xpoints buffer for the pixel x coordinates of the vertices; needs a fifth slot for flash graphics.
@param ypoints buffer for the pixel y coordinates of the vertices; needs a fifth slot for flash graphics.
*/
    @Override
    public void draw( CGraphics cg, int drawType, int[] xpoints, int[] ypoints, boolean isDataPoint ){
        if( !bshow )
            return;

        Graphics g = cg.g;
        g.setColor( color.color );

        xpoints[0] = v1.screen_x;
        ypoints[0] = v1.screen_y;
        xpoints[1] = v2.screen_x;
        ypoints[1] = v2.screen_y;
        xpoints[2] = v3.screen_x;
        ypoints[2] = v3.screen_y;
        xpoints[3] = v4.screen_x;
        ypoints[3] = v4.screen_y;

        for( int i = 0;i < 4;i++ ){
            // Any vertex far off screen aborts the whole face rather than clipping it.
            if( xpoints[i] < -500 || ypoints[i] < -500 ){
                LOGGER.finest( "Negative coordinates - Skipped drawing of a plane" );
                return;
            }
        }

        if ( drawType==0 )
            drawWire( cg, xpoints, ypoints, false );
        else{
            // Flash graphics draw the polygon as a path, so the fifth slot repeats v1 to close it;
            // callers must pass buffers of at least five entries.
            if ( cg.g instanceof IFlashGraphics ){
                //The 4 points form a closed shape, we set the draw order to form the closed shape.
                xpoints[4]= v1.screen_x;
                ypoints[4]= v1.screen_y;
            }

            // draw shape
            if ( drawType==3 || drawType==4 )
                fillShape( cg, xpoints, ypoints, color.color, false );
            else
                fillShape( cg, xpoints, ypoints, color.color, isDataPoint );

            // Stroked after the fill so the anti-aliased border covers jagged fill edges, since
            // fillShape turns anti-aliasing off.
            smoothEdges(g,xpoints,ypoints);

            if ( drawType==2 || drawType==4 )
                drawWire( cg, xpoints, ypoints, isDataPoint ); // draw shape edges
        }
    }

    @Override
    void drawWire( CGraphics cg, int[] xpoints, int[] ypoints, boolean isDataPoint ){
        if ( isDataPoint )
            cg.g.setColor( cg.chart.getDataBorderColor() );

        drawShape( cg.g, xpoints, ypoints );
    }

    /** Fill the colors or pattern passed to it */
    private void fillShape( CGraphics cg, int[] xpoints, int[] ypoints, Color fillColor, boolean usePattern ){
        Graphics g = cg.g;
        Object oldValue = null;

        Graphics2D g2d = null;
        if( g instanceof Graphics2D ){
            g2d = (Graphics2D)g;
            oldValue = g2d.getRenderingHint( RenderingHints.KEY_ANTIALIASING );
            g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_OFF );
        }

        if( usePattern && fillColor instanceof QbPattern && ((QbPattern)fillColor).getPatternTypeID() != 0 ){
            Graphics2DTool.fillPatternShape( g, (QbPattern)fillColor, circumFill );
        }else if( g instanceof IFlashGraphics || g instanceof Graphics2D ){
            // Get the other color
            Color nextColor;
            if( nextFace != null )
                nextColor = nextFace.color.color;
            else
                nextColor = color.color;

            // (a, b) is perpendicular to the edge v1-v2; (c, d) runs along the edge v3-v4.
            // The gradient ends where the perpendicular through v1 meets the line through v3 and v4.

            int a = v2.screen_y - v1.screen_y;
            // (a, b) is the edge v1-v2 turned by 90 degrees; for v1=(0,0), v2=(0,10) it is (10,
            // 0).
            int b = v1.screen_x - v2.screen_x;

            int c = v4.screen_x - v3.screen_x;
            int d = v4.screen_y - v3.screen_y;

            // Use cross product

            float s = (float)(b*( v1.screen_x - v4.screen_x ) +
                        a*( v4.screen_y - v1.screen_y ))/(b*c - a*d);

            float x = v4.screen_x + c*s;
            float y = v4.screen_y + d*s;

            // Blends into the next face's color so neighbouring bands shade continuously; the last
            // face fades into its own color.
            GradientPaint gradientPaint = new GradientPaint( v1.screen_x, v1.screen_y, color.color, x, y, nextColor );
            if( g instanceof Graphics2D ){
                ((Graphics2D)g).setPaint( gradientPaint );
                ((Graphics2D)g).fill( circumFill );
            }else{
                ((IFlashGraphics)g).setGradientPaint( gradientPaint );
                ((IFlashGraphics)g).fill( circumFill );
            }
        }else
            g.fillPolygon( xpoints, ypoints, 4 );

        // Restores only the anti-aliasing hint; the paint set for the gradient stays on the
        // graphics.
        if( g2d != null )
            g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, oldValue );
    }

    private void smoothEdges(Graphics g,int[] xpoints, int[] ypoints ){
        if (g instanceof Graphics2D) {
            Graphics2D g2d = (Graphics2D) g;
            Composite oldComposite = g2d.getComposite();
        
            // Set the composite to SrcOver for semi-transparency.
            g2d.setComposite(AlphaComposite.SrcOver);
            
            // Change line width of graphics
            Stroke oldStroke = g2d.getStroke();
            g2d.setStroke(new BasicStroke(2.0f));
            drawShape( g,xpoints,ypoints );
            
            // Change to the default
            g2d.setStroke(oldStroke);
            g2d.setComposite(oldComposite);
        } else if( !(g instanceof IFlashGraphics) ) {
            drawShape( g,xpoints,ypoints );
        }
    }
    
    private void drawShape( Graphics g, int[] xpoints, int[] ypoints){
    
        if( g instanceof IFlashGraphics )
            ((IFlashGraphics)g).draw( circumOpen );
        else if( g instanceof Graphics2D )
            ((Graphics2D)g).draw( circumOpen );
        else{
            //For Non-flash Graphics, we should draw only 
            // 2 lines, connecting [1,2,] and [3,0] points
            g.drawLine( xpoints[1],ypoints[1],xpoints[2],ypoints[2] );
            g.drawLine( xpoints[3],ypoints[3],xpoints[0],ypoints[0] );
        }
        drawEdges( g );
    }

    private void drawEdges( Graphics g ){
        // An end edge is drawn only where no neighbouring face continues the band.
        if (previousFace == null )
            g.drawLine( v1.screen_x, v1.screen_y, v2.screen_x, v2.screen_y );
        if (nextFace == null )
            g.drawLine( v3.screen_x, v3.screen_y, v4.screen_x, v4.screen_y );
    }
}
