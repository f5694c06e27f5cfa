package sellerio.util.gif;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Small helpers for writing GIF files.
 */
class BitUtils
{
	/**
	 * @return the number of bits needed to index n colours (at least 1)
	 */
	static byte bitsNeeded(int n)
	{
		// Starts at 1, so n of 0, 1 or 2 gives 1. n of 5 gives 3, since 4 < 5 <= 8.
		byte bits = 1;
		while ((1 << bits) < n)
			bits++;
		return bits;
	}

	static void writeWord(OutputStream os, short w) throws IOException
	{
		// Low byte first, the order GIF stores 16-bit values in.
		os.write(w & 0xff);
		os.write((w >> 8) & 0xff);
	}

	static void writeString(OutputStream os, String s) throws IOException
	{
		// Each char is cut to its low 8 bits, so only ASCII text is written as given.
		for (int i = 0; i < s.length(); i++)
			os.write((byte) s.charAt(i));
	}
}
