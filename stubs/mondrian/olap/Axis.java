/*
 * Stand-in for Mondrian's mondrian.olap.Axis (the Mondrian OLAP engine), which no registry serves.
 * An OLAP engine is not rebuilt here: an axis of a result, with its positions.
 */
package mondrian.olap;

public class Axis {
	public Position[] positions;
}
