package sellerio.common.util.internal;

/**
 * The names of the date and time data types of the fields of an XML data source, the ones that
 * carry a date format.
 */
public interface Types {
	/**
	 * The names are lower case, and an exact comparison matches no other spelling.
	 */
	public static final String MW_DATE = "date";
	public static final String MW_TIME = "time";
	public static final String MW_TIMESTAMP = "timestamp";
}
