package sellerio.reportdesigner.util;

/**
 * A parameter that offers the values a user may choose from.
 */
public interface IQueryParamValuesProvider extends sellerio.common.util.IQueryParamValuesProvider {
}
