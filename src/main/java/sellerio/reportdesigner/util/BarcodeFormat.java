package sellerio.reportdesigner.util;

import sellerio.reportdesigner.util.internal.FormatUtil;

/**
 * Shows a value as a barcode of one type, BARCODE_NAME[type]. The formatted text is the value
 * itself; the report draws it as bars.
 */
public class BarcodeFormat implements IFormat {

	/**
	 * The barcode types, by their code. BarcodeUtil draws those that it knows how to encode and
	 * refuses the others.
	 */
	public static final String[] BARCODE_NAME = { "Code 128", "Code 39", "Codabar", "Code 39 Extended",
			"Code 93 Extended", "Code 93", "EAN-13", "EAN-8", "UPC-A", "UPC-E", "Interleaved 2 of 5",
			"ITF-14", "Code 11", "PDF417", "QR Code", "Data Matrix", "Aztec", "MSI", "PostNet",
			"Standard 2 of 5", "Planet", "GS1-128", "Code 128 A", "Code 128 B", "Code 128 C", "MaxiCode",
			"Micro PDF417", "Code 16K", "Code 49", "Telepen", "Codablock F" };

	/**
	 * The constructor does not check the type against BARCODE_NAME's length.
	 */
	int format;

	/**
	 * @param format the barcode type, an index of BARCODE_NAME
	 */
	public BarcodeFormat(int format) {
		this.format = format;
	}

	public int getFormatType() {
		// Matches the "6:" prefix of getTextFormat; type 14 ("QR Code") gives "6:14".
		return 6;
	}

	public String format(Object obj) {
		// A null value gives FormatUtil.nullBarCode's text, not "null".
		return (obj == null) ? FormatUtil.nullBarCode.toString() : obj.toString();
	}

	/** The barcode type. */
	public int getformat() {
		return format;
	}

	public String getTextFormat() {
		return "6:" + format;
	}
}
