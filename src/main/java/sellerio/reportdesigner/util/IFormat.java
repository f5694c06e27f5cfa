package sellerio.reportdesigner.util;

/**
 * A format that turns a report value into the text shown for it. Each format has a type code
 * (0 logical, 1 numeric, 2 locale numeric, 3 date/time, 4 locale date/time, 5 string, 6 barcode,
 * 7 image URL, 8 text URL) under which it is saved and read back.
 */
public interface IFormat {

	/** The type code of this format. */
	public int getFormatType();

	/** Formats an object to the text shown for it. */
	public String format(Object obj);

	/** A textual description of this format, its type code first. */
	public String getTextFormat();
}
