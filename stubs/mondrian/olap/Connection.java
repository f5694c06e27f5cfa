/*
 * Stand-in for Mondrian's mondrian.olap.Connection (the Mondrian OLAP engine), which no registry serves.
 * An OLAP engine is not rebuilt here: the type that DriverManager would open.
 */
package mondrian.olap;

public interface Connection {
	public Query parseQuery(String mdx);

	public Result execute(Query query);

	public void close();
}
