/*
 * Stores a line through a list of points, either 3D or 2D, with its drawing attributes (color,
 * thickness, line style, area fill and an arrow at each end), and writes it to or reads it from a
 * binary stream. Points live in two vectors, one per kind, and elements and getPoints hand back
 * the 2D vector whenever it holds anything, the 3D one otherwise. The seven-argument set replaces
 * points and attributes together, and both the copy constructor and read build their line through
 * it.
 */
package sellerio.util;

import java.awt.Color;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import sellerio.util.internal.IOUtil;

public class PolyLine
{
    Color color;
    /**
     * points holds Point_3D objects and point2ds holds Point_2D objects; set sorts incoming points
     * into them by type.
     */
    Vector points, point2ds;
    boolean fillArea = false;
    int thickness = 1, lineStyle = 0;
    boolean drawStartArrow = false, drawEndArrow = false;

    public PolyLine()
    {
        points = new Vector<Point_3D> ();
        point2ds = new Vector<Point_2D> ();
    }

    /**
     * The copy gets fresh vectors holding the same point objects as p, so a later set on either
     * line leaves the other's list alone, while the point objects themselves are shared.
     */
    public PolyLine( PolyLine p )
    {
        points = new Vector<Point_3D> ();
        point2ds = new Vector<Point_2D> ();
        set( p.elements(), p.getColor(),
             p.getThickness(), p.getLineStyle(), p.isFillArea(),
             p.isArrowAtStartPointVisible(), p.isArrowAtEndPointVisible() );
    }

    public final Color getColor()
    {
        return color;
    }

    public final void setColor( Color c )
    {
        color = c;
    }

    public final boolean isFillArea()
    {
        return fillArea;
    }

    public final void setFillArea( boolean state )
    {
        fillArea = state;
    }

    public final int getThickness()
    {
        return thickness;
    }

    public final void setThickness( int t )
    {
        thickness = t;
    }

    public final int getLineStyle()
    {
        return lineStyle;
    }

    public final void setLineStyle( int s )
    {
        lineStyle = s;
    }

    public final boolean isArrowAtStartPointVisible()
    {
        return drawStartArrow;
    }

    public final void setArrowAtStartPointVisible( boolean state )
    {
        drawStartArrow = state;
    }

    public final boolean isArrowAtEndPointVisible()
    {
        return drawEndArrow;
    }

    public final void setArrowAtEndPointVisible( boolean state )
    {
        drawEndArrow = state;
    }

    public final Enumeration elements()
    {
        // A non-empty 2D list wins, so if set received both kinds only the 2D points come back
        // here; an empty line yields the empty 3D enumeration.
        if ( point2ds.size() > 0 )
            return point2ds.elements();
        else
            return points.elements();
    }

    /**
     * Keeps the current thickness, style, fill and arrow settings; on a new PolyLine these are 1,
     * 0 and false.
     */
    public final void set( Enumeration e, Color c )
    {
        set( e, c, this.thickness,
             this.lineStyle, this.fillArea,
             this.drawStartArrow, this.drawEndArrow );
    }

    public final void set( Enumeration e, Color color, int thickness,
                           int style, boolean fillArea,
                           boolean startArrow, boolean endArrow
                           )
    {
        this.color = color;
        this.thickness = thickness;
        this.lineStyle = style;
        this.fillArea = fillArea;
        this.drawStartArrow = startArrow;
        this.drawEndArrow = endArrow;

        // Both lists are emptied before the loop, so the call replaces the old points instead of
        // appending to them.
        points.removeAllElements();
        point2ds.removeAllElements();

        while ( e.hasMoreElements() )
        {
            Object x = e.nextElement();
            // Any element that is neither Point_3D nor Point_2D throws IllegalArgumentException
            // mid-loop, after the attributes are already set and with only the points read so far
            // kept.
            if ( x instanceof Point_3D )
                points.addElement( x );
            else if ( x instanceof Point_2D )
                point2ds.addElement( x );
            else
                throw new IllegalArgumentException
                ( "Invalid point datatype" );
        }
    }

    public final Vector getPoints()
    {
        return point2ds.size() > 0 ? point2ds : points;
    }

    public final void write( DataOutput out ) throws IOException
    {
        // Layout: a 2D flag, the point count, two or three floats per point, then color,
        // thickness, style and the three booleans; read consumes fields in this same order.
        out.writeBoolean( point2ds.size() > 0 );
        if ( point2ds.size() > 0 )
        {
            out.writeInt( point2ds.size() );
            for ( int i = 0; i < point2ds.size(); i++ )
            {
                Point_2D p = (Point_2D)point2ds.elementAt( i );
                out.writeFloat( p.getX() );
                out.writeFloat( p.getY() );
            }
        }
        else
        {
            out.writeInt( points.size() );
            for ( int i = 0; i < points.size(); i++ )
            {
                Point_3D p = (Point_3D)points.elementAt( i );
                out.writeFloat( p.getX() );
                out.writeFloat( p.getY() );
                out.writeFloat( p.getZ() );
            }
        }

        IOUtil.writeColor( out, color );
        out.writeInt( thickness );
        out.writeInt( lineStyle );
        out.writeBoolean( fillArea );
        out.writeBoolean( drawStartArrow );
        out.writeBoolean( drawEndArrow );
    }

    public final static PolyLine read( DataInput in, int version ) throws IOException
    {
        PolyLine line = new PolyLine();
        boolean usePoint_2D = false;
        // Streams older than version 169 carry no flag, so their points are read as 3D.
        if ( version >= 169 )
            usePoint_2D = in.readBoolean();
        int count = in.readInt();
        Vector pts = new Vector( count );
        if ( usePoint_2D )
        {
            for ( int i = 0; i < count; i++ )
                pts.addElement
                ( new Point_2D( in.readFloat(), in.readFloat() ) );
        }
        else
        {
            for ( int i = 0; i < count; i++ )
                pts.addElement
                ( new Point_3D( in.readFloat(), in.readFloat(), in.readFloat() )
                  );
        }

        Color color = IOUtil.readColor( in );
        // Before version 165 only points and color were stored, so the line keeps the defaults of
        // a new PolyLine: thickness 1, style 0, no fill and no arrows.
        if ( version >= 165 )
        {
            int thickness = in.readInt();
            int lineStyle = in.readInt();
            boolean fillArea = in.readBoolean();
            boolean startArrow = in.readBoolean();
            boolean endArrow = in.readBoolean();
            line.set( pts.elements(), color, thickness, lineStyle,
                      fillArea, startArrow, endArrow
                      );
        }
        else
            line.set( pts.elements(), color );

        return line;
    }
}
