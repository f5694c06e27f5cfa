package sellerio.util;

/**
 * Database connection information and the query to run on it.
 *
 * @see sellerio.common.util.IDatabaseInfo
 */
public interface IDatabaseInfo extends sellerio.common.util.IDatabaseInfo {
}
