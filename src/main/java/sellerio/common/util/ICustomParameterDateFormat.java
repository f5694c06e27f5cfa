package sellerio.common.util;

/**
 * A parameter whose date values are written and read with its own date format.
 */
public interface ICustomParameterDateFormat {
	/** @return the java.text.SimpleDateFormat pattern, or null for the default format */
	public String getDateFormat();
}
