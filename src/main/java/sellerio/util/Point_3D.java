package sellerio.util;

/**
 * A point in three dimensions, with float coordinates.
 */
public class Point_3D
{
    public float x;
    public float y;
    public float z;

    /**
     * The fields default to 0, so this is the origin.
     */
    public Point_3D()
    {
    }

/**
 * Constructor method.
 * @param x the x coordinate
 * @param y the y coordinate
 * @param z the z coordinate
 */
    public Point_3D( float x, float y, float z )
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

/**
 * Copies the coordinates of another point.
 */
    public Point_3D( Point_3D p )
    {
        // p must not be null. The floats are copied, so later changes to p do not reach this
        // point.
        this( p.x, p.y, p.z );
    }

    public final float getX()
    {
        return x;
    }

    public final float getY()
    {
        return y;
    }

    public final float getZ()
    {
        return z;
    }

    public String toString()
    {
        // For example 1, 2 and 3 give "(1.0, 2.0, 3.0)".
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
