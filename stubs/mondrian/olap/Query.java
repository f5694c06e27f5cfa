/*
 * Stand-in for Mondrian's mondrian.olap.Query (the Mondrian OLAP engine), which no registry serves.
 * An OLAP engine is not rebuilt here: the type of a parsed MDX query.
 */
package mondrian.olap;

public interface Query {
}
