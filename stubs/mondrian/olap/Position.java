/*
 * Stand-in for Mondrian's mondrian.olap.Position (the Mondrian OLAP engine), which no registry serves.
 * An OLAP engine is not rebuilt here: a position on an axis, with its members.
 */
package mondrian.olap;

public class Position {
	public Member[] members;
}
