package sellerio.reportdesigner.util.internal;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportElement;

/**
 * Draws the barcodes of report cells whose format is a BarcodeFormat: the bars in the font colour
 * on the background colour, as large as the cell, with the text under the bars of a linear
 * barcode. The encoding is ZXing's; a type that it does not encode is refused.
 */
public class BarcodeUtil {

	/** ZXing's format of each barcode type, null where there is none. */
	private static final BarcodeFormat[] ZXING = { BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
			BarcodeFormat.CODABAR, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_93,
			BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
			BarcodeFormat.ITF, BarcodeFormat.ITF, null, BarcodeFormat.PDF_417, BarcodeFormat.QR_CODE,
			BarcodeFormat.DATA_MATRIX, BarcodeFormat.AZTEC, null, null, null, null, BarcodeFormat.CODE_128,
			BarcodeFormat.CODE_128, BarcodeFormat.CODE_128, BarcodeFormat.CODE_128, null, null, null, null,
			null, null };

	private static BarcodeFormat zxingFormat(int type) throws Exception {
		// Out-of-range types and types mapped to null are refused; type 12, for example, throws.
		if (type < 0 || type >= ZXING.length || ZXING[type] == null)
			throw new Exception("Unsupported barcode type " + type);
		return ZXING[type];
	}

	private static boolean isLinear(BarcodeFormat f) {
		// Only these four 2-D formats are drawn without text under them.
		return f != BarcodeFormat.PDF_417 && f != BarcodeFormat.QR_CODE && f != BarcodeFormat.DATA_MATRIX
				&& f != BarcodeFormat.AZTEC;
	}

	/**
	 * The text that the barcode encodes: the value without surrounding blanks. A value that the
	 * type cannot encode is refused.
	 */
	public static String getBarcodeString(String text, int type) throws Exception {
		// Null is treated as empty, so it is refused like blank text.
		String code = text == null ? "" : text.trim();
		if (code.length() == 0)
			throw new Exception("No text to encode");
		// Type 24 maps to Code 128 like 21 to 23, but accepts digits only.
		if (type == 24 && !code.matches("[0-9]+"))
			throw new Exception("Code 128 C encodes digits only");
		// The code is encoded at a token size only so that ZXing throws on content the type cannot
		// hold. The matrix is discarded.
		encode(code, type, 10, 10);
		return code;
	}

	/** Whether the type is UPC-A, whose image is placed in pixels of the report's scale. */
	public static boolean isBarCodeInUPCAFormat(int type) {
		return type == 8;
	}

	private static BitMatrix encode(String code, int type, int width, int height) throws Exception {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		// With a zero margin, ZXing adds no quiet zone and the bars start at x = 0 of the image.
		hints.put(EncodeHintType.MARGIN, 0);
		// The size is clamped to at least 1, so a cell that rounds to 0 pixels still reaches ZXing
		// with a valid size.
		return new MultiFormatWriter().encode(code, zxingFormat(type), Math.max(width, 1), Math.max(height, 1), hints);
	}

