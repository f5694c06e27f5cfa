/*
 * Stand-in for Mondrian's mondrian.olap.Cell (the Mondrian OLAP engine), which no registry serves.
 * An OLAP engine is not rebuilt here: a cell of a result.
 */
package mondrian.olap;

public interface Cell {
	public boolean isNull();

	public Object getValue();
}
