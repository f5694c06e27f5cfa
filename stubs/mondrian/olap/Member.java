/*
 * Stand-in for Mondrian's mondrian.olap.Member (the Mondrian OLAP engine), which no registry serves.
 * An OLAP engine is not rebuilt here: a member of a dimension.
 */
package mondrian.olap;

public interface Member {
	public String getUniqueName();
}
