package sellerio.util;

/**
 * A point in two dimensions, with float coordinates.
 */
public class Point_2D
{
    /**
     * Public and mutable; the getters are final, so subclasses always read these fields.
     */
    public float x;
    public float y;

/**
 * The point at the origin.
 */
    public Point_2D()
    {
    }

/**
 * Constructor method.
 * @param x the x coordinate
 * @param y the y coordinate
 */
    public Point_2D( float x, float y )
    {
        this.x = x;
        this.y = y;
    }

    public final float getX()
    {
        return x;
    }

    public final float getY()
    {
        return y;
    }

    public String toString()
    {
        // For example x 1 and y 2.5 gives "(1.0, 2.5)".
        return "(" + x + ", " + y + ")";
    }
}
