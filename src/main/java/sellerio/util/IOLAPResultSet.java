package sellerio.util;

/**
 * The result of an OLAP (MDX) query.
 *
 * @see sellerio.common.util.IOLAPResultSet
 */
public interface IOLAPResultSet extends sellerio.common.util.IOLAPResultSet {
}
