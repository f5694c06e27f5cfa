package sellerio.util.gif;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * The variable-length-code LZW compression of GIF image data, written as data sub-blocks of at
 * most 255 bytes.
 */
class LZWCompressor
{
	/**
	 * The largest code that 12 bits can hold; when the table would pass it, a clear code resets
	 * it.
	 */
	private static final int MAX_CODE = 4095;

	private OutputStream os_;
	private byte[] block_ = new byte[255];
	private int blockLen_;
	private int bitBuffer_;
	private int bitCount_;

	private LZWCompressor(OutputStream os)
	{
		os_ = os;
	}

	/**
	 * @param os where the sub-blocks are written
	 * @param codesize the minimum code size (2 to 8)
	 * @param pixels the colour index of each pixel
	 */
	static void LZWCompress(OutputStream os, int codesize, byte[] pixels) throws IOException
	{
		new LZWCompressor(os).compress(codesize, pixels);
	}

	private void compress(int codesize, byte[] pixels) throws IOException
	{
		// For codesize 8: clear is 256, end is 257, the first free code is 258, and codes start 9
		// bits wide.
		int clearCode = 1 << codesize;
		int endCode = clearCode + 1;
		int bits = codesize + 1;
		int next = clearCode + 2;
		HashMap<Integer, Integer> table = new HashMap<Integer, Integer>();

		output(clearCode, bits);
		if (pixels.length > 0)
		{
			int prefix = pixels[0] & 0xff;
			for (int i = 1; i < pixels.length; i++)
			{
				int c = pixels[i] & 0xff;
				// Packs the prefix code (at most 12 bits) above the 8-bit pixel, so each prefix
				// and pixel pair has one key.
				Integer key = Integer.valueOf((prefix << 8) | c);
				Integer code = table.get(key);
				if (code != null)
				{
					prefix = code.intValue();
					continue;
				}
				output(prefix, bits);
				if (next <= MAX_CODE)
				{
					table.put(key, Integer.valueOf(next));
					// the decoder widens its codes one code later than it adds them
					if (next == (1 << bits) && bits < 12)
						bits++;
					next++;
				}
				else
				{
					// The clear code is written at the current width, before the width drops back.
					output(clearCode, bits);
					table.clear();
					bits = codesize + 1;
					next = clearCode + 2;
				}
				prefix = c;
			}
			output(prefix, bits);
			// as after every code: the decoder has added its entry for the last code by now
			if (next == (1 << bits) && bits < 12)
				bits++;
		}
		output(endCode, bits);
		// Pads the last partial byte with zero bits.
		if (bitCount_ > 0)
			writeByte(bitBuffer_ & 0xff);
		// The zero-length terminator block is not written here.
		flushBlock();
	}

	private void output(int code, int bits) throws IOException
	{
		// Codes are packed least significant bit first, as GIF requires.
		bitBuffer_ |= code << bitCount_;
		bitCount_ += bits;
		while (bitCount_ >= 8)
		{
			writeByte(bitBuffer_ & 0xff);
			bitBuffer_ >>>= 8;
			bitCount_ -= 8;
		}
	}

	private void writeByte(int b) throws IOException
	{
		block_[blockLen_++] = (byte) b;
		if (blockLen_ == 255)
			flushBlock();
	}

	private void flushBlock() throws IOException
	{
		if (blockLen_ == 0)
			return;
		os_.write(blockLen_);
		os_.write(block_, 0, blockLen_);
		blockLen_ = 0;
	}
}
