package sellerio.util.gif;

/**
 * Reduces the noise of an image before its colours are quantized: each channel keeps only its
 * high bits, more of the low bits being dropped as the level rises (level 0 leaves the image as
 * it is). Fewer distinct colours compress better.
 */
class ColorReduceFilter
{
	private byte[] red_, green_, blue_;

	/**
	 * width and height are not kept; the array length gives the pixel count.
	 */
	ColorReduceFilter(byte[] red, byte[] green, byte[] blue, int width, int height)
	{
		red_ = red;
		green_ = green;
		blue_ = blue;
	}

	void reduce(int level)
	{
		if (level <= 0)
			return;
		// The level is capped at 7, so the top bit always stays. Level 3 gives mask 0xf8 and round
		// 4, so 201 becomes 200.
		int mask = (0xff << Math.min(level, 7)) & 0xff;
		int round = (1 << Math.min(level, 7)) >> 1;
		// Changes the arrays in place, and the getters return these same arrays.
		for (int i = 0; i < red_.length; i++)
		{
			red_[i] = reduce(red_[i], mask, round);
			green_[i] = reduce(green_[i], mask, round);
			blue_[i] = reduce(blue_[i], mask, round);
		}
	}

	/**
	 * The cap at 255 keeps high values from wrapping. At level 3, 254 gives 248, not 0.
	 */
	private static byte reduce(byte b, int mask, int round)
	{
		// rounds to the nearest kept value, so the mean brightness does not drift down
		int v = Math.min(255, (b & 0xff) + round) & mask;
		return (byte) v;
	}

	byte[] getRed() { return red_; }
	byte[] getGreen() { return green_; }
	byte[] getBlue() { return blue_; }
}
