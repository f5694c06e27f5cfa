/*
 * Stand-in for Mondrian's mondrian.olap.Result (the Mondrian OLAP engine), which no registry serves.
 * An OLAP engine is not rebuilt here: the type of the result of an MDX query.
 */
package mondrian.olap;

public interface Result {
	public Axis[] getAxes();

	/** @param pos the position on each axis */
	public Cell getCell(int[] pos);

	public void close();
}
