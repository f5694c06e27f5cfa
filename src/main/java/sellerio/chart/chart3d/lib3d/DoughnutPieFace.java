package sellerio.chart.chart3d.lib3d;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;

import sellerio.chart.CGraphics;
import sellerio.common.util.internal.IFlashGraphics;
import sellerio.util.internal.RenderingChart;

/**
  Class: DoughnutPieFace creates the flat face of one slice of a doughnut pie chart, lying in a plane of constant z
  between the inner radius (scaled by pieThickness) and the outer radius.
*/
public class DoughnutPieFace extends PieFace{

    /**
     * Equal to pi/8, one sixteenth of a full turn.
     */
    static final double MAX_SPAN_ANGLE = 0.39269908169872414;

    // We need to know if this is for bottom or top
    boolean isBottom = false;

    /**
        @param cx the center x
        @param cy the center y
        @param z the z coordinate in which the plane is parallel to the X-Y plane
        @param width of the shape
        @param height of the shape
        @param startangle of the shape
        @param spanangle of the shape
        @param pieThickness the thickness of the piechart
        @param color color of the shape
        @param space on which the shape will be drawn.
        @param object owner object of the shape.
        @param pieType specifies which edges of the shape are exposed.
    */
    public DoughnutPieFace( double cx, double cy, double z, double width, double height,
        double startangle, double spanangle, double pieThickness, Color color,
        Space space,Object object, byte pieType ){
        // v1 and v4 lie on the inner radius, width*pieThickness, and v2 and v3 on the outer; with
        // width 100 and pieThickness 0.5 the inner radius is 50.
        super( new Vertex( (float)(cx + width*pieThickness*Math.cos( startangle )),
                (float)(cy + height*pieThickness*Math.sin( startangle )), (float)z, space),
             new Vertex( (float)(cx + width*Math.cos( startangle )),
                (float)(cy + height*Math.sin( startangle )), (float)z, space),
             new Vertex( (float)(cx + width*Math.cos( startangle + spanangle )),
                (float)(cy + height*Math.sin( startangle + spanangle )), (float)z, space),
             new Vertex( (float)(cx + width*pieThickness*Math.cos(startangle + spanangle)),
                (float)(cy + height*pieThickness*Math.sin(startangle + spanangle)), (float)z, space),
             color, space, object);

        // A face with positive z is treated as the bottom and its vertex pairs are swapped to flip
        // the winding.
        if ( z > 0 ){
            isBottom = true;

            // Switch v1 with v2, v3 with v4;
            Vertex tmp = v2;
            v2 = v1;
            v1 = tmp;

            tmp = v4;
            v4 = v3;
            v3 = tmp;
        }

        this.pieType = pieType;
        shapeOpen    = Shape3D.createDoughnutPie3D(space,cx,cy,z,width,height,startangle,spanangle,pieThickness,false);
        shapeFill    = Shape3D.createDoughnutPie3D(space,cx,cy,z,width,height,startangle,spanangle,pieThickness,true);
    }

    @Override
    public void draw(CGraphics cg, int drawType, 
        int[] xpoints, int[] ypoints, boolean isDataPoint ){

        // Only shaded fills on Graphics2D get the per-vertex shading; everything else uses the
        // plain pie face drawing.
        if( (drawType != 3 && drawType != 4) ||
                !(cg.g instanceof Graphics2D) ){
            super.draw( cg, drawType, xpoints, ypoints, isDataPoint );
        }else{
            Graphics2D g2d = (Graphics2D)cg.g;
            Color c = originalColor.color;
            Space sp = (Space)cg.chart.getSpace();

            Color color1 = computeColor( v1, sp, c );
            Color color2 = computeColor( v2, sp, c );
            Color color3 = computeColor( v3, sp, c );
            Color color4 = computeColor( v4, sp, c );

            GradientPaint paint;
            // Top
            if ( !isBottom ){
                // The top shades along the outer arc and the bottom along the inner edge, since
                // the swap moved the outer vertices to v1 and v4.
                paint   = new GradientPaint( v2.screen_x, v2.screen_y, color2,
                            v3.screen_x, v3.screen_y, color3 );
            } // bottom
            else {
                paint   = new GradientPaint( v1.screen_x, v1.screen_y, color1,
                             v4.screen_x, v4.screen_y, color4 );
            }

            g2d.setPaint( paint );

            Object oldValue = g2d.getRenderingHint( RenderingHints.KEY_ANTIALIASING );
            g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_OFF );            

            // Applies the chart's own rendering setting after anti-aliasing is turned off, which
            // may override it again.
            RenderingChart.setRenderingHint( cg.g, cg.chart.renderingKey, cg.chart.renderingValue );

            // First fill the whole area with the gradient
            g2d.fill( shapeFill );

            // Clips to the slice so the two shading triangles, which span a quad with straight
            // chords, do not spill past the curved outline.
            g2d.setClip( shapeFill );

            drawShadeTriangle( g2d, v1.screen_x, v1.screen_y, v2.screen_x, v2.screen_y,
                v3.screen_x, v3.screen_y, 
                color1, color2, color3 );

            drawShadeTriangle( g2d, v1.screen_x, v1.screen_y, v3.screen_x, v3.screen_y,
                v4.screen_x, v4.screen_y, 
                color1, color3, color4 );

            // Clearing sets no clip at all rather than restoring any clip that was set before.
            g2d.setClip( null );
            g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, oldValue );

            // The two radial edges are redrawn with their own gradients so the triangle shading
            // meets them without seams.
            GradientPaint linePaint = new GradientPaint( v1.screen_x, v1.screen_y, color1,
                    v2.screen_x, v2.screen_y, color2 );

            g2d.setPaint( linePaint );

            Line2D line = new Line2D.Float( v1.screen_x, v1.screen_y,
                v2.screen_x, v2.screen_y );

            g2d.draw( line );

            linePaint = new GradientPaint( v3.screen_x, v3.screen_y, color3,
                    v4.screen_x, v4.screen_y, color4 );

            g2d.setPaint( linePaint );

            line = new Line2D.Float( v3.screen_x, v3.screen_y,
                v4.screen_x, v4.screen_y );

            g2d.draw( line );

            g2d.setPaint( paint );
            smoothEdges( g2d, xpoints, ypoints, false );
            if ( drawType==4 )
                drawWire( cg, xpoints, ypoints, isDataPoint );
        }
    }

    /**
    Draws the outline of the doughnut slice.
    */
    @Override
    protected void drawShape(Graphics g, int[] xpoints, int[] ypoints ){
        if( g instanceof IFlashGraphics )
            ((IFlashGraphics)g).draw( shapeOpen );
        else if( g instanceof Graphics2D )
            ((Graphics2D)g).draw( shapeOpen );
        else{        
            g.drawLine( xpoints[1],ypoints[1],xpoints[2],ypoints[2] );
            g.drawLine( xpoints[3],ypoints[3],xpoints[0],ypoints[0] );
        }
        drawEdges( g );
    }


    @Override
    protected void drawEdges( Graphics g ){
        // pieType 2 exposes the v1-v2 edge, 1 the v3-v4 edge, and 3 both.
        if ( pieType==2 || pieType==3 )
            g.drawLine(v1.screen_x, v1.screen_y, v2.screen_x, v2.screen_y);
        if ( pieType==1 || pieType==3 )
            g.drawLine(v3.screen_x, v3.screen_y, v4.screen_x, v4.screen_y);
    }
}
