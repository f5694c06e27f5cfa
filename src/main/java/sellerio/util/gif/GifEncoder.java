package sellerio.util.gif;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an image as a GIF89a file with one transparent colour. The colours are indexed (and
 * reduced to 256 where there are more) as GifEncoder87a does it.
 */
public class GifEncoder
{
	/**
	 * Holds the indexed pixels, the palette and the size that encode writes.
	 */
	private GifEncoder87a gif_;
	private OutputStream out_;
	private Color transparent_;

	/**
	 * @param image the image
	 * @param width the width of the image
	 * @param height the height of the image
	 * @param minX the left of the part that is drawn; outside it the image takes color
	 * @param minY the top of that part
	 * @param maxX the right of that part
	 * @param maxY the bottom of that part
	 * @param color the RGB colour of the image outside that part
	 * @param out where the file is written
	 */
	public GifEncoder(Image image, int width, int height, int minX, int minY, int maxX, int maxY,
			int color, OutputStream out) throws AWTException
	{
		gif_ = new GifEncoder87a(image, width, height, minX, minY, maxX, maxY, color);
		out_ = out;
	}

	public void setTransparentColor(Color c)
	{
		transparent_ = c;
	}

	/**
	 * Writes in GIF order: header, screen descriptor, palette, optional control extension, image
	 * descriptor, code size, LZW data, block end, trailer. The stream is flushed but not closed.
	 */
	public void encode() throws IOException
	{
		OutputStream os = out_;
		BitUtils.writeString(os, "GIF89a");
		new ScreenDescriptor(gif_.width_, gif_.height_, gif_.numColors_).Write(os);
		os.write(gif_.colors_, 0, gif_.colors_.length);
		// With no transparent colour set, the extension is left out and the file has no
		// transparency.
		if (transparent_ != null)
		{
			// graphic control extension: no disposal, no delay, the transparent colour's index
			os.write(0x21);
			os.write(0xf9);
			os.write(4);
			// Flags 1 sets only the transparent-colour bit.
			os.write(1);
			BitUtils.writeWord(os, (short) 0);
			os.write(indexOf(transparent_));
			os.write(0);
		}
		new ImageDescriptor(gif_.width_, gif_.height_, ',').Write(os);
		byte codesize = BitUtils.bitsNeeded(gif_.numColors_);
		// The GIF minimum code size is 2, so a two-colour palette still writes 2.
		if (codesize == 1)
			codesize = (byte) (codesize + 1);
		os.write(codesize);
		LZWCompressor.LZWCompress(os, codesize, gif_.pixels_);
		// A zero-length block ends the image data; the ';' descriptor that follows is the trailer.
		os.write(0x00);
		new ImageDescriptor((short) 0, (short) 0, ';').Write(os);
		os.flush();
	}

	/** The palette entry nearest to c. */
	private int indexOf(Color c)
	{
		byte[] colors = gif_.colors_;
		int best = 0;
		// Squared RGB distance. An exact match gives 0, and among equal distances the first entry
		// wins.
		long bestDist = Long.MAX_VALUE;
		// Bounded both by numColors_ and by the palette length, at three bytes per entry.
		for (int i = 0; i < gif_.numColors_ && i * 3 + 2 < colors.length; i++)
		{
			int dr = (colors[i * 3] & 0xff) - c.getRed();
			int dg = (colors[i * 3 + 1] & 0xff) - c.getGreen();
			int db = (colors[i * 3 + 2] & 0xff) - c.getBlue();
			long d = (long) dr * dr + (long) dg * dg + (long) db * db;
			if (d < bestDist)
			{
				bestDist = d;
				best = i;
			}
		}
		return best;
	}
}
