package sellerio.util.gif;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The logical screen descriptor of a GIF file: its size and its global colour table of
 * numColors entries (a power of two).
 */
class ScreenDescriptor
{
	short width_, height_;
	byte flags_;

	ScreenDescriptor(short width, short height, int numColors)
	{
		width_ = width;
		height_ = height;
		// The low three bits hold n for a table of 2^(n+1) entries, e.g. 3 for 16 colours.
		int bits = BitUtils.bitsNeeded(numColors) - 1;
		// global colour table present, 8 bits of colour resolution, table size 2^(bits+1)
		flags_ = (byte) (0x80 | 0x70 | (bits & 0x07));
	}

	void Write(OutputStream os) throws IOException
	{
		BitUtils.writeWord(os, width_);
		BitUtils.writeWord(os, height_);
		os.write(flags_);
		os.write(0);	// background colour index
		os.write(0);	// pixel aspect ratio
	}
}
