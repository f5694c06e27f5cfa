/*
 * Wraps a Point3D and an optional index as an ICompareObject, so generic sorting code can order
 * points by y alone and still recover each one's original index.
 */
package sellerio.chart;

import sellerio.util.internal.ICompareObject;

public class Point3DCompare implements ICompareObject
{
    Point3D  value;
    int index;

    public Point3DCompare(Point3D value)
    {
        this.value = value;
    }

    public Point3DCompare(Point3D value, int index)
    {
        this.value = value;
        this.index = index;
    }

    /**
     * Ascending compares this y against the target's y, and descending reverses it; equal y gives
     * false both ways.
     */
    public boolean greaterThan(boolean isAsc, ICompareObject target)
    {
        return (isAsc) ? value.y > ((Point3D)target.getValue()).y : ((Point3D) target.getValue()).y > value.y;
    }

    public Object getValue()
    {
        return value;
    }

    public int getIndex()
    {
        return index;
    }
}
