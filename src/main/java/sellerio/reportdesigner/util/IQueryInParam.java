package sellerio.reportdesigner.util;

/**
 * An IN parameter of a query.
 *
 * @see sellerio.common.util.IQueryInParam
 */
public interface IQueryInParam extends sellerio.common.util.IQueryInParam {
}
