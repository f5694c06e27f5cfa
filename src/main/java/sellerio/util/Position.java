package sellerio.util;

/**
 * Represents a relative position.
 * It takes two float parameters, each of which must lie
 * between <i>-0.5</i> and <i>1</i>:
 * the x-coordinate specifies the horizontal position, while
 * the y-coordinate specifies the vertical position.
 *
 */
public class Position
{
    private float x;
    private float y;

/**
 * Constructor method
 */
    public Position()
    {
        x = 0.0f;
        y = 0.0f;
    }

/**
 * Constructor method.
 * @param x the x position
 * @param y the y position
 */
    public Position( float x, float y )
    {
        set( x, y );
    }

/**
 *Gets x position
 */
    public final float getX()
    {
        return x;
    }

/**
 *Gets y position
 */
    public final float getY()
    {
        return y;
    }

/**
 *Sets the x position.
 * @param f the <i>x</i> position to be set
 * @exception IllegalArgumentException if f < -0.5 or f > 1
 */
    public final void setX( float f )
    {
        if ( f < -0.5 || f > 1 )
            throw new IllegalArgumentException( "Invalid position: " + f );
        x = f;
    }

/**
 *Sets the y position.
 * @param  f the <i>y</i> position to be set
 * @exception IllegalArgumentException if f < -0.5 or f > 1
 */
    public final void setY( float f )
    {
        if ( f < -0.5 || f > 1 )
            throw new IllegalArgumentException( "Invalid position: " + f );
        y = f;
    }

/**
 * Sets the x,y position.
 * @param x the <i>x</i> position
 * @param y the <i>y</i> position
 */
    public final void set( float x, float y )
    {
        setX( x );
        setY( y );
    }

/**
 * Checks whether two position objects are same, the method is equivalent to:
 * <center>
 * <pre>(!( x != p.x || y != p.y ))</pre>
 * </center>
 * @param p the object to be tested
 * @return ture if the two positions are the same, false otherwise
 * @see Object#equals(Object)
 */
    public boolean equals( Object p )
    {
        if ( p instanceof Position && x == ( (Position) p ).x && y == ( (Position) p ).y )
            return true;
        else
            return false;
    }

    public int hashCode()
    {
        // + 0.0f turns -0.0f into 0.0f, which equals compares equal
        return Float.floatToIntBits( x + 0.0f ) * 31 + Float.floatToIntBits( y + 0.0f );
    }
}
