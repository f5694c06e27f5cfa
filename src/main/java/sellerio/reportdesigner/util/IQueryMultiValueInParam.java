package sellerio.reportdesigner.util;

/**
 * An IN parameter that takes a list of values.
 */
public interface IQueryMultiValueInParam extends IQueryInParam, sellerio.common.util.IQueryMultiValueInParam {
}
