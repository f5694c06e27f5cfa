package sellerio.reportdesigner.util;

/**
 * A parameter whose date values are written and read with its own date format.
 */
public interface ICustomParameterDateFormat extends sellerio.common.util.ICustomParameterDateFormat {
}