	/**
	 * The barcode image of a code.
	 *
	 * @param width the image's width in pixels
	 * @param height the image's height in pixels
	 * @param font the font of the text under linear bars, none when null
	 */
	private static BufferedImage drawBarcode(String code, int type, int width, int height, Font font, Color bgColor,
			Color fgColor) throws Exception {
		width = Math.max(width, 1);
		// BufferedImage refuses a zero or negative size, so both are clamped to 1.
		height = Math.max(height, 1);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		try {
			// With no background colour, the ARGB image stays transparent behind the bars.
			if (bgColor != null) {
				g.setColor(bgColor);
				g.fillRect(0, 0, width, height);
			}
			int barHeight = height;
			FontMetrics fm = null;
			boolean linear = isLinear(zxingFormat(type));
			if (font != null && linear) {
				fm = g.getFontMetrics(font);
				// Text is drawn only when the cell is more than twice the font's line height. With
				// a line height of 12, a 25-pixel cell gets 13-pixel bars and text, while a
				// 24-pixel cell gets full-height bars and no text.
				if (height > 2 * fm.getHeight())
					barHeight = height - fm.getHeight();
				else
					fm = null;
			}
			// The matrix may differ in size from what was asked when the code needs more modules.
			BitMatrix matrix = encode(code, type, width, barHeight);
			g.setColor(fgColor != null ? fgColor : Color.black);
			int mw = matrix.getWidth(), mh = matrix.getHeight();
			// Drawing is clipped to the image width and the bar height, so an over-wide code loses
			// its right part.
			for (int y = 0; y < Math.min(mh, barHeight); y++)
				for (int x = 0; x < Math.min(mw, width); x++)
					if (matrix.get(x, y))
						g.fillRect(x, y, 1, 1);
			if (fm != null) {
				g.setFont(font);
				int textWidth = fm.stringWidth(code);
				// The text is centred under the drawn bars. With 100 pixels of bars and text 60
				// wide, x is 20; text wider than the bars starts at 0.
				g.drawString(code, Math.max(0, (Math.min(mw, width) - textWidth) / 2), barHeight + fm.getAscent());
			}
		} finally {
			g.dispose();
		}
		return image;
	}

	/** The barcode image of a cell, as large as the cell. */
	public static BufferedImage createBarCodeImage(ReportElement cell) throws Exception {
		// The cell's format must be a BarcodeFormat, or this cast throws.
		int type = ((sellerio.reportdesigner.util.BarcodeFormat) ((ReportCell) cell).getDataFormat()).getformat();
		String code = getBarcodeString(cell.getText(), type);
		return drawBarcode(code, type, QbUtil.toPixel(cell.getWidth()), QbUtil.toPixel(cell.getHeight()),
				cell.getRefFont(), cell.getBgColor(), cell.getFontColor());
	}

	/**
	 * The gap left of an image in a cell for the cell's alignment (0 centre, 1 left, 2 right), in
	 * pixels.
	 */
	public static int getLeftMarginOfBarCode(int cellWidth, int imageWidth, short align) {
		// An image wider than the cell gives a gap of 0 for every alignment. A 120-pixel cell with
		// a 100-pixel image gives 0 left, 20 right and 10 centred.
		int space = Math.max(0, cellWidth - imageWidth);
		switch (align) {
		case 1:
			return 0;
		case 2:
			return space;
		default:
			return space / 2;
		}
	}

	/** The gap left of a cell's barcode for the cell's alignment, in pixels of an export. */
	public static int getBarcodeLeftMargin(ReportElement elt) throws Exception {
		BufferedImage image = createBarCodeImage(elt);
		return getLeftMarginOfBarCode(QbUtil.toPixel_export(elt.getWidth()), image.getWidth(), elt.getAlign());
	}

	/**
	 * The barcode of a cell as a PNG image, with its gap left in the cell.
	 *
	 * @param data not used: the image is made anew
	 * @return the PNG bytes and the left gap (Integer)
	 */
	public static Object[] getBarCodeImage(ReportElement elt, byte[] data) throws Exception {
		BufferedImage image = createBarCodeImage(elt);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The image is written as PNG, whatever the export.
		ImageIO.write(image, "png", out);
		int margin = getLeftMarginOfBarCode(QbUtil.toPixel_export(elt.getWidth()), image.getWidth(), elt.getAlign());
		return new Object[] { out.toByteArray(), Integer.valueOf(margin) };
	}

	/**
	 * Writes the barcode of a code to a PNG file.
	 */
	public static void getBarCodeImage(String codeText, int type, int width, int height, String filename,
			Font font, Color bgColor, Color fgColor) throws Exception {
		// The code is trimmed and checked before drawing, so an invalid value throws before any
		// file is written.
		String code = getBarcodeString(codeText, type);
		BufferedImage image = drawBarcode(code, type, width, height, font, bgColor, fgColor);
		ImageIO.write(image, "png", new File(filename));
	}
}
