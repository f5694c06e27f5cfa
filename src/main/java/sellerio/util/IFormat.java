package sellerio.util;

/**
 * A format for the values that a chart shows (labels, hints, tables). getFormatType() tells the
 * kind of format; the save files store that code before the format's own settings.
 */
public interface IFormat {
	/**
	 * The format type codes returned by getFormatType().
	 */
	public static final int LOGICAL = 0, NUMERIC = 1, LOCALENUMERIC = 2, DATETIME = 3, LOCALEDATETIME = 4;

	/**
	 * The code must be one of the constants above, since save files store it first.
	 */
	public int getFormatType();

	public String format(Object obj);
}
